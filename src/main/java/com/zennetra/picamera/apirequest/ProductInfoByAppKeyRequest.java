/*
 * Parameterless request for /thing/productInfo/getByAppKey at API version 1.1.5; all it carries is
 * in its class-level annotations.
 */
package com.zennetra.picamera.apirequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@AuthType("iotAuth")
@Path("/thing/productInfo/getByAppKey")
@ApiVersion("1.1.5")
public class ProductInfoByAppKeyRequest {
}
