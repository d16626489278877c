/*
 * Declares one callback that receives the new shutter state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface ShutterListener extends BaseListener {

    void onShutterChanged(boolean bOpen);
}
