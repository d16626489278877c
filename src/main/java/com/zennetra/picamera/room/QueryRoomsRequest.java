/*
 * Describes a paged listing of the rooms in one home: homeId picks the home, and pageNo with
 * pageSize pick the page.
 */
package com.zennetra.picamera.room;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/living/home/room/query")
public class QueryRoomsRequest {
    @QueryName(name = "homeId")
    private String homeId;

    /**
     * As ints, pageNo and pageSize both read 0 until set, and this class applies no bounds to
     * either.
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

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
