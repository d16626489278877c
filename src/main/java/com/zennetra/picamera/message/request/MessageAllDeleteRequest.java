/*
 * Request bean carrying a list of device ids for the all-delete endpoint. A helper method reads
 * that endpoint back from the class's own @Path annotation.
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
@Path("/message/center/message/alldelete")
public class MessageAllDeleteRequest {

    @QueryName(name = "iotIds")
    private List<String> iotIds;

    public List<String> getIotIds() {
        return this.iotIds;
    }

    public void setIotIds(List<String> paramList) {
        this.iotIds = paramList;
    }

    /** The API path this request is sent to (its @Path), for the callers' logs. */
    public String getApiPath() {
        // The annotation is read by reflection on each call, so changing the @Path value on the
        // class changes what this returns with no other edit.
        return getClass().getAnnotation(Path.class).value();
    }
}
