/*
 * Request bean for /uc/getByAccountAndDev (iotAuth, version 1.0.2) carrying one iotId query field;
 * its @QueryName sets no required flag, so it takes whatever default that annotation defines.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/uc/getByAccountAndDev")
@ApiVersion("1.0.2")
public class GetByAccountAndDevRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
