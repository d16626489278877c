package com.zennetra.picamera.iotrequest;

/**
 * A sent request as its callbacks see it: the request object it was built from.
 */
public interface ApiRequest<T> {
    T getRequestInfo();
}
