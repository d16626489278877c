/*
 * Request for /uc/setDeviceNickName (iotAuth, version 1.0.2) that names a device by iotId and
 * gives its new nickName, with an optional groupId.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/uc/setDeviceNickName")
@ApiVersion("1.0.2")
public class SetDeviceNickNameRequest {
    @QueryName(name = "groupId", required = false)
    private String groupId;
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "nickName")
    private String nickName;

    public String getGroupId() {
        return groupId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
