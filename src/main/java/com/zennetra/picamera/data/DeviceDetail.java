/*
 * Describes one device with string fields mapped to fixed JSON keys by Gson annotations, plus an
 * integer status. It can be filled by Gson from JSON, from a CameraInfo paired with a discovery
 * DeviceCard, from a DeviceInfo3, or from seventeen explicit values, and each path fills a
 * different set of fields. toString turns the whole object back into JSON with nulls included.
 */
package com.zennetra.picamera.data;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.discovery.DeviceCard;

public class DeviceDetail {
    @SerializedName("productKey")
    private String productKey;

    @SerializedName("aliDeviceName")
    private String aliDeviceName;

    @SerializedName("manufacturerCode")
    private String manufacturerCode;

    @SerializedName("manufacturerName")
    private String manufacturerName;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("aliProductKey")
    private String aliProductKey;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceKey")
    private String deviceKey;

    @SerializedName("insideModel")
    private String insideModel;

    @SerializedName("insideModelCode")
    private String insideModelCode;

    @SerializedName("outsideModel")
    private String outsideModel;

    @SerializedName("serializeNumber")
    private String serializeNumber;

    @SerializedName("productMorphology")
    private String productMorphology;

    @SerializedName("networkType")
    private String networkType;

    /**
     * Kept as a String rather than a boolean, and copied as text by every constructor that sets
     * it.
     */
    @SerializedName("isFourG")
    private String isFourG;

    @SerializedName("productModel")
    private String productModel;

    @SerializedName("propagandaName")
    private String propagandaName;

    /**
     * No setter and no constructor assigns dataFlowFlag, so only Gson deserialization fills it.
     */
    @SerializedName("dataFlowFlag")
    private String dataFlowFlag;

    /**
     * 1 when the device is online (read by the add-camera flow).
     */
    @SerializedName("status")
    private int status;

    /**
     * Lets Gson build instances; every String starts null and status starts at 0, meaning not
     * online.
     */
    public DeviceDetail() {
    }

    /**
     * Fills only five fields: productKey and aliDeviceName from the card, the two manufacturer
     * fields from the camera's device kind, and a fixed deviceType of "IPC". aliProductKey,
     * deviceId and the rest stay null, so code reading them must allow for this path.
     */
    public DeviceDetail(@NonNull CameraInfo cameraInfo, @NonNull DeviceCard card) {
        this.productKey = card.getProductKey();
        this.aliDeviceName = card.getDeviceName();
        this.manufacturerCode = cameraInfo.getDeviceKind().getManufacturerCode();
        this.manufacturerName = cameraInfo.getDeviceKind().getManufacturerName();
        this.deviceType = "IPC";
    }

    /**
     * Copies seventeen fields; the Aliyun product key and device name go to aliProductKey and
     * aliDeviceName, and the device serial number goes to serializeNumber. dataFlowFlag and status
     * are not set.
     */
    public DeviceDetail(@NonNull DeviceInfo3 deviceInfo) {
        this.aliProductKey = deviceInfo.getAliyunProductKey();
        this.aliDeviceName = deviceInfo.getAliyunDeviceName();
        this.productKey = deviceInfo.getProductKey();
        this.deviceId = deviceInfo.getDeviceId();
        this.deviceKey = deviceInfo.getDeviceKey();
        this.deviceType = deviceInfo.getDeviceType();
        this.insideModel = deviceInfo.getInsideModel();
        this.insideModelCode = deviceInfo.getInsideModelCode();
        this.outsideModel = deviceInfo.getOutsideModel();
        this.serializeNumber = deviceInfo.getDeviceSerialNumber();
        this.manufacturerCode = deviceInfo.getManufacturerCode();
        this.manufacturerName = deviceInfo.getManufacturerName();
        this.productMorphology = deviceInfo.getProductMorphology();
        this.networkType = deviceInfo.getNetworkType();
        this.isFourG = deviceInfo.getIsFourG();
        this.productModel = deviceInfo.getProductModel();
        this.propagandaName = deviceInfo.getPropagandaName();
    }

    /**
     * Takes seventeen values in an order unlike the field order, with deviceType first and
     * aliProductKey and aliDeviceName near the end, so arguments must be matched by position to
     * this signature.
     */
    public DeviceDetail(String deviceType, String insideModel, String insideModelCode, String outsideModel, String manufacturerCode, String manufacturerName, String productKey, String deviceKey, String deviceId, String serializeNumber, String productMorphology, String networkType, String aliProductKey, String aliDeviceName, String isFourG, String productModel, String propagandaName) {
        this.deviceType = deviceType;
        this.insideModel = insideModel;
        this.insideModelCode = insideModelCode;
        this.outsideModel = outsideModel;
        this.manufacturerCode = manufacturerCode;
        this.manufacturerName = manufacturerName;
        this.productKey = productKey;
        this.deviceKey = deviceKey;
        this.deviceId = deviceId;
        this.serializeNumber = serializeNumber;
        this.productMorphology = productMorphology;
        this.networkType = networkType;
        this.aliProductKey = aliProductKey;
        this.aliDeviceName = aliDeviceName;
        this.isFourG = isFourG;
        this.productModel = productModel;
        this.propagandaName = propagandaName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOutsideModel(String outsideModel) {
        this.outsideModel = outsideModel;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductMorphology(String productMorphology) {
        this.productMorphology = productMorphology;
    }

    public void setPropagandaName(String propagandaName) {
        this.propagandaName = propagandaName;
    }

    public void setSerializeNumber(String serializeNumber) {
        this.serializeNumber = serializeNumber;
    }

    public String getAliDeviceName() {
        return aliDeviceName;
    }

    public String getAliProductKey() {
        return aliProductKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getInsideModel() {
        return insideModel;
    }

    public String getInsideModelCode() {
        return insideModelCode;
    }

    public String getIsFourG() {
        return isFourG;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOutsideModel() {
        return outsideModel;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductMorphology() {
        return productMorphology;
    }

    public String getPropagandaName() {
        return propagandaName;
    }

    public String getDataFlowFlag() {
        return dataFlowFlag;
    }

    /**
     * Stays 0 unless JSON supplied a status, because no constructor or setter assigns it.
     */
    public int getStatus() {
        return status;
    }

    public String getSerializeNumber() {
        return serializeNumber;
    }

    public void setAliDeviceName(String aliDeviceName) {
        this.aliDeviceName = aliDeviceName;
    }

    public void setAliProductKey(String aliProductKey) {
        this.aliProductKey = aliProductKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setInsideModel(String insideModel) {
        this.insideModel = insideModel;
    }

    public void setInsideModelCode(String insideModelCode) {
        this.insideModelCode = insideModelCode;
    }

    public void setIsFourG(String isFourG) {
        this.isFourG = isFourG;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call with serializeNulls, so every field appears under its
        // serialized name, null ones as JSON null. Passing getClass() serializes the fields of the
        // runtime type.
        return new GsonBuilder().serializeNulls().create().toJson(this, this.getClass());
    }
}
