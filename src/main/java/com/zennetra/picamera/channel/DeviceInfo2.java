package com.zennetra.picamera.channel;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a /thing/status message: the device id and its status, e.g.
 * {"iotId":"d","status":{"value":1}}. Keys missing from the JSON leave
 * fields null.
 */
public class DeviceInfo2 {
    @SerializedName("iotId")
    private String iotId;

    @SerializedName("status")
    private Status status;

    public String getIotId() {
        return iotId;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        @SerializedName("value")
        private int value;

        public int getValue() {
            return value;
        }
    }
}
