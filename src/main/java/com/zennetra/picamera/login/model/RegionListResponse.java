/*
 * Gson model for a response whose data field is a list of RegionInfo. The status fields come from
 * BaseResponse.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class RegionListResponse extends BaseResponse {

    @SerializedName("data")
    private List<RegionInfo> data;

    public List<RegionInfo> getData() {
        return data;
    }

    public void setData(List<RegionInfo> data) {
        this.data = data;
    }
}
