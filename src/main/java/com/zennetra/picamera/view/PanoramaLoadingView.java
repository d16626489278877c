/*
 * Translucent black rounded panel that inflates view_panorama_loading and spins its view_icon
 * child forever, one turn every 2000 ms at constant speed. The animator runs only while the view
 * is both attached and visible. Attaching starts it if the view is visible, detaching cancels it,
 * and setVisibility starts or cancels it before applying the new visibility.
 */
package com.zennetra.picamera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppConstants;

public class PanoramaLoadingView extends LinearLayout {
    private static final String TAG = PanoramaLoadingView.class.getSimpleName();

    private ObjectAnimator rotationAnimator = null;
    private ImageView iconView = null;

    public PanoramaLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_panorama_loading, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(20);
        drawable.setColor(0x88000000);
        setBackground(drawable);

        iconView = findViewById(R.id.view_icon);
        rotationAnimator =
                ObjectAnimator.ofFloat(iconView, ImageView.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * The isRunning check stops repeated VISIBLE calls from restarting the turn at 0 degrees.
     */
    private void startAnimation() {
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    /**
     * Cancel leaves the icon at the angle it had reached; the next start begins again from 0.
     */
    private void stopAnimation() {
        rotationAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so the infinite animator stops updating the icon once the view
        // leaves the window.
        stopAnimation();

        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }

        super.setVisibility(visibility);
    }
}
