/*
 * Request bean for /subdevices/list that takes an iotId and pages the results with pageNo and
 * pageSize, each field mapped to a query name by its QueryName tag.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/subdevices/list")
public class ListSubDevicesRequest {
    @QueryName(name = "iotId")
    private String iotId;

    /**
     * These paging fields are primitive ints that default to page 1 of 20 items. Unlike the
     * Integer fields in ListBindingsRequest, they can never be null.
     */
    @QueryName(name = "pageNo")
    private int pageNo = 1;

    @QueryName(name = "pageSize")
    private int pageSize = 20;

    public String getIotId() {
        return iotId;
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

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
