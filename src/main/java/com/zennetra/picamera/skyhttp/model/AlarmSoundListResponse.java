/*
 * Gson fills data from the reply's "data" array. The getter returns that parsed list, which is
 * null when the key is absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * Answer of selectVoice: the user's custom alarm voices.
 */
public class AlarmSoundListResponse extends BaseResponse {
    @SerializedName(value = "data")
    private List<AlarmVoiceInfo> data;

    public List<AlarmVoiceInfo> getVoiceInfoList() {
        return data;
    }
}
