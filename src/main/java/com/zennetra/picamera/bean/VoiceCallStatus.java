/*
 * Holds a voice-call status code and its update time as Gson reads them from "status" and
 * "updatetime".
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class VoiceCallStatus {

    /**
     * The time is kept as the raw string from the JSON and is never parsed here.
     */
    @SerializedName("updatetime")
    private String updateTime;

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "VoiceCallStatus{" +
                "updateTime='" + updateTime + '\'' +
                ", status=" + status +
                '}';
    }
}
