/*
 * Wraps the "pictureList" JSON array as a list of AlarmPictureInfo items; the list is null when
 * the key is missing, and the getter returns that same reference.
 */
package com.zennetra.picamera.picture;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.alarm.AlarmPictureInfo;

import java.util.List;

public class AlarmPictureList {
    @SerializedName("pictureList")
    private List<AlarmPictureInfo> pictureList;

    public List<AlarmPictureInfo> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<AlarmPictureInfo> pictureList) {
        this.pictureList = pictureList;
    }
}
