/*
 * Gson model whose data field holds OpenIdTokenInfo. ThirdPartyLogin checks the response code for
 * 200 before reading data.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class TokenResponse extends BaseResponse {

    @SerializedName("data")
    private OpenIdTokenInfo data;

    public OpenIdTokenInfo getData() {
        return data;
    }

    public void setData(OpenIdTokenInfo data) {
        this.data = data;
    }
}
