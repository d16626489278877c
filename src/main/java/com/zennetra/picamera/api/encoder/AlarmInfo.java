/*
 * Holds one alarm as two ints, alarm_type and time, bound through JCPSerializedName; time is an
 * int here, unlike the long in TimeConfig.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AlarmInfo {
    @JCPSerializedName("alarm_type")
    private int alarmType;
    @JCPSerializedName("time")
    private int time;

    public int getAlarmType() {
        return alarmType;
    }

    public int getTime() {
        return time;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
