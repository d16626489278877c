/*
 * Holds a smaller detection-settings record that Gson maps by SerializedName keys: the enable
 * switch, sensitivity, level, alarm type and enable, white-light switch, alarm interval, a
 * description and a time strategy. It has only getters and setters, with no derived fields and no
 * checks.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DetectSimpleConfig {
    @SerializedName("enable")
    private int enable;//移动侦测开关

    @SerializedName("thresh")
    private int thresh;//灵敏度

    @SerializedName("level")
    private int level;//阈值等级

    @SerializedName("alarm_type")
    private int alarmType;//报警类型

    @SerializedName("alarm_enable")
    private int alarmEnable;//报警使能

    @SerializedName("white_light")
    private int whiteLight;//白天闪白光开关

    @SerializedName("duration")
    private int duration;//报警间隔

    /**
     * Unlike the other fields in this class, this String has no initializer, so it stays null when
     * JSON omits it.
     */
    @SerializedName("mbdesc")
    private String mbdesc;//守护描述

    /**
     * Starts non-null, so getTimeStrategy returns a non-null string unless JSON or setTimeStrategy
     * supplies null.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";//时间策略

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
     * Stores the switch as given; nothing limits it to 0 or 1.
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
}
