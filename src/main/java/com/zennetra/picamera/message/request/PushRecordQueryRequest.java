/*
 * Request bean for the push-record-query endpoint. It wraps a MessageQueryParams as requestDTO and
 * also holds a recordId that has no @QueryName annotation.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.1")
@AuthType(value = "iotAuth")
@Path("/message/center/push/record/query")
public class PushRecordQueryRequest {

    /**
     * 记录ID
     */
    private String recordId;

    /**
     * 请求对象
     */
    @QueryName(name = "requestDTO")
    private MessageQueryParams requestDTO;

    public String getRecordId() {
        return this.recordId;
    }

    public MessageQueryParams getRequestDTO() {
        return this.requestDTO;
    }

    public void setRecordId(String paramString) {
        this.recordId = paramString;
    }

    /**
     * Stores the reference, so edits made to the query object after this call still show in the
     * request.
     */
    public void setRequestDTO(MessageQueryParams paramPushPageQueryDTO) {
        this.requestDTO = paramPushPageQueryDTO;
    }
}
