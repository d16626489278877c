/*
 * Pairs a device id with its display name, both mapped from JSON keys of the same name;
 * FriendInfo2 holds a list of these.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceItem {

    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceName")
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
