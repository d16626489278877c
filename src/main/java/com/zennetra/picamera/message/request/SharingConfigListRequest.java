/*
 * Request bean for listing sharing notice settings, keyed by an identity id together with a device
 * id. Both are plain strings with a getter and setter each.
 */
package com.zennetra.picamera.message.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.0")
@AuthType(value = "iotAuth")
@Path("/message/center/device/notice/sharing/config/list")
public class SharingConfigListRequest {

    /**
     * Stays null until setIdentityId is called, and nothing in this class checks it.
     */
    @QueryName(name = "identityId")
    private String identityId;

    @QueryName(name = "iotId")
    private String iotId;

    public String getIdentityId() {
        return this.identityId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public void setIdentityId(String paramString) {
        this.identityId = paramString;
    }

    public void setIotId(String paramString) {
        this.iotId = paramString;
    }
}
