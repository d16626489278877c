/*
 * Request bean for /uc/shareDevicesAndScenes that pairs a list of iotId strings with a
 * targetIdentityId, each mapped to a query name by QueryName.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.7")
@AuthType("iotAuth")
@Path("/uc/shareDevicesAndScenes")
public class ShareDevicesRequest {
    /**
     * The setter stores the caller's list by reference, so later changes to that list show here.
     * The field is null until set.
     */
    @QueryName(name = "iotIdList")
    private List<String> iotIdList;

    @QueryName(name = "targetIdentityId")
    private String targetIdentityId;

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public String getTargetIdentityId() {
        return targetIdentityId;
    }

    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public void setTargetIdentityId(String targetIdentityId) {
        this.targetIdentityId = targetIdentityId;
    }
}
