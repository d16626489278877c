/*
 * Holds device time as a long time value, a timestr string and an int timezone. The three fields
 * are set independently, and nothing keeps timeStr in step with time.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class TimeConfig {
    @JCPSerializedName("time")
    private long time;

    @JCPSerializedName("timestr")
    private String timeStr;

    @JCPSerializedName("timezone")
    private int timeZone;

    public long getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
