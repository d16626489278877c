/*
 * Holds one device's owner name, serial number, MAC, model, IP, version, firmware and last update
 * time as a mutable bean with no logic of its own. Values go in through the full constructor or
 * the setters and come out unchanged through the getters, with no validation or normalisation, so
 * null or empty strings pass through as given.
 */
package com.zennetra.picamera.data;

import java.util.Date;

public class DeviceRecord2 {

    private String ownerName;
    private String serialNo;
    private String mac;

    private String model;
    private String ip;
    private String version;
    private String firmware;
    private Date updatedAt;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public DeviceRecord2() {

    }

    /**
     * Seven of the eight parameters are Strings, so arguments in the wrong order still compile;
     * keep the order serialNo, mac, model, ip, version, firmware.
     */
    public DeviceRecord2(String ownerName, String serialNo, String mac,
                        String model, String ip, String version,
                        String firmware, Date updatedAt) {
        this.ownerName = ownerName;
        this.serialNo = serialNo;
        this.mac = mac;
        this.model = model;
        this.ip = ip;
        this.version = version;
        this.firmware = firmware;
        // Stores the caller's Date object itself, so later changes to that object show through
        // getUpdatedAt.
        this.updatedAt = updatedAt;
    }

    public String getVersion() {
        return this.version;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public String getIp() {
        return this.ip;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public String getFirmware() {
        return this.firmware;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public String getModel() {
        return this.model;
    }

    public String getMac() {
        return this.mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
