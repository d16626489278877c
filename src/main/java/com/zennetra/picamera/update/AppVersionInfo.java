/*
 * Holds one app release record as Gson parses it from a JSON reply, with @SerializedName tying
 * each field to its JSON key, including keys that differ from the field name such as id, appid,
 * publish and apkcdnUrl. Gson writes the private fields directly by reflection, so the setters
 * serve code that builds or edits a record by hand. UpdateCheckTask reads versionCode to decide
 * whether an update is offered. Keys absent from the JSON leave the Java defaults: 0, false or
 * null.
 */
package com.zennetra.picamera.update;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {
    /**
     * recordId comes from the JSON key id; the app identifier is the separate appId, read from
     * appid.
     */
    @SerializedName("id")
    private int recordId;

    @SerializedName("appid")
    private int appId;

    @SerializedName("versionName")
    private String versionName;

    /**
     * Compared with BuildConfig.VERSION_CODE in UpdateCheckTask: only a strictly greater value
     * leads on to the update dialog.
     */
    @SerializedName("versionCode")
    private int versionCode;

    /**
     * publishStatus, delStatus, upgradeAll, adFlag and upgradeType are kept as raw ints; nothing
     * here checks or interprets their values.
     */
    @SerializedName("publish")
    private int publishStatus;

    @SerializedName("updateDesc")
    private String updateDesc;

    @SerializedName("apkPath")
    private String apkPath;

    @SerializedName("apkUrl")
    private String apkUrl;

    /**
     * Filled from the key apkcdnUrl with a lowercase cdn; Gson matches names exactly, so a key
     * with different case would leave this null.
     */
    @SerializedName("apkcdnUrl")
    private String apkCdnUrl;

    @SerializedName("useCdnDownloadHost")
    private boolean useCdnDownloadHost;

    /**
     * Held as long rather than int, as are createTime and updateTime, so values above 2147483647
     * fit.
     */
    @SerializedName("apkSize")
    private long apkSize;

    @SerializedName("apkName")
    private String apkName;

    @SerializedName("apkMd5")
    private String apkMd5;

    @SerializedName("signatureSha1")
    private String signatureSha1;

    @SerializedName("delStatus")
    private int delStatus;

    @SerializedName("upgradeAll")
    private int upgradeAll;

    @SerializedName("minVersion")
    private int minVersion;

    @SerializedName("maxVersion")
    private int maxVersion;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("updateTime")
    private long updateTime;

    @SerializedName("adFlag")
    private int adFlag;

    @SerializedName("upgradeType")
    private int upgradeType;

    /**
     * Explicit no-argument constructor, which Gson calls to create the instance before it fills
     * the fields.
     */
    public AppVersionInfo() {
    }

    /**
     * Setters and getters only copy the value, with no checks; null strings are stored as given.
     */
    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setApkCdnUrl(String apkCdnUrl) {
        this.apkCdnUrl = apkCdnUrl;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }
    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }
    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }
    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }
    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public void setUpgradeAll(int upgradeAll) {
        this.upgradeAll = upgradeAll;
    }
    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }
    public void setUseCdnDownloadHost(boolean useCdnDownloadHost) {
        this.useCdnDownloadHost = useCdnDownloadHost;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getAdFlag() {
        return adFlag;
    }
    public String getApkMd5() {
        return apkMd5;
    }
    public String getApkName() {
        return apkName;
    }
    public String getApkPath() {
        return apkPath;
    }
    public long getApkSize() {
        return apkSize;
    }
    public String getApkUrl() {
        return apkUrl;
    }
    public String getApkCdnUrl() {
        return apkCdnUrl;
    }
    public int getAppId() {
        return appId;
    }
    public long getCreateTime() {
        return createTime;
    }
    public int getDelStatus() {
        return delStatus;
    }
    public int getRecordId() {
        return recordId;
    }
    public int getMaxVersion() {
        return maxVersion;
    }
    public int getMinVersion() {
        return minVersion;
    }
    public int getPublishStatus() {
        return publishStatus;
    }
    public String getSignatureSha1() {
        return signatureSha1;
    }
    public String getUpdateDesc() {
        return updateDesc;
    }
    public long getUpdateTime() {
        return updateTime;
    }
    public int getUpgradeAll() {
        return upgradeAll;
    }
    public int getUpgradeType() {
        return upgradeType;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public String getVersionName() {
        return versionName;
    }
    public boolean isUseCdnDownloadHost() {
        return useCdnDownloadHost;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }
    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }
    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
