/*
 * Describes one friend by id and name, together with the DeviceItem entries listed under the JSON
 * key devices.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendInfo2 {
    @SerializedName("friendId")
    private String friendId;

    @SerializedName("friendName")
    private String friendName;

    @SerializedName("devices")
    private List<DeviceItem> devices;

    /**
     * Returns the stored list itself, which is null when the JSON had no devices key and nothing
     * was set.
     */
    public List<DeviceItem> getDevices() {
        return devices;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setDevices(List<DeviceItem> devices) {
        this.devices = devices;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }
}
