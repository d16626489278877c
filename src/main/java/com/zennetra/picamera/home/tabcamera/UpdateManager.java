package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.utils.UpgradeChecker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks each device for new firmware (UpgradeChecker) and remembers which have one, so the
 * device cards can mark their settings button. The callback runs once per answered device.
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();
    private final Set<String> updating = new HashSet<>();

    public interface UpdateCallback {
        void onUpdateComplete();
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public void requestUpgradeSoftwareInfo(List<CameraInfo> devices, UpdateCallback callback) {
        for (CameraInfo device : devices) {
            final String iotId = device.getAliDeviceId();
            UpgradeChecker.requestUpgradeSoftwareInfo(device, new UpgradeChecker.UpgradeCheckCallback() {
                @Override
                public void onResult(boolean hasUpdate, FirmwareInfo firmwareInfo,
                                     UpgradeResponse upgradeResponse, UpgradeInfo upgradeInfo) {
                    synchronized (UpdateManager.this) {
                        if (hasUpdate) {
                            updating.add(iotId);
                        } else {
                            updating.remove(iotId);
                        }
                    }
                    callback.onUpdateComplete();
                }

                @Override
                public void onDeviceId(String deviceId) {
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    public synchronized boolean isUpdating(String iotId) {
        return updating.contains(iotId);
    }

    public synchronized void clear() {
        updating.clear();
    }
}
