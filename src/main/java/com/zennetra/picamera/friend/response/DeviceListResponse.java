/*
 * Response body whose "data" array Gson parses into DeviceDetail entries, on top of the fields
 * inherited from BaseResponse; the list is null when "data" is absent.
 */
package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class DeviceListResponse extends BaseResponse {
    @SerializedName("data")
    private List<DeviceDetail> devices;

    public List<DeviceDetail> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceDetail> devices) {
        this.devices = devices;
    }
}
