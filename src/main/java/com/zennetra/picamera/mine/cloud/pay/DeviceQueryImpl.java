/*
 * Answers the web page's device questions with JSON built from the app's camera state.
 * buildDeviceInfo turns a CameraInfo into a DeviceInfo2 and serves both getAllDeviceInfo and
 * getAllocatedDeviceInfo. getChannelList lists an NVR's child cameras, and getDeviceICCID reads
 * the SIM card from device properties, preferring the CameraInfo given to the constructor.
 * getAllDeviceInfo may load devices and getDeviceICCID fetches properties synchronously, so both
 * wait on the calling thread.
 */
package com.zennetra.picamera.mine.cloud.pay;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SimInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.mine.cloud.dto.ChannelInfo;
import com.zennetra.picamera.mine.cloud.dto.DeviceInfo2;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.httpserver.controller.CameraCoverController;

import java.util.ArrayList;
import java.util.List;

/**
 * device manager
 */
public class DeviceQueryImpl implements DeviceQuery {

    private String logTag = DeviceQueryImpl.class.getSimpleName();

    /**
     * The device chosen for payment. If it is null, getAllocatedDeviceInfo returns an empty JSON
     * object.
     */
    @Nullable
    private CameraInfo device;

    public DeviceQueryImpl(@Nullable CameraInfo device) {
        this.device = device;
    }

    /**
     * build device info to be written in JSON format
     */
    private DeviceInfo2 buildDeviceInfo(CameraInfo cameraInfo) {
        // A null cameraInfo still yields an empty DeviceInfo2, which Gson writes as {}.
        DeviceInfo2 info = new DeviceInfo2();
        if (cameraInfo != null) {
            DeviceEntity device = cameraInfo.getAliDevice();
            DeviceDetail aliChannelDetail = cameraInfo.getDeviceKind();
            // Without a DeviceEntity, iotId, deviceId, nickName, model and owned stay unset, but
            // cover, cell and productCode are still filled below.
            if (device != null) {
                info.setIotId(device.getIotIdValue());
                if (aliChannelDetail != null) {
                    info.setDeviceId(aliChannelDetail.getDeviceKey());
                }
                info.setNickName(cameraInfo.getDisplayName());
                if (aliChannelDetail != null) {
                    info.setModel(aliChannelDetail.getOutsideModel());
                }
                info.setOwned(device.getOwned());
            }
            String coverUri = CameraCoverController.buildCoverUrl(cameraInfo);
            info.setDeviceCoverUri(coverUri);
            if (aliChannelDetail != null) {
                info.setCell(aliChannelDetail.getIsFourG());
            }

            String productCode = "";
            DeviceDetail aliDeviceChannel = cameraInfo.getDeviceKind();
            if (aliDeviceChannel != null) {
                productCode = aliDeviceChannel.getDeviceType();
            }
            // This fallback applies when the device type is empty: node type DEVICE becomes IPC
            // and GATEWAY becomes NVR, and any other node type leaves productCode as "".
            if (TextUtils.isEmpty(productCode) && device != null) {
                // default
                if (TextUtils.equals("DEVICE", device.getNodeTypeValue())) {
                    productCode = "IPC";
                } else if (TextUtils.equals("GATEWAY", device.getNodeTypeValue())) {
                    productCode = "NVR";
                }
            }
            info.setProductCode(productCode);
            AppLog.error(logTag, "H5DeviceInfo:" + info);
        } else {
            AppLog.warn(logTag, "lose info to make order");
        }
        return info;
    }

    @Override
    public String getAllDeviceInfo() {
        AppLog.error(logTag, "call getAllDeviceInfo");
        List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();

        List<DeviceInfo2> h5DeviceInfos = new ArrayList<>();

        // An empty list triggers a load, and this thread blocks on BlockingResult until onSuccess
        // or onFailure signals it. onCacheLoaded does not signal, so a cache load alone keeps the
        // wait going.
        if (deviceList.isEmpty()) {
            // load device and wait for the result
            final BlockingResult<Boolean> result = new BlockingResult<>();
            DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
                @Override
                public void onFailure() {
                    AppLog.warn(logTag, "onLoadedFailure");
                    result.setValue(false);
                    result.setReady(true);
                    result.signal();
                }

                @Override
                public void onCacheLoaded() {

                }

                @Override
                public void onSuccess() {
                    AppLog.error(logTag, "onLoadedSuccess");
                    result.setValue(true);
                    result.setReady(true);
                    result.signal();
                }
            });
            // Either outcome re-reads the list from app state.
            result.await();
            deviceList = App.getInstance().getAppState().getDevices();
        }

        if (deviceList == null) {
            AppLog.warn(logTag, "device list is null");
            return "";
        }

        for (CameraInfo cameraInfo : deviceList) {
            // Sub devices and cameras with location info are left out. When nothing remains, the
            // result is [] rather than "".
            if (cameraInfo.isSubDevice() || cameraInfo.hasLocationInfo()) {
                continue;
            }
            DeviceInfo2 info = buildDeviceInfo(cameraInfo);
            h5DeviceInfos.add(info);
        }

        Gson gson = new Gson();
        String json = gson.toJson(h5DeviceInfos);
        AppLog.debug(logTag, "getAllDeviceInfo: " + json);
        return json;
    }

    @Override
    public String getAllocatedDeviceInfo() {
        AppLog.error(logTag, "call getAllocatedDeviceInfo");
        Gson gson = new Gson();
        String json = gson.toJson(buildDeviceInfo(device));
        AppLog.debug(logTag, "getAllocatedDeviceInfo: " + json);
        return json;
    }

    @Override
    public String getChannelList(String iotId) {
        CameraInfo nvr = App.getInstance().getAppState().getCameraById(iotId);
        // An unknown iotId, or an NVR without children, gives "" rather than an empty JSON array.
        if (nvr == null) {
            AppLog.warn(logTag, "getChannelList: nvr is null, iotId:" + iotId);
            return "";
        }
        SparseArray<CameraInfo> cameraSparseArray = nvr.getChildCameras();
        if (cameraSparseArray == null) {
            AppLog.warn(logTag, "getChannelList: getCameraSparseArray is null.");
            return "";
        }

        List<ChannelInfo> channelInfos = new ArrayList<>(cameraSparseArray.size());
        // Walks the SparseArray by index, where keyAt gives the channel number and get looks that
        // camera up. Children at keys 1 and 3 produce two entries numbered 1 and 3, and null
        // values are skipped.
        for (int i = 0; i < cameraSparseArray.size(); i++) {
            ChannelInfo channelInfo = new ChannelInfo();
            int channel = cameraSparseArray.keyAt(i);
            CameraInfo cameraInfo = cameraSparseArray.get(channel);
            if (cameraInfo == null) {
                continue;
            }

            channelInfo.setChannelNumber(channel);
            channelInfo.setDeviceName(cameraInfo.getDeviceName());
            // The iotId field is filled from getAliDeviceId.
            channelInfo.setIotId(cameraInfo.getAliDeviceId());
            channelInfo.setProductKey(cameraInfo.getProductKey());

            channelInfos.add(channelInfo);
        }

        Gson gson = new Gson();
        String json = gson.toJson(channelInfos);
        AppLog.debug(logTag, "getChannelList: " + json);
        return json;
    }

    @Override
    public String getDeviceICCID(String iotId) {
        AppLog.error(logTag, "getDeviceICCID:" + iotId);
        CameraInfo cameraInfo = null;
        // The allocated device is used when its id matches, which saves a lookup. Otherwise the
        // camera comes from app state, and the result is "" if there is none.
        if (device != null && TextUtils.equals(device.getAliDeviceId(), iotId)) {
            cameraInfo = device;
        }
        if (cameraInfo == null) {
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        }
        if (cameraInfo == null) {
            return "";
        }

        DeviceProperties skyIPCPropertyValue = null;
        // Fetches the properties synchronously and stores any result on the camera through
        // setDeviceStatus, even when that result cannot supply an ICCID.
        BasePropertyValue propertyValue = DeviceFactory.createDevice(cameraInfo).getPropertiesSync();
        AppLog.error(logTag, "propertyValue:" + propertyValue);
        if (propertyValue != null) {
            cameraInfo.setDeviceStatus(propertyValue);
        }
        // Only DeviceProperties carries the SIM card, whose value is read as SimInfo and its ICCID
        // returned. Any other type, or null, gives "".
        if (propertyValue != null && propertyValue instanceof DeviceProperties) {
            skyIPCPropertyValue = (DeviceProperties) propertyValue;
            return ((SimInfo) skyIPCPropertyValue.getSimCard().getValue()).getIccId();
        } else {
            AppLog.error(logTag, "propertyValue isn't SkyIPCPropertyValue");
        }

        return "";
    }
}
