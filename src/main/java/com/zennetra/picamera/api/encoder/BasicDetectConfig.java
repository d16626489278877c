/*
 * Holds detection settings as three ints (enable, level, thresh) and two opaque strings (mbdesc,
 * timestrategy), each bound to a JCPSerializedName key. DetectConfig repeats these five keys and
 * adds three more. The two classes are unrelated types, so values must be copied field by field
 * between them.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class BasicDetectConfig {
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("mbdesc")
    private String mbDesc;
    @JCPSerializedName("thresh")
    private int thresh;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;


    public int getEnable() {
        return enable;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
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

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

}
