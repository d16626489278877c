/*
 * Gson model of a response envelope that carries a DeviceTripletInfo under "data" beside code, msg
 * and success. Unlike UserIdentityListResp it does not extend BaseResponse and declares these
 * envelope fields itself, and its toString gives a one-line dump for logging.
 */
package com.zennetra.picamera.newcamera.product;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceTripletInfo;

public class DeviceTripletInfoResp {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private DeviceTripletInfo deviceTripletInfo;
    @SerializedName("msg")
    private String msg;
    @SerializedName("success")
    private boolean success;

    public int getCode() {
        return code;
    }

    public DeviceTripletInfo getDeviceTripletInfo() {
        return deviceTripletInfo;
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

    public void setDeviceTripletInfo(DeviceTripletInfo deviceTripletInfo) {
        this.deviceTripletInfo = deviceTripletInfo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Renders deviceTripletInfo through its own toString, or as "null" when "data" was
        // missing; msg is wrapped in single quotes, so an empty message shows as ''.
        return "DeviceTripletInfoResp{" +
                "code=" + code +
                ", success=" + success +
                ", deviceTripletInfo=" + deviceTripletInfo +
                ", msg='" + msg + "''}";
    }
}
