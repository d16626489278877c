/*
 * Callback with a single no-argument method that signals completed work.
 */
package com.zennetra.picamera.camera;

public interface CompletionCallback {
    void onComplete();
}
