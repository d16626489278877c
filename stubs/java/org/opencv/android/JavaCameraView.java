// Stand-in for the modified OpenCV build's JavaCameraView. While permitted, enabled and given a
// surface, it runs the back camera's preview, turns each NV21 frame into an RGBA matrix, hands it
// to the listener (onCameraFrame) and draws the frame on its surface.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public class JavaCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "JavaCameraView";
    private final int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean permissionGranted;
    private boolean viewEnabled;
    private boolean surfaceExists;
    private CameraBridgeViewBase.CvCameraViewListener2 listener;
    private Camera camera;
    private Bitmap cacheBitmap;
    private Mat screenMat;

    public JavaCameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraPermissionGranted() {
        permissionGranted = true;
        update();
    }

    public void enableView() {
        viewEnabled = true;
        update();
    }

    public void disableView() {
        viewEnabled = false;
        update();
    }

    public void setCvCameraViewListener(CameraBridgeViewBase.CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    public Mat getScreenMat() {
        return screenMat;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceExists = true;
        update();
    }

    /**
     * Ignores size changes, unlike OpenCV's JavaCameraView, which restarts the camera here so the
     * preview fits the new surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceExists = false;
        update();
    }

    private void update() {
        boolean run = permissionGranted && viewEnabled && surfaceExists && getVisibility() == VISIBLE;
        if (run && camera == null) {
            try {
                // Always opens the back camera, unlike OpenCV's JavaCameraView, which opens the
                // camera index it was given, or any camera by default.
                camera = Camera.open(cameraId);
                Camera.Size size = camera.getParameters().getPreviewSize();
                cacheBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                camera.setPreviewTexture(new SurfaceTexture(10));
                camera.setPreviewCallback(this);
                camera.startPreview();
                if (listener != null) {
                    listener.onCameraViewStarted(size.width, size.height);
                }
            } catch (Exception e) {
                Log.e(TAG, "camera open failed", e);
                release();
            }
        } else if (!run && camera != null) {
            release();
        }
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            if (listener != null) {
                listener.onCameraViewStopped();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera cam) {
        int w = cacheBitmap.getWidth();
        int h = cacheBitmap.getHeight();
        if (nv21 == null || nv21.length < w * h * 3 / 2) {
            return;
        }
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 0xff;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(lum + (int) (1.402f * v));
                int g = clamp(lum - (int) (0.344f * u + 0.714f * v));
                int b = clamp(lum + (int) (1.772f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        cacheBitmap.setPixels(argb, 0, w, 0, 0, w, h);
        final Mat rgba = new Mat();
        rgba.fromBitmap(cacheBitmap);
        Mat shown = listener == null ? rgba : listener.onCameraFrame(new CameraBridgeViewBase.CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }
        });
        // Only the source frame is drawn below, unlike OpenCV's JavaCameraView, which draws the
        // matrix onCameraFrame returns, so a listener's changes never reach the screen here.
        screenMat = shown;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            // Stretched over the whole surface, unlike OpenCV's version, which scales the frame to
            // keep its aspect ratio and centres it.
            canvas.drawBitmap(cacheBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}
