// Stand-in for the modified CameraRecorder library (one-letter member names kept).
// b = listener, j = camera preview size, c = video size, g = lens, a = build (opens the camera).
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {
    private CameraRecordListener listener;
    private LensFacing facing = LensFacing.FRONT;
    private int cameraWidth = 1280;
    private int cameraHeight = 720;
    private int videoWidth = 720;
    private int videoHeight = 1280;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView view) {
    }

    public CameraRecorderBuilder b(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorderBuilder j(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder c(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public CameraRecorderBuilder g(LensFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraRecorder a() {
        return new CameraRecorder(listener, facing, cameraWidth, cameraHeight, videoWidth, videoHeight);
    }
}
