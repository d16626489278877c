/*
 * Keeps an icon resource id, a display name and an integer mode together in one mutable object;
 * the constructor sets all three, and the setters can replace each one.
 */
package com.zennetra.picamera.onvif.bean;

public class OperationBean {
    private int iconResourceId;
    private String name;
    private int mode;

    /**
     * Stores the values as given, with no check on the icon id or the mode.
     */
    public OperationBean(int iconResourceId, String name, int mode) {
        this.iconResourceId = iconResourceId;
        this.name = name;
        this.mode = mode;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
