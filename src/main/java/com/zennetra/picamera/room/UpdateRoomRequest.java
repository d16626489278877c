/*
 * Describes updating a room's name: homeId and roomId address the room and name carries the new
 * value, with the path, API version 1.0.0 and auth type on the class.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/update")
public class UpdateRoomRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "roomId")
    private String roomId;

    /**
     * This is the only changeable attribute this request carries, and an unset name stays null.
     */
    @QueryName(name = "name")
    private String name;

    public String getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
