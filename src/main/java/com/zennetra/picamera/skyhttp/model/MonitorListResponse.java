package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * Answer of deviceToDevice/getDeviceInfo: the devices related to the user's monitors.
 */
public class MonitorListResponse extends BaseResponse {
    @SerializedName(value = "data")
    private List<DeviceCredentials> data;

    public List<DeviceCredentials> getMonitorInfoList() {
        return data;
    }
}
