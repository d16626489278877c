/*
 * Paged request for /uc/listBindingByDev (iotAuth, version 1.0.2), keyed by iotId, with pageNo,
 * pageSize and an optional owned filter.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/uc/listBindingByDev")
@ApiVersion("1.0.2")
public class ListBindingByDevRequest {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Boxed Integer, unlike the page fields, so it stays null when the caller gives no owned
     * filter; it is the only field here marked required = false.
     */
    @QueryName(name = "owned", required = false)
    private Integer owned;
    /**
     * pageNo and pageSize are primitive ints, so a request that never sets them still carries 0
     * rather than null.
     */
    @QueryName(name = "pageNo")
    private int pageNo;
    @QueryName(name = "pageSize")
    private int pageSize;

    public String getIotId() {
        return iotId;
    }

    public Integer getOwned() {
        return owned;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setOwned(Integer owned) {
        this.owned = owned;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
