/*
 * Receives the current CameraInfo and the host's pause and resume events.
 */
package com.zennetra.picamera.camera.callback;

import com.zennetra.picamera.bean.CameraInfo;

public interface CameraInfoListener {
    void setCameraInfo(CameraInfo cameraInfo);
    void onPause();
    void onResume();
}
