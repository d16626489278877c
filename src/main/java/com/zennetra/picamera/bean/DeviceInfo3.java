/*
 * Holds one device's identity, model and network attributes, filled from JSON through the Gson
 * names on each field and read back through plain getters and setters that apply no checks.
 * toString turns the whole object back into JSON, hasNetworkType compares the stored network type
 * with a caller value, and isValid decides whether the required identity fields are all present.
 * Because setters accept anything, including null, a record can stay incomplete until isValid is
 * called, so callers should run isValid before relying on the key and name fields.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;

public class DeviceInfo3 {
    /**
     * Log tag passed to AppLog.error by isValid.
     */
    private static final String TAG = "SkyworthDeviceInfo";
    /**
     * The aliyun-prefixed fields form one group of keys and names; of them isValid requires only
     * aliyunProductKey and aliyunDeviceName.
     */
    @SerializedName("aliyunDeviceKey")
    private String aliyunDeviceKey;

    @SerializedName("aliyunDeviceName")
    private String aliyunDeviceName;

    @SerializedName("aliyunDeviceSecret")
    private String aliyunDeviceSecret;

    @SerializedName("aliyunIotUuid")
    private String aliyunIotUuid;

    @SerializedName("aliyunProductKey")
    private String aliyunProductKey;

    @SerializedName("devTenantId")
    private String devTenantId;

    /**
     * deviceId, deviceKey, deviceType and deviceSerialNumber are all required by isValid, while
     * deviceSecret is not.
     */
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceKey")
    private String deviceKey;

    @SerializedName("deviceSecret")
    private String deviceSecret;

    @SerializedName("deviceSerialNumber")
    private String deviceSerialNumber;

    @SerializedName("deviceType")
    private String deviceType;

    /**
     * insideModel and outsideModel are both required by isValid, but insideModelCode is not.
     */
    @SerializedName("insideModel")
    private String insideModel;

    @SerializedName("insideModelCode")
    private String insideModelCode;

    @SerializedName("outsideModel")
    private String outsideModel;

    @SerializedName("productKey")
    private String productKey;

    @SerializedName("manufacturerCode")
    private String manufacturerCode;

    @SerializedName("manufacturerName")
    private String manufacturerName;

    @SerializedName("productMorphology")
    private String productMorphology;


    /**
     * Compared by hasNetworkType; kept as a string, so the comparison is exact text.
     */
    @SerializedName("networkType")
    private String networkType;

    /**
     * Held as a string; no parsing into a time type happens in this class.
     */
    @SerializedName("time")
    private String time;

    /**
     * Unlike the other properties this is an int, so a missing JSON key leaves it at 0 rather than
     * null.
     */
    @SerializedName("status")
    private int status;

    /**
     * Held as a string, not a boolean, so its JSON value is kept as text.
     */
    @SerializedName("isFourG")
    private String isFourG;


    @SerializedName("propagandaName")
    private String propagandaName;

    @SerializedName("productModel")
    private String productModel;

    /**
     * Public string constants; comparisons against them need equals, not ==, since parsed field
     * values are separate String objects.
     */
    public static final String MODEL_NVR = "NVR";
    public static final String MODEL_IPC = "IPC";

    /**
     * The CODE_ constants are strings, so "03" and "3" are distinct values.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";
    public static final String CODE_4 = "4";
    public static final String CODE_5 = "5";
    public static final String CODE_6 = "6";
    public static final String CODE_7 = "7";
    public static final String CODE_8 = "8";
    public static final String CODE_03 = "03";

    public static final String CODE_22 = "22";
    /**
     * The _ALT constants hold the same text as CODE_6 and CODE_3, so an equals test cannot tell
     * them apart.
     */
    public static final String CODE_6_ALT = "6";
    public static final String CODE_3_ALT = "3";


    public void setAliyunDeviceKey(String aliyunDeviceKey) {
        this.aliyunDeviceKey = aliyunDeviceKey;
    }

    public void setAliyunDeviceName(String aliyunDeviceName) {
        this.aliyunDeviceName = aliyunDeviceName;
    }

    public void setAliyunDeviceSecret(String aliyunDeviceSecret) {
        this.aliyunDeviceSecret = aliyunDeviceSecret;
    }

    public void setAliyunIotUuid(String aliyunIotUuid) {
        this.aliyunIotUuid = aliyunIotUuid;
    }

    public void setAliyunProductKey(String aliyunProductKey) {
        this.aliyunProductKey = aliyunProductKey;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getAliyunDeviceKey() {
        return aliyunDeviceKey;
    }

    public String getAliyunDeviceName() {
        return aliyunDeviceName;
    }

    public String getAliyunDeviceSecret() {
        return aliyunDeviceSecret;
    }

    public String getAliyunIotUuid() {
        return aliyunIotUuid;
    }

    public String getAliyunProductKey() {
        return aliyunProductKey;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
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

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Builds a fresh Gson that serializes nulls, so every unset field appears as null in the
        // output instead of being dropped; passing getClass() makes a subclass's own fields appear
        // too. Static fields such as TAG and the constants are skipped by Gson's defaults.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this, this.getClass());
    }

    public boolean hasNetworkType(String networkType) {
        // Returns false whenever the stored type is null or empty, even if the argument is empty
        // too; otherwise String.equals decides case-sensitively, so stored "wifi" against "WIFI"
        // gives false.
        return !TextUtils.isEmpty(this.networkType) && this.networkType.equals(networkType);
    }

    // Checks that all required identity fields are present, logging the first missing one
    public boolean isValid() {
        // Checks run in a fixed order and stop at the first failure; TextUtils.isEmpty treats null
        // and "" the same. Example: with the aliyun fields set but deviceKey and deviceId both
        // empty, only the deviceKey error is logged and deviceId is never examined.
        if (TextUtils.isEmpty(aliyunProductKey)) {
            AppLog.error(TAG, "isValid() aliyunProductKey is empty");
            return false;
        }
        if (TextUtils.isEmpty(aliyunDeviceName)) {
            AppLog.error(TAG, "isValid() aliyunDeviceName is empty");
            return false;
        }
        if (TextUtils.isEmpty(deviceKey)) {
            AppLog.error(TAG, "isValid() deviceKey is empty");
            return false;
        }
        if (TextUtils.isEmpty(deviceId)) {
            AppLog.error(TAG, "isValid() deviceId is empty");
            return false;
        }
        if (TextUtils.isEmpty(deviceType)) {
            AppLog.error(TAG, "isValid() deviceType is empty");
            return false;
        }
        if (TextUtils.isEmpty(manufacturerCode)) {
            AppLog.error(TAG, "isValid() manufacturerCode is empty");
            return false;
        }
        if (TextUtils.isEmpty(insideModel)) {
            AppLog.error(TAG, "isValid() insideModel is empty");
            return false;
        }
        if (TextUtils.isEmpty(outsideModel)) {
            AppLog.error(TAG, "isValid() outsideModel is empty");
            return false;
        }
        // Last required field; fields not checked here, such as aliyunDeviceSecret, aliyunIotUuid,
        // deviceSecret, productKey and networkType, may be empty in a valid record.
        if (TextUtils.isEmpty(deviceSerialNumber)) {
            AppLog.error(TAG, "isValid() deviceSerialNumber is empty");
            return false;
        }
        // Reached only when all nine checked fields are non-empty.
        return true;
    }

    /**
     * Int constants, unlike the string CODE_ group, so they compare with ==.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_EIGHT = 8;
}
