/*
 * Holds a device's id, name, product key, firmware version, model and an app version code, and
 * saves itself through the app's greenDAO session. A record can be built from a CameraInfo, copied
 * from another record, or given all six values.
 */
package com.zennetra.picamera.data;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;

public class DeviceRecord {
    private static String TABLE_NAME = "TbDevice";
    public static final int DEVICE_TYPE_0 = 0;
    public static final int DEVICE_TYPE_1 = 1;
    public static final int DEVICE_TYPE_2 = 2;
    public static final int DEVICE_TYPE_3 = 3;

    private String deviceId;
    private String deviceName;
    private int appVersionCode;
    private String firmwareVersion;
    private String deviceModel;
    private String productKey;

    public DeviceRecord() {
    }

    /**
     * Only four fields come from the camera: deviceId from getAliDeviceId, deviceName from the
     * display name, productKey from getLegacyName, and appVersionCode from App.getCodeVersion().
     * firmwareVersion and deviceModel stay null.
     */
    public DeviceRecord(CameraInfo cameraInfo) {
        this.deviceId = cameraInfo.getAliDeviceId();
        this.deviceName = cameraInfo.getDisplayName();
        this.productKey = cameraInfo.getLegacyName();
        this.appVersionCode = App.getCodeVersion();
    }

    /**
     * Delegates to copyFrom, so the copy constructor and later copies share one field list; a new
     * field must be added there to be copied.
     */
    public DeviceRecord(DeviceRecord deviceRecord) {
        copyFrom(deviceRecord);
    }

    public DeviceRecord(String deviceId, String deviceName, int appVersionCode, String firmwareVersion, String deviceModel, String productKey) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.appVersionCode = appVersionCode;
        this.firmwareVersion = firmwareVersion;
        this.deviceModel = deviceModel;
        this.productKey = productKey;
    }

    /**
     * Overwrites all six fields from the source; the String values are shared references.
     */
    public void copyFrom(DeviceRecord deviceRecord) {
        this.deviceId = deviceRecord.deviceId;
        this.deviceName = deviceRecord.deviceName;
        this.appVersionCode = deviceRecord.appVersionCode;
        this.firmwareVersion = deviceRecord.firmwareVersion;
        this.deviceModel = deviceRecord.deviceModel;
        this.productKey = deviceRecord.productKey;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Wraps this record in a one-element array and writes it with insertOrReplaceInTx, so the
     * write runs in its own transaction and replaces an existing row with the same key.
     */
    public void save() {
        App.getInstance().getDaoSession().getTbDeviceDao().insertOrReplaceInTx(new DeviceRecord[]{this});
    }
}
