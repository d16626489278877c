/*
 * Request bean for the record-delete endpoint. It sends its filters as one nested
 * MessageQueryParams under the name requestDTO, not as flat fields.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 消息/系统消息删除
 */
@ApiVersion(value = "1.0.7")
@AuthType(value = "iotAuth")
@Path("/message/center/record/delete")
public class MessageRecordDeleteRequest {

    /**
     * 请求对象
     */
    @QueryName(name = "requestDTO")
    private MessageQueryParams requestDTO;

    public MessageQueryParams getRequestDTO() {
        return requestDTO;
    }

    /**
     * Stores the reference, so later changes to the object passed in show in this request.
     */
    public void setRequestDTO(MessageQueryParams requestDTO) {
        this.requestDTO = requestDTO;
    }


}
