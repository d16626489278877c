/*
 * Carries no fields, so its annotations alone give the version, the iotAuth auth type and the
 * path.
 */
package com.zennetra.picamera.bind;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@ApiVersion("1.0.1")
@AuthType("iotAuth")
@Path("/user/account/session/authidentity")
public class AuthIdentitySessionRequest {
}
