/*
 * Holds one NVR's channel list as a single JSON string, with the device name and product key
 * beside it. The class does no parsing, so whatever writes channelJson decides its shape.
 */
package com.zennetra.picamera.data;

/**
 * The channels of one NVR as JSON (row of tb_nvr_channel_info, keyed by device name).
 */
public class NvrChannelInfo {
    private String deviceName;
    private String productKey;
    /**
     * Raw JSON text, stored and returned unchanged. It is null until it is set or passed to the
     * constructor.
     */
    private String channelJson;

    public NvrChannelInfo() {
    }

    public NvrChannelInfo(String deviceName, String productKey, String channelJson) {
        this.deviceName = deviceName;
        this.productKey = productKey;
        this.channelJson = channelJson;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getChannelJson() {
        return channelJson;
    }

    public void setChannelJson(String channelJson) {
        this.channelJson = channelJson;
    }
}
