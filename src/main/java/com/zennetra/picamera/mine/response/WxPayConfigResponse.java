/*
 * Response body whose JSON key "data" holds a WxPayConfig; getData returns null when that key is
 * absent.
 */
package com.zennetra.picamera.mine.response;

import com.google.gson.annotations.SerializedName;

import com.zennetra.picamera.skyhttp.BaseResponse;

public class WxPayConfigResponse extends BaseResponse {

    @SerializedName("data")
    private WxPayConfig data;

    public WxPayConfig getData() {
        return data;
    }

    public void setData(WxPayConfig data) {
        this.data = data;
    }
}
