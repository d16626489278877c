/*
 * Holds four integer brightness settings that Gson maps to and from the lower-case JSON keys named
 * in each SerializedName: a mode and a level, plus a second mode and level under the ir-prefixed
 * keys.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class BrightnessConfig {

    /**
     * Each field reads 0 when its key is absent, since Gson leaves primitive fields at their
     * initial value.
     */
    @SerializedName(value = "brightnessmode")
    private int brightnessMode;
    @SerializedName(value = "brightness")
    private int brightness;
    @SerializedName(value = "irbrightnessmode")
    private int irBrightnessMode;
    @SerializedName(value = "irbrightness")
    private int irBrightness;

    public int getBrightness() {
        return brightness;
    }

    public int getBrightnessMode() {
        return brightnessMode;
    }

    public int getIrBrightness() {
        return irBrightness;
    }

    public int getIrBrightnessMode() {
        return irBrightnessMode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setBrightnessMode(int brightnessMode) {
        this.brightnessMode = brightnessMode;
    }

    public void setIrBrightness(int irBrightness) {
        this.irBrightness = irBrightness;
    }

    public void setIrBrightnessMode(int irBrightnessMode) {
        this.irBrightnessMode = irBrightnessMode;
    }
}
