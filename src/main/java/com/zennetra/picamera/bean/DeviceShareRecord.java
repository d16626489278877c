/*
 * Holds one device share record parsed by Gson: who shared, who received, the shared target,
 * product display data, timestamps and a status. Gson fills fields directly through their
 * serialized names, so the setters serve code that builds records by hand.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceShareRecord {
    /**
     * NO_STATUS is -1, distinct from the 0 that status holds when the JSON omits it.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int NO_STATUS = -1;

    @SerializedName("initiatorAlias")
    private String initiatorAlias;

    @SerializedName("receiverAlias")
    private String receiverAlias;

    @SerializedName("targetId")
    private String targetId;

    /**
     * targetType is a free string paired with targetId; nothing here limits its values.
     */
    @SerializedName("targetType")
    private String targetType;

    @SerializedName("productImage")
    private String productImage;

    @SerializedName("deviceName")
    private String deviceName;

    /**
     * Kept as an int flag, not a boolean, so its JSON number is stored as is.
     */
    @SerializedName("isReceiver")
    private int isReceiver;// 是否被分享者

    /**
     * Timestamps are longs and default to 0 when the key is missing; no time unit is applied in
     * this class.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;

    @SerializedName("gmtModified")
    private long gmtModified;

    /**
     * String ids; Gson leaves them null when the JSON lacks the key.
     */
    @SerializedName("recordId")
    private String recordId;

    @SerializedName("batchId")
    private String batchId;

    /**
     * Left at 0 when absent from the JSON, which matches neither STATUS_ACTIVE nor NO_STATUS.
     */
    @SerializedName("status")
    private int status;

    /**
     * 结果描述
     */
    @SerializedName("description")
    private String description;

    /**
     * 品类图片
     */
    @SerializedName("categoryImage")
    private String categoryImage;

    /**
     * 产品名称
     */
    @SerializedName("productName")
    private String productName;

    /**
     * Every field has a setter, so a record can be built in code without any JSON.
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }
}
