/*
 * Request object for fetching one cloud file on a device, pairing a required device id with a
 * required file name. Both are strings stored and returned as given, with no format check.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.0")
@AuthType("iotAuth")
@Path("/vision/customer/vod/cloudfile/get")
public class CloudFileGetRequest {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "fileName")
    private String fileName;

    public String getFileName() {
        return this.fileName;
    }

    public String getIotId() {
        return this.iotId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
