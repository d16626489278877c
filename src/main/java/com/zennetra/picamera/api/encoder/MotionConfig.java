/*
 * Holds a motion detection setup with blink, dir, enable, indoor, level and thresh ints, a
 * timestrategy string and four corner points stored as x0 to x3 and y0 to y3. Several keys match
 * MotionAreaConfig, but here the last two points use x2, y2, x3 and y3, and there is no list form
 * or derived shape.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class MotionConfig {
    /**
     * blink and the other int settings read 0 until set, because no constructor or initializer
     * assigns them.
     */
    @JCPSerializedName("blink")
    private int blink;
    /**
     * dir is a bare int stored as given; no method here interprets or limits it.
     */
    @JCPSerializedName("dir")
    private int dir;
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("indoor")
    private int indoor;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("thresh")
    private int thresh;
    /**
     * timeStrategy is kept as an opaque string and is null until set.
     */
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    /**
     * Each corner is split across two independent fields, so a caller updating a point must set
     * both its x and its y; nothing pairs or orders the four corners.
     */
    @JCPSerializedName("x0")
    private int x0;
    @JCPSerializedName("x1")
    private int x1;
    @JCPSerializedName("x2")
    private int x2;
    @JCPSerializedName("x3")
    private int x3;
    @JCPSerializedName("y0")
    private int y0;
    @JCPSerializedName("y1")
    private int y1;
    @JCPSerializedName("y2")
    private int y2;
    @JCPSerializedName("y3")
    private int y3;

    public int getBlink() {
        return blink;
    }

    public int getDir() {
        return dir;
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

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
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

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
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
}
