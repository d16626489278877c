/*
 * Request bean for /awss/time/window/user/bind holding a productKey and a deviceName. It has the
 * same two fields as BindTokenRequest but no token field, and a different path.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.3")
@AuthType("iotAuth")
@Path("/awss/time/window/user/bind")
public class TimeWindowBindRequest {
    /**
     * Neither QueryName tag sets required, so both use the annotation's default.
     */
    @QueryName(name = "productKey")
    private String productKey;
    @QueryName(name = "deviceName")
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
