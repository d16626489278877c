/*
 * Capability response: the "capacity" JSON object is read as a string-to-string map, and
 * isCapacityEnabled answers per key.
 */
package com.zennetra.picamera.bean.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CapacityMapResponse extends BaseResponse {

    @SerializedName("capacity")
    private Map<String, String> capacityMap;

    /**
     * Returns true only when the key exists with the exact value "1". A null or empty map, a
     * missing key, or a value such as "0" or "true" gives false.
     */
    public boolean isCapacityEnabled(String key) {
        if (capacityMap != null && !capacityMap.isEmpty() && capacityMap.containsKey(key)) {
            return TextUtils.equals("1", capacityMap.get(key));
        }
        return false;
    }

    @Override
    public String toString() {
        // A null map prints as an empty string, while an empty map prints just the header line.
        if (capacityMap == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        result.append("Map contents: \n");
        for (Map.Entry<String, String> entry : capacityMap.entrySet()) {
            result.append(entry.getKey());
            result.append(" = ");
            result.append(entry.getValue());
            result.append("\n");
        }
        return result.toString();
    }
}
