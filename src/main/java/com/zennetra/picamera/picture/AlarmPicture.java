/*
 * Holds one alarm picture record as Gson binds it from JSON, each field filled from the key named
 * in its SerializedName annotation, with plain getters and setters for access. Every value, times
 * included, is kept as a String, so no date parsing or number checks happen here, and a key absent
 * from the JSON leaves its field null.
 */
package com.zennetra.picamera.picture;

import com.google.gson.annotations.SerializedName;

public class AlarmPicture {

    @SerializedName("eventId")
    private String eventId;
    @SerializedName("pictureTime")
    private String pictureTime;
    @SerializedName("picUrl")
    private String picUrl;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("iotId")
    private String iotId;
    /**
     * pictureTimeUTC is a separate string beside pictureTime; the class neither converts between
     * the two nor checks that they agree.
     */
    @SerializedName("pictureTimeUTC")
    private String pictureTimeUTC;
    @SerializedName("alarmPicId")
    private String alarmPicId;

    public String getAlarmPicId() {
        return alarmPicId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public String getPictureTimeUTC() {
        return pictureTimeUTC;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setAlarmPicId(String alarmPicId) {
        this.alarmPicId = alarmPicId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public void setPictureTimeUTC(String pictureTimeUTC) {
        this.pictureTimeUTC = pictureTimeUTC;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
