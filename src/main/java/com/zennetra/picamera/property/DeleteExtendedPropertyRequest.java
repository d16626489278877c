/*
 * Describes deleting one extended property of a device, keyed by iotId and dataKey. Unlike the
 * other property requests here, it carries API version 1.0.0.
 */
package com.zennetra.picamera.property;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/thing/extended/property/delete")
public class DeleteExtendedPropertyRequest {
    @QueryName(name = "iotId")
    private String iotId;

    /**
     * Names the property to remove; the get and set requests use the same parameter name.
     */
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
