/*
 * Server reply for the banner request, adding the parsed AllBannerConfig to the common response
 * fields.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class BannerResponse extends BaseResponse {

    @SerializedName("data")
    private AllBannerConfig data;

    public AllBannerConfig getData() {
        return data;
    }

    public void setData(AllBannerConfig data) {
        this.data = data;
    }

}
