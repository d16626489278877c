/*
 * Common envelope for the responses here: Gson fills the result code, message, service type,
 * command name and version, and isSuccess judges the outcome by comparing the code with four
 * accepted success strings.
 */
package com.zennetra.picamera.bean.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    // 成功
    public static final String SUCCESS = "0";
    // Client端成功
    public static final String SUCCESS_CLIENT = "C0000";
    // Server端成功
    public static final String SUCCESS_SERVER = "S0000";
    // NVR端成功
    public static final String SUCCESS_NVR = "N0000";

    /**
     * This is the only field isSuccess reads; as a string it can hold both the plain "0" and
     * prefixed codes such as "C0000".
     */
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("service_type")
    private String serviceType;

    @SerializedName("cmd_name")
    private String cmdName;

    @SerializedName("ver")
    private String version;


    public String getCmdName() {
        return cmdName;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * TextUtils.equals is null-safe, so a missing code simply gives false. Matching is exact and
     * case-sensitive, so "c0000" or " 0" do not count as success.
     */
    public boolean isSuccess() {
        return TextUtils.equals(code, SUCCESS) ||
                TextUtils.equals(code, SUCCESS_CLIENT)||
        TextUtils.equals(code, SUCCESS_NVR)||
        TextUtils.equals(code, SUCCESS_SERVER);
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the five envelope fields, with unset ones shown as null; CapacityMapResponse
        // overrides this and prints none of them.
        return "SkBaseResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", cmdName='" + cmdName + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
