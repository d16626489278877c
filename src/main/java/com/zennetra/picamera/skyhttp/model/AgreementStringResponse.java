package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Cloud answer whose payload is one text (a voice name, a policy text).
 */
public class AgreementStringResponse extends BaseResponse {
    @SerializedName(value = "data")
    private String data;

    public String getDataText() {
        return data;
    }
}
