/*
 * Request bean whose single authCode String is explicitly marked required in its QueryName tag and
 * is read and written by a plain getter and setter.
 */
package com.zennetra.picamera.thirdpartyaccount;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/taobao/bind")
public class TaobaoAuthCodeBindRequest {
    @QueryName(name = "authCode", required = true)
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
