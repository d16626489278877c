/*
 * Holds motion-detection settings as ints and two strings for Gson to map to the JSON keys in each
 * SerializedName. The keys match those of DetectHumanConfig minus screenenable, humandistance and
 * drag, so the same JSON shape parses into either class, with Gson skipping keys a class does not
 * declare. Setters store values without checks.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DetectMotionConfig {

    /**
     * Every int field reads 0 when its key is missing from the parsed JSON, and the flag-like
     * fields are ints, so their JSON values must be numeric.
     */
    @SerializedName(value = "enable")
    private int enable;
    @SerializedName(value = "indoor")
    private int indoor;
    @SerializedName(value = "thresh")
    private int thresh;
    @SerializedName(value = "level")
    private int level;
    @SerializedName(value = "blink")
    private int blink;
    @SerializedName(value = "alarm_type")
    private int alarmType;
    @SerializedName(value = "mbdesc")
    private String mbDesc;
    @SerializedName(value = "alarm_enable")
    private int alarmEnable;
    @SerializedName(value = "white_light")
    private int whiteLight;
    @SerializedName(value = "duration")
    private int duration;
    /**
     * Defaults to an empty string; mbDesc has no default and stays null when absent.
     */
    @SerializedName(value = "timestrategy")
    private String timeStrategy = "";

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getBlink() {
        return blink;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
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

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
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

    /**
     * Lists fields in declaration order, labels mbDesc as mbdesc and wraps the string values in
     * single quotes, so a null can be told apart from an empty string.
     */
    @Override
    public String toString() {
        return "DetectMotionConfig{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", mbdesc='" + mbDesc + '\'' +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
