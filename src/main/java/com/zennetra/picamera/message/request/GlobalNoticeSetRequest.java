/*
 * Request bean holding a device id and one on/off flag, with no event id, for the global
 * notice-set endpoint. Its fields are set and read through plain accessors.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 设置设备的全局通知设置
 */
@ApiVersion(value = "1.0.5")
@AuthType(value = "iotAuth")
@Path("/message/center/device/global/notice/set")
public class GlobalNoticeSetRequest {

    @QueryName(name = "iotId")
    private String iotId;

    /**
     * This is a primitive boolean that defaults to false, so a flag that was never set reads as
     * disabled rather than absent.
     */
    @QueryName(name = "noticeEnabled")
    private boolean noticeEnabled;

    public String getIotId() {
        return this.iotId;
    }

    public boolean getNoticeEnabled() {
        return this.noticeEnabled;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }

    public void setNoticeEnabled(boolean paramBoolean) {
        this.noticeEnabled = paramBoolean;
    }
}
