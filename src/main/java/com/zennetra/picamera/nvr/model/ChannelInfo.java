/*
 * Plain Gson-mapped record for one NVR channel: its number, product key, device name, OSD name,
 * whether a device is present, and a model code. Each SerializedName key equals its field name.
 * Renaming a field therefore keeps the JSON key only while the annotation stays unchanged.
 */
package com.zennetra.picamera.nvr.model;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {
    /**
     * When a key is missing from the JSON, Gson leaves the field at its default, so channelNumber
     * reads 0 and cannot be told apart from a real channel 0.
     */
    @SerializedName("channelNumber")
    private int channelNumber;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("osdName")
    private String osdName;
    /**
     * Defaults to false when absent, which reads the same as a channel reported empty.
     */
    @SerializedName("deviceExist")
    private boolean deviceExist;
    @SerializedName("insideModelCode")
    private String insideModelCode;

    /**
     * The constructor takes the same six values in field order, for building entries in code
     * rather than from JSON.
     */
    public ChannelInfo(int channelNumber, String productKey, String deviceName, String osdName, boolean deviceExist, String insideModelCode) {
        this.channelNumber = channelNumber;
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.osdName = osdName;
        this.deviceExist = deviceExist;
        this.insideModelCode = insideModelCode;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getInsideModelCode() {
        return insideModelCode;
    }

    public String getOsdName() {
        return osdName;
    }

    public String getProductKey() {
        return productKey;
    }

    public boolean isDeviceExist() {
        return deviceExist;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDeviceExist(boolean deviceExist) {
        this.deviceExist = deviceExist;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setInsideModelCode(String insideModelCode) {
        this.insideModelCode = insideModelCode;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
