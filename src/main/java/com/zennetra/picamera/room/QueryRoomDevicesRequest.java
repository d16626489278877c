/*
 * Describes a paged listing of the devices in one room. homeId and roomId select the room, pageNo
 * and pageSize select the page, and propertyIdentifiers is an extra list of names. The class
 * annotations give the path, API version 1.0.0 and auth type.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/device/query")
public class QueryRoomDevicesRequest {
    @QueryName(name = "homeId")
    private String homeId;

    @QueryName(name = "roomId")
    private String roomId;

    /**
     * This is the only field marked required = false; it stays null unless setPropertyIdentifiers
     * is called.
     */
    @QueryName(name = "propertyIdentifiers", required = false)
    private List<String> propertyIdentifiers;

    /**
     * Primitive ints default to 0, so an unset page number or size reads as 0 rather than null; no
     * range check is done here.
     */
    @QueryName(name = "pageNo")
    private int pageNo;

    @QueryName(name = "pageSize")
    private int pageSize;

    public String getHomeId() {
        return homeId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<String> getPropertyIdentifiers() {
        return propertyIdentifiers;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPropertyIdentifiers(List<String> propertyIdentifiers) {
        this.propertyIdentifiers = propertyIdentifiers;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
