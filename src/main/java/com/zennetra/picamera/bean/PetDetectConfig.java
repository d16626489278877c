/*
 * Carries pet detection settings mapped to JSON through the Gson names on each field, with the
 * enable switch inherited from EnableConfig rather than declared here. Several Java names differ
 * from their JSON keys, e.g. screenEnable maps to "screenenable" and alarmType to "alarm_type", so
 * renaming a field keeps the mapping but editing a SerializedName changes the wire format.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class PetDetectConfig extends EnableConfig {

    @SerializedName("indoor")
    private int indoor;

    /**
     * thresh and level are plain ints with no range check in the setters.
     */
    @SerializedName("thresh")
    private int thresh;

    @SerializedName("level")
    private int level;

    /**
     * The JSON key is all lowercase; Gson matches keys case-sensitively, so "screenEnable" in the
     * input would be ignored.
     */
    @SerializedName("screenenable")
    private int screenEnable;

    @SerializedName("humandistance")
    private int humanDistance;

    @SerializedName("drag")
    private int drag;
    /**
     * The only string field besides timeStrategy; left null when the key is absent.
     */
    @SerializedName("mbdesc")
    private String mbdesc;


    @SerializedName("blink")
    private int blink;


    /**
     * alarmType and alarmEnable are separate ints, so a type can be set while alarms are off.
     */
    @SerializedName("alarm_type")
    private int alarmType;

    @SerializedName("alarm_enable")
    private int alarmEnable;

    @SerializedName("white_light")
    private int whiteLight;

    @SerializedName("duration")
    private int duration;

    @SerializedName("type")
    private int type;

    /**
     * Starts as an empty string rather than null; the class has only the implicit no-argument
     * constructor, which Gson uses, so JSON without this key keeps the empty string.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";


    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getType() {
        return type;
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

    @Override
    public String toString() {
        // Reads enable through the inherited getEnable since the field lives in EnableConfig;
        // quotes surround mbdesc and timeStrategy so an empty value shows as ''.
        return "DetectPetConfig{" +
                "enable=" + getEnable() +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbdesc + '\'' +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
