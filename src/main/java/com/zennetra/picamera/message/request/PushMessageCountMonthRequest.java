/*
 * Request bean for a monthly push count per device. It takes a month string, a list of device ids
 * and two type strings, all as flat fields with plain accessors and no validation.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.List;

/**
 * 统计每个设备当月的消息推送记数
 */
@ApiVersion("1.0.0")
@AuthType(value = "iotAuth")
@Path("/message/center/push/count/month")
public class PushMessageCountMonthRequest {

    /**
     * This is a plain string, so this class neither checks nor parses the month format. Whatever
     * the caller sets is stored unchanged.
     */
    @QueryName(name = "currentMonth")
    private String currentMonth;

    /**
     * Stored by reference like the other lists in this package. A null list stays null.
     */
    @QueryName(name = "iotIds")
    private List<String> iotIds;

    @QueryName(name = "messageType")
    private String messageType;

    /**
     * No default or constant is applied to type or messageType here, so both stay null until they
     * are set.
     */
    @QueryName(name = "type")
    private String type;

    public String getCurrentMonth() {
        return this.currentMonth;
    }

    public List<String> getIotIds() {
        return this.iotIds;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getType() {
        return this.type;
    }

    public void setCurrentMonth(String paramString) {
        this.currentMonth = paramString;
    }

    public void setIotIds(List<String> paramList) {
        this.iotIds = paramList;
    }

    public void setMessageType(String paramString) {
        this.messageType = paramString;
    }

    public void setType(String paramString) {
        this.type = paramString;
    }
}
