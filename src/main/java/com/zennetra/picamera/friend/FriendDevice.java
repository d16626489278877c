/*
 * Holds one device entry parsed from JSON, with each field bound by Gson's @SerializedName to a
 * key of the same name. Renaming a Java field leaves parsing intact, but changing an annotation
 * value changes which JSON key fills it. Gson fills the fields directly, while the getters and
 * setters let other code read an entry or build one by hand. No accessor checks or transforms a
 * value.
 */
package com.zennetra.picamera.friend;

import com.google.gson.annotations.SerializedName;

public class FriendDevice {

    @SerializedName(value = "iotId")
    private String iotId;

    @SerializedName(value = "deviceName")
    private String deviceName;

    @SerializedName(value = "productKey")
    private String productKey;

    @SerializedName(value = "identityId")
    private String identityId;

    @SerializedName(value = "identityAlias")
    private String identityAlias;

    /**
     * Boxed Byte rather than byte, so a payload without "status" leaves this null instead of 0.
     */
    @SerializedName(value = "status")
    private Byte status;

    /**
     * Primitive long, so a missing "gmtModified" key leaves it 0, and zero cannot be told apart
     * from an absent value.
     */
    @SerializedName(value = "gmtModified")
    private long gmtModified;

    /**
     * Also a boxed Byte that stays null when "owned" is absent; this class reads no meaning into
     * its numeric values.
     */
    @SerializedName(value = "owned")
    private Byte owned;

    @SerializedName(value = "productName")
    private String productName;

    @SerializedName(value = "productImage")
    private String productImage;

    @SerializedName(value = "productModel")
    private String productModel;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "categoryImage")
    private String categoryImage;

    @SerializedName(value = "netType")
    private String netType;

    @SerializedName(value = "thingType")
    private String thingType;

    @SerializedName(value = "nodeType")
    private String nodeType;

    @SerializedName(value = "nickName")
    private String nickName;

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(Byte owned) {
        this.owned = owned;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getCategoryImage() {
        return this.categoryImage;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Returns 0 both for a payload that sent 0 and for one that left the key out.
     */
    public long getGmtModified() {
        return this.gmtModified;
    }

    public String getIdentityAlias() {
        return this.identityAlias;
    }

    public String getIdentityId() {
        return this.identityId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public String getNetType() {
        return this.netType;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getNodeType() {
        return this.nodeType;
    }

    /**
     * May return null, and auto-unboxing the result into a byte then throws NullPointerException.
     */
    public Byte getOwned() {
        return this.owned;
    }

    public String getProductImage() {
        return this.productImage;
    }

    public String getProductKey() {
        return this.productKey;
    }

    public String getProductModel() {
        return this.productModel;
    }

    public String getProductName() {
        return this.productName;
    }

    /**
     * Returns the stored value as is, possibly null; unboxing a null result throws
     * NullPointerException, so callers comparing it with a number must handle null first.
     */
    public Byte getStatus() {
        return this.status;
    }

    public String getThingType() {
        return this.thingType;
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

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
