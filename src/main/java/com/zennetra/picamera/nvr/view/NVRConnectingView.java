/*
 * Shows a placeholder while a camera stream connects: a background, a spinning icon, and the
 * camera's cover image when one is known. The cover is refreshed when the view becomes visible, or
 * when camera info is set while it is visible. An in-memory bitmap from CameraInfo is preferred
 * over its URI, which Glide loads in the background. Both kinds of image pass through
 * BitmapUtils.processBitmap. The caller starts and stops the spinner with startAnimation and
 * stopAnimation.
 */
package com.zennetra.picamera.nvr.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.BitmapUtils;

public class NVRConnectingView extends ConstraintLayout {
    private final static String TAG = NVRConnectingView.class.getSimpleName();

    private ImageView iconView = null;
    private ImageView coverImageView = null;
    private TextView textView = null;
    private CameraInfo cameraInfo = null;
    private ObjectAnimator rotateAnimator = null;
    /**
     * Pending Glide load for the cover, kept so it can be cleared before another cover is shown.
     */
    private CustomTarget<Bitmap> coverTarget = null;

    public NVRConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);
        inflate(context, R.layout.view_nvr_connecting, this);
        iconView = (ImageView)findViewById(R.id.view_icon);
        textView = (TextView)findViewById(R.id.view_text);
        coverImageView = (ImageView)findViewById(R.id.view_camera_cover_image);
        // One full turn every 2000 ms at constant speed, repeated until stopAnimation cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0, 360);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void updateCover() {
        if (coverTarget != null) {
            // Clearing the earlier request stops a late result for a previous camera from
            // replacing the new cover.
            Glide.with(coverImageView).clear(coverTarget);
            coverTarget = null;
        }
        if (null == cameraInfo) {
            coverImageView.setVisibility(INVISIBLE);
            return;
        }
        Uri coverUri = null;
        Bitmap coverBitmap = null;
        // Both values are read while holding the CameraInfo's monitor, so they form one pair
        // against any writer that locks the same object.
        synchronized (cameraInfo) {
            coverUri = cameraInfo.getUri();
            coverBitmap = cameraInfo.getBitmap();
        }
        // A bitmap already in memory wins over the URI; with neither, the cover is hidden.
        if (null != coverBitmap) {
            coverImageView.setVisibility(VISIBLE);
            coverImageView.setImageBitmap(BitmapUtils.processBitmap(getContext(), coverBitmap));
        } else if (null != coverUri) {
            coverImageView.setVisibility(VISIBLE);

            // Binding the request to the image view ties its lifecycle to that view; into returns
            // the target that updateCover later clears.
            coverTarget = Glide.with(coverImageView)
                    .asBitmap()
                    .load(coverUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Glide delivers this callback on the main thread, so the image view
                            // can be updated here.
                            coverImageView.setImageBitmap(BitmapUtils.processBitmap(getContext(), resource));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            coverImageView.setVisibility(INVISIBLE);
        }
    }

    public void stopAnimation() {
        rotateAnimator.cancel();
    }

    public void startAnimation() {
        // Repeated calls while it spins leave the running animation untouched.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    /**
     * While hidden, only the info is stored; the cover is built once setVisibility(VISIBLE) is
     * called. Null hides the cover.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        if (getVisibility() == VISIBLE) {
            updateCover();
        }
    }

    /**
     * Landscape uses the larger icon (lazydimen_80), text margin (lazydimen_42) and text size
     * (txsize_42); portrait uses lazydimen_64, lazydimen_20 and txsize_30.
     */
    public void setOnLandscape(boolean landscape) {
        ConstraintLayout.LayoutParams iconLayoutParams;
        ConstraintLayout.LayoutParams textLayoutParams;
        if (landscape) {
            iconLayoutParams = (LayoutParams)iconView.getLayoutParams();
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_80);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_80);
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams = (LayoutParams)textView.getLayoutParams();
            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_42);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
        } else {
            iconLayoutParams = (LayoutParams)iconView.getLayoutParams();
            iconLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_64);
            iconLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_64);
            iconView.setLayoutParams(iconLayoutParams);

            textLayoutParams = (LayoutParams)textView.getLayoutParams();
            textLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_20);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_30));
        }
        // Applied after either branch, so the new top margin takes effect in both orientations.
        textView.setLayoutParams(textLayoutParams);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            updateCover();
        }
    }
}
