/*
 * Holds three notification switches bound by Gson as Integer rather than int, so a key missing
 * from the JSON stays null and can be told apart from an explicit 0; callers unboxing them must
 * handle null.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.SerializedName;

public class NotifySwitches {
    @SerializedName("announcement")
    private Integer announcement;
    @SerializedName("device")
    private Integer device;
    @SerializedName("share")
    private Integer share;

    public Integer getAnnouncement() {
        return announcement;
    }

    public Integer getDevice() {
        return device;
    }

    public Integer getShare() {
        return share;
    }

    public void setAnnouncement(Integer announcement) {
        this.announcement = announcement;
    }

    public void setDevice(Integer device) {
        this.device = device;
    }

    public void setShare(Integer share) {
        this.share = share;
    }
}
