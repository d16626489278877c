/*
 * Turns a list of EncoderSpec entries into typed audio encoder options. The constructor walks the
 * list and switches on each entry's name. Only an entry named "encode" is handled: its JSON specs
 * go through parseStringList into encodeOption. Any other name is ignored without logging. The
 * remaining helpers convert JSON objects or string arrays into RangeOption or StringListOption
 * values. Each helper returns null on bad input.
 */
package com.zennetra.picamera.bean.config;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.property.EncoderSpec;
import com.zennetra.picamera.bean.property.RangeOption;
import com.zennetra.picamera.bean.property.StringListOption;
import com.sky.clientcommon.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AudioEncoderOptionParser {

    private static final String TAG = "AudioEncoderOptions";
    private static final String DELIMITER = ",";


    public AudioEncoderOptionParser(List<EncoderSpec> optionItems) {
        // A null or empty list is logged and the constructor returns early, leaving encodeOption
        // null.
        if (optionItems == null || optionItems.isEmpty()) {
            AppLog.warn(TAG, "OriginalEncoderOption invalid");
            return;
        }

        for (EncoderSpec item : optionItems) {
            String key = item.getName();
            // item.getName() must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (key) {
                // If several entries are named "encode", the last one wins. An invalid last entry
                // replaces an earlier good result with null.
                case "encode":
                    encodeOption = parseStringList(item.getSpecs());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns null unless the element is a JSON array. Entries that are not primitives are
     * skipped, and the others are read as strings. For example, ["aac", {"x":1}, 8] gives ["aac",
     * "8"], and [] gives an option with an empty list.
     */
    private StringListOption parseStringList(JsonElement jsonElement) {
        if (jsonElement == null || !(jsonElement.isJsonArray())) {
            AppLog.info(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        StringListOption option = new StringListOption();
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        List<String> values = new ArrayList<>();
        for (JsonElement element: jsonArray) {
            if (!element.isJsonPrimitive()) {
                continue;
            }

            values.add(element.getAsString());
        }
        option.setValues(values);

        return option;
    }

    /**
     * Returns null for a null or empty array. Otherwise it skips null or "" entries and trims the
     * rest: {" aac", "", "g711 "} gives ["aac", "g711"]. A blank " " passes the empty check and is
     * kept as "" after trimming.
     */
    private StringListOption toStringList(String[] csvArray) {

        if (csvArray == null || csvArray.length <= 0) {
            AppLog.info(TAG, "invalid array:" + csvArray);
            return null;
        }
        List<String> stringList = new ArrayList<>();
        StringListOption option = new StringListOption();
        for (String str : csvArray) {
            if (TextUtils.isEmpty(str)){
                continue;
            }
            stringList.add(str.trim());
        }

        option.setValues(stringList);

        return option;
    }

    /**
     * Returns null unless given a JSON object. A missing min or max stays at RangeOption's
     * default.
     */
    private RangeOption parseRange(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            AppLog.info(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        RangeOption rangeOption = new RangeOption();

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.get("min") != null) {
            // getAsInt throws if "min" or "max" holds something that is not numeric, and nothing
            // in this method catches that.
            rangeOption.setMin(jsonObject.get("min").getAsInt());
        }

        if (jsonObject.get("max") != null) {
            rangeOption.setMax(jsonObject.get("max").getAsInt());
        }

        return rangeOption;
    }

    /**
     * Takes exactly two numeric strings and orders them, so {"48000", "8000"} gives min 8000 and
     * max 48000. An array of any other length returns null.
     */
    private RangeOption parseRangeArray(String[] array) {

        if (array == null || array.length != 2) {
            AppLog.info(TAG, "invalid array:" + array);
            return null;
        }

        RangeOption rangeOption = null;

        try {
            // Integer.valueOf does not trim, so " 8" throws. rangeOption is only created after
            // both values parse, so any NumberFormatException makes the method return null.
            int val1 = Integer.valueOf(array[0]);
            int val2 = Integer.valueOf(array[1]);
            rangeOption = new RangeOption();

            rangeOption.setMin(Math.min(val1, val2));
            rangeOption.setMax(Math.max(val1, val2));
        } catch (NumberFormatException e) {
            AppLog.info(TAG, "NumberFormatException:" + e.toString());
            e.printStackTrace();
        }

        return rangeOption;
    }

    /**
     * Stays null until the constructor meets a valid "encode" entry. Although it is declared after
     * the constructor, Java sets fields before the constructor body runs, so the value assigned
     * there stands.
     */
    private StringListOption encodeOption;

    public StringListOption getEncodeOption() {
        return encodeOption;
    }

    public void setEncodeOption(StringListOption encodeOption) {
        this.encodeOption = encodeOption;
    }
}
