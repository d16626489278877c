/*
 * Request for /thing/tsl/getByProducyKey (iotAuth, version 1.0.2) carrying productKey and
 * deviceName. It has no accessors, so both values come only from the two-argument constructor; the
 * empty constructor leaves both null.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@Path("/thing/tsl/getByProducyKey")
@ApiVersion("1.0.2")
public class TslByProductKeyRequest {
    @QueryName(name = "productKey")
    private String productKey;
    @QueryName(name = "deviceName")
    private String deviceName;

    public TslByProductKeyRequest() {
    }

    public TslByProductKeyRequest(String productKey, String deviceName) {
        this.productKey = productKey;
        this.deviceName = deviceName;
    }
}
