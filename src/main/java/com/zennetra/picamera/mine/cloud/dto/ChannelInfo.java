/*
 * Holds one NVR channel as DeviceQueryImpl.getChannelList fills it, and Gson writes each field
 * under the key named in its @SerializedName.
 */
package com.zennetra.picamera.mine.cloud.dto;

import com.google.gson.annotations.SerializedName;

/**
 * info for NVR's channel, that is sub camera which is outside.
 */
public class ChannelInfo {
    /**
     * This is the child camera's key in the parent's SparseArray, not its position in the list.
     */
    @SerializedName("channelNumber")
    private int channelNumber;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("productKey")
    private String productKey;

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
