/*
 * Request object for the event record plan query path, holding paging and time zone values that
 * are all marked not required. The class annotations supply version, auth type and path, and the
 * accessors set and read the fields without checks.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/eventrecord/plan/query")
public class EventRecordPlanQueryRequest {
    /**
     * All three ints start at 0 when unset, so a fresh instance reads pageStart 0, pageSize 0 and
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
