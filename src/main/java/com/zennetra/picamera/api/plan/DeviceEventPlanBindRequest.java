/*
 * Request object for the event record plan device bind path, carrying a plan id, a device id and
 * an optional stream type. The class annotations give the API version, auth type and path, and
 * each field annotation gives its query name.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/eventrecord/plan/device/bind")
public class DeviceEventPlanBindRequest {
    @QueryName(name = "planId")
    private String planId;
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Marked not required; if setStreamType is never called the field stays at the int default of
     * 0.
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
