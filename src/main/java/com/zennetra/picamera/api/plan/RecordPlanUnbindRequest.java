/*
 * Request object for the record plan unbind path, identifying the device by a required id with an
 * optional stream type. Class annotations give version, auth type and path.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/record/plan/unbind")
public class RecordPlanUnbindRequest {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Marked not required; it stays 0 unless set.
     */
    @QueryName(name = "streamType", required = false)
    private int streamType;

    public String getIotId() {
        return this.iotId;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
