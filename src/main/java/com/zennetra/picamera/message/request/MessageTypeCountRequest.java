/*
 * Request bean for counting records by message type. The filters, including messageType and type,
 * live in the wrapped MessageQueryParams rather than on this class.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 根据消息类型查询消息数量
 */
@ApiVersion(value = "1.0.6")
@AuthType(value = "iotAuth")
@Path("/message/center/record/messagetype/count")
public class MessageTypeCountRequest {

    /**
     * 请求对象
     */
    @QueryName(name = "requestDTO")
    private MessageQueryParams requestDTO;


    public MessageQueryParams getRequestDTO() {
        return requestDTO;
    }

    /**
     * The reference is kept as it is. Null is accepted and leaves requestDTO empty.
     */
    public void setRequestDTO(MessageQueryParams requestDTO) {
        this.requestDTO = requestDTO;
    }
}
