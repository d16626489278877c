/*
 * Holds one named privilege as a key and a string status, which Gson parses from objects with
 * "key" and "status" fields. The public name constants let other code use the same JSON names.
 */
package com.zennetra.picamera.friend.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SimplePrivilege {
    public static final String KEY_NAME                = "key";

    public static final String STATUS_NAME             = "status";

    @SerializedName(KEY_NAME)
    private String key;
    @SerializedName(STATUS_NAME)
    private String status;

    public SimplePrivilege() {
    }

    public SimplePrivilege(String key, String status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Needs an exact, case-sensitive match on "enable"; a null status or any other value counts as
     * disabled.
     */
    public boolean isEnabled() {
        return TextUtils.equals(status, "enable");
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
