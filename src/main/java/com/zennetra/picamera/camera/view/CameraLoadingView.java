/*
 * Shows a loading screen with an icon that spins only while the view is visible: setVisibility
 * starts the rotation on VISIBLE and cancels it for any other value.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 摄像机加载中的界面
 */
public class CameraLoadingView extends ConstraintLayout {
    private static final String TAG = CameraLoadingView.class.getSimpleName();
    private ObjectAnimator rotationAnimator = null;
    private ImageView iconView = null;

    public CameraLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);

        //初始化加载中（Loading View）
        ViewGroup.inflate(context, R.layout.view_camera_loading, this);

        iconView = findViewById(R.id.view_icon);

        // One turn per 1000 ms, restarting from 0 degrees each time and repeating until cancelled;
        // no interpolator is set, so the Android default eases each turn in and out instead of
        // spinning at constant speed.
        rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0.0f, 360f);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Adds nothing to the ConstraintLayout layout pass.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            rotationAnimator.start();
        } else {
            rotationAnimator.cancel();
        }
    }
}
