package com.zennetra.picamera.discovery;

/**
 * A device found by local discovery, as the scan test screen lists it.
 */
public class AssetDeviceConfig {

    private String productKey;

    private String deviceName;

    private String alias;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
