// Stand-in for the IoT platform SDK's global config: this build talks to the release platform
// (here the in-process stand-in).
package com.aliyun.iot.aep.sdk.framework.config;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getApiEnv() {
        return "release";
    }
}
