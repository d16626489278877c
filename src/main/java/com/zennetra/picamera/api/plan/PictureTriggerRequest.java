/*
 * Request object for the picture trigger path whose only field is the device id, tagged as a
 * required query name, with a plain getter and setter.
 */
package com.zennetra.picamera.api.plan;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/picture/trigger")
public class PictureTriggerRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return this.iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
