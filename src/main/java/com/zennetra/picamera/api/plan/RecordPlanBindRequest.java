/*
 * Request object for the record plan bind path, carrying a plan id and a device id, both required,
 * plus an optional stream type. Class annotations give version, auth type and path, and setters
 * store values without checks.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/record/plan/bind")
public class RecordPlanBindRequest {
    @QueryName(name = "planId")
    private String planId;
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Marked not required; it reads 0 unless setStreamType is called.
     */
    @QueryName(name = "streamType", required = false)
    private int streamType;

    public String getIotId() {
        return this.iotId;
    }

    public String getPlanId() {
        return this.planId;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
