/*
 * Shows one of three device states over the camera area (offline, starting up or shut down) by
 * switching three sub-layouts, so that each show method leaves exactly one of them visible and
 * makes the whole view visible. The offline layout also serves the no-4G-data state, which differs
 * only in its texts. Taps on the help and start-up controls are routed by view id to two optional
 * callbacks. The starting-up icon spins while that state is shown and stops when the view is
 * hidden.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppConstants;

public class CameraDeviceStatusView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = CameraDeviceStatusView.class.getSimpleName();

    /**
     * Callback for the help text in the offline layout; it receives this status view, not the
     * tapped text.
     */
    public interface OfflineLookHelpClickListener {
        void onClick(CameraDeviceStatusView view);
    }

    public interface StartUpClickListener {
        void onClick(CameraDeviceStatusView view);
    }

    private ViewGroup offlineLayout = null;
    private TextView offlineTitle;
    private TextView lookHelpText;
    private ViewGroup startingUpLayout = null;
    private ViewGroup shutdownLayout = null;
    /**
     * Rotates around the icon's own centre (0.5 of its width and height), one turn per 2000 ms at
     * constant speed; a repeat count of -1 repeats it without end.
     */
    private final RotateAnimation refreshAnimation;
    private OfflineLookHelpClickListener offlineLookHelpListener = null;
    private StartUpClickListener startUpListener = null;

    public CameraDeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup.inflate(context, R.layout.view_camera_device_status, this);

        //init offline layout.
        offlineLayout = findViewById(R.id.sub_layout_offline);
        offlineTitle = (TextView) findViewById(R.id.view_offline_title);
        lookHelpText = (TextView) findViewById(R.id.view_look_help);

        //init shutdown layout.
        shutdownLayout = findViewById(R.id.sub_layout_shutdown);
        //init starting up layout.
        startingUpLayout = findViewById(R.id.sub_layout_starting_up);

        // Both controls report to this view's onClick, which picks a callback by id.
        findViewById(R.id.view_look_help).setOnClickListener(this);
        findViewById(R.id.view_start_up).setOnClickListener(this);

        //启动中的旋转动画
        refreshAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(2000L);
        refreshAnimation.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        refreshAnimation.setRepeatCount(-1);
    }

    public void showStartingUp() {
        offlineLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(VISIBLE);
        shutdownLayout.setVisibility(INVISIBLE);
        // Showing the whole view goes through the override below, which clears animations only for
        // non-visible values.
        setVisibility(VISIBLE);

        // The icon is looked up on each call; if the layout lacks it, the state still shows
        // without the spin.
        ImageView v = (ImageView) startingUpLayout.findViewById(R.id.view_refreshing);
        if (v != null) {
            v.startAnimation(refreshAnimation);
        }
    }

    public void showShutdown() {
        offlineLayout.setVisibility(INVISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        shutdownLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showOffline(boolean canLookHelp) {
        offlineLayout.setVisibility(VISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        shutdownLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        // GONE rather than INVISIBLE, so the help text frees its space when help is unavailable.
        if (canLookHelp) {
            lookHelpText.setVisibility(VISIBLE);
        } else {
            lookHelpText.setVisibility(GONE);
        }
        offlineTitle.setText(R.string.camera_offline);
        lookHelpText.setText(R.string.watch_help);
    }

    /**
     * Reuses the offline layout with different texts; the help text keeps whatever visibility the
     * last showOffline call gave it.
     */
    public void showNo4gData() {
        offlineLayout.setVisibility(VISIBLE);
        startingUpLayout.setVisibility(INVISIBLE);
        shutdownLayout.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        offlineTitle.setText(R.string.no_4g_data);
        lookHelpText.setText(R.string.expansion_4g_data);
    }

    public void setOfflineLookHelpClickListener(OfflineLookHelpClickListener l) {
        offlineLookHelpListener = l;
    }

    /**
     * Passes through to the default; a listener set here fires for taps on this container,
     * separately from the two callbacks.
     */
    @Deprecated
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A tap whose callback is unset is ignored.
        if (R.id.view_look_help == id) {
            if (offlineLookHelpListener != null) {
                offlineLookHelpListener.onClick(this);
            }
        } else if (R.id.view_start_up == id) {
            if (startUpListener != null) {
                startUpListener.onClick(this);
            }
        }
    }

    public void setStartUpDeviceClickListener(StartUpClickListener l) {
        startUpListener = l;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any hiding (INVISIBLE or GONE) stops the starting-up spin so it does not keep running
        // off screen; showStartingUp starts it again.
        if (visibility != VISIBLE) {
            ImageView v = (ImageView) startingUpLayout.findViewById(R.id.view_refreshing);
            if (v != null) {
                v.clearAnimation();
            }
        }
    }
}
