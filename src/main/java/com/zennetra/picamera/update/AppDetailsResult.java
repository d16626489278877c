/*
 * Response envelope parsed by Gson; extends BaseResponse and adds the AppDetails found under the
 * "data" key.
 */
package com.zennetra.picamera.update;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class AppDetailsResult extends BaseResponse {
    @SerializedName("data")
    private AppDetails data;

    public AppDetails getData() {
        return data;
    }

    public void setData(AppDetails appDetails) {
        this.data = appDetails;
    }
}
