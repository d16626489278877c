/*
 * Describes reordering devices under a home: homeId picks the home and iotIds carries the device
 * ids as a list that keeps the order given.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/device/reorder")
public class ReorderRoomDevicesRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "iotIds")
    private List<String> iotIds;

    public String getHomeId() {
        return homeId;
    }

    public List<String> getIotIds() {
        return iotIds;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show through getIotIds.
     */
    public void setIotIds(List<String> iotIds) {
        this.iotIds = iotIds;
    }
}
