/*
 * Wraps a single private enabled flag that starts false.
 */
package com.zennetra.picamera.onvif.bean.networkinterface;

public class IPv4NetworkInterface {
    private boolean enabled;
}
