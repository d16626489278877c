package com.zennetra.picamera.net.device;

/**
 * Defines only its product key and device type constants. All behavior is inherited from
 * CommonDevice.
 */
public class Msr621JcoSubDevice extends CommonDevice {
    public static final String PRODUCT_KEY = "a1AinIOGr6k";
    private static final String DEVICE_TYPE = "Device_MSR621_JCO_SUB";


    public Msr621JcoSubDevice(String productKey, String deviceId) {
        super(productKey, deviceId);
    }
}
