/*
 * Carries one camera's summary to the web page as JSON. DeviceQueryImpl.buildDeviceInfo fills it
 * from a CameraInfo, and Gson writes each field under its @SerializedName key. Fields that are
 * never set stay null, or 0 for owned.
 */
package com.zennetra.picamera.mine.cloud.dto;

import com.google.gson.annotations.SerializedName;

/**
 * device info sent to h5
 */
public class DeviceInfo2 {

    @SerializedName("iotId")
    private String iotId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("model")
    private String model;
    /**
     * Taken from the device type, or IPC or NVR from the node type when the device type is empty,
     * and an empty string when neither applies.
     */
    @SerializedName("productCode")
    private String productCode;
    /**
     * Filled from DeviceDetail.getIsFourG as a string.
     */
    @SerializedName("cell")
    private String cell;

    /**
     * Copied from DeviceEntity.getOwned and left at 0 when the camera has no entity.
     */
    @SerializedName("owned")
    private int owned;

    @SerializedName("deviceCoverUri")
    private String deviceCoverUri;

    public String getCell() {
        return cell;
    }

    public String getDeviceCoverUri() {
        return deviceCoverUri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getModel() {
        return model;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setDeviceCoverUri(String deviceCoverUri) {
        this.deviceCoverUri = deviceCoverUri;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * The log line in buildDeviceInfo reads this, and its label differs from the class name.
     */
    @Override
    public String toString() {
        return "H5DeviceInfo{" +
                "iotId='" + iotId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", model='" + model + '\'' +
                ", productCode='" + productCode + '\'' +
                ", cell='" + cell + '\'' +
                ", owned=" + owned +
                ", deviceCoverUri='" + deviceCoverUri + '\'' +
                '}';
    }
}
