/*
 * Response carrying one string from the "lookbackurl" JSON key; it is null when the key is absent.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class LookbackUrlConfig extends BaseResponse {

    @SerializedName("lookbackurl")
    private String lookbackUrl;

    public String getLookbackUrl() {
        return lookbackUrl;
    }

    public void setLookbackUrl(String lookbackUrl) {
        this.lookbackUrl = lookbackUrl;
    }
}
