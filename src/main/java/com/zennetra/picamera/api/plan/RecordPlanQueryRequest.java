/*
 * Request object for the paged record plan query path, whose three int fields are all marked not
 * required. Class annotations give version, auth type and path, and the setters store values as
 * given with no range checks.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/record/plan/query")
public class RecordPlanQueryRequest {
    /**
     * Unset fields keep the int default, so a fresh instance reads pageStart 0, pageSize 0 and
     * timeZone 0.
     */
    @QueryName(name = "pageStart", required = false)
    private int pageStart;
    @QueryName(name = "pageSize", required = false)
    private int pageSize;
    @QueryName(name = "timeZone", required = false)
    private int timeZone;

    public int getPageSize() {
        return this.pageSize;
    }

    public int getPageStart() {
        return this.pageStart;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
