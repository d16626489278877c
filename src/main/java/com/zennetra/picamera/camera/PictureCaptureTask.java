/*
 * Animates a captured video frame on a TextureView. run() waits for the surface, takes one bitmap
 * from the BitmapSource and saves it on an io thread. It then draws the frame shrinking from the
 * start size toward the finish size, holds the last frame for three seconds and hides the view
 * unless cancelCapture was called. The start and finish rects and the source must be set before
 * run(), which sleeps and waits and so blocks its calling thread for several seconds. One lock
 * guards the state shared with other threads.
 */
package com.zennetra.picamera.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.BitmapFileSaver;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PictureCaptureTask implements Runnable, TextureView.SurfaceTextureListener {
    private static final String LOG_TAG = PictureCaptureTask.class.getSimpleName();
    /**
     * Full size at factor 0; scaleBitmap copies the frame to exactly this size, so both values
     * must be positive before run().
     */
    private int startWidth = 0;
    private int startHeight = 0;
    private int finishWidth = 0;
    private int finishHeight = 0;
    private int startX = 0;
    private int startY = 0;
    private int finishX = 0;
    private int finishY = 0;
    private TextureView textureView = null;
    /**
     * Area last drawn, without the white border; containsPoint reads it while the capture thread
     * writes it.
     */
    private Rect currentRect = new Rect();
    /**
     * True while run() is active; cancelCapture clears it, and the animation loop polls it after
     * every frame.
     */
    private boolean capturing = false;
    private boolean keepVisible = false;
    /**
     * Guards capturing, keepVisible, surfaceAvailable, currentRect and lastFilePath, and is the
     * monitor run() waits on for the surface.
     */
    private Object lock = new Object();
    private BitmapSource bitmapSource = null;
    private boolean surfaceAvailable = false;
    private Matrix matrix;
    private BitmapFileSaver fileSaver = null;
    /**
     * Path from the most recent successful save; a failed save leaves the previous value or null.
     */
    private String lastFilePath = null;

    public interface BitmapSource {
        Bitmap getBitmap();
    }

    public PictureCaptureTask(TextureView textureView) {
        this.matrix = new Matrix();
        this.textureView = textureView;
        // Registering as listener lets onSurfaceTextureAvailable wake a run() that is waiting.
        this.textureView.setSurfaceTextureListener(this);
        this.fileSaver = BitmapFileSaver.getInstance(textureView.getContext().getApplicationContext());
        fileSaver.refreshGroupedFiles();
    }

    /**
     * Stretches each axis independently, so aspect ratio is not kept: a 1920x1080 frame with start
     * size 960x600 is scaled by 0.5 and about 0.556.
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap) {
        Bitmap distBitmap = Bitmap.createBitmap(startWidth, startHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(distBitmap);
        Matrix matrix = new Matrix();

        float scaleX = (float) startWidth / (float) srcBitmap.getWidth();
        float scaleY = (float) startHeight / (float) srcBitmap.getHeight();
        matrix.setScale(scaleX, scaleY, 0f, 0f);
        canvas.drawBitmap(srcBitmap, matrix, paint);

        return distBitmap;
    }

    /**
     * The translate equals the size shrink, so the bottom-right corner stays at (startWidth,
     * startHeight) while the top-left moves in; e.g. start 1000x600, finish 200x120 and factor 0.5
     * give translate (400, 240), size 600x360 and scale 0.6.
     */
    private void drawFrame(Bitmap bitmap, float factor, Paint paint) {

        float deltaWidth = startWidth - finishWidth;
        float deltaHeight = startHeight - finishHeight;

        float currentTranslateX = deltaWidth * factor;
        float currentTranslateY = deltaHeight * factor;
        float currentWidth = startWidth - currentTranslateX;
        float currentHeight = startHeight - currentTranslateY;
        float currentScaleX = currentWidth / startWidth;
        float currentScaleY = currentHeight / startHeight;

        android.graphics.Canvas canvas = textureView.lockCanvas();
        // lockCanvas returns null when the surface is not ready; the frame is skipped and
        // currentRect keeps its old value.
        if (canvas == null) {
            return;
        }

        int save = canvas.save();
        canvas.translate(currentTranslateX, currentTranslateY);

        // Erases the previous, larger frame so only the current one remains.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int borderSave = canvas.save();
        //white border board
        canvas.translate(-10, -10);
        // White fills from 10 px above and left of the origin to the far corner; the bitmap,
        // shifted 5 px, then leaves a 5 px white border on every side.
        canvas.clipRect(0, 0, 10 + currentWidth, 10 + currentHeight);
        canvas.drawColor(Color.WHITE);
        canvas.restoreToCount(borderSave);
        //white border board end


        //display current screen capture
        canvas.translate(-5, -5);
        matrix.reset();
        matrix.setScale(currentScaleX, currentScaleY, 0f, 0f);
        canvas.drawBitmap(bitmap, matrix, paint);
        //screen capture ends
        canvas.restoreToCount(save);
        textureView.unlockCanvasAndPost(canvas);


        synchronized (this.lock) {
            currentRect.left = (int) currentTranslateX;
            currentRect.top = (int) currentTranslateY;
            currentRect.right = currentRect.left + (int) currentWidth;
            currentRect.bottom = currentRect.top + (int) currentHeight;
        }
    }

    /**
     * The write runs on an io thread; with trampoline the consumer runs on that same thread, hence
     * the lock around lastFilePath.
     */
    private void saveBitmap(Bitmap bitmap) {
        Observable.just(bitmap).map(new Function<Bitmap, String>() {
            @Override
            public String apply(Bitmap bitmap) throws Exception {
                return fileSaver.saveBitmap(bitmap);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        AppLog.debug(LOG_TAG, "filePath: " + filePath);
                        synchronized (lock) {
                            lastFilePath = filePath;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(LOG_TAG, "saveBitmap error", throwable);
                    }
                });
    }

    public String getFilePath() {
        synchronized (this.lock) {
            return lastFilePath;
        }
    }

    public boolean containsPoint(float x, float y) {
        synchronized (this.lock) {
            return currentRect.contains((int) x, (int) y);
        }
    }

    public boolean isCapturing() {
        synchronized (this.lock) {
            return capturing;
        }
    }

    public void setFinishRect(int x, int y, int width, int height) {

        finishX = x;
        finishY = y;
        finishWidth = width;
        finishHeight = height;
    }

    public void setBitmapSource(BitmapSource source) {
        bitmapSource = source;
    }

    public void setStartRect(int x, int y, int width, int height) {

        startX = x;
        startY = y;
        startWidth = width;
        startHeight = height;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (this.lock) {
            surfaceAvailable = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The loop stops after its current frame and skips the hold, and the view stays visible; if
     * run() is still waiting, it returns once the surface appears.
     */
    public void cancelCapture() {
        synchronized (this.lock) {
            keepVisible = true;
            capturing = false;
        }
    }


    @Override
    public void run() {
        // The counter goes 0 to 330 in steps of 33, giving eleven frames about 33 ms apart before
        // the final frame at factor 1.0.
        final int animation_period = 33;
        final int total_rotation = 360;
        final int stay_period = 3000;

        synchronized (this.lock) {
            capturing = true;
        }

        if (bitmapSource == null) {
            AppLog.info(LOG_TAG, "CapturePictureTask run() callback is null");
            synchronized (this.lock) {
                capturing = false;
            }
            return;
        }

        // Wait until the texture surface is available
        synchronized (this.lock) {
            // Seeds the flag from the view in case the surface became available before this task
            // registered.
            surfaceAvailable = textureView.isAvailable();
        }
        while (!surfaceAvailable) {
            synchronized (this.lock) {
                try {
                    // Re-checked under the lock so a notify just before wait() is not missed; an
                    // interrupt is logged and the wait repeats.
                    if (!surfaceAvailable) lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (this.lock) {
            // A cancel during the wait ends the task before anything is saved.
            if (!capturing) return;
        }

        Bitmap target = bitmapSource.getBitmap();
        if (target == null) {
            Log.w(LOG_TAG, "CapturePictureTask run(). getCaptureBitmap is null.");
            synchronized (this.lock) {
                capturing = false;
            }
            return;
        }

        AppLog.debug(LOG_TAG, "startX: " + startX + ", startY: " + startY + ", startWidth: " + startWidth +
                ", startHeight: " + startHeight + ", finishX: " + finishX + ", finishY: " + finishY +
                ", finishWidth: " + finishWidth + ", finishHeight: " + finishHeight +
                ", targetBitmap. width: " + target.getWidth() + ", height: " + target.getHeight());

        // Posted to the UI thread; a non-opaque view shows what lies beneath the cleared areas
        // around the frame.
        textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setOpaque(false);
            }
        });

        // The original bitmap is saved; the animation draws only the scaled copy.
        saveBitmap(target);
        final Bitmap scaled = scaleBitmap(target);

        int rotateAngle = 0;
        Paint drawPaint = new Paint();
        boolean run = true;

        while (rotateAngle < total_rotation && run) {
            drawFrame(scaled, rotateAngle / (float) total_rotation, drawPaint);
            try {
                Thread.sleep(animation_period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read after each sleep, so a cancel takes effect within one frame.
            synchronized (this.lock) {
                run = capturing;
            }
            rotateAngle = rotateAngle + animation_period;
        }
        if (run) {
            drawFrame(scaled, 1.0f, drawPaint);
            try {
                Thread.sleep(stay_period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (!keepVisible) {
                            textureView.setVisibility(View.INVISIBLE);
                        }
                        scaled.recycle();
                    }
                }
            });
        }

        synchronized (this.lock) {
            capturing = false;
        }

    }

}
