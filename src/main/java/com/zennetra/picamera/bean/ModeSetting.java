/*
 * Holds a mode number and a duration, both ints mapped from JSON by SerializedName, with plain
 * accessors.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ModeSetting {

    @SerializedName("mode")
    private int mode;

    @SerializedName("duration")
    private int duration;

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
