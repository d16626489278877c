/*
 * Paged request for /uc/getShareNoticeList at API version 1.0.7. pageNo and pageSize are primitive
 * ints and read 0 until they are set.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/uc/getShareNoticeList")
@ApiVersion("1.0.7")
public class ShareNoticeListRequest {
    /**
     * Optional grouping key; it is left null when the caller does not set it.
     */
    @QueryName(name = "groupBy", required = false)
    private String groupBy;
    @QueryName(name = "pageNo")
    private int pageNo;
    @QueryName(name = "pageSize")
    private int pageSize;

    public String getGroupBy() {
        return groupBy;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
