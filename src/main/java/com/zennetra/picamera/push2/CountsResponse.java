/*
 * Binds the JSON "data" object to a map from string keys to integer counts; it is null when "data"
 * is absent.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CountsResponse {
    @SerializedName("data")
    private Map<String, Integer> counts;

    public Map<String, Integer> getCounts() {
        return counts;
    }

    public void setCounts(Map<String, Integer> counts) {
        this.counts = counts;
    }
}
