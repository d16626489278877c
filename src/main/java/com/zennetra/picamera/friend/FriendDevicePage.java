/*
 * Holds one page of a paged device list parsed by Gson: the page number, page size and total count
 * sit alongside the JSON "data" array, which becomes a list of FriendDevice entries.
 */
package com.zennetra.picamera.friend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendDevicePage {

    @SerializedName(value = "pageSize")
    private int pageSize;

    @SerializedName(value = "pageNo")
    private int pageNo;

    @SerializedName(value = "total")
    private int total;

    /**
     * Bound to the key "data" rather than "devices"; if that key is absent the list stays null,
     * and getDevices returns null.
     */
    @SerializedName(value = "data")
    private List<FriendDevice> devices;

    public List<FriendDevice> getDevices() {
        return this.devices;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getTotal() {
        return this.total;
    }


    public void setDevices(List<FriendDevice> friendDevices) {
        this.devices = friendDevices;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
