/*
 * Adapts a notice event from JSON to the CheckableItem interface, labelled by eventName. Check
 * state is not stored: setChecked discards its argument and isChecked returns false whatever was
 * passed.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.CheckableItem;

public class NoticeEvent implements CheckableItem {
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("eventName")
    private String eventName;
    @SerializedName("noticeEnabled")
    private Boolean noticeEnabled;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * noticeEnabled is a Boolean that stays null when the JSON lacks it, and unboxing null here
     * throws NullPointerException, so it must hold a value first.
     */
    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public String getLabel() {
        return eventName;
    }

}
