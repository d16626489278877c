package com.zennetra.picamera.net;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the /user/account/session/authidentity reply: the signed-in account's display name
 * and account name. Keys missing from the JSON leave the fields null.
 */
public class AuthIdentityResult {
    @SerializedName("userName")
    private String userName;

    @SerializedName("accountName")
    private String accountName;

    public String getUserName() {
        return userName;
    }

    public String getAccountName() {
        return accountName;
    }
}
