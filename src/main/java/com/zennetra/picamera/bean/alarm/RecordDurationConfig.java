/*
 * Holds a recording duration setting as float min and max bounds and an integer mode read from
 * JSON; nothing here keeps min below max or limits the mode.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RecordDurationConfig {
    @SerializedName("min")
    private float min;
    @SerializedName("max")
    private float max;
    @SerializedName("mode")
    private int mode;

    public float getMin() {
        return min;
    }
    public float getMax() {
        return max;
    }

    public int getMode() {
        return mode;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
