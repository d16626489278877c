/*
 * Data holder that Gson fills from a downstream property message, with each field bound to the
 * JSON key of the same name. ChannelDownstreamManager reads the iot id to find the camera and
 * passes the whole object to property listeners.
 */
package com.zennetra.picamera.channel;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class ThingInfo {
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("namespace")
    private String namespace;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("categoryKey")
    private String categoryKey;
    @SerializedName("thingType")
    private String thingType;
    @SerializedName("batchId")
    private String batchId;
    /**
     * A primitive, so a message without gmtCreate leaves it at 0 rather than null.
     */
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;

    public String getBatchId() {
        return batchId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getThingType() {
        return thingType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call; serializeNulls makes every field appear in the output,
        // with missing ones written as null.
        return new GsonBuilder().serializeNulls().create().toJson(this, this.getClass());
    }
}
