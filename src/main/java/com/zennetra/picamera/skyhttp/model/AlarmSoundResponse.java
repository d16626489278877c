package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Answer of selectVoiceById: the voice picked for the device.
 */
public class AlarmSoundResponse extends BaseResponse {
    @SerializedName(value = "data")
    private AlarmVoiceInfo data;

    public AlarmVoiceInfo getSoundInfo() {
        return data;
    }
}
