/*
 * Response body whose "data" field is a list of DeviceDetail, read with Gson on top of
 * BaseResponse's shared fields.
 */
package com.zennetra.picamera.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class ListDataResponse extends BaseResponse {
    @SerializedName("data")
    private List<DeviceDetail> data;

    public List<DeviceDetail> getData() {
        return data;
    }

    public void setData(List<DeviceDetail> data) {
        this.data = data;
    }
}
