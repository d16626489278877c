/*
 * Builds the video encoder choices from one of two inputs: a StreamConfig whose fields are
 * comma-separated strings, or a VideoSpec whose named specs hold JSON arrays and min/max objects.
 * Encoding, resolution and rate control become StringListOption lists, while fps, GOP and bitrate
 * become RangeOption bounds. Any field whose input is missing or malformed stays null, so each
 * getter may return null.
 */
package com.zennetra.picamera.bean.config;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.StreamConfig;
import com.zennetra.picamera.bean.property.EncoderSpec;
import com.zennetra.picamera.bean.property.RangeOption;
import com.zennetra.picamera.bean.property.StringListOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编码的可用参数，适用于P2P 和 Server client
 *
 */

public class VideoEncoderOptions {

    private final static String TAG = "VideoEncoderOptions";
    /**
     * Delimiter for every StreamConfig string. List items are trimmed after the split, but range
     * numbers are not.
     */
    private final static String SEPARATOR = ",";

    /**
     * 支持的视频编码类型
     *
     */
    private StringListOption encode;

    /**
     * 支持的分辨率
     *
     */
    private StringListOption resolution;

    /**
     * 支持的帧率
     *
     */
    private RangeOption fps;

    /**
     * Gop 范围
     *
     */
    private RangeOption gop;

    /**
     * 支持的传输码率
     *
     */
    private RangeOption bitrate;

    /**
     * 码率控制方式
     */
    private StringListOption rateControl;

    /**
     * Null input logs a warning and leaves all six fields null. Otherwise each string is split on
     * commas, so a resolution of "a,b" gives the list [a, b] and an fps of "30,1" gives min 1 and
     * max 30.
     */
    public VideoEncoderOptions(StreamConfig streamConfig) {
        if (streamConfig == null) {
            AppLog.warn(TAG, "p2PVideoEncoderOptions invalid");
            return;
        }

        encode = toStringOptions(streamConfig.getEncode().split(SEPARATOR));
        resolution = toStringOptions(streamConfig.getResolution().split(SEPARATOR));
        rateControl = toStringOptions(streamConfig.getRateControl().split(SEPARATOR));

        fps = toRangeOption(streamConfig.getFps().split(SEPARATOR));
        bitrate = toRangeOption(streamConfig.getBitrate().split(SEPARATOR));
        gop = toRangeOption(streamConfig.getGop().split(SEPARATOR));
    }

    /**
     * Null input, or an absent or empty spec list, leaves every field null. Specs are dispatched
     * by exact, case-sensitive name; unknown names are skipped, and a repeated name overwrites the
     * earlier result.
     */
    public VideoEncoderOptions(VideoSpecsResponse.VideoSpec originalEncoderOption) {
        // 除了 name 之外， 如果 specs 为空，认为 OriginalEncoderOption 无效
        if (originalEncoderOption == null || originalEncoderOption.getSpecs() == null || originalEncoderOption.getSpecs().isEmpty()) {
            AppLog.warn(TAG, "OriginalEncoderOption invalid");
            return;
        }

        for (EncoderSpec spec : originalEncoderOption.getSpecs()) {
            switch (spec.getName()) {
                case "fps":
                    fps = parseRangeOption(spec.getSpecs());
                    break;
                case "encode":
                    encode = parseStringOptions(spec.getSpecs());
                    break;
                case "resolution":
                    resolution = parseStringOptions(spec.getSpecs());
                    break;
                case "bitrate":
                    bitrate = parseRangeOption(spec.getSpecs());
                    break;
                case "gop":
                    gop = parseRangeOption(spec.getSpecs());
                    break;
                case "ratecontrol":
                    rateControl = parseStringOptions(spec.getSpecs());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a JSON array is accepted; anything else returns null. Nested arrays, objects and JSON
     * nulls are skipped and primitives become strings, so [1080, "x", {}] gives ["1080", "x"]. An
     * empty array gives an empty list, not null.
     */
    private StringListOption parseStringOptions(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            AppLog.info(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        StringListOption stringOptions = new StringListOption();
        JsonArray optionArray = jsonElement.getAsJsonArray();

        List<String> options = new ArrayList<>();
        for (JsonElement item : optionArray) {
            if (!item.isJsonPrimitive()) {
                continue;
            }

            options.add(item.getAsString());
        }

        stringOptions.setValues(options);
        return stringOptions;
    }

    /**
     * Empty items are dropped before trimming, so "a,,b" and " a , b" both give [a, b], but a
     * blank item such as " " is kept as an empty string. An empty source string gives an empty
     * list.
     */
    private StringListOption toStringOptions(String[] array) {
        if (array == null || array.length <= 0) {
            AppLog.info(TAG, "invalid array:" + array);
            return null;
        }

        List<String> options = new ArrayList<>();
        StringListOption stringOptions = new StringListOption();
        for (String item : array) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            options.add(item.trim());
        }

        stringOptions.setValues(options);
        return stringOptions;
    }

    /**
     * Only a JSON object is accepted; anything else returns null. The min and max keys are each
     * optional and are stored as given, so {"max":25} sets only the max. Unlike toRangeOption, a
     * min above the max is not swapped.
     */
    private RangeOption parseRangeOption(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            AppLog.info(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        RangeOption rangeOption = new RangeOption();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.get("min") != null) {
            // Each bound is read as an int. A non-numeric string throws
            // NumberFormatException, which is not caught here.
            rangeOption.setMin(jsonObject.get("min").getAsInt());
        }

        if (jsonObject.get("max") != null) {
            rangeOption.setMax(jsonObject.get("max").getAsInt());
        }

        return rangeOption;
    }

    /**
     * Exactly two items are required, so "30" or "1,30,60" give null. Items are not trimmed, so
     * "1, 30" fails in Integer.valueOf, is caught and logged, and returns null. Both "30,1" and
     * "1,30" give min 1 and max 30.
     */
    private RangeOption toRangeOption(String[] array) {
        if (array == null || array.length != 2) {
            AppLog.info(TAG, "invalid array:" + array);
            return null;
        }

        try {
            int value1 = Integer.valueOf(array[0]);
            int value2 = Integer.valueOf(array[1]);

            RangeOption rangeOption = new RangeOption();
            rangeOption.setMin(Math.min(value1, value2));
            rangeOption.setMax(Math.max(value1, value2));
            return rangeOption;
        } catch (NumberFormatException e) {
            AppLog.info(TAG, "NumberFormatException:" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public RangeOption getBitrate() {
        return bitrate;
    }

    public StringListOption getEncode() {
        return encode;
    }

    public RangeOption getFps() {
        return fps;
    }

    public RangeOption getGop() {
        return gop;
    }

    public StringListOption getRateControl() {
        return rateControl;
    }

    public StringListOption getResolution() {
        return resolution;
    }

    public void setBitrate(RangeOption bitrate) {
        this.bitrate = bitrate;
    }

    public void setEncode(StringListOption encode) {
        this.encode = encode;
    }

    public void setFps(RangeOption fps) {
        this.fps = fps;
    }

    public void setGop(RangeOption gop) {
        this.gop = gop;
    }

    public void setRateControl(StringListOption rateControl) {
        this.rateControl = rateControl;
    }

    public void setResolution(StringListOption resolution) {
        this.resolution = resolution;
    }
}
