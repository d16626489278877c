/*
 * Translates between integer codes and display names for three device settings: video encoder,
 * bitrate mode and resolution. Each setting keeps a static int-to-name map. Name lookups return
 * map.get, while code lookups scan the entries for a matching name and fall back to a fixed
 * default code when none matches. The encoder and resolution maps are built once on first use, but
 * the bitrate map is rebuilt on every call.
 */
package com.zennetra.picamera.api;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.HashMap;
import java.util.Map;

public class JcpChangeUtils {
     private static final String TAG = "JCPChangeUtils";

    private static Map<Integer, String> encoderMap;

    /**
     * Scans three entries. An unknown or null name is logged and returns 7, the code that
     * initEncoderMap pairs with H265.
     */
    public static int getEncoderType(String name) {
        if (encoderMap == null) {
            initEncoderMap();
        }
        for (Map.Entry<Integer, String> entry : encoderMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), name)) {
                return entry.getKey();
            }
        }
        AppLog.debug("JCPChangeUtils", "encoder not found:" + name);
        return 7;
    }

    public static final String getEncoderName(int value) {
        if (encoderMap == null) {
            initEncoderMap();
        }
        // HashMap.get returns null for a code that is not in the map, for example 3.
        return encoderMap.get(value);

    }

    private static Map<Integer, String> bpsModeMap;

    public static int getBpsModeValue(String name) {
        // Called unconditionally, so the map is recreated on each call and picks up the app's
        // current vbr and cbr strings through App.getInstance().
        initBpsModeMap();
        for (Map.Entry<Integer, String> entry : bpsModeMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), name)) {
                return entry.getKey();
            }
        }
        AppLog.debug("JCPChangeUtils", "fixbps not found:" + name);
        // Falls back to 0, the code paired with the vbr string.
        return 0;
    }

    public static String getBpsModeName(int value) {
        initBpsModeMap();
        return bpsModeMap.get(value);
    }

    private static Map<Integer, String> resolutionMap;

    public static final int getResolutionValue(String resolution) {
        if (resolutionMap == null) {
            initResolutionMap();
        }
        for (Map.Entry<Integer, String> entry : resolutionMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), resolution)) {
                return entry.getKey();
            }
        }
        AppLog.debug("JCPChangeUtils", "resolution not found:" + resolution);
        // An unmatched name such as "4K" is logged and returns 6, which getResolutionName turns
        // back into "QVGA".
        return 6;
    }

    public static final String getResolutionName(int value) {
        if (resolutionMap == null) {
            initResolutionMap();
        }
        return resolutionMap.get(value);
    }

    private static void initEncoderMap() {
        encoderMap = new HashMap<>();
        encoderMap.put(2, "H264");
        encoderMap.put(5, "MJPG");
        encoderMap.put(7, "H265");
    }

    private static void initBpsModeMap() {
        bpsModeMap = new HashMap<>();
        bpsModeMap.put(0, App.getInstance().getString(R.string.vbr));
        bpsModeMap.put(1, App.getInstance().getString(R.string.cbr));
    }

    private static void initResolutionMap() {
        resolutionMap = new HashMap<>();
        resolutionMap.put(9, "3M");
        resolutionMap.put(5, "1080P");
        resolutionMap.put(8, "960P");
        resolutionMap.put(3, "720P");
        resolutionMap.put(2, "D1");
        resolutionMap.put(7, "VGA");
        resolutionMap.put(1, "CIF");
        resolutionMap.put(6, "QVGA");
        resolutionMap.put(0, "QCIF");
        resolutionMap.put(4, "UVGA");
        resolutionMap.put(10, "180P");
        resolutionMap.put(11, "360P");
        resolutionMap.put(12, "4M");
        resolutionMap.put(13, "5M");
        resolutionMap.put(14, "4M_Dahua");
        resolutionMap.put(15, "8M");
    }
}
