/*
 * Describes one video encoder profile that Gson maps from JSON: its name, codec, resolution, frame
 * rate, rate-control mode, bitrate and GOP. It also carries a flag telling whether it is the
 * default. Text values such as resolution are kept as strings and numbers as ints, with no parsing
 * or checking. Every method only reads or writes one field.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class VideoEncodeConfig {

    @SerializedName("name")
    private String name;

    @SerializedName("encode")
    private String encode;

    @SerializedName("resolution")
    private String resolution;

    /**
     * fps, bitrate and gop read as 0 when their keys are missing, since Gson leaves unmatched int
     * fields at their default.
     */
    @SerializedName("fps")
    private int fps;

    @SerializedName("ratecontrol")
    private String rateControl;

    @SerializedName("bitrate")
    private int bitrate;

    @SerializedName("gop")
    private int gop;

    @SerializedName("default")
    private int defaultValue;

    public int getBitrate() {
        return bitrate;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public String getEncode() {
        return encode;
    }

    public int getFps() {
        return fps;
    }

    public int getGop() {
        return gop;
    }

    public String getName() {
        return name;
    }

    public String getRateControl() {
        return rateControl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRateControl(String rateControl) {
        this.rateControl = rateControl;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
