/*
 * Gson response wrapper that adds the "data" array, parsed as a list of UserIdentity, to the
 * envelope fields inherited from BaseResponse.
 */
package com.zennetra.picamera.newcamera.identity;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class UserIdentityListResp extends BaseResponse{

    @SerializedName("data")
    private List<UserIdentity> devices;

    /**
     * Returns the list parsed from "data", or null when that key was absent.
     */
    public List<UserIdentity> getDevices() {
        return devices;
    }

    public void setDevices(List<UserIdentity> devices) {
        this.devices = devices;
    }
}
