package com.zennetra.picamera.data;

/**
 * Row of t_device_capacity_info: the capability texts fetched for one device, kept with the
 * firmware and app version they were fetched under.
 */
public class TbDeviceCapacityInfo {
    private String iotId;
    private String firmwareVersion;
    private int appVersionCode;
    private String abilitySnapshot;
    private String tslModelText;
    private String skyAbilityText;
    private String jcpAbilityText;
    private String skyHttpAbilityText;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAbilitySnapshot() {
        return abilitySnapshot;
    }

    public void setAbilitySnapshot(String abilitySnapshot) {
        this.abilitySnapshot = abilitySnapshot;
    }

    public String getTslModelText() {
        return tslModelText;
    }

    public void setTslModelText(String tslModelText) {
        this.tslModelText = tslModelText;
    }

    public String getSkyAbilityText() {
        return skyAbilityText;
    }

    public void setSkyAbilityText(String skyAbilityText) {
        this.skyAbilityText = skyAbilityText;
    }

    public String getJcpAbilityText() {
        return jcpAbilityText;
    }

    public void setJcpAbilityText(String jcpAbilityText) {
        this.jcpAbilityText = jcpAbilityText;
    }

    public String getSkyHttpAbilityText() {
        return skyHttpAbilityText;
    }

    public void setSkyHttpAbilityText(String skyHttpAbilityText) {
        this.skyHttpAbilityText = skyHttpAbilityText;
    }
}
