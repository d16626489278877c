package com.zennetra.picamera.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Gson fills data from the "data" object. getData() is null when the field is missing.
 */
public class SingleDataResponse extends BaseResponse {
    @SerializedName("data")
    private DeviceInfo3 data;

    public DeviceInfo3 getData() {
        return data;
    }

    public void setData(DeviceInfo3 data) {
        this.data = data;
    }
}
