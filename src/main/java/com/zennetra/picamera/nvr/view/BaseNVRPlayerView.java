/*
 * Hosts the live view for one camera: it inflates a layout holding a zoomable texture view for the
 * video and a second texture view used as a snapshot overlay, and drives playback through an
 * AliLivePlayerHelper handed in with setPlayer. Playback, recording and mute calls only act when a
 * player is set; otherwise they just log. A snapshot runs as a PictureCaptureTask on its own
 * thread, reading the current video frame through snapshotProvider and animating it on the
 * overlay. Touches on the overlay then open the saved picture in the gallery. Subclasses supply
 * the connecting, offline, controller and speed UI through the abstract methods.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.MediaActionView;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.io.File;

/**
 * 实现单个摄像头的直播:
 *    1，处理直播/码流的错误
 *    2，处理抓拍
 *    3，处理传入和传出回放器
 */

public abstract class BaseNVRPlayerView extends ConstraintLayout implements MediaActionView {
    protected final static String TAG = BaseNVRPlayerView.class.getSimpleName();

    public final static int MODE_FRONT = 0;
    public final static int MODE_BACK = 1;

    /**
     * Video surface; also the frame source for snapshots through getTextureView.
     */
    private ZoomableTextureView playerView;
    protected int mode = BaseNVRPlayerView.MODE_FRONT;
    /**
     * Overlay the capture task draws on; set GONE when its thumbnail is tapped or a capture is
     * cancelled.
     */
    private TextureView snapAnimationView = null;

    protected AliLivePlayerHelper player = null;

    /**
     * Most recent capture task, replaced by each startSnapAnimation call. It stays set after the
     * capture ends, so its file path is still reachable when the thumbnail is tapped.
     */
    protected PictureCaptureTask snapshotThread = null;
    /**
     * Gives the capture task the frame currently shown; TextureView.getBitmap returns null while
     * the surface is not available.
     */
    protected PictureCaptureTask.BitmapSource snapshotProvider =new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return getTextureView().getBitmap();
        }
    };

    /**
     * Both constructors inflate through initViews, so the child views are non-null once
     * construction returns.
     */
    public BaseNVRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseNVRPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public abstract void setChannelNumber(int current, int count);

    public interface PlayerSnapshotListener {
        void onSaveFile(CameraInfo deivceModel, File snapshot, boolean startAnim);
    }

    // Tapping the snapshot thumbnail opens the captured picture in the gallery
    private boolean handleTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction()+", x: "+event.getX()+", y: "+event.getY());
        if (null != snapshotThread) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return snapshotThread.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String highPath = snapshotThread.getFilePath();
                if (!TextUtils.isEmpty(highPath)) {
                    snapAnimationView.setVisibility(GONE);
                    File file = new File(highPath);
                    // The file is stored in TimedObjectCache, and the value returned by put is
                    // what the gallery screen receives.
                    GalleryActivity.start(getContext(), "photo.detail.directly", TimedObjectCache.getInstance().put(file));
                }
                return true;
            }
        }
        return false;
    }

    private void initViews(Context context) {
        // Inflating with this as the root adds the layout's children directly to this view.
        inflate(context, R.layout.layout_base_nvr_player, this);
        playerView = findViewById(R.id.view_player);
        snapAnimationView = findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    @Override
    public abstract void notifyConnecting();




    public void startPlay() {
        // Needs a player, a device and a stream reported ready; in any other case the call only
        // logs.
        if (player!=null && player.getDevice() !=null && player.getDevice().isStreamReady()){
            // Only online devices are started, after notifyConnecting. Other devices call
            // notifyOffline instead.
            if (player.getDevice().isOnline()){
                notifyConnecting();
                player.start3();
            }else {
                notifyOffline();
                AppLog.warn(TAG, "camera is offline:"+player.getDevice().getDeviceName());
            }
            AppLog.error(TAG, "call startPlay, camera info:"+player.getDevice().getDeviceName());
        }else{
            AppLog.info(TAG, "call startPlay, camera info is null:");
        }
    }


    public void stopPlay() {
        // A player with a device is stopped whether or not its device stream still reports ready.
        if (player!=null && player.getDevice() !=null){
            player.stop2();
        }else{
            AppLog.info(TAG, "call stop, camera info is null:");
        }
    }

    public abstract void updateOfflineState();

    public abstract void hideControllers();

    public ZoomableTextureView getTextureView() {
        return playerView;
    }

    /**
     * Stops an active recording first and reports its file through onSaveFile with startAnim true.
     * It then cancels any capture task, whether or not it is still running, and hides the overlay.
     */
    public void stopRecordAndSnapshot() {
        if (null != player && player.isRecording()) {
            File videoFile = player.stopRecord();
            onSaveFile(player.getDevice(), videoFile, true);
        }

        if (null != snapshotThread) {
            snapshotThread.cancelCapture();
            snapAnimationView.setVisibility(GONE);
        }
    }

    public abstract void setCameraInfo(CameraInfo cameraInfo);

    public void setMute(boolean mute) {
        if (null != player) {
            player.setMute(mute);
        }else{
            AppLog.info(TAG, "call setMute, player is null");
        }
    }

    public abstract void toggleRecord(PlayerSnapshotListener listener);

    public void setOnZoomableTextureListener(ZoomableTextureView.TextureListener listener) {
        playerView.setOnZoomableTextureListener(listener);
    }


    /**
     * Null is accepted; after that, start, stop and mute calls only log.
     */
    public void setPlayer(@Nullable AliLivePlayerHelper player) {
        this.player = player;
    }

    public abstract void hideOfflineState();

    /**
     * A capture still in progress is cancelled before its task is replaced, so two tasks never
     * share the overlay.
     */
    public void startSnapAnimation() {
        if (null != snapshotThread && snapshotThread.isCapturing()) {
            snapshotThread.cancelCapture();
        }
        snapshotThread = new PictureCaptureTask(snapAnimationView);
        snapshotThread.setBitmapSource(snapshotProvider);
        // The animation shrinks from the full view to a third of its size at the top-left corner;
        // on a 1920x1080 view it ends at 640x360.
        snapshotThread.setStartRect(0, 0, getWidth(), getHeight());
        snapshotThread.setFinishRect(0, 0, getWidth()/3, getHeight()/3);
        snapAnimationView.setVisibility(VISIBLE);
        // Raises the overlay above its siblings so the animation draws over the video.
        snapAnimationView.bringToFront();
        // The capture runs on a new background thread rather than the UI thread.
        new Thread(snapshotThread).start();
    }

    public abstract void showNetworkSpeed(int speed);

}
