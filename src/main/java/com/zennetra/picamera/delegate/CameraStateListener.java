/*
 * Adds two callbacks, a state change and a start, to the network callbacks inherited from
 * ConnectionListener.
 */
package com.zennetra.picamera.delegate;

public interface CameraStateListener extends ConnectionListener {

    void onStateChanged(boolean bEnabled);

    void onStart();
}
