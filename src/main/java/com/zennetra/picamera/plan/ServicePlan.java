/*
 * Carries a service plan's state as bound by Gson: flags and counts as ints, and start and end
 * times as strings in two forms each. A key missing from the JSON leaves an int at 0 and a String
 * at null, so an int 0 cannot be told apart from an absent key. Nothing here derives expiry from
 * the dates; expired holds only what the JSON supplied.
 */
package com.zennetra.picamera.plan;

import com.google.gson.annotations.SerializedName;

public class ServicePlan {
    @SerializedName("consumed")
    private int consumed;
    @SerializedName("endTime")
    private String endTime;         // 服务套餐到期时间
    @SerializedName("endTimeUTC")
    private String endTimeUTC;
    /**
     * Held as an int rather than a boolean, so Gson binds it from a JSON number, and a JSON true
     * or false under this key fails to parse.
     */
    @SerializedName("expired")
    private int expired;            // 服务套餐是否过期
    @SerializedName("lifecycle")
    private int lifecycle;
    /**
     * months is a plain int with no range check.
     */
    @SerializedName("months")
    private int months;
    @SerializedName("startTime")
    private String startTime;       // 服务套餐开始时间
    @SerializedName("startTimeUTC")
    private String startTimeUTC;
    @SerializedName("type")
    private int type;

    public int getConsumed() {
        return consumed;
    }

    public void setConsumed(int consumed) {
        this.consumed = consumed;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeUTC() {
        return endTimeUTC;
    }

    public void setEndTimeUTC(String endTimeUTC) {
        this.endTimeUTC = endTimeUTC;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeUTC() {
        return startTimeUTC;
    }

    public void setStartTimeUTC(String startTimeUTC) {
        this.startTimeUTC = startTimeUTC;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
