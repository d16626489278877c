package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of an OTA check: the package offered, null when there is none.
 */
public class UpgradeData {
    @SerializedName(value = "upgradeInfo")
    private UpgradePackage upgradeInfo;

    public UpgradePackage getUpgradeInfo() {
        return upgradeInfo;
    }
}
