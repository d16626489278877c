/*
 * Receives ad events; SplashAdController calls it on the main thread.
 */
package com.zennetra.picamera.ads;

public interface AdEventListener {
    void onAdEvent(AdEvent adEvent);
}
