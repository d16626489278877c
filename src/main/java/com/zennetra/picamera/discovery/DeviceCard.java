/*
 * Gson fills three read-only strings from one JSON entry of a sub-device list: iotId, product key
 * and device name. There are no setters, so only deserialization sets them.
 */
package com.zennetra.picamera.discovery;

import com.google.gson.annotations.SerializedName;

/**
 * One sub-device (an NVR channel) as listed by /subdevices/list.
 */
public class DeviceCard {

    @SerializedName(value = "iotId")
    private String iotId;

    @SerializedName(value = "productKey")
    private String productKey;

    @SerializedName(value = "deviceName")
    private String deviceName;

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
