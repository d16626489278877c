/*
 * Holds a shelter-detection settings payload as a flat Gson bean whose nine fields map to JSON
 * keys through SerializedName. The accessors read and write those fields directly. It lacks the
 * indoor and blink keys of MotionDetectResp and keeps the rest of that set.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.config.BaseResponse;

/**
 * 镜头遮挡
 */
public class ShelterDetectResp extends BaseResponse {

    /**
     * Ints stay 0 and Strings stay null for any key the parsed JSON omits.
     */
    @SerializedName("enable")
    private int enable;
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    @SerializedName("mbdesc")
    private String mbdesc;
    /**
     * alarm_enable and alarm_type are snake_case on the wire but camelCase here; Gson matches on
     * the SerializedName value.
     */
    @SerializedName("alarm_enable")
    private int alarmEnable;
    @SerializedName("alarm_type")
    private int alarmType;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    /**
     * timestrategy is kept as an opaque String; this class never parses it.
     */
    @SerializedName("timestrategy")
    private String timeStrategy;

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getLevel() {
        return level;
    }

    public String getMbdesc() {
        return mbdesc;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stores the int unchanged, with no range check.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    @Override
    public String toString() {
        // Prints the nine fields in declaration order, with the two Strings in single quotes.
        return "ShelterDetectResp{" +
                "enable=" + enable +
                ", thresh=" + thresh +
                ", level=" + level +
                ", mbdesc='" + mbdesc + '\'' +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
