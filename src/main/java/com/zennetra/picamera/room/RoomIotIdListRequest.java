/*
 * Bundles a home id, a room id and a list of device ids under @QueryName names, with no
 * class-level path, version or auth annotation.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

public class RoomIotIdListRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "roomId")
    private String roomId;

    @QueryName(name = "iotIdList")
    private List<String> iotIdList;

    public String getHomeId() {
        return homeId;
    }

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    /**
     * Keeps the given list by reference, and getIotIdList returns that same object.
     */
    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
