/*
 * Server response carrying a single SimInfo record, which Gson fills from the "data" JSON object.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * SIM卡信息响应模型类
 *
 * 该类继承自BaseResponse，用于封装服务器返回的单个SIM卡信息数据。
 *
 * 该类是服务器响应的数据结构，使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class SimInfoResponse extends BaseResponse {
    /** SIM卡详细信息对象 */
    @SerializedName(value = "data")
    private SimInfo data;

    /**
     * 获取SIM卡详细信息
     * @return SIM卡详细信息对象
     */
    public SimInfo getData() {
        // Returns null when "data" was missing or null, so callers check it before reading fields.
        return data;
    }

    /**
     * 设置SIM卡详细信息
     * @param data SIM卡详细信息对象
     */
    public void setData(SimInfo data) {
        this.data = data;
    }
}
