/*
 * Describes reading the properties of one device, identified only by iotId; the class annotations
 * give the path, API version and auth type.
 */
package com.zennetra.picamera.property;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/properties/get")
public class GetPropertiesRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId){
        this.iotId= iotId;
    }
}
