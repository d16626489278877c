/*
 * Request bean for the /awss/token/user/bind path. It holds three String fields, each tagged with
 * a QueryName that gives the name it is sent under, and plain getters and setters read and write
 * them.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.3")
@AuthType("iotAuth")
@Path("/awss/token/user/bind")
public class BindTokenRequest  {
    /**
     * None of the three QueryName tags sets required, so all three use the annotation's default.
     */
    @QueryName(name = "productKey")
    private String productKey;
    @QueryName(name = "deviceName")
    private String deviceName;
    @QueryName(name = "token")
    private String token;

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getToken() {
        return token;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
