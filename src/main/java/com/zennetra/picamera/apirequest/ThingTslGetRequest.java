/*
 * Request for /thing/tsl/get (iotAuth, version 1.0.2) with one iotId field. It has no no-argument
 * constructor, so the id must be given at creation, though setIotId can still change it
 * afterwards.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/thing/tsl/get")
@ApiVersion("1.0.2")
public class ThingTslGetRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public ThingTslGetRequest(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
