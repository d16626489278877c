/*
 * Carries a device's day/night and fill-light settings as a BaseResponse that Gson fills from
 * lowercase JSON keys such as "daynightmode" and "filllightmode". The fields are brightness,
 * brightness mode, duration, a begin and end time, repeat days and an enable flag. All are kept as
 * raw ints except repeatDays, which is a string. Nothing here converts or checks them. Each
 * accessor reads or writes one field only.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class DayNightConfig extends BaseResponse {

    @SerializedName("daynightmode")
    private int dayNightMode;

    @SerializedName("filllightmode")
    private int fillLightMode;

    @SerializedName("brightness")
    private int brightness;

    @SerializedName("duration")
    private int duration;

    @SerializedName("brightnessmode")
    private int brightnessMode;

    /**
     * beginTime and endTime are plain ints copied from JSON. No unit or ordering between them is
     * enforced here.
     */
    @SerializedName("begintime")
    private int beginTime;

    @SerializedName("endtime")
    private int endTime;

    /**
     * Stored exactly as the JSON string, with no splitting into individual days.
     */
    @SerializedName("repeatdays")
    private String repeatDays;

    /**
     * This is an int rather than a boolean, and a missing "enable" key reads as 0.
     */
    @SerializedName("enable")
    private int enable;

    public int getBeginTime() {
        return beginTime;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getBrightnessMode() {
        return brightnessMode;
    }

    public int getDayNightMode() {
        return dayNightMode;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFillLightMode() {
        return fillLightMode;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setBrightnessMode(int brightnessMode) {
        this.brightnessMode = brightnessMode;
    }

    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFillLightMode(int fillLightMode) {
        this.fillLightMode = fillLightMode;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }
}
