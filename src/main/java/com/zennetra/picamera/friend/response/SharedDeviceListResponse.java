/*
 * Response body whose "data" array Gson parses into SharedDevice entries, each with its own
 * privilege list, on top of the BaseResponse fields; the list is null when "data" is absent.
 */
package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class SharedDeviceListResponse extends BaseResponse {
    @SerializedName("data")
    private List<SharedDevice> sharedDevices;

    public List<SharedDevice> getSharedDevices() {
        return sharedDevices;
    }

    public void setSharedDevices(List<SharedDevice> sharedDevices) {
        this.sharedDevices = sharedDevices;
    }
}
