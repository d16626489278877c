/*
 * Builds the per-channel view of the cameras behind an NVR. matchChannels asks the NVR for its
 * channel list and keys each discovered device card by the channel whose device name and product
 * key it shares. It also records that channel number on the app-state camera. filterValidChannels
 * takes such a channel-keyed map and looks up each channel's camera. For cameras that support it,
 * it requests the OSD name config. It blocks on a CountDownLatch until every channel has released
 * its count. Stream info lands on the shared app-state CameraInfo objects, not in the returned
 * map.
 */
package com.zennetra.picamera.nvr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.ChannelListResponse;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.settings.device.SubDeviceInfo;
import com.zennetra.picamera.utils.CameraInfoManager;
import com.sky.clientcommon.AppLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ChannelValidator {
    private static final String TAG = "ChannelValidator";

    /**
     * Returns a map from channel number to the app-state CameraInfo for that card's iotId, or null
     * on null input or interruption. An empty input makes a latch of zero, so await returns at
     * once with an empty map. The calling thread waits as long as the slowest OSD request.
     */
    public SparseArray<CameraInfo> filterValidChannels(SparseArray<DeviceCard> deviceInfoList) {
        if (deviceInfoList == null) {
            return null;
        }
        SparseArray<CameraInfo> nvrSubDeviceCards = new SparseArray<>();
        AppLog.info(TAG, "request channel valid start:" + System.currentTimeMillis());
        // 按通道号请求子设备配置，全部返回后再继续
        CountDownLatch cdl = new CountDownLatch(deviceInfoList.size());
        for (int index = 0; index < deviceInfoList.size(); index++) {
            // The lookup goes by key rather than by index, which gives the same entry because the
            // key was just read at this index.
            int channelNumber = deviceInfoList.keyAt(index);
            DeviceCard deviceCard = deviceInfoList.get(channelNumber);
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceCard.getIotId());
            // Null cameras are stored too, so the result keeps one key per input channel.
            nvrSubDeviceCards.put(channelNumber, cameraInfo);
            AppLog.info(TAG, "getSubDeviceChannelName, cameraInfo:" + cameraInfo);
            // Every channel must release exactly one count; skipping this countDown would leave
            // await blocked for good.
            if (cameraInfo == null) {
                cdl.countDown();
                continue;
            }
            // Only CommonDevice offers getOsdNameCfg. A Sky camera (CameraSettingsClient) has no
            // OSD name to ask: the NVR listing it on this channel is its stream. Any other device
            // type, or none, releases its count without a request.
            BaseIotDevice baseIotDevice = DeviceFactory.createDevice(cameraInfo);
            if (baseIotDevice != null && baseIotDevice instanceof CommonDevice) {
                AppLog.info(TAG, "getOSDConfig:" + channelNumber + ", iotId:" + deviceCard.getIotId());
                ((CommonDevice) baseIotDevice).getOsdNameCfg(new ChannelCallback(channelNumber, deviceCard.getIotId(), cdl));
            } else {
                if (baseIotDevice instanceof CameraSettingsClient) {
                    cameraInfo.setStreamInfo(new SubDeviceInfo(null, true));
                }
                cdl.countDown();
            }
        }
        try {
            // Returns once the count reaches zero. That happens after each channel has been
            // released by the null-camera path, the no-request path or a callback.
            cdl.await();
            AppLog.info(TAG, "request channel valid end:" + System.currentTimeMillis());
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLog.error(TAG, "filerValidChannel:" + e.toString());
            // An interrupted wait discards the partly filled map instead of returning it.
            return null;
        }
        return nvrSubDeviceCards;
    }

    /**
     * Returns null when the card list or the NVR device is null, or when the channel query fails.
     * Otherwise it starts from the map getSubDeviceMap returns, or a new one if that is null, and
     * adds matches to it. Keys that go unmatched this time are left as they were.
     */
    public SparseArray<DeviceCard> matchChannels(CameraInfo nvrDeviceInfo, List<DeviceCard> deviceInfoList) {
        NvrIotDevice device = (NvrIotDevice) DeviceFactory.createDevice(nvrDeviceInfo);
        if (deviceInfoList == null || device == null) {
            AppLog.warn(TAG, "deviceInfoList is null");
            return null;
        }
        // The channel query returns its response directly, so the list is complete before matching
        // starts.
        BaseResponse<ChannelListResponse> baseResponse = device.getChannelInfo();
        if (!baseResponse.isSuccess()) {
            return null;
        }
        CameraInfoManager appState = App.getInstance().getAppState();
        SparseArray<DeviceCard> subDeviceCards = nvrDeviceInfo.getSubDeviceMap();
        if (subDeviceCards == null) {
            subDeviceCards = new SparseArray<>();
        }
        // 比对通道号与设备信息构建本地数据
        List<ChannelListResponse.ChannelInfo> nvrChannelInfoList = baseResponse.getData().getChannels();
        if (nvrChannelInfoList != null) {
            // A card matching several channels is stored under each of them. For example, channels
            // 1 and 3 both reporting name "x" and key "p" put the card at keys 1 and 3. Its camera
            // index ends as 3, since the later match overwrites it. Two cards on one channel leave
            // the later card in the map.
            for (DeviceCard deviceCard : deviceInfoList) {
                for (ChannelListResponse.ChannelInfo channelInfo : nvrChannelInfoList) {
                    // TextUtils.equals counts two nulls as equal, so a card and a channel that
                    // both lack name and key still match.
                    if (TextUtils.equals(deviceCard.getDeviceName(), channelInfo.getDeviceName()) &&
                            TextUtils.equals(deviceCard.getProductKey(), channelInfo.getProductKey())) {
                        subDeviceCards.put(channelInfo.getChannelNumber(), deviceCard);
                        // 设置状态管理里通道号
                        CameraInfo cameraInfo = appState.getCameraById(deviceCard.getIotId());
                        if (cameraInfo != null) {
                            AppLog.warn(TAG, "setSubDeviceChannelNumber:" + deviceCard.getIotId() + ", channel:" + channelInfo.getChannelNumber());
                            cameraInfo.setCameraIndex(channelInfo.getChannelNumber());
                        } else {
                            AppLog.warn(TAG, "cameraInfo is null:" + deviceCard.getIotId() + ", dn:" + deviceCard.getDeviceName());
                        }
                    }
                }
            }
        } else {
            AppLog.info(TAG, "nvrChannelInfoList is null");
        }
        return subDeviceCards;
    }

    /**
     * One instance per requested channel. It carries the channel number for logging, the iotId
     * used to find the camera when the answer arrives, and the latch shared with
     * filterValidChannels.
     */
    class ChannelCallback extends ObjectPanelCallback<SubDeviceInfo> {
        private int channelNumber;
        private String iotId;
        private CountDownLatch latch;

        public ChannelCallback(int channelNumber, String iotId, CountDownLatch latch) {
            this.channelNumber = channelNumber;
            this.iotId = iotId;
            this.latch = latch;
        }

        @Override
        public Class<?> getType() {
            return String.class;
        }

        @Override
        public boolean runOnUiThread() {
            return false;
        }

        @Override
        public void onResult(TypedPanelResponse<SubDeviceInfo> resp) {
            // 更新流信息
            AppLog.info(TAG, "ChannelCallback:" + channelNumber + "," + resp.getParseDataMessage());
            // The camera is looked up again at answer time. A parse failure leaves its earlier
            // stream info unchanged.
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            if (resp.isParseSuccess()) {
                cameraInfo.setStreamInfo(resp.getData());
            }
            // Counted down for every answer, parsed or not, so one bad channel does not stall the
            // waiting caller.
            latch.countDown();
        }
    }
}
