/*
 * Holds one screen point as absolute X and Y values and as X and Y percentages, each an int mapped
 * by Gson to an upper-case JSON key.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ScreenPosition {

    /**
     * Gson matches names case-sensitively, so the JSON must use X, Y, XPercentage and YPercentage
     * exactly; lower-case keys leave these fields at 0.
     */
    @SerializedName(value = "X")
    private int x;
    @SerializedName(value = "Y")
    private int y;
    @SerializedName(value = "XPercentage")
    private int xPercentage;
    @SerializedName(value = "YPercentage")
    private int yPercentage;

    public int getX() {
        return x;
    }

    public int getXPercentage() {
        return xPercentage;
    }

    public int getY() {
        return y;
    }

    public int getYPercentage() {
        return yPercentage;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setXPercentage(int xPercentage) {
        this.xPercentage = xPercentage;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setYPercentage(int yPercentage) {
        this.yPercentage = yPercentage;
    }
}
