/*
 * Holds one snapshot of a device's image settings: four float levels, infrared-cut filter mode,
 * white-balance gains with an auto flag, and a wide-dynamic switch. It extends OnvifResponse and
 * adds only plain getters and setters. No value is clamped or checked against any range, so the
 * levels stored here need not match the bounds held in ImagingOptions.
 */
package com.zennetra.picamera.onvif.bean.image;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

public class ImagingSettings extends OnvifResponse {
    /**
     * The float levels and gains default to 0.0f and the booleans to false. An unset level
     * therefore reads the same as a real zero or off setting.
     */
    private float brightness;
    private float colorSaturation;
    private float contrast;
    /**
     * This field starts at -1 and keeps that value until setIrCutFilterMode is called. That lets
     * callers tell "never set" apart from any mode of 0 or above, which the other numeric fields
     * cannot do.
     */
    private int irCutFilterMode = -1;
    private float sharpness;
    private float whiteBalanceCbGain;
    private float whiteBalanceCrGain;
    private boolean whiteBalanceIsAutoMode;

    private boolean wideDynamicEnable;

    public float getBrightness() {
        return brightness;
    }

    public float getColorSaturation() {
        return colorSaturation;
    }

    public float getContrast() {
        return contrast;
    }

    public int getIrCutFilterMode() {
        return irCutFilterMode;
    }

    public float getSharpness() {
        return sharpness;
    }

    public float getWhiteBalanceCbGain() {
        return whiteBalanceCbGain;
    }

    public float getWhiteBalanceCrGain() {
        return whiteBalanceCrGain;
    }

    public boolean isWhiteBalanceIsAutoMode() {
        return whiteBalanceIsAutoMode;
    }

    public boolean isWideDynamicEnable() {
        return wideDynamicEnable;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setColorSaturation(float colorSaturation) {
        this.colorSaturation = colorSaturation;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setIrCutFilterMode(int irCutFilterMode) {
        this.irCutFilterMode = irCutFilterMode;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setWhiteBalanceCbGain(float whiteBalanceCbGain) {
        this.whiteBalanceCbGain = whiteBalanceCbGain;
    }

    public void setWhiteBalanceCrGain(float whiteBalanceCrGain) {
        this.whiteBalanceCrGain = whiteBalanceCrGain;
    }

    public void setWhiteBalanceIsAutoMode(boolean whiteBalanceIsAutoMode) {
        this.whiteBalanceIsAutoMode = whiteBalanceIsAutoMode;
    }

    public void setWideDynamicEnable(boolean wideDynamicEnable) {
        this.wideDynamicEnable = wideDynamicEnable;
    }
}
