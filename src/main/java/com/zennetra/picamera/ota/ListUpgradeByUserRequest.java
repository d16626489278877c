/*
 * Parameterless request descriptor for listing upgrades; its annotations alone carry the path,
 * version and auth type.
 */
package com.zennetra.picamera.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@AuthType("iotAuth")
@ApiVersion("1.0.2")
@Path("/thing/ota/upgrade/listByUser")
public class ListUpgradeByUserRequest {
}
