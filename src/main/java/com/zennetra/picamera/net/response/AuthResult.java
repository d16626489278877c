/*
 * Gson-mapped holder for an authentication reply that carries a token, a result code and a support
 * flag.
 */
package com.zennetra.picamera.net.response;

import com.google.gson.annotations.SerializedName;

public class AuthResult {

    @SerializedName("support")
    private int support;
    @SerializedName("token")
    private String token;
    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }

    public int getSupport() {
        return support;
    }

    public String getToken() {
        return token;
    }
    /**
     * Only the exact value 1 counts as supported. 0, which is the default when the field is
     * absent, and any other number give false.
     */
    public boolean isSupported() {return this.support == 1;}

    public void setCode(int code) {
        this.code = code;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
