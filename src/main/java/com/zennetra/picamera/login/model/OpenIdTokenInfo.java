/*
 * Token data from a third-party login, adding the openid and unionid JSON fields to those of
 * RefreshTokenInfo. ThirdPartyLogin reads openid through getOpenId2.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;

public class OpenIdTokenInfo extends RefreshTokenInfo {
    @SerializedName("unionid")
    private String unionid;

    @SerializedName("openid")
    private String openid;

    public String getOpenId2() {
        return openid;
    }

    public String getUnionId() {
        return unionid;
    }

    public void setOpenId2(String openid) {
        this.openid = openid;
    }

    public void setUnionId(String unionid) {
        this.unionid = unionid;
    }
}
