/*
 * Plain holder for one device's capability data, keyed by iotId, with the firmware version and app
 * version code it was recorded under and several ability texts. Two of those texts are marked
 * deprecated, yet the full constructor still sets them and toString still prints them.
 */
package com.zennetra.picamera.data;

import android.text.TextUtils;

public class DeviceAbilityInfo {
    private String iotId;
    private int appVersionCode;
    private String firmwareVersion;
    private String abilitySnapshot;
    private String tslModelText;
    @Deprecated
    private String skyAbilityText;
    @Deprecated
    private String jcpAbilityText;
    private String skyHttpAbilityText;

    /**
     * Leaves appVersionCode at 0 and every text null until the setters run.
     */
    public DeviceAbilityInfo() {}

    /**
     * Parameter order differs from field order: firmwareVersion comes before appVersionCode, so
     * arguments must follow this signature rather than the field list.
     */
    public DeviceAbilityInfo(String iotId, String firmwareVersion, int appVersionCode, String abilitySnapshot, String tslModelText, String skyAbilityText, String jcpAbilityText, String skyHttpAbilityText) {
        this.iotId = iotId;
        this.firmwareVersion = firmwareVersion;
        this.appVersionCode = appVersionCode;
        this.abilitySnapshot = abilitySnapshot;
        this.tslModelText = tslModelText;
        this.skyAbilityText = skyAbilityText;
        this.jcpAbilityText = jcpAbilityText;
        this.skyHttpAbilityText = skyHttpAbilityText;
    }

    public String getAbilitySnapshot() {
        return abilitySnapshot;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getIotId() {
        return iotId;
    }

    @Deprecated
    public String getJcpAbilityText() {
        return jcpAbilityText;
    }

    @Deprecated
    public String getSkyAbilityText() {
        return skyAbilityText;
    }

    public String getSkyHttpAbilityText() {
        return skyHttpAbilityText;
    }

    public String getTslModelText() {
        return tslModelText;
    }

    public void setAbilitySnapshot(String abilitySnapshot) {
        this.abilitySnapshot = abilitySnapshot;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    @Deprecated
    public void setJcpAbilityText(String jcpAbilityText) {
        this.jcpAbilityText = jcpAbilityText;
    }

    @Deprecated
    public void setSkyAbilityText(String skyAbilityText) {
        this.skyAbilityText = skyAbilityText;
    }

    public void setSkyHttpAbilityText(String skyHttpAbilityText) {
        this.skyHttpAbilityText = skyHttpAbilityText;
    }

    public void setTslModelText(String tslModelText) {
        this.tslModelText = tslModelText;
    }

    @Override
    public String toString() {
        // tslModelText is reduced to true or false for whether it is non-empty, so its content
        // never reaches the output; every other field is printed as it is.
        return "iotId: " + iotId
                + ", appVersionCode: " + appVersionCode
                + ", firmwareVersion: " + firmwareVersion
                + ", abilitySnapshot: " + abilitySnapshot
                + ", tslModelText: " + !TextUtils.isEmpty(tslModelText)
                + ", skyAbilityText: " + skyAbilityText
                + ", jcpAbilityText: " + jcpAbilityText
                + ", skyHttpAbilityText: " + skyHttpAbilityText;
    }
}
