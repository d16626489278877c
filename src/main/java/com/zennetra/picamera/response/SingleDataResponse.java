/*
 * Response body whose "data" field is a single DeviceDetail, read with Gson on top of
 * BaseResponse's fields.
 */
package com.zennetra.picamera.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class SingleDataResponse extends BaseResponse {
    @SerializedName("data")
    private DeviceDetail data;

    public DeviceDetail getData() {
        return data;
    }

    public void setData(DeviceDetail data) {
        this.data = data;
    }
}
