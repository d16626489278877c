/*
 * Holds a motion-detection settings payload as a flat Gson bean whose fields map one-to-one to
 * JSON keys through SerializedName. The key set is that of HumanDetectRest without screenenable,
 * humandistance and drag. The accessors copy values in and out with no validation, and the fields
 * are independent of each other.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.config.BaseResponse;

/**
 * 移动侦测
 */
public class MotionDetectResp extends BaseResponse {

    /**
     * Int switches and levels default to 0 when the parsed JSON omits their key.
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
     * mbdesc and timestrategy are the only String fields, and each stays null when its key is
     * absent.
     */
    @SerializedName("mbdesc")
    private String mbdesc;
    @SerializedName("blink")
    private int blink;
    /**
     * Snake_case keys such as alarm_enable are bound to camelCase fields; Gson matches on the
     * SerializedName value, not on the Java name.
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

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stores any int as given; no range is enforced here.
     */
    public void setEnable(int enable) {
        this.enable = enable;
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

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    /**
     * Accepts null, which Gson leaves out of its output under default settings.
     */
    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, quoting mbdesc and timeStrategy.
        return "MotionDetectResp{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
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
