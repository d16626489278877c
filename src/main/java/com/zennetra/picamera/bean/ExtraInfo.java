/*
 * Extends IdNameItem with one extra string, which is stored and returned unchanged.
 */
package com.zennetra.picamera.bean;

public class ExtraInfo extends IdNameItem {

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
