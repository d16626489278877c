/*
 * A rotating loading spinner whose infinite two-second, linear turn of the inflated icon runs only
 * while the view is visible and attached to a window. setVisibility, onAttachedToWindow and
 * onDetachedFromWindow all drive one shared animator built in the constructor.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppConstants;

public class SeekLoadingView extends FrameLayout {


    private static final String TAG = SeekLoadingView.class.getSimpleName();

    private ObjectAnimator rotateAnimator = null;
    private ImageView iconView = null;

    public SeekLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.login_loading_bg);

        inflate(context, R.layout.view_seek_loading, this);
        this.iconView = findViewById(R.id.view_icon);
        // One full turn from 0 to 360 degrees every 2000 ms, repeated without end, so only cancel
        // stops it.
        this.rotateAnimator = ObjectAnimator.ofFloat(this.iconView, View.ROTATION, 0, 360);
        this.rotateAnimator.setDuration(2000);
        this.rotateAnimator.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        this.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }


    private void startLoading() {
        // Without the isRunning check, setting VISIBLE twice would restart the spin from 0 degrees
        // and cause a visible jump.
        if (!this.rotateAnimator.isRunning()) {
            this.rotateAnimator.start();
        }
    }

    private void stopLoading() {
        // Cancel leaves the icon at whatever angle it had reached.
        this.rotateAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while INVISIBLE or GONE waits for a later setVisibility(VISIBLE) before
        // it spins.
        if (getVisibility() == View.VISIBLE) {
            startLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running after the view leaves the window.
        // Reattaching while visible restarts it.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Here VISIBLE starts the spin. INVISIBLE and GONE both stop it.
        if (visibility == View.VISIBLE) {
            startLoading();
        } else {
            stopLoading();
        }
        super.setVisibility(visibility);
    }
}
