/*
 * Holds a smart white light setting as an integer duration and mode read from JSON, with plain
 * accessors and no range checks.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class SmartWhiteLightConfig {
    @SerializedName("duration")
    private int duration;
    @SerializedName("mode")
    private int mode;

    public int getDuration() {
        return duration;
    }
    public int getMode() {
        return mode;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
}
