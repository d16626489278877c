/*
 * Holds a device's four credential strings, filled by Gson from the deviceId, deviceKey,
 * productKey and deviceSecret JSON keys or through the setters, and joins them into one text line
 * through toString.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备凭证信息模型类
 *
 * 该类用于存储设备的认证信息，包括设备ID、设备Key、
 * 产品Key和设备密钥。
 *
 * 该类是一个简单的数据模型类，提供了标准的getter和setter方法，
 * 以及toString方法。
 */
public class DeviceCredentials {
    /** 设备ID，唯一标识一个设备 */
    @SerializedName("deviceId")
    private String deviceId;
    /** 设备Key */
    @SerializedName("deviceKey")
    private String deviceKey;
    /** 产品Key */
    @SerializedName("productKey")
    private String productKey;
    /** 设备密钥 */
    @SerializedName("deviceSecret")
    private String deviceSecret;

    /**
     * 获取设备ID
     * @return 设备唯一标识ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取设备Key
     * @return 设备Key
     */
    public String getDeviceKey() {
        return deviceKey;
    }

    /**
     * 获取设备密钥
     * @return 设备密钥
     */
    public String getDeviceSecret() {
        return deviceSecret;
    }

    /**
     * 获取产品Key
     * @return 产品Key
     */
    public String getProductKey() {
        return productKey;
    }

    /**
     * 设置设备ID
     * @param deviceId 设备唯一标识ID
     */
    public void setDeviceId(String deviceId) {
        // Setters store the value as given with no checks, so null or empty strings are accepted.
        this.deviceId = deviceId;
    }

    /**
     * 设置设备Key
     * @param deviceKey 设备Key
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    /**
     * 设置设备密钥
     * @param deviceSecret 设备密钥
     */
    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    /**
     * 设置产品Key
     * @param productKey 产品Key
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * 将对象转换为字符串表示
     * @return 包含所有成员变量的字符串表示
     */
    @Override
    public String toString(){
        // Each field is wrapped in single quotes, and a null field shows as the word null, because
        // StringBuilder.append writes null that way.
        StringBuilder data = new StringBuilder();
        data.append("OttMonitorInfo{");
        data.append("deviceId='")
                .append(deviceId).append('\'');
        data.append(", deviceKey='")
                .append(deviceKey).append('\'');
        data.append(", productKey='")
                .append(productKey).append('\'');
        data.append(", deviceSecret='")
                .append(deviceSecret).append('\'');
        data.append('}');
        // For deviceId a1 with the other fields null, the result is OttMonitorInfo{deviceId='a1',
        // deviceKey='null', productKey='null', deviceSecret='null'}.
        return data.toString();
    }
}
