/*
 * Holds light control settings: switches and levels as ints (autolighten, lightcontrol,
 * lightgrade, shinemode, irswitchmode, whitetime) plus the same begin and end hour and minute keys
 * that IrSwitchConfig uses. The two classes are separate types, so a window or irswitchmode set on
 * one is not reflected in the other.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class LightConfig {
    @JCPSerializedName("autolighten")
    private int autoLighten;
    /**
     * beginhour, beginmin, endhour and endmin are stored unchecked. A window crossing midnight,
     * say 20:30 to 06:00, is just four values, and no code here compares them.
     */
    @JCPSerializedName("beginhour")
    private int beginHour;
    @JCPSerializedName("beginmin")
    private int beginMin;
    @JCPSerializedName("endhour")
    private int endHour;
    @JCPSerializedName("endmin")
    private int endMin;
    /**
     * lightControl, lightGrade and shineMode take whatever int is set; no setter clamps or rejects
     * a value.
     */
    @JCPSerializedName("lightcontrol")
    private int lightControl;
    @JCPSerializedName("lightgrade")
    private int lightGrade;
    @JCPSerializedName("shinemode")
    private int shineMode;
    @JCPSerializedName("irswitchmode")
    private int irSwitchMode;
    @JCPSerializedName("whitetime")
    private int whiteTime;

    public int getAutoLighten() {
        return autoLighten;
    }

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

    public int getLightControl() {
        return lightControl;
    }

    public int getLightGrade() {
        return lightGrade;
    }

    public int getShineMode() {
        return shineMode;
    }

    public int getIrSwitchMode() {
        return irSwitchMode;
    }

    public int getWhiteTime() {
        return whiteTime;
    }

    public void setAutoLighten(int autoLighten) {
        this.autoLighten = autoLighten;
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

    public void setLightControl(int lightControl) {
        this.lightControl = lightControl;
    }

    public void setLightGrade(int lightGrade) {
        this.lightGrade = lightGrade;
    }

    public void setShineMode(int shineMode) {
        this.shineMode = shineMode;
    }

    public void setIrSwitchMode(int irSwitchMode) {
        this.irSwitchMode = irSwitchMode;
    }

    public void setWhiteTime(int whiteTime) {
        this.whiteTime = whiteTime;
    }
}
