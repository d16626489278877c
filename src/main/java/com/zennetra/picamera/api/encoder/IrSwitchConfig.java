/*
 * Holds an infrared switching setup: a mode, a lux value and a daily window given as begin and end
 * hour and minute, all ints bound through JCPSerializedName.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class IrSwitchConfig {
    /**
     * The window is four separate ints. Nothing checks hours against 0 to 23 or minutes against 0
     * to 59, or checks that the begin time comes before the end time, so a window such as 22:00 to
     * 06:00 is stored as given.
     */
    @JCPSerializedName("beginhour")
    private int beginHour;

    @JCPSerializedName("beginmin")
    private int beginMin;

    @JCPSerializedName("endhour")
    private int endHour;

    @JCPSerializedName("endmin")
    private int endMin;

    @JCPSerializedName("irswitchmode")
    private int irSwitchMode;

    @JCPSerializedName("webturnonlux")
    private int webTurnOnLux;

    public int getBeginHour() {
        return beginHour;
    }

    public int getBeginMin() {
        return beginMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public int getIrSwitchMode() {
        return irSwitchMode;
    }

    public int getWebTurnOnLux() {
        return webTurnOnLux;
    }

    public void setBeginHour(int beginHour) {
        this.beginHour = beginHour;
    }

    public void setBeginMin(int beginMin) {
        this.beginMin = beginMin;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public void setIrSwitchMode(int irSwitchMode) {
        this.irSwitchMode = irSwitchMode;
    }

    public void setWebTurnOnLux(int webTurnOnLux) {
        this.webTurnOnLux = webTurnOnLux;
    }
}
