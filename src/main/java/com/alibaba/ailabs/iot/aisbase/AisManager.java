package com.alibaba.ailabs.iot.aisbase;

import app.MeshApi;
import app.ValueCallback2;
import app.auth.AuthPluginBusinessProxy;
import app.model.EmptyData;

/**
 * Cloud calls of the BLE (AIS) devices, made with the account's auth info.
 */
public class AisManager {
    private static final AisManager INSTANCE = new AisManager();

    private final MeshApi api = new AuthPluginBusinessProxy();
    private volatile String authInfo = "";

    public static AisManager getInstance() {
        return INSTANCE;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Sends an upgrade progress report (a JSON body) of one device.
     */
    public void reportOtaProgress(String productKey, String deviceName, String body, ValueCallback2<EmptyData> callback) {
        api.reportUpgradeProgress(authInfo, productKey, deviceName, body, callback);
    }
}
