/*
 * Plain Gson model for one identity entry, each JSON key matching its field name; every field,
 * including the ownership flag, is kept as raw text with no parsing or default applied.
 */
package com.zennetra.picamera.newcamera.identity;

import com.google.gson.annotations.SerializedName;

public class UserIdentity {


    //身份id
    @SerializedName("identityId")
    private String identityId;
    //openid
    @SerializedName("openId")
    private String openId;
    //是否拥有
    @SerializedName("owned")
    private String owned;
    //手机号
    @SerializedName("phone")
    private String phone;

    public String getIdentityId() {
        return identityId;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Returns the "owned" text exactly as received, so callers compare strings rather than a
     * boolean, and it stays null when the key was absent.
     */
    public String getOwned() {
        return owned;
    }

    public String getPhone() {
        return phone;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOwned(String owned) {
        this.owned = owned;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
