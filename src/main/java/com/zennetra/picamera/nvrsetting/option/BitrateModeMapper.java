/*
 * Translates the three bitrate mode codes VBR, CBR and INTE to localized labels and back, and
 * hands back any code or label it does not know unchanged. Every lookup first rebuilds the shared
 * static map from the given Context's string resources.
 */
package com.zennetra.picamera.nvrsetting.option;

import android.content.Context;
import android.text.TextUtils;

import com.zennetra.picamera.R;

import java.util.HashMap;
import java.util.Map;

public class BitrateModeMapper {

    /**
     * Public and static, so all callers share one map; it stays null until initLabels first runs,
     * and each call replaces it with a new instance.
     */
    public static Map<String, String> labelsByCode;

    // Rebuilt on every call so the labels follow the current locale
    public static void initLabels(Context context) {
        labelsByCode = new HashMap<>();
        labelsByCode.put("VBR", context.getString(R.string.vbr));
        labelsByCode.put("CBR", context.getString(R.string.cbr));
        labelsByCode.put("INTE", context.getString(R.string.intelligent_bitrate));
    }

    public static String getLabel(Context context, String code) {
        initLabels(context);
        String label = labelsByCode.get(code);
        // A code with no entry, or one whose label resource is empty, falls back to the code
        // itself: getLabel(ctx, "ABR") returns "ABR".
        return TextUtils.isEmpty(label) ? code : label;
    }

    public static String getCodeFromLabel(Context context, String label) {
        initLabels(context);
        // Linear scan over the three entries, returning the first code whose label equals the
        // input; if two labels had the same text, HashMap iteration order would decide which code
        // comes back.
        for (Map.Entry<String, String> entry : labelsByCode.entrySet())
            if (TextUtils.equals(entry.getValue(), label)) {
                return entry.getKey();
            }
        return label;
    }
}
