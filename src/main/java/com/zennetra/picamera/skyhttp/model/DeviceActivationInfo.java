package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备激活信息模型类
 *
 * 该类用于封装服务器返回的设备信息，包含设备基本信息、网络配置、
 * 硬件信息和激活时间等数据。
 */
public class DeviceActivationInfo {
    /** 区域信息 */
    @SerializedName(value="area")
    private String area;

    /** 设备类型ID，标识设备的具体型号 */
    @SerializedName(value="deviceTypeId")
    private String deviceTypeId;

    /** 订单编号 */
    @SerializedName(value="orderNo")
    private String orderNo;

    /** 激活时间 */
    @SerializedName(value="activeTime")
    private String activeTime;

    /** 供应商ID */
    @SerializedName(value="vendorId")
    private String vendorId;

    /** 设备序列号 */
    @SerializedName(value="snNo")
    private String snNo;

    /** 设备编号 */
    @SerializedName(value="deviceNo")
    private String deviceNo;

    /** 局域网IP地址 */
    @SerializedName(value="lcIp")
    private String lcIp;

    /** 网络信息 */
    @SerializedName(value = "network")
    private String network;

    /** 有线MAC地址 */
    @SerializedName(value = "wiredMac")
    private String wiredMac;

    /** 无线MAC地址 */
    @SerializedName(value = "wirelessMac")
    private String wirelessMac;

    /** 客户序列号 */
    @SerializedName(value="customerSnNo")
    private String customerSnNo;

    /** 软件版本 */
    @SerializedName(value = "softVersion")
    private String softVersion;

    /** 硬件版本 */
    @SerializedName(value = "hardVersion")
    private String hardVersion;

    /** 盒子编号 */
    @SerializedName(value="boxNo")
    private String boxNo;

    /** 客户ID，设备所属客户的唯一标识 */
    @SerializedName(value="customerId")
    private String customerId;

    /** offerInfoId字段 */
    @SerializedName(value="offerInfoId")
    private Long offerInfoId;

    /** lct字段 */
    @SerializedName(value="lct")
    private String lct;

    /** 导入时间 */
    @SerializedName(value="importTime")
    private String importTime;

    /**
     * 设置硬件版本
     * @param hardVersion 硬件版本
     */
    public void setHardVersion(String hardVersion) {
        // The JSON key is "hardVersion", not the lower-case "hardversion" used in UpgradePackage;
        // Gson matches keys case-sensitively, so the two cannot be swapped.
        this.hardVersion = hardVersion;
    }

    /**
     * 设置导入时间
     * @param importTime 导入时间
     */
    public void setImportTime(String importTime) {
        this.importTime = importTime;
    }

    /**
     * 设置局域网IP地址
     * @param lcIp 局域网IP地址
     */
    public void setLcIp(String lcIp) {
        this.lcIp = lcIp;
    }

    /**
     * 设置lct字段
     * @param lct lct字段
     */
    public void setLct(String lct) {
        this.lct = lct;
    }

    /**
     * 设置网络信息
     * @param network 网络信息
     */
    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * 设置offerInfoId字段
     * @param offerInfoId offerInfoId字段
     */
    public void setOfferInfoId(Long offerInfoId) {
        // A boxed Long, unlike the String fields, so a missing or null "offerInfoId" stays null.
        this.offerInfoId = offerInfoId;
    }

    /**
     * 设置订单编号
     * @param orderNo 订单编号
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 设置设备序列号
     * @param snNo 设备序列号
     */
    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    /**
     * 设置软件版本
     * @param softVersion 软件版本
     */
    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    /**
     * 设置供应商ID
     * @param vendorId 供应商ID
     */
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * 设置有线MAC地址
     * @param wiredMac 有线MAC地址
     */
    public void setWiredMac(String wiredMac) {
        // Wired and wireless MACs are separate fields, and neither is derived from the other.
        this.wiredMac = wiredMac;
    }

    /**
     * 设置无线MAC地址
     * @param wirelessMac 无线MAC地址
     */
    public void setWirelessMac(String wirelessMac) {
        this.wirelessMac = wirelessMac;
    }

    /**
     * 获取激活时间
     * @return 激活时间
     */
    public String getActiveTime() {
        // The time fields in this class are plain strings with no enforced format, so any parsing
        // is left to callers.
        return activeTime;
    }

    /**
     * 获取区域信息
     * @return 区域信息
     */
    public String getArea() {
        return area;
    }

    /**
     * 获取盒子编号
     * @return 盒子编号
     */
    public String getBoxNo() {
        return boxNo;
    }

    /**
     * 获取客户ID
     * @return 客户ID
     */
    public String getCustomerId() {
        // Key "customerId" is camel-case here but "customerid" in UpgradePackage; each class must
        // keep its own spelling.
        return customerId;
    }

    /**
     * 获取客户序列号
     * @return 客户序列号
     */
    public String getCustomerSnNo() {
        // Distinct from snNo; each comes from its own key, and neither replaces the other when one
        // is missing.
        return customerSnNo;
    }

    /**
     * 获取设备编号
     * @return 设备编号
     */
    public String getDeviceNo() {
        return deviceNo;
    }

    /**
     * 获取设备类型ID
     * @return 设备类型ID
     */
    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    /**
     * 获取硬件版本
     * @return 硬件版本
     */
    public String getHardVersion() {
        return hardVersion;
    }

    /**
     * 获取导入时间
     * @return 导入时间
     */
    public String getImportTime() {
        return importTime;
    }

    /**
     * 获取局域网IP地址
     * @return 局域网IP地址
     */
    public String getLcIp() {
        // Held as text; no address parsing or validation happens here.
        return lcIp;
    }

    /**
     * 获取lct字段
     * @return lct字段
     */
    public String getLct() {
        return lct;
    }

    /**
     * 获取网络信息
     * @return 网络信息
     */
    public String getNetwork() {
        return network;
    }

    /**
     * 获取offerInfoId字段
     * @return offerInfoId字段
     */
    public Long getOfferInfoId() {
        // May return null; assigning the result to a primitive long unboxes it and throws
        // NullPointerException in that case.
        return offerInfoId;
    }

    /**
     * 获取订单编号
     * @return 订单编号
     */
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * 获取设备序列号
     * @return 设备序列号
     */
    public String getSnNo() {
        return snNo;
    }

    /**
     * 获取软件版本
     * @return 软件版本
     */
    public String getSoftVersion() {
        // A string, so version comparisons are textual unless the caller parses the value.
        return softVersion;
    }

    /**
     * 获取供应商ID
     * @return 供应商ID
     */
    public String getVendorId() {
        return vendorId;
    }

    /**
     * 获取有线MAC地址
     * @return 有线MAC地址
     */
    public String getWiredMac() {
        return wiredMac;
    }

    /**
     * 获取无线MAC地址
     * @return 无线MAC地址
     */
    public String getWirelessMac() {
        return wirelessMac;
    }

    /**
     * 设置激活时间
     * @param activeTime 激活时间
     */
    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * 设置区域信息
     * @param area 区域信息
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * 设置盒子编号
     * @param boxNo 盒子编号
     */
    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    /**
     * 设置客户ID
     * @param customerId 客户ID
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * 设置客户序列号
     * @param customerSnNo 客户序列号
     */
    public void setCustomerSnNo(String customerSnNo) {
        this.customerSnNo = customerSnNo;
    }

    /**
     * 设置设备编号
     * @param deviceNo 设备编号
     */
    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    /**
     * 设置设备类型ID
     * @param deviceTypeId 设备类型ID
     */
    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }
}
