/*
 * Request object for looking up a record plan by device id, with the device id required and stream
 * type and time zone marked optional. Class annotations give version, auth type and path, and
 * accessors pass values through unchanged.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/record/plan/getbyiotid")
public class RecordPlanByIotIdRequest {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Both optional ints start at 0, so a request built with only setIotId reads streamType 0 and
     * timeZone 0.
     */
    @QueryName(name = "streamType", required = false)
    private int streamType;
    @QueryName(name = "timeZone", required = false)
    private int timeZone;

    public String getIotId() {
        return this.iotId;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
