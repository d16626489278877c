package com.zennetra.picamera.skyhttp;

/**
 * Cloud envelope with a typed payload: "code", "msg" and "data", as the generic envelope of
 * net.response carries them.
 */
public class BaseResponseInfo<T> extends com.zennetra.picamera.net.response.BaseResponse<T> {
}
