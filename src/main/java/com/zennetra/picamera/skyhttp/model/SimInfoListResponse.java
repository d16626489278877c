/*
 * Server response whose "data" JSON array Gson maps into a list of SimInfo, one element per card
 * record, alongside whatever fields BaseResponse carries.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * SIM卡信息列表响应模型类
 *
 * 该类继承自BaseResponse，用于封装服务器返回的SIM卡信息列表数据。
 *
 * 该类是服务器响应的数据结构，使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class SimInfoListResponse extends BaseResponse {
    /** SIM卡信息列表 */
    @SerializedName(value = "data")
    private List<SimInfo> data;

    /**
     * 获取SIM卡信息列表
     * @return SIM卡信息列表
     */
    public List<SimInfo> getData() {
        // Null rather than an empty list when the JSON has no "data" field.
        return data;
    }

    /**
     * 设置SIM卡信息列表
     * @param data SIM卡信息列表
     */
    public void setData(List<SimInfo> data) {
        this.data = data;
    }
}
