package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * The device list arrives under the JSON key "data"; getDevices returns null when that key is
 * absent.
 */
public class DeviceListResponse extends BaseResponse {
    @SerializedName("data")
    private List<DeviceInfo> devices;

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }
}
