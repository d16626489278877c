package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Answer of text-to-speech: the voice file made from the text.
 */
public class AlarmVoiceResponse extends BaseResponse {
    @SerializedName(value = "data")
    private AlarmVoiceInfo data;

    public AlarmVoiceInfo getVoiceInfo() {
        return data;
    }
}
