/*
 * Holds the status of one NVR channel as Gson reads it from JSON keys in PascalCase, such as
 * "ChannelNumber". It pairs the channel's title, state and number with the product key and device
 * name of what sits on that channel. The class only stores and returns these values. toString
 * exists for logging.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class NvrChannelStatus {

    /**
     * Gson matches these PascalCase keys exactly, so a lowercase "channeltitle" in the JSON would
     * leave the field null.
     */
    @SerializedName("ChannelTitle")
    private String channelTitle;

    /**
     * The state is kept as a raw int with no meaning attached here. A missing key reads as 0, the
     * same as an explicit 0.
     */
    @SerializedName("ChannelState")
    private int channelState;

    @SerializedName("ChannelNumber")
    private int channelNumber;

    @SerializedName("ProductKey")
    private String productKey;

    @SerializedName("DeviceName")
    private String deviceName;

    public int getChannelNumber() {
        return channelNumber;
    }

    public int getChannelState() {
        return channelState;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setChannelState(int channelState) {
        this.channelState = channelState;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * Prints all five fields, with strings in quotes. Null strings print as 'null'.
     */
    @Override
    public String toString() {
        return "NvrChannelStatus{" +
                "channelTitle='" + channelTitle + '\'' +
                ", channelState=" + channelState +
                ", channelNumber=" + channelNumber +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
