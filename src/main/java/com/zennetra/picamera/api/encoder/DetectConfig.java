/*
 * Holds a detection setup: the five keys of BasicDetectConfig plus outdoor, humandistance and
 * screenenable, all bound through JCPSerializedName. Setters store values unchecked, so nothing
 * here limits level, thresh or humanDistance to a range.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DetectConfig {
    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("level")
    private int level;

    /**
     * mbDesc and timeStrategy stay raw strings that nothing in this class parses or validates, and
     * both are null until set.
     */
    @JCPSerializedName("mbdesc")
    private String mbDesc;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    /**
     * The last three fields are ints that read 0 until set, so a fresh object reports each of them
     * as 0.
     */
    @JCPSerializedName("outdoor")
    private int outdoor;

    @JCPSerializedName("humandistance")
    private int humanDistance;

    @JCPSerializedName("screenenable")
    private int screenEnable;

    public int getEnable() {
        return enable;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public int getOutdoor() {
        return outdoor;
    }

    public int getScreenEnable() {
        return screenEnable;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
