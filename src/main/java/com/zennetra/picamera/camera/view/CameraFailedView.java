/*
 * Shows a playback-failed screen whose single button asks the user to replay or to play and
 * forwards its taps to one listener. The two prompt methods only switch the visibility of the icon
 * and message and the button text. setOnClickListener is redirected to store that listener instead
 * of attaching it to this container.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class CameraFailedView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = CameraFailedView.class.getSimpleName();
    private ImageView iconView;
    private TextView errorMessage;
    private TextView retryButton;
    private OnClickListener retryClickListener = null;

    public CameraFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);

        //初始化主体界面（Failed View）
        ViewGroup.inflate(context, R.layout.view_camera_failed, this);

        iconView = findViewById(R.id.view_icon);
        errorMessage = findViewById(R.id.view_error_message);
        retryButton = findViewById(R.id.view_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Forwards with this view as the source, not the button; taps are dropped while no
        // listener is set.
        if (retryClickListener != null) {
            retryClickListener.onClick(this);
        }
    }

    public void showReplayPrompt() {
        iconView.setVisibility(VISIBLE);
        errorMessage.setVisibility(VISIBLE);
        retryButton.setText(R.string.click_replay);
    }

    public void showPlayPrompt() {
        // GONE removes the icon and message from the layout, leaving only the play button.
        iconView.setVisibility(GONE);
        errorMessage.setVisibility(GONE);
        retryButton.setText(R.string.click_play);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The listener is never attached to the container itself, so only taps on the retry button
        // reach it.
        this.retryClickListener = l;
    }
}
