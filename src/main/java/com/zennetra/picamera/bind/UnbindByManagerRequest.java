/*
 * Request bean for /uc/unbindByManager with the same two fields as ShareDevicesRequest, a list of
 * iotId strings and a targetIdentityId, but with a different path and version.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/unbindByManager")
public class UnbindByManagerRequest {
    /**
     * Holds the caller's list by reference and stays null until setIotIdList is called.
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
