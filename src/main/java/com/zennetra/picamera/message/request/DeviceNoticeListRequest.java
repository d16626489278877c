/*
 * Request bean with one device id field, iotId, for the notice-list endpoint. The field stays null
 * until setIotId is called.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 获取设备的通知设置信息列表
 */
@ApiVersion(value = "1.0.6")
@AuthType(value = "iotAuth")
@Path("/message/center/device/notice/list")
public class DeviceNoticeListRequest {

    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return this.iotId;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }
}
