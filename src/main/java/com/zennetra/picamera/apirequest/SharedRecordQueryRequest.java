/*
 * Paged request for /living/user/device/shared/record/query at API version 1.0.0 that selects
 * records by batchId.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/living/user/device/shared/record/query")
@ApiVersion("1.0.0")
public class SharedRecordQueryRequest {
    @QueryName(name = "batchId")
    private String batchId;
    /**
     * Primitive page fields go out as 0 when unset, while an unset batchId stays null.
     */
    @QueryName(name = "pageNo")
    private int pageNo;
    @QueryName(name = "pageSize")
    private int pageSize;

    public String getBatchId() {
        return batchId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
