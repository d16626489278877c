package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.alarm.AlarmVoiceSource;

/**
 * One custom alarm voice kept in the cloud voice storage.
 */
public class AlarmVoiceInfo {
    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "voiceName")
    private String voiceName;

    @SerializedName(value = "fileUrl")
    private String fileUrl;

    @SerializedName(value = "md5")
    private String md5;

    public AlarmVoiceInfo() {
    }

    /**
     * The voice a device reports as selected; it carries no file url or md5.
     */
    public AlarmVoiceInfo(AlarmVoiceSource source) {
        if (source != null) {
            id = source.getId();
            voiceName = source.getName();
        }
    }

    public String getId() {
        return id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMd5() {
        return md5;
    }
}
