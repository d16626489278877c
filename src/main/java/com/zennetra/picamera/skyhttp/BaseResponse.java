/*
 * Holds the code, msg and success fields shared by JSON replies, filled by Gson through the
 * SerializedName keys. The class offers getters and setters for each field, and toString prints
 * all three on one line.
 */
package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName(value = "code")
    private int code;

    @SerializedName(value = "msg")
    private String msg;

    @SerializedName(value = "success")
    private boolean success;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Despite its name, setMsg2 writes the same msg field that getMsg reads.
     */
    public void setMsg2(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "success: " + success + ", code: " + code + ", msg: " + msg;
    }
}
