/*
 * Describes one mask region as an id, default and enable flags, an x and y point and a name, with
 * plain accessors.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class MaskRegion {

    /**
     * On and off as 1 and 0, in the same int form used by enable and isDefault.
     */
    public static final int VALUE_ON = 1;
    public static final int VALUE_OFF = 0;

    @JCPSerializedName("id")
    private int maskId;

    @JCPSerializedName("isdefault")
    private int isDefault;

    @JCPSerializedName("enable")
    private int enable;

    /**
     * name has no JCPSerializedName key, unlike every other field, and stays null until setName is
     * called.
     */
    private String name;
    /**
     * pointX and pointY form a single point; no width or height is stored for the region.
     */
    @JCPSerializedName("x")
    private int pointX;
    @JCPSerializedName("y")
    private int pointY;


    public int getEnable() {
        return enable;
    }

    public int getMaskId() {
        return maskId;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public int getPointX() {
        return pointX;
    }

    public int getPointY() {
        return pointY;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPointX(int pointX) {
        this.pointX = pointX;
    }

    public void setPointY(int pointY) {
        this.pointY = pointY;
    }
}
