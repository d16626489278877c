/*
 * Keeps the "capacity" key as a raw JsonElement, unlike the string map in CapacityMapResponse, so
 * any JSON shape is accepted and left to the caller.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class JsonCapacityResponse extends BaseResponse {

    @SerializedName("capacity")
    private JsonElement capacity;

    public JsonElement getCapacity() {
        return capacity;
    }

    public void setCapacity(JsonElement capacity) {
        this.capacity = capacity;
    }
}
