/*
 * Response type whose JSON "data" member is mapped by Gson onto a RoomStatus; anything else it
 * carries comes from BaseResponse.
 */
package com.zennetra.picamera.tvtelephonecall;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class CallDataResponse extends BaseResponse {
    @SerializedName("data")
    private RoomStatus data;

    public RoomStatus getData() {
        return data;
    }

    public void setData(RoomStatus data) {
        this.data = data;
    }
}
