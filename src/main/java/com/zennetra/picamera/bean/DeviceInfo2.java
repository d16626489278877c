/*
 * Holds one device record as Gson maps it from the camel-case JSON keys in each SerializedName:
 * identifiers such as iotId, productKey, sn, mac and name, firmware and SDK version strings, two
 * status codes, and three long time values. It has only plain getters and setters with no logic,
 * and, unlike the config classes, carries no TargetJsonORM annotation.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2 {

    /**
     * The three time fields are long, so numbers beyond the int range parse without overflow;
     * their unit is whatever the JSON carries, and absent keys read as 0.
     */
    @SerializedName(value = "gmtModified")
    private long gmtModified;

    @SerializedName(value = "activeTime")
    private long activeTime;

    @SerializedName(value = "gmtCreate")
    private long gmtCreate;

    @SerializedName(value = "productKey")
    private String productKey;

    /**
     * status and statusLast are raw ints with no mapping to named states in this class; a missing
     * key gives 0.
     */
    @SerializedName(value = "statusLast")
    private int statusLast;

    @SerializedName(value = "mac")
    private String mac;

    @SerializedName(value = "deviceSecret")
    private String deviceSecret;

    /**
     * String fields have no initializer, so any key absent from the JSON leaves null and callers
     * must check before use.
     */
    @SerializedName(value = "iotId")
    private String iotId;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "sdkVersion")
    private String sdkVersion;

    @SerializedName(value = "sn")
    private String sn;

    @SerializedName(value = "thingType")
    private String thingType;

    /**
     * Version values are kept as strings, so any ordering or comparison between versions is left
     * to callers.
     */
    @SerializedName(value = "firmwareVersion")
    private String firmwareVersion;

    @SerializedName(value = "rbacTenantId")
    private String rbacTenantId;

    @SerializedName(value = "status")
    private int status;

    /**
     * Stored as received, with no parsing into an address type.
     */
    @SerializedName(value = "netAddress")
    private String netAddress;

    public void setRbacTenantId(String rbacTenantId) {
        this.rbacTenantId = rbacTenantId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusLast(int statusLast) {
        this.statusLast = statusLast;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getIotId() {
        return iotId;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getNetAddress() {
        return netAddress;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getRbacTenantId() {
        return rbacTenantId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusLast() {
        return statusLast;
    }

    public String getThingType() {
        return thingType;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetAddress(String netAddress) {
        this.netAddress = netAddress;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
