/*
 * Has no fields, so its annotations alone supply the version, the iotAuth auth type and the
 * /account/unregister path.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/account/unregister")
public class UnregisterAccountRequest {
}
