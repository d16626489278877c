package com.zennetra.picamera.data;

/**
 * A TV device of the account or of a friend (row of tb_tv_device). The device id is the label
 * and category key the TV screens pass on.
 */
public class LocationInfo {
    private String deviceId;
    private String userId;
    private String deviceName;

    public LocationInfo() {
    }

    public LocationInfo(String deviceId, String userId, String deviceName) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLabel() {
        return deviceId;
    }

    public String getCategoryKey() {
        return deviceId;
    }
}
