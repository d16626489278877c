// Stand-in for the modified CameraRecorder library's builder: build() opens the camera.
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

    /**
     * The activity and the GLSurfaceView are ignored in this stub, while the library renders the
     * camera preview into that view.
     */
    public CameraRecorderBuilder(Activity activity, GLSurfaceView view) {
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorderBuilder cameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public CameraRecorderBuilder lensFacing(LensFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(listener, facing, cameraWidth, cameraHeight, videoWidth, videoHeight);
    }
}
