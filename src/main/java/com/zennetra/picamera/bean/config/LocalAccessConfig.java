/*
 * Local access setting held as a string flag, where "1" means enabled. The boolean setter writes
 * "1" or "0", so isLocalAccessEnabled reads back what setLocalAccessEnabled stored; null or any
 * other string reads as disabled.
 */
package com.zennetra.picamera.bean.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LocalAccessConfig extends BaseResponse {

    @SerializedName("localaccess")
    private String localAccess;

    public String getLocalAccess() {
        return localAccess;
    }

    public boolean isLocalAccessEnabled() {
        return TextUtils.equals("1", localAccess);
    }

    public void setLocalAccess(String localAccess) {
        this.localAccess = localAccess;
    }

    public void setLocalAccessEnabled(boolean enabled) {
        this.localAccess = enabled ? "1" : "0";
    }
}
