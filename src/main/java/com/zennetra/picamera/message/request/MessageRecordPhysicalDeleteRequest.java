/*
 * Request bean for the physical-delete endpoint. It has the same single requestDTO field as
 * MessageRecordDeleteRequest but a different path and API version.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 消息/系统消息物理删除
 */
@ApiVersion(value = "1.0.6")
@AuthType(value = "iotAuth")
@Path("/message/center/record/delete/physical")
public class MessageRecordPhysicalDeleteRequest {

    /**
     * 请求对象
     */
    @QueryName(name = "requestDTO")
    private  MessageQueryParams requestDTO;

    public MessageQueryParams getRequestDTO() {
        return requestDTO;
    }

    /**
     * Keeps the given reference. A null argument leaves the request with no query object.
     */
    public void setRequestDTO(MessageQueryParams requestDTO) {
        this.requestDTO = requestDTO;
    }
}
