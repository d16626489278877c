/*
 * Request object for fetching one record plan by its plan id, with an optional int time zone that
 * reads 0 until set. Class annotations give version, auth type and path, and the accessors do no
 * checks.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/record/plan/get")
public class RecordPlanGetRequest {
    @QueryName(name = "planId")
    private String planId;
    @QueryName(name = "timeZone", required = false)
    private int timeZone;

    public String getPlanId() {
        return this.planId;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
