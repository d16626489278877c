/*
 * Holds a device key and a product key, both mapped from JSON by SerializedName, with plain
 * accessors and a toString for logging.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 设备三元组信息
 */
public class DeviceTripletInfo {
    /**
     * 设备的唯一标识
     */
    @SerializedName("deviceKey")
    private String deviceKey;

    /**
     * 产品的唯一标识
     */
    @SerializedName("productKey")
    private String productKey;

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public String toString() {
        // The printed prefix is DeviceTripletInfoResp, not the class name.
        return "DeviceTripletInfoResp{" +
                "deviceKey='" + deviceKey + '\'' +
                ", productKey='" + productKey + '\'' +
                '}';
    }
}
