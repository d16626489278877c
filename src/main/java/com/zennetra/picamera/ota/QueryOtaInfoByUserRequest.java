/*
 * Describes an OTA info query for one device, with the path, API version and auth type on the
 * class and a single iotId parameter.
 */
package com.zennetra.picamera.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/ota/info/queryByUser")
public class QueryOtaInfoByUserRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
