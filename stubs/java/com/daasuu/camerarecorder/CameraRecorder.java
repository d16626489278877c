// Stand-in for the modified CameraRecorder library. It opens the chosen camera
// (android.hardware.Camera) and runs its preview; start(path) starts a recording into the file at
// path (an MP4 holding its file-type box and no frames: no encoder runs here), stop() stops it,
// release() releases the camera.
package com.daasuu.camerarecorder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CameraRecorder {
    private final CameraRecordListener listener;
    private Camera camera;
    private boolean flashSupport;
    private boolean torchOn;
    private File recording;

    /**
     * In this stub the videoWidth and videoHeight arguments are ignored, and the preview goes to a
     * SurfaceTexture that is attached to nothing. The library sizes its recorded video by those
     * arguments and draws the preview through the builder's GLSurfaceView.
     */
    CameraRecorder(CameraRecordListener listener, LensFacing facing, int cameraWidth, int cameraHeight, int videoWidth, int videoHeight) {
        this.listener = listener;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int want = facing == LensFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == want) {
                    id = i;
                }
            }
            camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(cameraWidth, cameraHeight);
            camera.setParameters(p);
            List<String> modes = p.getSupportedFlashModes();
            flashSupport = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setPreviewTexture(new SurfaceTexture(10));
            camera.startPreview();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
        if (listener != null) {
            listener.onGetFlashSupport(flashSupport);
        }
    }

    /**
     * Here start only writes a 16-byte header and calls onRecordStart, and stop just clears the
     * file reference. The library feeds camera frames through an encoder into the file.
     */
    public void start(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            }
            recording = file;
            if (listener != null) {
                listener.onRecordStart();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    public void stop() {
        if (recording == null) {
            return;
        }
        recording = null;
        if (listener != null) {
            listener.onRecordComplete();
        }
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (listener != null) {
            // the camera thread ends after release() returns: its finish comes on a later turn
            new android.os.Handler(android.os.Looper.getMainLooper()).post(listener::onCameraThreadFinish);
        }
    }

    public boolean isFlashSupport() {
        return flashSupport;
    }

    public void switchFlashMode() {
        if (camera == null || !flashSupport) {
            return;
        }
        torchOn = !torchOn;
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
    }

    public void changeAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        }
    }

    public void changeManualFocusPoint(float x, float y, int width, int height) {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        // Camera focus areas run from -1000 to 1000 across the preview.
        int cx = (int) (x / width * 2000 - 1000);
        int cy = (int) (y / height * 2000 - 1000);
        Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
        }
        camera.autoFocus(null);
    }
}
