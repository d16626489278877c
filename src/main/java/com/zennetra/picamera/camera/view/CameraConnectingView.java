/*
 * Shows a connecting state: an icon spinning without end over a cover image taken from the current
 * CameraInfo. The host drives it through CameraInfoListener, calling onResume and onPause to run
 * or stop the spin and setCameraInfo to supply the camera. The cover is redrawn only while this
 * view is visible, either when new info arrives or when the view is made visible, so info set
 * while hidden is applied on the next setVisibility(VISIBLE).
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.callback.CameraInfoListener;
import com.zennetra.picamera.utils.BitmapUtils;
import com.zennetra.picamera.utils.AppConstants;

/**
 * 摄像机连接中的界面
 */
public class CameraConnectingView extends ConstraintLayout implements CameraInfoListener {
    private static final String TAG = CameraConnectingView.class.getSimpleName();
    private ObjectAnimator rotationAnimator = null;
    private ImageView iconView = null;
    private ImageView coverImage = null;
    /**
     * Read in refreshCover under a lock on the object itself.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Pending Glide load for a uri cover, kept so it can be cancelled before the next refresh.
     */
    private CustomTarget<Bitmap> coverTarget = null;

    public CameraConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);

        //初始化连接中（Loading View）
        ViewGroup.inflate(context, R.layout.view_camera_connecting, this);

        iconView = findViewById(R.id.view_icon);
        coverImage = findViewById(R.id.view_camera_cover_image);

        // One full turn every 2000 ms at constant speed, repeating until cancelled; it is not
        // started here, only in onResume.
        rotationAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000L);
        rotationAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void refreshCover() {
        // Cancelling the previous load first stops a slow earlier request from replacing the cover
        // chosen now.
        if (coverTarget != null) {
            Glide.with(coverImage).clear(coverTarget);
            coverTarget = null;
        }
        if (cameraInfo == null) {
            coverImage.setVisibility(INVISIBLE);
            return;
        }
        Uri uri;
        Bitmap bitmap;
        // Reads uri and bitmap together under the object's lock so both come from the same update.
        synchronized (cameraInfo) {
            uri = cameraInfo.getUri();
            bitmap = cameraInfo.getBitmap();
        }
        // An in-memory bitmap wins over the uri; both paths pass the image through
        // BitmapUtils.processBitmap before display.
        if (bitmap != null) {
            coverImage.setVisibility(VISIBLE);
            coverImage.setImageBitmap(BitmapUtils.processBitmap(getContext(), bitmap));
        } else if (uri != null) {
            coverImage.setVisibility(VISIBLE);
            coverTarget = Glide.with(coverImage).asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            coverImage.setImageBitmap(BitmapUtils.processBitmap(getContext(), resource));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // With neither source the cover is hidden but still takes up its space.
            coverImage.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        rotationAnimator.cancel();
    }

    @Override
    public void onResume() {
        // Starts the spin only when it is not already running, so repeated resume calls do not
        // restart it.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        if (getVisibility() == VISIBLE) {
            refreshCover();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            refreshCover();
        }
    }
}
