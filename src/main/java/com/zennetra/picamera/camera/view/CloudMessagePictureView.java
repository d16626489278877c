/*
 * Shows an alarm message's picture in an image view and briefly reveals a top tip once the picture
 * arrives. The caller sets the camera info and alarm message first; the load happens only when
 * setVisibility later runs with both set. Each load cancels any pending hide task, and a
 * successful load shows the tip and schedules it to hide three seconds later on this view's
 * message queue.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.httpserver.controller.MessagePictureController;
import com.zennetra.picamera.alarm.AlarmMessage;

public class CloudMessagePictureView extends ConstraintLayout {

    private final static String TAG = "CloudMessagePictureView";

    private TextView errorText = null;

    private ImageView pictureView = null;

    private View topTipLayout = null;

    private CameraInfo cameraInfo = null;

    private AlarmMessage alarmMessage = null;

    public CloudMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);

       // The layout is attached to this view, so the findViewById lookups below search it.
       inflate(context, R.layout.view_cloud_message_picture, this);

        pictureView = findViewById(R.id.view_message_picture);
        errorText = findViewById(R.id.view_error_message);
        topTipLayout = findViewById(R.id.layout_top_tip);
    }

    public void setAlarmMessage(AlarmMessage alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * Posted after a successful load and removed before each new load, so an older pending hide
     * cannot cut short the tip of a newer picture.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            topTipLayout.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The visibility change itself is always applied; the picture request is skipped until
        // both the camera info and the alarm message have been set.
        if (cameraInfo == null || alarmMessage == null) {
            return;
        }

        removeCallbacks(hideTipTask);

        Glide.with(this)
                .asDrawable()
                .placeholder(R.drawable.camera_video_bg)
                .load(MessagePictureController.buildPictureUrl(cameraInfo.getAliDeviceId(), alarmMessage.getImageUrl(), "pic"))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its usual failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        topTipLayout.setVisibility(View.VISIBLE);
                        postDelayed(hideTipTask, 3000);
                        // Returning false lets Glide place the drawable into pictureView as usual,
                        // after the tip has been shown.
                        return false;
                    }
                })
                .into(pictureView);

    }
}
