/*
 * Holds device identity details that Gson reads from keys such as "did", "soft_ver", "hardversion"
 * and "snno", as a BaseResponse. DeviceInfo2.fillFrom copies these values into a request object.
 * That copy renames softVer to version and snno to serialNo, and it does not copy header. Every
 * accessor here only reads or writes a single string.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class DeviceHeaderInfo extends BaseResponse {

    /**
     * header is the one field that DeviceInfo2.fillFrom does not copy.
     */
    @SerializedName("header")
    private String header;

    @SerializedName("did")
    private String did;

    /**
     * The JSON key uses an underscore ("soft_ver"), while "hardversion" below does not. Each key
     * must match the device's JSON exactly.
     */
    @SerializedName("soft_ver")
    private String softVer;

    @SerializedName("hardversion")
    private String hardVersion;

    @SerializedName("manual")
    private String manual;

    /**
     * Kept as a string rather than a boolean, and passed through unchanged by
     * DeviceInfo2.fillFrom.
     */
    @SerializedName("isCheckDeviceInfo")
    private String isCheckDeviceInfo;

    @SerializedName("vendor")
    private String vendor;

    @SerializedName("customerid")
    private String customerId;

    @SerializedName("devicetype")
    private String deviceType;

    /**
     * Read from "snno". DeviceInfo2 stores it as serialNo and writes it back under the same "snno"
     * key.
     */
    @SerializedName("snno")
    private String snno;

    public String getCustomerId() {
        return customerId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDid() {
        return did;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public String getHeader() {
        return header;
    }

    public String getIsCheckDeviceInfo() {
        return isCheckDeviceInfo;
    }

    public String getManual() {
        return manual;
    }

    public String getSnno() {
        return snno;
    }

    public String getSoftVer() {
        return softVer;
    }

    public String getVendor() {
        return vendor;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIsCheckDeviceInfo(String isCheckDeviceInfo) {
        this.isCheckDeviceInfo = isCheckDeviceInfo;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public void setSnno(String snno) {
        this.snno = snno;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
