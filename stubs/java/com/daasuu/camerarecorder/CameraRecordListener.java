// Stand-in for the modified CameraRecorder library's listener.
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void onError(Exception exception);

    void onRecordComplete();

    void onGetFlashSupport(boolean flashSupport);

    void onRecordStart();

    void onCameraThreadFinish();
}
