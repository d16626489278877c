/*
 * Request object for the presented cloud storage consume path, with a required device id and an
 * optional boolean flag. Class annotations give version, auth type and path, and the accessors do
 * no checks.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.3")
@AuthType("iotAuth")
@Path("/vision/customer/cloudstorage/presented/consume")
public class PresentedConsumeRequest {
    @QueryName(name = "iotId")
    private String iotId;
    /**
     * Marked not required; as a primitive boolean it reads false until setEnableDefaultPlan(true)
     * is called.
     */
    @QueryName(name = "enableDefaultPlan", required = false)
    private boolean enableDefaultPlan;

    public String getIotId() {
        return this.iotId;
    }

    public boolean getEnableDefaultPlan() {
        return this.enableDefaultPlan;
    }

    public void setEnableDefaultPlan(boolean enableDefaultPlan) {
        this.enableDefaultPlan = enableDefaultPlan;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
