/*
 * Shows an alarm message's picture, with an error line and a timed top tip, and the error line's
 * text depends on whether the camera has cloud storage. The highlighted cloud message is built
 * once in the constructor; a plain no-video string is used instead when storage service exists.
 * setVisibility runs the check, sets the text and loads the picture once the camera info and alarm
 * message are both set. Tapping the error line opens the cloud market for this camera only when it
 * has no storage service.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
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
import com.sky.clientcommon.CommonUtils;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.httpserver.controller.MessagePictureController;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;

public class PVRMessagePictureView extends ConstraintLayout implements View.OnClickListener {

    private final static String TAG = "PVRMessagePictureView";

    private ImageView pictureView = null;

    private TextView errorTextView = null;

    private View topTipLayout = null;

    private SpannableStringBuilder errorMessage = null;

    private String noVideoMessage = null;

    private CameraInfo cameraInfo = null;
    private AlarmMessage alarmMessage = null;

    public PVRMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);

       inflate(context, R.layout.view_pvr_message_picture, this);

        pictureView = findViewById(R.id.view_message_picture);
        errorTextView = findViewById(R.id.view_error_message);
        topTipLayout = findViewById(R.id.layout_top_tip);

       noVideoMessage = context.getResources().getString(R.string.error_message_no_video);
       // The prefix and suffix lengths passed to highlightText mark the two parts of the joined
       // text, with orange as the highlight colour.
       String prefixMessage = context.getResources().getString(R.string.error_cloud_message_no_video);
       String suffixMessage = context.getResources().getString(R.string.error_cloud_message_no_video2);
       String noVideoCloudMessage = prefixMessage + suffixMessage;
       int color = context.getResources().getColor(R.color.orange);
       // The spannable is kept so setVisibility can switch back to it without rebuilding it.
       errorMessage = CommonUtils.highlightText(noVideoCloudMessage, prefixMessage.length(), suffixMessage.length(), color);
       errorTextView.setText(errorMessage);

       // Only the error line reacts to taps, not the whole view.
       errorTextView.setOnClickListener(this);
    }

    /**
     * cameraInfo must not be null. The result is true only for DeviceProperties whose storage
     * status is set and non-zero.
     */
    private boolean hasCloudService() {
        BasePropertyValue basePropertyValue = cameraInfo.getDeviceStatus();
        if (basePropertyValue == null) {
            return false;
        }

        if (!(basePropertyValue instanceof DeviceProperties)) {
            return false;
        }
        DeviceProperties deviceProperties = (DeviceProperties)basePropertyValue;
        if (deviceProperties.getStorageStatus() == null) {
            return false;
        }

        return (deviceProperties.getStorageStatus().getValue() != 0);
    }

    @Override
    public void onClick(View view) {
        // hasCloudService dereferences cameraInfo, so this guard is its precondition.
        if (cameraInfo == null) {
            return;
        }

        // With storage service the tap does nothing; otherwise it opens the cloud market for this
        // camera.
        if (hasCloudService()) {
            return;
        }

        CloudMarketActivity.startDevice(getContext(), cameraInfo);
    }

    public void setAlarmMessage(AlarmMessage alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            topTipLayout.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (cameraInfo == null || alarmMessage == null) {
            return;
        }

        // The local is captured by the listener, so the tip's delay matches the text chosen here
        // even if camera info changes before the load finishes.
        boolean hasCloudService = hasCloudService();
        errorTextView.setText(hasCloudService ? noVideoMessage : errorMessage);

        removeCallbacks(hideTipTask);

        Glide.with(this)
                .asDrawable()
                .placeholder(R.drawable.camera_video_bg)
                .load(MessagePictureController.buildPictureUrl(cameraInfo.getAliDeviceId(), alarmMessage.getImageUrl(), "pic"))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        topTipLayout.setVisibility(View.VISIBLE);
                        // The tip stays 3000 ms when the camera has storage service and 5000 ms
                        // when it does not.
                        postDelayed(hideTipTask, hasCloudService ? 3000 : 5000);
                        return false;
                    }
                })
                .into(pictureView);
    }
}
