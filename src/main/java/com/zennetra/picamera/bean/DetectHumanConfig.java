/*
 * Holds human-shape detection settings as a flat set of ints and two strings, which Gson reads
 * from and writes to JSON through the keys in each SerializedName. Nothing is validated: every
 * setter stores the value as given, and toString prints every field.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DetectHumanConfig {

    /**
     * Flags such as enable, alarm_enable and blink are typed int rather than boolean, so Gson
     * accepts only numeric JSON values for them and callers compare them against numbers; a
     * missing key leaves 0.
     */
    @SerializedName(value = "enable")
    private int enable;
    @SerializedName(value = "indoor")
    private int indoor;
    @SerializedName(value = "thresh")
    private int thresh;
    @SerializedName(value = "level")
    private int level;
    @SerializedName(value = "screenenable")
    private int screenEnable;
    @SerializedName(value = "humandistance")
    private int humanDistance;
    @SerializedName(value = "drag")
    private int drag;
    /**
     * Has no initializer, so it stays null when the key is missing, unlike timeStrategy.
     */
    @SerializedName(value = "mbdesc")
    private String mbDesc;
    @SerializedName(value = "blink")
    private int blink;
    @SerializedName(value = "alarm_type")
    private int alarmType;
    @SerializedName(value = "alarm_enable")
    private int alarmEnable;
    @SerializedName(value = "white_light")
    private int whiteLight;
    @SerializedName(value = "duration")
    private int duration;
    /**
     * Starts as an empty string, so a new instance, or one Gson fills through the implicit
     * no-argument constructor from JSON lacking this key, returns "" rather than null; an explicit
     * JSON null still sets it to null.
     */
    @SerializedName(value = "timestrategy")
    private String timeStrategy = "";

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

    public String getMbDesc() {
        return mbDesc;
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

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    /**
     * Labels mbDesc with its JSON key spelling and wraps the two string fields in single quotes,
     * so a null prints as 'null' and an empty timeStrategy as ''.
     */
    @Override
    public String toString() {
        return "DetectHumanConfig{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbDesc + '\'' +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
