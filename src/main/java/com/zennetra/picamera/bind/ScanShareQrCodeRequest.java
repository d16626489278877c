/*
 * Request bean for /uc/scanBindByShareQrCode with a single qrKey String, sent under the query name
 * qrKey and accessed through a getter and setter.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/scanBindByShareQrCode")
public class ScanShareQrCodeRequest {
    @QueryName(name = "qrKey")
    private String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }
}
