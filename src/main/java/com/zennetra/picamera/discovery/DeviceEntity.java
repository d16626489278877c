/*
 * Gson maps one bound device from JSON into plain fields, and the class then offers several
 * aliases over the same values. iotId is returned by four getters and device name by two, and
 * three setters all write status. The copy constructor duplicates every field. isOnline and
 * isSubDeviceOrOtherNet turn raw values into flags.
 */
package com.zennetra.picamera.discovery;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One device bound to the account, as listed by /uc/listBindingByAccount and read by
 * /uc/getByAccountAndDev. Status follows the IoT platform: 1 online, 3 offline, 8 disabled.
 */
public class DeviceEntity {

    /**
     * Only status 1 counts as online, so 3 and 8 both make isOnline false.
     */
    public static final int STATUS_ONLINE = 1;

    @SerializedName(value = "iotId")
    private String iotId;

    @SerializedName(value = "productKey")
    private String productKey;

    @SerializedName(value = "deviceName")
    private String deviceName;

    @SerializedName(value = "nickName")
    private String nickName;

    @SerializedName(value = "productName")
    private String productName;

    @SerializedName(value = "productModel")
    private String productModel;

    @SerializedName(value = "identityId")
    private String identityId;

    /**
     * This is an int, so a status missing from the JSON stays 0, which isOnline treats as not
     * online.
     */
    @SerializedName(value = "status")
    private int status;

    /* 1 = the account owns the device, 0 = shared to it */
    @SerializedName(value = "owned")
    private int owned;

    /* "DEVICE" or "GATEWAY" */
    @SerializedName(value = "nodeType")
    private String nodeType;

    /* "DEVICE" for things, other values for virtual things */
    @SerializedName(value = "thingType")
    private String thingType;

    /* NET_WIFI, NET_CELLULAR, NET_ETHERNET, NET_OTHER (through a gateway) */
    @SerializedName(value = "netType")
    private String netType;

    @SerializedName(value = "firmwareVersion")
    private String firmwareVersion;

    public DeviceEntity() {
    }

    /**
     * Copies field by field into a new object. A null source leaves every field at its default, so
     * the strings are null and status and owned are 0.
     */
    public DeviceEntity(DeviceEntity other) {
        if (other == null) {
            return;
        }
        iotId = other.iotId;
        productKey = other.productKey;
        deviceName = other.deviceName;
        nickName = other.nickName;
        productName = other.productName;
        productModel = other.productModel;
        identityId = other.identityId;
        status = other.status;
        owned = other.owned;
        nodeType = other.nodeType;
        thingType = other.thingType;
        netType = other.netType;
        firmwareVersion = other.firmwareVersion;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Returns the same field as getIotId, getDeviceId and getId, so setIotId changes all four.
     */
    public String getIotIdValue() {
        return iotId;
    }

    /* the iotId, which the intercom and settings client address the device by */
    public String getDeviceId() {
        return iotId;
    }

    public String getId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductKeyValue() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDn() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the product name, not the nickname, which has its own getter.
     */
    public String getName() {
        return productName;
    }

    public String getModel() {
        return productModel;
    }

    public String getIdentifier() {
        return identityId;
    }

    public int getStatusValue() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * setStatus, setStatusLast and setDeviceState all write the same field with no checks, so any
     * int is accepted.
     */
    public void setStatusLast(int status) {
        this.status = status;
    }

    public void setDeviceState(int status) {
        this.status = status;
    }

    public boolean isOnline() {
        return status == STATUS_ONLINE;
    }

    public int getOwned() {
        return owned;
    }

    public String getNodeTypeValue() {
        return nodeType;
    }

    public String getThingTypeValue() {
        return thingType;
    }

    /**
     * True only when netType is exactly "NET_OTHER". TextUtils.equals makes a null netType return
     * false instead of throwing.
     */
    public boolean isSubDeviceOrOtherNet() {
        return TextUtils.equals(netType, "NET_OTHER");
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Writes firmwareVersion, the value that getFirmwareVersion returns.
     */
    public void setVersion(String version) {
        this.firmwareVersion = version;
    }
}
