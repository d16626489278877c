/*
 * Request bean for /uc/unbindAccountAndDev carrying a single iotId String, sent under the query
 * name iotId and exposed through a getter and setter.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 解绑设备
 */
@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/unbindAccountAndDev")
public class UnbindAccountDeviceRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
