/*
 * Holds two string lists for the endpoint given in @Path. The setters store the caller's list
 * reference and do not copy it, so changes made to that list afterwards show through the getters.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

/**
 * 消息/系统消息批量删除
 */
@ApiVersion(value = "1.0.1")
@AuthType(value = "iotAuth")
@Path("/living/message/batch/delete")
public class BatchDeleteMessageRequest {

    /**
     * Both list fields start out null until their setters run. Nothing here replaces a missing
     * list with an empty one.
     */
    @QueryName(name = "ids")
    private List<String> ids;

    @QueryName(name = "iotIds")
    private List<String> iotIds;

    public List<String> getIds() {
        return this.ids;
    }

    public List<String> getIotIds() {
        return this.iotIds;
    }

    public void setIds(List<String> paramList) {
        this.ids = paramList;
    }

    public void setIotIds(List<String> paramList) {
        this.iotIds = paramList;
    }
}
