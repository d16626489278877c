/*
 * Server response whose "data" JSON field Gson maps into a single CallMessage, alongside whatever
 * fields BaseResponse itself carries.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * 通话消息响应模型类
 *
 * 该类继承自BaseResponse，用于封装服务器返回的通话消息数据。
 *
 * 该类是服务器响应的数据结构，使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class CallMessageResponse extends BaseResponse {
    /** 包含通话消息详细信息的数据对象 */
    @SerializedName(value = "data")
    private CallMessage data;

    /**
     * 获取通话消息数据对象
     * @return 通话消息数据对象
     */
    public CallMessage getData() {
        // Null when the parsed JSON had no "data" field or it was null, so callers check before
        // use.
        return data;
    }

    /**
     * 设置通话消息数据对象
     * @param data 通话消息数据对象
     */
    public void setData(CallMessage data) {
        this.data = data;
    }
}
