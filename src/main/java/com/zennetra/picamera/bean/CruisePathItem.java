package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One point of the CruisePath property as sent to the device: its place in the path and the PTZ
 * position, in the same "x"/"y" names PtzLocation reads back.
 */
public class CruisePathItem {
    @SerializedName("index")
    private int index;

    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    public CruisePathItem(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
