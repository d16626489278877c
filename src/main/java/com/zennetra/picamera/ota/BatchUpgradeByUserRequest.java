/*
 * Describes a batch OTA upgrade request; the annotations give its path, API version and auth type,
 * and iotIds collects device ids.
 */
package com.zennetra.picamera.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.ArrayList;
import java.util.List;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/ota/batchUpgradeByUser")
public class BatchUpgradeByUserRequest {
    @QueryName(name = "iotIds")
    List<String> iotIds;

    /**
     * Creates the list lazily on first add; after setIotIds, ids are added to the caller's own
     * list object.
     */
    public void addIotId(String iotId){
        if(iotIds == null){
            iotIds = new ArrayList<>();
        }
        iotIds.add(iotId);
    }

    public List<String> getIotIds() {
        return iotIds;
    }

    public void setIotIds(List<String> iotIds) {
        this.iotIds = iotIds;
    }
}
