/*
 * Gson model of a token-endpoint reply: the status fields inherited from BaseResponse plus a data
 * object parsed into RefreshTokenInfo, null when the reply has no data key.
 */
package com.zennetra.picamera.skyhttp.auth;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class TokenResponse extends BaseResponse {

    @SerializedName("data")
    private RefreshTokenInfo data;

    public RefreshTokenInfo getData() {
        return data;
    }

    public void setData(RefreshTokenInfo data) {
        this.data = data;
    }

}
