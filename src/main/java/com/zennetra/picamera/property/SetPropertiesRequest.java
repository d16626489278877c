/*
 * Describes setting properties on one device. items is a single String rather than a map, so the
 * caller must build all property values into one string.
 */
package com.zennetra.picamera.property;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/properties/set")
public class SetPropertiesRequest {

    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "items")
    private String items;

    public String getIotId() {
        return iotId;
    }

    public String getItems() {
        return items;
    }

    public void setIotId(String iotId){
        this.iotId=iotId;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
