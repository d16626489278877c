/*
 * Holds pet-detection settings mapped to JSON by SerializedName keys. It adds scene, sensitivity,
 * full-screen, distance, alarm, light, interval, reminder and time-strategy values to the enable
 * value inherited from EnableConfig. The class has only getters, setters and a toString. There is
 * no derived state and no range checking, so every setter stores the value it is given. Unlike
 * DetectHumanConfig2, the fields carry no @Expose annotation, so a Gson instance built to exclude
 * fields without @Expose would skip them.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DetectPetConfig extends EnableConfig {

    @SerializedName("indoor")
    private int indoor;//场景

    @SerializedName("thresh")
    private int thresh;//灵敏度

    @SerializedName("level")
    private int level;//阈值等级

    @SerializedName("screenenable")
    private int screenEnable;//是否全屏检测；

    @SerializedName("humandistance")
    private int humanDistance;//人宠距离

    /**
     * drag and type are plain ints carried through unchanged by their getter and setter.
     */
    @SerializedName("drag")
    private int drag;

    @SerializedName("type")
    private int type;

    /**
     * mbdesc stays null unless JSON or setMbdesc supplies it.
     */
    @SerializedName("mbdesc")
    private String mbdesc;

    @SerializedName("blink")
    private int blink;//点灯开关

    @SerializedName("alarm_type")
    private int alarmType;//报警类型

    @SerializedName("alarm_enable")
    private int alarmEnable;//报警使能

    @SerializedName("white_light")
    private int whiteLight;//白天闪白光开关

    @SerializedName("duration")
    private int duration;//报警间隔

    /**
     * remind, remindStart and remindStop are ints, while remindRepeat is kept as a String exactly
     * as received.
     */
    @SerializedName("remind")
    private int remind;

    @SerializedName("remind_start")
    private int remindStart;

    @SerializedName("remind_stop")
    private int remindStop;

    @SerializedName("remind_repeat")
    private String remindRepeat;

    /**
     * Starts non-null, so getTimeStrategy returns a non-null string unless JSON or setTimeStrategy
     * supplies null.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";//时间策略


    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setRemindRepeat(String remindRepeat) {
        this.remindRepeat = remindRepeat;
    }

    public void setRemindStart(int remindStart) {
        this.remindStart = remindStart;
    }

    public void setRemindStop(int remindStop) {
        this.remindStop = remindStop;
    }

    /**
     * Stores the flag as given; nothing limits it to 0 or 1.
     */
    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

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

    public int getRemind() {
        return remind;
    }

    public String getRemindRepeat() {
        return remindRepeat;
    }

    public int getRemindStart() {
        return remindStart;
    }

    public int getRemindStop() {
        return remindStop;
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

    /**
     * Prints enable from the superclass first; type, remind, remindStart, remindStop and
     * remindRepeat are not part of the output.
     */
    @Override
    public String toString() {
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

    /**
     * Like the other setters, stores the value with no validation.
     */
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
}
