/*
 * Holds payment configuration that Gson fills from a server response. It covers an id, a tenant
 * id, app and merchant identifiers, a certificate path and password, an app key, a number prefix
 * and two timestamps. Each @SerializedName gives the JSON key, so a field can be renamed without
 * breaking parsing. There is no logic beyond plain getters and setters.
 */
package com.zennetra.picamera.mine.response;

import com.google.gson.annotations.SerializedName;

/**
 * A key missing from the JSON leaves its field at the default: 0 for numbers, null for strings.
 */
public class WxPayConfig {

    @SerializedName("id")
    private int id;
    
    /**
     * Declared long, unlike id, so the JSON value may go beyond int range.
     */
    @SerializedName("devTenantId")
    private long devTenantId;
    
    @SerializedName("weChatAppId")
    private String weChatAppId;
    
    @SerializedName("weChatAppSecret")
    private String weChatAppSecret;
    
    @SerializedName("weChatMchId")
    private String weChatMchId;
    
    @SerializedName("weChatMchSerialNo")
    private String weChatMchSerialNo;
    
    @SerializedName("weChatMchAppKey")
    private String weChatMchAppKey;
    
    @SerializedName("weChatMchCertPath")
    private String weChatMchCertPath;
    
    @SerializedName("weChatMchCertPassword")
    private String weChatMchCertPassword;
    
    @SerializedName("appKey")
    private String appKey;
    
    @SerializedName("numPrefix")
    private String numPrefix;
    
    /**
     * Both timestamps stay as the raw strings from the server; no date parsing happens here.
     */
    @SerializedName("createTime")
    private String createTime;
    
    @SerializedName("updateTime")
    private String updateTime;

    /**
     * Getters return fields exactly as parsed; none validate or fill in defaults.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDevTenantId() {
        return devTenantId;
    }

    public int getId() {
        return id;
    }

    public String getNumPrefix() {
        return numPrefix;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public String getWeChatMchAppKey() {
        return weChatMchAppKey;
    }

    public String getWeChatMchCertPassword() {
        return weChatMchCertPassword;
    }

    public String getWeChatMchCertPath() {
        return weChatMchCertPath;
    }

    public String getWeChatMchId() {
        return weChatMchId;
    }

    public String getWeChatMchSerialNo() {
        return weChatMchSerialNo;
    }

    /**
     * Setters replace a field with no checks, so null and empty strings are accepted.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDevTenantId(long devTenantId) {
        this.devTenantId = devTenantId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumPrefix(String numPrefix) {
        this.numPrefix = numPrefix;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    public void setWeChatMchAppKey(String weChatMchAppKey) {
        this.weChatMchAppKey = weChatMchAppKey;
    }

    public void setWeChatMchCertPassword(String weChatMchCertPassword) {
        this.weChatMchCertPassword = weChatMchCertPassword;
    }

    public void setWeChatMchCertPath(String weChatMchCertPath) {
        this.weChatMchCertPath = weChatMchCertPath;
    }

    public void setWeChatMchId(String weChatMchId) {
        this.weChatMchId = weChatMchId;
    }

    public void setWeChatMchSerialNo(String weChatMchSerialNo) {
        this.weChatMchSerialNo = weChatMchSerialNo;
    }
}
