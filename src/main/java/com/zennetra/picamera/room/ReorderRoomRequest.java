/*
 * Describes a request with homeId and roomId that carries the same path annotation as
 * ReorderRoomDevicesRequest; the two differ only in their query fields.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/device/reorder")
public class ReorderRoomRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "roomId")
    private String roomId;

    public String getHomeId() {
        return homeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
