/*
 * Describes reading one extended property of a device. iotId picks the device and dataKey the
 * property, and the class carries the path, version 1.0.2 and auth type.
 */
package com.zennetra.picamera.property;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/extended/property/get")
public class GetExtendedPropertyRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "dataKey")
    private String dataKey;

    public String getDataKey() {
        return dataKey;
    }

    public String getIotId() {
        return iotId;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
