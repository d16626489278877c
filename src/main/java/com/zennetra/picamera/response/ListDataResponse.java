package com.zennetra.picamera.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * Gson fills data from the "data" array. getData() is null, not an empty list, when the field is
 * missing.
 */
public class ListDataResponse extends BaseResponse {
    @SerializedName("data")
    private List<DeviceInfo3> data;

    public List<DeviceInfo3> getData() {
        return data;
    }

    public void setData(List<DeviceInfo3> data) {
        this.data = data;
    }
}
