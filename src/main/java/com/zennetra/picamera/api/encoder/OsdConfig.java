/*
 * Holds a display name string and three int switches, bpsen, nameen and timeen, each bound through
 * JCPSerializedName, with accessors and a debug string.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class OsdConfig {
    @JCPSerializedName("bpsen")
    private int bpsEnable;
    @JCPSerializedName("name")
    private String name;
    @JCPSerializedName("nameen")
    private int nameEnable;
    @JCPSerializedName("timeen")
    private int timeEnable;

    public int getBpsEnable() {
        return bpsEnable;
    }

    public String getName() {
        return name;
    }

    public int getNameEnable() {
        return nameEnable;
    }

    public int getTimeEnable() {
        return timeEnable;
    }

    public void setBpsEnable(int bpsEnable) {
        this.bpsEnable = bpsEnable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEnable(int nameEnable) {
        this.nameEnable = nameEnable;
    }

    public void setTimeEnable(int timeEnable) {
        this.timeEnable = timeEnable;
    }

    @Override
    public String toString() {
        return "JCPOsdConfig{" +
                "nameEnable=" + nameEnable +
                ", timeEnable=" + timeEnable +
                ", bpsEnable=" + bpsEnable +
                ", name='" + name + '\'' +
                '}';
    }
}
