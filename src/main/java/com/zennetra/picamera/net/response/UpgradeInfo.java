/*
 * Gson-mapped description of an available upgrade: target version, download URL, change log and an
 * MD5 string. All are kept as plain strings with no parsing or checks, and fields missing from the
 * JSON stay null.
 */
package com.zennetra.picamera.net.response;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfo {

    /**
     * Stored exactly as received; nothing in this class computes or compares a digest.
     */
    @SerializedName("md5")
    private String md5;
    @SerializedName("upgradeLog")
    private String upgradeLog;
    @SerializedName("upgradeURL")
    private String upgradeURL;
    @SerializedName("upgradeVersion")
    private String upgradeVersion;

    public String getMd5() {
        return md5;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public String getUpgradeURL() {
        return upgradeURL;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }

    public void setUpgradeURL(String upgradeURL) {
        this.upgradeURL = upgradeURL;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
