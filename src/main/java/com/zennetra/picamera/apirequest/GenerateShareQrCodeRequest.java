/*
 * Request bean for the /uc/generateShareQrCode endpoint, described entirely by annotations:
 * iotAuth auth type, API version 1.0.2, and three query fields, all marked required = false.
 * Callers may set any mix of a group id and lists of iot ids and scene ids. The getters hand back
 * the same list references that were passed to the setters.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

@AuthType("iotAuth")
@Path("/uc/generateShareQrCode")
@ApiVersion("1.0.2")
public class GenerateShareQrCodeRequest {
    @QueryName(name = "groupId", required = false)
    private String groupId;
    @QueryName(name = "iotIdList", required = false)
    private List<String> iotIdList;
    @QueryName(name = "sceneIdList", required = false)
    private List<String> sceneIdList;

    public String getGroupId() {
        return groupId;
    }

    public List<String> getIotIdList() {
        return iotIdList;
    }

    public List<String> getSceneIdList() {
        return sceneIdList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIotIdList(List<String> iotIdList) {
        this.iotIdList = iotIdList;
    }

    public void setSceneIdList(List<String> sceneIdList) {
        this.sceneIdList = sceneIdList;
    }
}
