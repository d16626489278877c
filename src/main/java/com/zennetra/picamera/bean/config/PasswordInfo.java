/*
 * Response carrying two strings, read from the "password" and "initialpassword" keys. The setters
 * replace them on this object, and nothing in the class validates them.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class PasswordInfo extends BaseResponse {

    @SerializedName("password")
    private String password;

    @SerializedName("initialpassword")
    private String initialPassword;

    public String getInitialPassword() {
        return initialPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setInitialPassword(String initialPassword) {
        this.initialPassword = initialPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
