/*
 * Integer setup and binding result codes that TimeoutFailedActivity compares against to choose its
 * failure message.
 */
package com.zennetra.picamera.newcamera.common;

public interface SetupErrorCodes {

    int ERROR_DEVICE_OFFLINE = 6220;

    int ERROR_DEVICE_BUSY = 6221;

    int ERROR_BIND_CONFLICT = 6620;

    int ERROR_OWNER_QUERY = 2064;

    int ERROR_BIND_EXPIRED = 6618;

    int ERROR_BIND_REJECTED = 6608;


}
