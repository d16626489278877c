/*
 * Holds the data for one device found by a scan. It is filled either from the SDK's DeviceInfo or
 * through setters. Equality and hashing use deviceName and productKey, while ordering compares
 * deviceName alone. As a result, two devices with the same name but different product keys compare
 * as 0 yet are not equal. toString renders the object as JSON through fastjson.
 */
package com.zennetra.picamera.newcamera;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.Objects;

public class DiscoveredDevice implements Comparable<DiscoveredDevice> {

    private String deviceName;
    private String deviceVersion;
    private String deviceModel;

    private String ownerId;
    private String deviceDesc;

    private String productKey;
    private String deviceStatus;
    private String token;

    public DiscoveredDevice() {

    }

    /**
     * Only name, product key and token are copied. Every other field stays null until its setter
     * is called.
     */
    public DiscoveredDevice(DeviceInfo deviceInfo) {
        this.deviceName = deviceInfo.deviceName;
        this.productKey = deviceInfo.productKey;
        this.token = deviceInfo.token;
    }

    @Override
    public int compareTo(DiscoveredDevice another) {
        // Both device names must be non-null, or String.compareTo throws a NullPointerException.
        return deviceName.compareTo(another.deviceName);
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof DiscoveredDevice)) return false;
        DiscoveredDevice device = (DiscoveredDevice) object;
        // Objects.equals treats two nulls as equal, so two devices with null names and null keys
        // are equal.
        return Objects.equals(deviceName, device.deviceName) &&
                Objects.equals(productKey, device.productKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceName, productKey);
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getToken() {
        return token;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // fastjson serializes the properties exposed by getters, so the output includes the token.
        return JSON.toJSONString(this);
    }
}
