package com.zennetra.picamera.net.device;

/**
 * Defines only its product key and device type constants. All behavior is inherited from
 * CommonDevice.
 */
public class JcoT31Device extends CommonDevice {
    public static final String PRODUCT_KEY = "a1rUks7obOM";
    private static final String DEVICE_TYPE = "Device_JCO_T31";


    public JcoT31Device(String productKey, String deviceId) {
        super(productKey, deviceId);
    }
}
