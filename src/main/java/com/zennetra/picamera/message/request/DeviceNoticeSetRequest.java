/*
 * Request bean for the notice-set endpoint. It pairs a device id and an event id with an on/off
 * notice flag, and each of the three fields has a plain getter and setter.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion(value = "1.0.5")
@AuthType(value = "iotAuth")
@Path("/message/center/device/notice/set")
public class DeviceNoticeSetRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "eventId")
    private String eventId;
    /**
     * This is a primitive boolean, so it defaults to false and can never be unset. A request built
     * without a call to setNoticeEnabled carries false.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    public String getEventId() {
        return this.eventId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public boolean getNoticeEnabled() {
        return this.noticeEnabled;
    }

    public void setEventId(String paramString) {
        this.eventId = paramString;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }

    public void setNoticeEnabled(boolean paramBoolean) {
        this.noticeEnabled = paramBoolean;
    }
}
