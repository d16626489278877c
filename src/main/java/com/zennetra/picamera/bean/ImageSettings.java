/*
 * Holds the camera image settings as ints mapped by SerializedName: brightness, contrast,
 * saturation, sharpness, flip, white balance and a default flag. It has plain accessors and no
 * range checks.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ImageSettings {

    @SerializedName("brightness")
    private int brightness;
    @SerializedName("contrast")
    private int contrast;
    @SerializedName("saturation")
    private int saturation;
    @SerializedName("sharpness")
    private int sharpness;
    @SerializedName("flip")
    private int flip;
    @SerializedName("whitebalance")
    private int whiteBalance;
    /**
     * The JSON key is default, which is a Java keyword, so the field is named defaultValue.
     */
    @SerializedName("default")
    private int defaultValue;

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getFlip() {
        return flip;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
