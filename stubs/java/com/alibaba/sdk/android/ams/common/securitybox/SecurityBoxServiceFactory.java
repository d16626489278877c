// Stand-in for the EMAS security box: the app key/secret, this device's push id and stored keys.
package com.alibaba.sdk.android.ams.common.securitybox;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityBoxServiceFactory {
    public static class SecurityBoxService {
        private final Map<String, String> keys = new ConcurrentHashMap<>();
        /**
         * A new id is drawn each time the process starts, so it changes on every restart, while
         * the SDK keeps one push device id for the installation.
         */
        private final String deviceId = UUID.randomUUID().toString().replace("-", "");
        private volatile String appKey;
        private volatile String appSecret;

        public String getAppKey() { return appKey; }
        public void setAppKey(String v) { appKey = v; }
        public void setAppSecret(String v) { appSecret = v; }
        public String getMpsDeviceId() { return deviceId; }
        public String readKey(String name) { return keys.get(name); }

        public void writeKey(String name, String value) {
            if (value == null) {
                keys.remove(name);
            } else {
                keys.put(name, value);
            }
        }
    }

    private static final SecurityBoxService SERVICE = new SecurityBoxService();

    public static SecurityBoxService getSecurityBoxService() {
        return SERVICE;
    }
}
