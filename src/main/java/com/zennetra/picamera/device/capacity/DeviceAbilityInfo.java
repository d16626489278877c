/*
 * Holds a parsed ability description: a model string, a version string and a map from the
 * remaining ability names to values. SkyAbilityResponseInfo.updateAbilityInfo fills it, and
 * logInfo prints it.
 */
package com.zennetra.picamera.device.capacity;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;

import java.util.Map;

public class DeviceAbilityInfo {

    private static final String TAG = "DeviceAbilityInfo";

    private String version = null;

    private String model = null;

    /**
     * Starts as an empty ArrayMap, so updateAbilityInfo can add entries without a null check;
     * setAbilityMap swaps in another map.
     */
    private Map<String, String> abilityMap = new ArrayMap<>();

    public void logInfo() {
        AppLog.debug(TAG, "version: " + version);
        AppLog.debug(TAG, "model: " + model);
        int index = 0;
        for (Map.Entry<String, String> entry : abilityMap.entrySet()) {
            AppLog.debug(TAG, "[" + index + "] --> [" + entry.getKey() + "]: [" + entry.getValue() + "]");
            ++index;
        }
    }

    public Map<String, String> getAbilityMap() {
        return abilityMap;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Empties the existing map in place instead of replacing it, so a map obtained earlier from
     * getAbilityMap is emptied too.
     */
    public void clear() {
        this.version = null;
        this.model = null;
        this.abilityMap.clear();
    }

    public void setAbilityMap(Map<String, String> abilityMap) {
        this.abilityMap = abilityMap;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
