/*
 * Gson model for a response whose data object holds a single expireTime string. The status fields
 * come from BaseResponse.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class ExpireTimeResponse extends BaseResponse {

    /**
     * The expiry is kept as the raw JSON string, and nothing here parses it.
     */
    public final static class ExpireTimeInfo {
        @SerializedName("expireTime")
        private String expireTime;

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }
    }

    @SerializedName("data")
    private ExpireTimeInfo data;

    public ExpireTimeInfo getData() {
        return data;
    }

    public void setData(ExpireTimeInfo data) {
        this.data = data;
    }
}
