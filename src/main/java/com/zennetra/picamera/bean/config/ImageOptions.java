/*
 * Turns a list of EncoderSpec entries into one RangeOption for each picture setting. The
 * constructor switches on each entry's name and parses its JSON specs with parseRange. It handles
 * brightness, contrast, saturation, sharpness, white balance and flip. Any other name is logged
 * and skipped. A setting that is absent or whose specs are not a JSON object ends up null, so
 * callers must check each getter for null.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.property.EncoderSpec;
import com.zennetra.picamera.bean.property.RangeOption;
import com.sky.clientcommon.AppLog;

import java.util.List;

public class ImageOptions {
    private static final String TAG = "ImageOptions";

    public ImageOptions(List<EncoderSpec> optionItems) {
        // A null or empty list is logged and the constructor returns early, so all six options
        // stay null.
        if (optionItems == null || optionItems.isEmpty()) {
            AppLog.warn(TAG, "BaseOptionItem list invalid");
            return;
        }

        for (EncoderSpec item : optionItems) {

            // The name must be non-null, because a switch on a null String throws
            // NullPointerException. Names are matched exactly and case-sensitively, so
            // "whitebalance" matches but "whiteBalance" does not. A repeated name overwrites the
            // earlier result.
            switch (item.getName()) {
                case "brightness":
                    brightness = parseRange(item.getSpecs());
                    break;

                case "contrast":
                    contrast = parseRange(item.getSpecs());
                    break;

                case "saturation":
                    saturation = parseRange(item.getSpecs());
                    break;

                case "sharpness":
                    sharpness = parseRange(item.getSpecs());
                    break;

                case "whitebalance":
                    whiteBalance = parseRange(item.getSpecs());
                    break;
                    
                // flip is parsed as a min/max range like the other settings.
                case "flip":
                    flip = parseRange(item.getSpecs());
                    break;
                // An unknown name such as "hue" only produces a warning, and the other entries are
                // still parsed.
                default:
                    AppLog.warn(TAG, "GetImageOptions: unhandle option name:" + item.getName());
                    break;
            }
        }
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
            // getAsInt throws on a value that is not numeric. For example, {"min":0,"max":100}
            // gives 0 to 100, while {"max":255} sets only max.
            rangeOption.setMin(jsonObject.get("min").getAsInt());
        }

        if (jsonObject.get("max") != null) {
            rangeOption.setMax(jsonObject.get("max").getAsInt());
        }

        return rangeOption;
    }

    /**
     * These are declared after the constructor, but they have no initializers to rerun, so the
     * values the constructor assigns stay in place.
     */
    private RangeOption brightness;
    private RangeOption whiteBalance;
    private RangeOption sharpness;
    private RangeOption saturation;
    private RangeOption contrast;

    private RangeOption flip;

    public RangeOption getBrightness() {
        return brightness;
    }

    public RangeOption getContrast() {
        return contrast;
    }

    public RangeOption getFlip() {
        return flip;
    }

    public RangeOption getSaturation() {
        return saturation;
    }

    public RangeOption getSharpness() {
        return sharpness;
    }

    public RangeOption getWhiteBalance() {
        return whiteBalance;
    }

    public void setBrightness(RangeOption brightness) {
        this.brightness = brightness;
    }

    public void setContrast(RangeOption contrast) {
        this.contrast = contrast;
    }

    public void setFlip(RangeOption flip) {
        this.flip = flip;
    }

    public void setSaturation(RangeOption saturation) {
        this.saturation = saturation;
    }

    public void setSharpness(RangeOption sharpness) {
        this.sharpness = sharpness;
    }

    public void setWhiteBalance(RangeOption whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
