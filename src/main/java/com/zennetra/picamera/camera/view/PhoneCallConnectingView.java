/*
 * A call-connecting screen whose calling child mirrors the container's visibility, except while
 * paused. onPause hides the child and onResume shows it. Each layout pass, when not paused, copies
 * the container's visibility onto the child if they differ. Camera info is accepted but ignored.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.callback.CameraInfoListener;

public class PhoneCallConnectingView extends ConstraintLayout implements CameraInfoListener {

    private final static String TAG = PhoneCallConnectingView.class.getSimpleName();

    private PortraitPhoneCallConnectingView callingView;

    private boolean paused;

    public PhoneCallConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The background is set before inflation, so it sits behind the inflated content.
        setBackgroundResource(R.drawable.camera_video_bg);

        inflate(context, R.layout.view_phone_call_connecting, this);

        callingView = findViewById(R.id.view_calling);
    }

    /**
     * Intentionally empty; this view uses no camera data.
     */
    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {

    }

    @Override
    public void onResume() {
        // Clearing the flag lets onLayout resume syncing the child's visibility.
        paused = false;
        callingView.setVisibility(VISIBLE);
    }

    @Override
    public void onPause() {
        paused = true;
        callingView.setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Logged at error level.
        AppLog.error(TAG, "onLayout:" + getVisibility());
        // While not paused, a layout pass copies this view's visibility onto the child only when
        // they differ.
        if (!paused && callingView.getVisibility() != getVisibility()) {
            callingView.setVisibility(getVisibility());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        AppLog.error(TAG, "setVisibility:" + visibility);
        // The visibility is forwarded even while paused, so a VISIBLE call at that time shows the
        // child.
        callingView.setVisibility(visibility);
    }
}
