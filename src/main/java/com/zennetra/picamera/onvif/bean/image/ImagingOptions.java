/*
 * Carries the lower and upper bounds a device reports for brightness, colour saturation, contrast
 * and sharpness, on top of the shared fields inherited from OnvifResponse. Each bound is a plain
 * float with its own getter and setter. Nothing checks that a min is at most its max, or that any
 * bound was filled in.
 */
package com.zennetra.picamera.onvif.bean.image;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

public class ImagingOptions extends OnvifResponse {
    /**
     * Every bound defaults to 0.0f, so a range that was never set reads as 0 to 0 and can't be
     * told apart from a real zero-width range.
     */
    private float brightnessMax;
    private float brightnessMin;
    private float colorSaturationMax;
    private float colorSaturationMin;
    private float contrastMax;
    private float contrastMin;
    private float sharpnessMax;
    private float sharpnessMin;

    public float getBrightnessMax() {
        return brightnessMax;
    }

    public float getBrightnessMin() {
        return brightnessMin;
    }

    public float getColorSaturationMax() {
        return colorSaturationMax;
    }

    public float getColorSaturationMin() {
        return colorSaturationMin;
    }

    public float getContrastMax() {
        return contrastMax;
    }

    public float getContrastMin() {
        return contrastMin;
    }

    public float getSharpnessMax() {
        return sharpnessMax;
    }

    public float getSharpnessMin() {
        return sharpnessMin;
    }

    public void setBrightnessMax(float brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public void setBrightnessMin(float brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public void setColorSaturationMax(float colorSaturationMax) {
        this.colorSaturationMax = colorSaturationMax;
    }

    public void setColorSaturationMin(float colorSaturationMin) {
        this.colorSaturationMin = colorSaturationMin;
    }

    public void setContrastMax(float contrastMax) {
        this.contrastMax = contrastMax;
    }

    public void setContrastMin(float contrastMin) {
        this.contrastMin = contrastMin;
    }

    public void setSharpnessMax(float sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }

    public void setSharpnessMin(float sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }
}
