/*
 * Describes writing one extended property: iotId picks the device, dataKey the property and
 * dataValue its new value, all plain strings named by @QueryName.
 */
package com.zennetra.picamera.property;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/extended/property/set")
public class SetExtendedPropertyRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "dataKey")
    private String dataKey;

    /**
     * Held as a String, so any structured value has to be encoded by the caller before
     * setDataValue.
     */
    @QueryName(name = "dataValue")
    private String dataValue;

    public String getDataKey() {
        return dataKey;
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getIotId() {
        return iotId;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
