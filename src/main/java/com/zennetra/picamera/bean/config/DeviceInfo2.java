/*
 * Builds a device description that Gson serializes for requests. Annotated fields carry identity
 * data under keys such as "did", "version" and "snno". fillFrom fills those fields from a
 * DeviceHeaderInfo and adds the app's language tag. A second group of un-annotated fields is set
 * only through its own setters. Because null fields are omitted, a caller includes only what it
 * has set.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.App;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.utils.AppPreferences;

public class DeviceInfo2 {

    @SerializedName("did")
    private String did;

    @SerializedName("version")
    private String version;

    @SerializedName("hardversion")
    private String hardVersion;

    @SerializedName("isCheckDeviceInfo")
    private String isCheckDeviceInfo;

    @SerializedName("language")
    private String language;

    @SerializedName("manual")
    private String manual;

    @SerializedName("vendor")
    private String vendor;

    @SerializedName("customerid")
    private String customerId;

    @SerializedName("devicetype")
    private String deviceType;

    /**
     * Shares the "snno" key with DeviceHeaderInfo, so the serial number goes out under the name it
     * came in with. It is separate from serialNumber below.
     */
    @SerializedName("snno")
    private String serialNo;

    /**
     * Fields of the OTT upgrade check (onvif.upgrade.OtaUpgradeHelper); left null, Gson omits
     * them from the other requests.
     */
    private String channel;
    private String mac;
    private String userId;
    private String model;
    private String deviceNo;
    private String firmwareVersion;
    private String serialNumber;
    private String upgradeType;
    private String platform;

    public DeviceInfo2() {
    }

    /**
     * firmwareVersion is the only field in this group with a getter. The others can only be set.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * info must be non-null. Every copied field is overwritten, even with null. softVer becomes
     * version and snno becomes serialNo, while header is not copied. The language comes from the
     * stored app preference through AliSdkInit.getLanguageTag, which needs App.getInstance() to be
     * available. The un-annotated fields are left as they were.
     */
    public void fillFrom(DeviceHeaderInfo info) {

        setCustomerId(info.getCustomerId());
        setDeviceType(info.getDeviceType());
        setDid(info.getDid());
        setHardVersion(info.getHardVersion());
        setIsCheckDeviceInfo(info.getIsCheckDeviceInfo());
        setManual(info.getManual());
        setSerialNo(info.getSnno());
        setVendor(info.getVendor());
        setVersion(info.getSoftVer());
        setLanguage(AliSdkInit.getLanguageTag(AppPreferences.getAppLanguage(App.getInstance())));
    }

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

    public String getIsCheckDeviceInfo() {
        return isCheckDeviceInfo;
    }

    public String getLanguage() {
        return language;
    }

    public String getManual() {
        return manual;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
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

    public void setIsCheckDeviceInfo(String isCheckDeviceInfo) {
        this.isCheckDeviceInfo = isCheckDeviceInfo;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
