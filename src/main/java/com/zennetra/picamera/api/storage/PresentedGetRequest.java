/*
 * Request object for the presented cloud storage get path, holding only a required device id with
 * a plain getter and setter.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("2.1.2")
@AuthType("iotAuth")
@Path("/vision/customer/cloudstorage/presented/get")
public class PresentedGetRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return this.iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
