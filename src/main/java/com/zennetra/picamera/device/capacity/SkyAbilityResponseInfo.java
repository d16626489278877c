/*
 * Models the server's ability response: the BaseResponse fields plus the JSON data object as a
 * string map. CapacityTask fetches it, stores it as JSON and parses it back. updateAbilityInfo
 * turns the map into a DeviceAbilityInfo, and toString lists each entry for logging.
 */
package com.zennetra.picamera.device.capacity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.Map;

public class SkyAbilityResponseInfo extends BaseResponse {
    private static final String TAG = "SkyAbilityResponseInfo";

    /**
     * Gson fills this from the "data" member, and it is null when that member is absent or null.
     */
    @SerializedName(value = "data")
    private Map<String, String> abilityMap;

    /**
     * Delegates to updateAbilityInfo with no existing holder, so a new DeviceAbilityInfo is always
     * returned.
     */
    public static DeviceAbilityInfo createAbilityInfo(Map<String, String> abilityMap) {
        return updateAbilityInfo(null, abilityMap);
    }

    /**
     * Fills the given holder, or a new one when it is null, and returns it. The "model" and
     * "version" keys set the matching fields; every other key with a non-empty value goes into the
     * ability map trimmed. Example: {"model":"A1","version":"3","ir":" on ","zoom":""} gives model
     * A1, version 3 and one entry, ir=on. A null or empty map returns the holder unchanged.
     */
    public static DeviceAbilityInfo updateAbilityInfo(DeviceAbilityInfo deviceAbilityInfo, Map<String, String> abilityMap) {
        DeviceAbilityInfo result = deviceAbilityInfo;
        if (null == result) {
            result = new DeviceAbilityInfo();
        }

        if (null == abilityMap || abilityMap.isEmpty()) {
            AppLog.warn(TAG, "updateDeviceAbilityInfo, abilityMap is empty, return");
            return result;
        }

        result.setModel(abilityMap.get("model"));
        result.setVersion(abilityMap.get("version"));
        for (Map.Entry<String, String> entry : abilityMap.entrySet()) {
            if (TextUtils.equals("version", entry.getKey()) || TextUtils.equals("model", entry.getKey())) {
                continue;
            }

            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                AppLog.warn(TAG, "create DeviceAbilityInfo failed. '" + entry.getKey() + "' is empty");
                continue;
            }

            value = value.trim();
            result.getAbilityMap().put(entry.getKey(), value);
        }
        return result;
    }

    public Map<String, String> getAbilityMap() {
        return abilityMap;
    }

    public void setAbilityMap(Map<String, String> abilityMap) {
        this.abilityMap = abilityMap;
    }

    /**
     * Appends the entry count and each key=value pair after the base text, or marks the map as
     * null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        if (null != abilityMap) {
            builder.append(", abilityMap{ size: ").append(abilityMap.size());
            for (Map.Entry<String, String> entry : abilityMap.entrySet()) {
                builder.append(", ").append(entry.getKey()).append("=").append(entry.getValue());
            }
            builder.append("}");
        } else {
            builder.append(", abilityMap: null");
        }

        return builder.toString();
    }
}
