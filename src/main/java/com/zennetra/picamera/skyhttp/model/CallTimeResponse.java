/*
 * Server response whose "data" object Gson maps into the inner CallTimeData, which exposes only
 * the remaining call time; neither class has setters, so the values come from deserialization.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * 通话时间信息响应模型类
 *
 * 该类继承自BaseResponse，用于封装服务器返回的剩余通话时间信息。
 *
 * 该类是服务器响应的数据结构，使用@SerializedName注解确保与服务器通信的字段匹配。
 */
public class CallTimeResponse extends BaseResponse{
    /** 封装通话时间数据的内部类，包含剩余可用通话时间信息
     */
    public class CallTimeData{
        /** 剩余的通话时间 */
        @SerializedName(value = "remainCallTime")
        private int remainCallTime;

        /** 获取剩余通话时间
         * @return 剩余通话时间
         */
        public int getRemainCallTime() {
            // Stays 0 when the JSON omits remainCallTime, because an int field keeps its default.
            return remainCallTime;
        }
    }

    /** 包含通话时间信息的数据对象 */
    @SerializedName(value = "data")
    private CallTimeData data;

    /** 获取通话时间数据对象
     * @return 通话时间数据对象
     */
    public CallTimeData getData(){
        // Null when the response carried no "data" object.
        return data;
    }
}
