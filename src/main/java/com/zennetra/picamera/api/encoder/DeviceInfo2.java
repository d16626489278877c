/*
 * Holds four device identity strings, devid, platform, serverver and solution, bound through
 * JCPSerializedName; the key serverver maps to the field serverVersion. Every field is null until
 * set, and no accessor validates or trims its value.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DeviceInfo2 {
    @JCPSerializedName("devid")
    private String devId;
    @JCPSerializedName("platform")
    private String platform;
    @JCPSerializedName("serverver")
    private String serverVersion;
    @JCPSerializedName("solution")
    private String solution;

    public String getDevId() {
        return devId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getSolution() {
        return solution;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
