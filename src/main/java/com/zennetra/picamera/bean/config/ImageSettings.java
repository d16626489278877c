/*
 * Image settings response: Gson fills a channel number, an int under the "default" key and six
 * image adjustment values, all plain ints. No range or allowed value set is checked anywhere in
 * the class.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class ImageSettings extends BaseResponse {

    @SerializedName("channel")
    private int channel;

    @SerializedName("default")
    private int defaultValue;

    /**
     * Int fields keep 0 when their key is missing from the JSON, so a 0 here cannot be told apart
     * from an absent value.
     */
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

    public int getBrightness() {
        return brightness;
    }

    public int getChannel() {
        return channel;
    }

    public int getContrast() {
        return contrast;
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

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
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

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
