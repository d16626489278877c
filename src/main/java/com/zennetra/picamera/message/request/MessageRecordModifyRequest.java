/*
 * Request bean for the record-modify endpoint. Like the delete requests, it wraps a single
 * MessageQueryParams as requestDTO, so the same query object can be built once and set here.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 修改消息记录
 */
@ApiVersion(value = "1.0.8")
@AuthType(value = "iotAuth")
@Path("/message/center/record/modify")
public class MessageRecordModifyRequest {

    /**
     * 请求对象
     */
    @QueryName(name = "requestDTO")
    private MessageQueryParams requestDTO;

    public MessageQueryParams getRequestDTO() {
        return requestDTO;
    }

    /**
     * Keeps the caller's object by reference and makes no copy.
     */
    public void setRequestDTO(MessageQueryParams requestDTO) {
        this.requestDTO = requestDTO;
    }
}
