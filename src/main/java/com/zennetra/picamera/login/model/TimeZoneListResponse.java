/*
 * Gson model for a response whose data field is a list of LocalTimeZone. The status fields come
 * from BaseResponse.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class TimeZoneListResponse extends BaseResponse {

    @SerializedName("data")
    private List<LocalTimeZone> data;

    public List<LocalTimeZone> getData() {
        return data;
    }

    public void setData(List<LocalTimeZone> data) {
        this.data = data;
    }
}
