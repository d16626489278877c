package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 安全码信息模型类
 *
 * 该类用于封装从服务器获取的安全码信息。
 *
 * 该类是一个简单的数据模型类，提供了基本的getter和setter方法，
 * 使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class SecurityCodeInfo {
    /** 安全码 */
    @SerializedName(value="securityCode")
    private String securityCode;

    /**
     * 获取安全码
     * @return 安全码
     */
    public String getSecurityCode() {
        // Returned as received; null if "securityCode" is absent, and nothing here checks its
        // length or format.
        return securityCode;
    }

    /**
     * 设置安全码
     * @param securityCode 安全码
     */
    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
