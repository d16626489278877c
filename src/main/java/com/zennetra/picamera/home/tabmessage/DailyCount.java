/*
 * Holds one count tied to a date string and a user id, as a plain bean with a no-argument
 * constructor and setters so it can be filled field by field; toString prints all three fields.
 */
package com.zennetra.picamera.home.tabmessage;

public class DailyCount {

    private String date;
    private Integer count;
    private String userId;

    public DailyCount() {}

    /**
     * Stores the values exactly as given, with no parsing or null checks.
     */
    public DailyCount(String dateStr, Integer count, String userId) {
        this.date = dateStr;
        this.count = count;
        this.userId = userId;
    }

    public Integer getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getUserId() {
        return userId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDate(String dateStr) {
        this.date = dateStr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "DailyCount{" +
            "date='" + date + '\'' +
            ", count=" + count +
            ", userId='" + userId + '\'' +
            '}';
    }
}
