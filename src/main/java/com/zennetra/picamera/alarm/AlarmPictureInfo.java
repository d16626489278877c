/*
 * Carries one alarm picture record as Gson reads or writes it. Each field is bound to a JSON key
 * by @SerializedName, and the class exposes only getters and setters with no checks or conversion.
 */
package com.zennetra.picamera.alarm;

import com.google.gson.annotations.SerializedName;

public class AlarmPictureInfo {
    /**
     * Kept as a raw long and left at 0 when the JSON has no such key.
     */
    @SerializedName("expire")
    private long expire;

    @SerializedName("picUrl")
    private String picUrl;

    /**
     * The only field whose JSON key, pictureTimeUTC, differs in case from the field name, so the
     * annotation, not the field name, decides which key is matched.
     */
    @SerializedName("pictureTimeUTC")
    private String pictureTimeUtc;

    @SerializedName("alarmPicId")
    private String alarmPicId;

    /**
     * Both picture times are kept as strings exactly as received; nothing here parses them.
     */
    @SerializedName("pictureTime")
    private String pictureTime;

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("iotId")
    private String iotId;

    public String getAlarmPicId() {
        return alarmPicId;
    }

    public void setAlarmPicId(String alarmPicId) {
        this.alarmPicId = alarmPicId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public String getPictureTimeUtc() {
        return pictureTimeUtc;
    }

    public void setPictureTimeUtc(String pictureTimeUtc) {
        this.pictureTimeUtc = pictureTimeUtc;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
