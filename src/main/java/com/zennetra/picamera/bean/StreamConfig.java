/*
 * Describes one video stream's settings, with every value, including numeric-looking ones such as
 * fps, bitrate and gop, kept as a String that Gson maps from the JSON keys in each SerializedName.
 * Absent keys leave null.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class StreamConfig {

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "encode")
    private String encode;
    @SerializedName(value = "resolution")
    private String resolution;
    /**
     * Kept as text, so Gson stores a JSON number or a JSON string here as given, and any
     * arithmetic needs the caller to parse it first.
     */
    @SerializedName(value = "fps")
    private String fps;
    @SerializedName(value = "ratecontrol")
    private String rateControl;
    @SerializedName(value = "bitrate")
    private String bitrate;
    @SerializedName(value = "gop")
    private String gop;
    /**
     * The JSON key is default, a Java keyword, so the field is named defaultValue while
     * SerializedName keeps the key used in JSON.
     */
    @SerializedName(value = "default")
    private String defaultValue;

    public String getBitrate() {
        return bitrate;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getEncode() {
        return encode;
    }

    public String getFps() {
        return fps;
    }

    public String getGop() {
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

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * The parameter name differs from the field, but the value lands in defaultValue, which is
     * what serializes under the default key.
     */
    public void setDefaultValue(String aDefault) {
        this.defaultValue = aDefault;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setGop(String gop) {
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
