/*
 * Holds three strings that Gson fills from a JSON object, each bound to the key named in its
 * @SerializedName annotation rather than to the field name. Every field starts as null, so a key
 * missing from the JSON leaves its getter returning null. Setters overwrite the values, and
 * toString prints all three.
 */
package com.zennetra.picamera.camera.phonecall;

import com.google.gson.annotations.SerializedName;

public class PhoneCallInfo {
    @SerializedName(value = "_ALIYUN_NOTIFICATION_ID_")
    private String aliyunNotificationId = null;
    @SerializedName(value = "iotId")
    private String iotId = null;
    @SerializedName(value = "openPath")
    private String openPath = null;

    public String getAliyunNotificationId() {
        return aliyunNotificationId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getOpenPath() {
        return openPath;
    }

    public void setAliyunNotificationId(String aliyunNotificationId) {
        this.aliyunNotificationId = aliyunNotificationId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setOpenPath(String openPath) {
        this.openPath = openPath;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes.
        return "PhoneCallInfo{" +
                "ALIYUNNOTIFICATIONID='" + aliyunNotificationId + '\'' +
                ", iotId='" + iotId + '\'' +
                ", openPath='" + openPath + '\'' +
                '}';
    }
}
