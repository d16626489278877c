/*
 * Starts media pre-connections by IoT id for online cameras and records each id in a synchronized
 * list. A non-empty list also marks the work as done, so a non-forced call returns early.
 * Standalone cameras are handled inline on the calling thread. NVRs and gateways are handed as one
 * batch to PreConnectTask on the app executor. A forced call clears the list and cancels that task
 * under the list's lock, and the task adds ids under the same lock.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.aliyun.iotx.linkvisual.media.LinkVisualMedia;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.ChannelListResponse;
import com.zennetra.picamera.nvr2.ChannelListResponse.ChannelInfo;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.query.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Keeps media pre-connections for online cameras and their NVR channels. The limit of
 * MAX_PRE_CONNECT_COUNT is checked only before each standalone camera and before each NVR. An
 * NVR's children are all added after that check, so with 4 ids already held, one NVR can add 4
 * more and reach 8.
 */
public class PreConnectManager {
    private static final String LOG_TAG = "PreConnectManager";
    private static final int MAX_PRE_CONNECT_COUNT = 5;
    private static PreConnectManager instance;
    private List<String> preConnectedIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * The only handle on the running task; a forced call uses it to interrupt that task.
     */
    private Future<?> preConnectFuture;

    private PreConnectManager() {

    }

    public static PreConnectManager getInstance() {
        if (instance == null) {
            instance = new PreConnectManager();
        }
        return instance;
    }

    public void preConnect(boolean force) {
        AppLog.error(LOG_TAG, "preConnect:" + force);
        if (force) {
            synchronized (preConnectedIds) {
                preConnectedIds.clear();
                if (preConnectFuture != null && !preConnectFuture.isDone() && !preConnectFuture.isCancelled()) {
                    preConnectFuture.cancel(true);
                }
            }
        }
        // After a forced reset this list is always empty, so the cameras are walked again.
        // Otherwise any recorded id, even one from an NVR child, skips the whole pass.
        if (!preConnectedIds.isEmpty()) {
            AppLog.error(LOG_TAG, "had build pre connection!");
            return;
        }
        List<CameraInfo> allCameras = App.getInstance().getAppState().getCameraList();
        List<CameraInfo> nvrCameras = new ArrayList<>();
        // Only online cameras that are not sub-devices qualify. NVRs and gateways are deferred to
        // the background task because their children may need a network query. Other cameras are
        // pre-connected inline.
        for (CameraInfo tmpCamera : allCameras) {
            if (!tmpCamera.isOnline()) {
                continue;
            }
            if (tmpCamera.isSubDevice()) {
                continue;
            }
            if (tmpCamera.isNvrOrGateway()) {
                nvrCameras.add(tmpCamera);
                continue;
            }
            // break ends the whole loop, so once the limit is reached, cameras later in the list
            // are neither connected nor queued, and that includes NVRs and gateways.
            if (!hasCapacity()) {
                break;
            }
            AppLog.error(LOG_TAG, "pre connect camera:" + tmpCamera.getAliDeviceId());
            LinkVisualMedia.getInstance().preConnectByIotId(tmpCamera.getAliDeviceId(), 0);
            preConnectedIds.add(tmpCamera.getAliDeviceId());
        }
        if (!nvrCameras.isEmpty()) {
            // The task gets only the NVRs collected before the loop ended. If there are none,
            // nothing is submitted and preConnectFuture keeps its old value.
            preConnectFuture = App.getInstance().getExecutor().submit(new PreConnectTask(nvrCameras));
        }
    }

    private boolean hasCapacity() {
        if (preConnectedIds.size() >= MAX_PRE_CONNECT_COUNT) {
            return false;
        } else {
            return true;
        }
    }

    // Pre-connects the sub devices of NVR cameras in the background
    private class PreConnectTask implements Runnable {
        private List<CameraInfo> nvrCameras;

        public PreConnectTask(List<CameraInfo> nvrCameras) {
            this.nvrCameras = nvrCameras;
        }

        /**
         * This takes the same lock as the forced reset. So either the interrupt from cancel(true)
         * is seen here, or the id is added before clear() and wiped. A cancelled task therefore
         * never adds an id to the new list. The caller has already sent the connection request.
         */
        private boolean addIfCurrent(String id) {
            synchronized (preConnectedIds) {
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                preConnectedIds.add(id);
                return true;
            }
        }

        /**
         * Known children are read from channels 1 to 4. When the camera has no child map, the
         * channel list is fetched from the device instead. In both cases a false from addIfCurrent
         * stops this NVR at once.
         */
        private void preConnectCameras(CameraInfo nvrCamera) {
            SparseArray<CameraInfo> nvrCameraChildren = nvrCamera.getChildCameras();
            if (nvrCameraChildren != null) {
                for (int i = 1; i <= 4; i++) {
                    CameraInfo childDevice = nvrCameraChildren.get(i);
                    if (childDevice == null) {
                        AppLog.info(LOG_TAG, "NVR sub device not found, channel:" + i);
                        continue;
                    }
                    // Children that exist but are not stream-ready are skipped, the same as
                    // missing channels.
                    if (childDevice.isStreamReady()) {
                        AppLog.error(LOG_TAG, "pre connect nvr sub device:" + childDevice.getAliDeviceId());
                        LinkVisualMedia.getInstance().preConnectByIotId(childDevice.getAliDeviceId(), 0);
                        if (!addIfCurrent(childDevice.getAliDeviceId())) {
                            return;
                        }
                    } else {
                        AppLog.info(LOG_TAG, "NVR sub device not exist, channel:" + i);
                    }
                }
            } else {
                AppLog.error(LOG_TAG, "camera sub device not ready:" + nvrCamera.getAliDevice().getIdentifier());
                List<CameraInfo> nvrSubDevices = queryNvrSubDevices(nvrCamera, 4);
                for (CameraInfo tmpNvrDevice : nvrSubDevices) {
                    if (tmpNvrDevice != null) {
                        AppLog.error(LOG_TAG, "pre connect nvr sub device:" + tmpNvrDevice.getAliDeviceId());
                        LinkVisualMedia.getInstance().preConnectByIotId(tmpNvrDevice.getAliDeviceId(), 0);
                        if (!addIfCurrent(tmpNvrDevice.getAliDeviceId())) {
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Assumes DeviceFactory returns an NvrIotDevice for an NVR or gateway camera. Every app
         * camera is matched against every channel by device name and product key, keeping only
         * channels numbered up to maxSubDeviceCount. Results follow the order of the camera list,
         * and a failed response yields an empty list.
         */
        private List<CameraInfo> queryNvrSubDevices(CameraInfo nvrCamera, int maxSubDeviceCount) {
            List<CameraInfo> readyList = new ArrayList<>();
            NvrIotDevice nvrIotDevice = (NvrIotDevice) DeviceFactory.createDevice(nvrCamera);
            BaseResponse<ChannelListResponse> channelInfoList = nvrIotDevice.getChannelInfo();
            if (channelInfoList.isSuccess()) {
                List<CameraInfo> cameras = App.getInstance().getAppState().getCameraList();
                List<ChannelInfo> nvrChannelInfoList = channelInfoList.getData().getChannels();
                if (nvrChannelInfoList != null) {
                    for (CameraInfo tmpCamera : cameras) {
                        for (ChannelInfo channelInfo : nvrChannelInfoList) {
                            if (TextUtils.equals(tmpCamera.getDeviceName(), channelInfo.getDeviceName())
                                    && TextUtils.equals(tmpCamera.getProductKey(), channelInfo.getProductKey())
                                    && channelInfo.getChannelNumber() <= maxSubDeviceCount) {
                                readyList.add(tmpCamera);
                            }
                        }
                    }
                }
            } else {
                AppLog.error(LOG_TAG, "nvrChannelInfoList is null");
            }
            return readyList;
        }

        @Override
        public void run() {
            // Interruption is checked here between NVRs, and by addIfCurrent between children.
            for (CameraInfo tmpCamera : nvrCameras) {
                if (!hasCapacity() || Thread.currentThread().isInterrupted()) {
                    return;
                }
                preConnectCameras(tmpCamera);
            }
        }
    }
}
