/*
 * Carries the settings for a region alarm, four numbered x/y points with separate enter and leave
 * alarm options, mapped to JSON through Gson names. Unlike PetDetectConfig it declares enable
 * itself rather than inheriting it, and it has no toString, so logging an instance prints only the
 * default object identity. Every field has a getter and a setter that store values unchecked.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RegionAlarmConfig {

    /**
     * Declared directly here, serialized under "enable".
     */
    @SerializedName("enable")
    private int enable;

    @SerializedName("indoor")
    private int indoor;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("level")
    private int level;

    @SerializedName("blink")
    private int blink;

    /**
     * dir is a plain int; its values are not checked or interpreted here.
     */
    @SerializedName("dir")
    private int dir;

    /**
     * The four points are kept as eight separate ints, x0/y0 through x3/y3, so their order in the
     * JSON does not matter, but each key must be present to be set; a missing key leaves that
     * coordinate at 0.
     */
    @SerializedName("x0")
    private int x0;
    @SerializedName("y0")
    private int y0;
    @SerializedName("x1")
    private int x1;
    @SerializedName("y1")
    private int y1;
    @SerializedName("x2")
    private int x2;
    @SerializedName("y2")
    private int y2;
    @SerializedName("x3")
    private int x3;
    @SerializedName("y3")
    private int y3;


    /**
     * Entering and leaving each have their own type and enable pair, so one direction can alarm
     * while the other stays off.
     */
    @SerializedName("enter_alarm_type")
    private int enterAlarmType;

    @SerializedName("enter_alarm_enable")
    private int enterAlarmEnable;

    @SerializedName("leave_alarm_type")
    private int leaveAlarmType;

    @SerializedName("leave_alarm_enable")
    private int leaveAlarmEnable;

    /**
     * whiteLight and duration use the same JSON keys as in PetDetectConfig, so both classes read
     * these settings under the same names.
     */
    @SerializedName("white_light")
    private int whiteLight;

    @SerializedName("duration")
    private int duration;


    /**
     * Empty string by default; with only the implicit no-argument constructor, Gson keeps this
     * value when the key is missing, so callers see "" not null.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";


    public void setEnterAlarmType(int enterAlarmType) {
        this.enterAlarmType = enterAlarmType;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLeaveAlarmEnable(int leaveAlarmEnable) {
        this.leaveAlarmEnable = leaveAlarmEnable;
    }

    public void setLeaveAlarmType(int leaveAlarmType) {
        this.leaveAlarmType = leaveAlarmType;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public void setX0(int x0) {
        this.x0 = x0;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public void setX3(int x3) {
        this.x3 = x3;
    }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }

    public void setY3(int y3) {
        this.y3 = y3;
    }


    public int getBlink() {
        return blink;
    }

    public int getDir() {
        return dir;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnable() {
        return enable;
    }

    public int getEnterAlarmEnable() {
        return enterAlarmEnable;
    }

    public int getEnterAlarmType() {
        return enterAlarmType;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLeaveAlarmEnable() {
        return leaveAlarmEnable;
    }

    public int getLeaveAlarmType() {
        return leaveAlarmType;
    }

    public int getLevel() {
        return level;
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

    public int getX0() {
        return x0;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getX3() {
        return x3;
    }

    public int getY0() {
        return y0;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }

    public int getY3() {
        return y3;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stores any int unchanged.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEnterAlarmEnable(int enterAlarmEnable) {
        this.enterAlarmEnable = enterAlarmEnable;
    }
}
