/*
 * Click contract for opening PVR, implemented by both OpenPvrOnClick actions.
 */
package com.zennetra.picamera.camera.callback;

public interface OpenPvrAction {
    void onClick();
}
