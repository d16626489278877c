/*
 * Request bean for setting one sharing notice entry. It names a device, an event and a target id
 * and carries one on/off flag, which is the shape of DeviceNoticeSetRequest plus targetId.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType(value = "iotAuth")
@Path("/message/center/device/notice/sharing/config/set")
public class SharingConfigSetRequest {

    @QueryName(name = "eventId")
    private String eventId;

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * This is a primitive boolean, so it defaults to false. A request built without
     * setNoticeEnabled(true) leaves the flag false.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    /**
     * This is the only field this class adds over DeviceNoticeSetRequest. Like the other strings,
     * it starts as null.
     */
    @QueryName(name = "targetId")
    private String targetId;

    public String getEventId() {
        return this.eventId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public boolean getNoticeEnabled() {
        return this.noticeEnabled;
    }

    public String getTargetId() {
        return this.targetId;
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

    public void setTargetId(String paramString) {
        this.targetId = paramString;
    }
}
