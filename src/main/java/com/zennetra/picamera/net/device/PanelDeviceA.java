/*
 * Binds one product key to CameraSettingsClient behaviour, but answers capability queries with the
 * fixed values of DefaultIpcCapacity instead of reported properties.
 */
package com.zennetra.picamera.net.device;

import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.capacity.ipc.DefaultIpcCapacity;

public class PanelDeviceA extends CameraSettingsClient {
    public static final String PRODUCT_KEY = "a1zgZCfquML";

    public PanelDeviceA(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    @Override
    public PanelBase getDeviceConfig() {
        return new DefaultIpcCapacity(deviceId);
    }
}
