/*
 * Static helpers of the BLE module: log a tracking event, render a device as text, and build a
 * JSON result string.
 */
package com.alibaba.ailabs.iot.aisbase;

import com.alibaba.ailabs.iot.aisbase.model.BleDevice;
import com.alibaba.fastjson.JSONObject;

import common.android.core.util.log.Logger;

public class AisUtils {
    private static final String TAG = "AisUtils";

    /** Writes one tracking event to the log. */
    public static void trackEvent(String event, String device, String result) {
        Logger.i(TAG, "track " + event + " device=" + device + " result=" + result);
    }

    public static String describeDevice(BleDevice device) {
        // String.valueOf gives "null" for a null device instead of throwing.
        return String.valueOf(device);
    }

    public static String buildResult(String status, int progress, int errorCode, String message) {
        // Example: buildResult("done", 100, 0, "ok") yields one JSON object with those four
        // fields; a null status or message is omitted by fastjson's default serialization.
        JSONObject result = new JSONObject();
        result.put("status", status);
        result.put("progress", progress);
        result.put("errorCode", errorCode);
        result.put("message", message);
        return result.toJSONString();
    }
}
