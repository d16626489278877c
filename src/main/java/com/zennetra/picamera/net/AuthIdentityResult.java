package com.zennetra.picamera.net;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /user/account/session/authidentity: the signed-in account's name and account.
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
