package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备激活响应模型类
 *
 * 该类用于封装服务器返回的状态码、消息以及包含设备信息的数据载荷。
 * 主要包括：
 * 1. 操作结果状态码
 * 2. 结果消息
 * 3. 设备信息
 *
 * 该类是DeviceActivationInfo的容器类。
 */
public class ActivationResponse {
    /** 结果状态码 */
    @SerializedName(value="code")
    private int code;

    /** 结果消息 */
    @SerializedName(value="msg")
    private String msg;

    /** 设备信息数据载荷 */
    @SerializedName(value="data")
    private DeviceActivationInfo data;

    /** 获取结果状态码
     * @return 结果状态码
     */
    public int getCode() {
        // An int, so a response without "code" reads as 0, indistinguishable from an explicit 0.
        return code;
    }

    /** 获取设备信息
     * @return 设备信息对象
     */
    public DeviceActivationInfo getData() {
        // Null when the response has no "data" object; check it before reading device fields.
        return data;
    }

    /** 获取结果消息
     * @return 结果消息
     */
    public String getMsg() {
        return msg;
    }

    /** 设置结果状态码
     * @param code 结果状态码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /** 设置设备信息
     * @param data 设备信息对象
     */
    public void setData(DeviceActivationInfo data) {
        this.data = data;
    }

    /** 设置结果消息
     * @param msg 结果消息
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
