/*
 * Holds product metadata returned as JSON: tenant, product key, data format, network and node
 * type, name, region, category key and name, access method, status, create and modify timestamps,
 * and a description. Every field is a plain value mapped by SerializedName, with a getter and
 * setter and no logic. The numeric codes are stored as received; nothing here checks their range
 * or turns them into text.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ProductInfo2 {

    /**
     * tenantId is the only field without a descriptive comment besides the two timestamps; it is
     * carried through unchanged.
     */
    @SerializedName("tenantId")
    private String tenantId;

    /**
     * 产品的唯一标识
     */
    @SerializedName("productKey")
    private String productKey;

    /**
     * 设备上报的数据的格式。
     */
    @SerializedName("dataFormat")
    private int dataFormat;

    /**
     * 设备连接物联网平台使用的通信模式。
     */
    @SerializedName("netType")
    private int netType;

    /**
     * 节点类型
     */
    @SerializedName("nodeType")
    private int nodeType;

    /**
     * 产品名称。
     */
    @SerializedName("name")
    private String name;

    /**
     * 产品所属数据中心
     */
    @SerializedName("region")
    private String region;

    /**
     * 产品分类
     */
    @SerializedName("categoryKey")
    private String categoryKey;

    /**
     * 产品分类名称
     */
    @SerializedName("categoryName")
    private String categoryName;

    /**
     * 设备接入平台的认证方式。
     */
    @SerializedName("accessMethod")
    private int accessMethod;

    /**
     * 产品状态。
     */
    @SerializedName("status")
    private int status;

    /**
     * gmtCreate and gmtModified are kept as the raw long values from JSON, with no conversion.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;

    @SerializedName("gmtModified")
    private long gmtModified;

    /**
     * 描述
     */
    @SerializedName("description")
    private String description;

    /**
     * Stores the status code as given, without validation.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public int getAccessMethod() {
        return accessMethod;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public String getDescription() {
        return description;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getName() {
        return name;
    }

    public int getNetType() {
        return netType;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Stores the access-method code as given, without validation.
     */
    public void setAccessMethod(int accessMethod) {
        this.accessMethod = accessMethod;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
