/*
 * Holds a human-detection settings payload as a flat Gson bean, with each field bound to a
 * lowercase or snake_case JSON key through SerializedName. The getters and setters only read and
 * write those fields, with no checks or conversion. It carries the same keys as MotionDetectResp
 * plus screenenable, humandistance and drag, and it inherits whatever BaseResponse declares. No
 * field depends on another, so the setters may be called in any order.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.config.BaseResponse;

/**
 * 人体检测设置
 */
public class HumanDetectRest extends BaseResponse {
    /**
     * Every switch, threshold and level is an int; when Gson parses a payload that lacks a key,
     * the field keeps its default of 0.
     */
    @SerializedName("enable")
    private int enable;
    @SerializedName("indoor")
    private int indoor;
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    /**
     * The Java name differs from the key only in case; Gson reads and writes by the SerializedName
     * value, not by the field name.
     */
    @SerializedName("screenenable")
    private int screenEnable;
    @SerializedName("humandistance")
    private int humanDistance;
    @SerializedName("drag")
    private int drag;
    /**
     * One of only two String fields; an absent key leaves it null.
     */
    @SerializedName("mbdesc")
    private String mbdesc;
    @SerializedName("blink")
    private int blink;
    /**
     * The snake_case key alarm_enable maps to camelCase alarmEnable, and the same pattern holds
     * for alarm_type and white_light.
     */
    @SerializedName("alarm_enable")
    private int alarmEnable;
    @SerializedName("alarm_type")
    private int alarmType;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    @SerializedName("timestrategy")
    private String timeStrategy;


    /**
     * Stores the reference as given, including null; nothing here checks the format of the string.
     */
    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getBlink() {
        return blink;
    }

    public int getDrag() {
        return drag;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLevel() {
        return level;
    }

    public String getMbdesc() {
        return mbdesc;
    }

    public int getScreenEnable() {
        return screenEnable;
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

    public void setDrag(int drag) {
        this.drag = drag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and wraps the two String fields in single quotes,
        // so a null one prints as 'null'.
        return "HumanDetectRest{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbdesc + '\'' +
                ", blink=" + blink +
                ", alarmEnable=" + alarmEnable +
                ", alarmType=" + alarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
