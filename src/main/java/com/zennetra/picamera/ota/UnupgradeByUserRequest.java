/*
 * Describes a request under the unupgradeByUser path that names one device and a version. Its
 * fields mirror GetUpgradeProgressByUserRequest, and the two differ only in the path on the class.
 */
package com.zennetra.picamera.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/ota/unupgradeByUser")
public class UnupgradeByUserRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "version")
    private String version;

    public String getIotId() {
        return iotId;
    }

    public String getVersion() {
        return version;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
