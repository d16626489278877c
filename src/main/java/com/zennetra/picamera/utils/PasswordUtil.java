/*
 * Loads the onvif native library on first use and exposes one native string routine.
 */
package com.zennetra.picamera.utils;

public class PasswordUtil {
    static {
        System.loadLibrary("onvif");
    }
    public static native String encryptBy3des(String haSe);
}
