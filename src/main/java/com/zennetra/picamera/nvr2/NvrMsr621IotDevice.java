package com.zennetra.picamera.nvr2;

/**
 * The MSR621 NVR model; it is driven like every other NVR.
 */
public class NvrMsr621IotDevice extends NvrIotDevice {

    public NvrMsr621IotDevice(String productKey, String deviceId) {
        super(productKey, deviceId);
    }
}
