/*
 * Describes creating a room in a home. homeId picks the home and name gives the new room's name,
 * with the path, API version 1.0.0 and auth type on the class.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/create")
public class CreateRoomRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "name")
    private String name;

    public String getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
