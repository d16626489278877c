/*
 * Shows a timed notice after a recording stops. The styled text is built once in the constructor,
 * with the album sub-string coloured orange and underlined. showStopMessage picks the styled or
 * the plain message, arms a delayed hide and sets the click target. Clicking the styled notice
 * puts the saved file into TimedObjectCache and opens GalleryActivity with the returned key.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.TimedObjectCache;

import java.io.File;

public class CameraRecordStopView extends ConstraintLayout {
    private static final String TAG = "CameraRecordStopView";
    private TextView messageView = null;
    private String message = null;
    private SpannableStringBuilder styledMessage = null;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    public CameraRecordStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_record_stop, this);

        messageView = (TextView) findViewById(R.id.view_text);
        message = context.getString(R.string.record_had_stop);

        final String rawMessage = context.getString(R.string.record_had_stop_can_open_album);
        final String subString = context.getString(R.string.record_had_stop_can_open_album_sub);
        final int subColor = context.getResources().getColor(R.color.orange);
        // The sub-string resource must occur inside the raw message; otherwise indexOf returns -1
        // and setSpan rejects the range.
        final int startIndex = rawMessage.indexOf(subString);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(rawMessage);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(subColor)
                , startIndex, startIndex + subString.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan()
                , startIndex, startIndex + subString.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledMessage = spannableStringBuilder;
    }

    public void showStopMessage(CameraInfo camera, File file, boolean success) {
        // Cancels any hide still pending from an earlier call, so each message gets its full time.
        // Example: a success at 0 s schedules a hide at 5 s, and a failure at 4 s cancels it and
        // hides at 6 s.
        removeCallbacks(hideRunnable);
        long delayTime = 0;
        // The clickable styled text needs both success and a non-null file; anything else shows
        // the plain text for 2 s with no click handler.
        if (success && null != file) {
            messageView.setText(styledMessage);

            clickListener.setTarget(camera, file);
            setOnClickListener(clickListener);
            delayTime = 5 * 1000;
        } else {
            messageView.setText(message);

            setOnClickListener(null);
            delayTime = 2 * 1000;
        }
        postDelayed(hideRunnable, delayTime);
        setVisibility(View.VISIBLE);
    }

    /**
     * One listener instance is reused. setTarget overwrites the camera and file on each successful
     * stop, so a click opens the latest file.
     */
    private StopViewClickListener clickListener = new StopViewClickListener();

    private class StopViewClickListener implements OnClickListener {
        private CameraInfo cameraInfo = null;
        private File file = null;

        private void setTarget(CameraInfo camera, File file) {
            this.cameraInfo = camera;
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "onClick");
            Context context = v.getContext();
            // The file travels to the gallery only as this cache key, together with the mode
            // string video.detail.directly.
            String key = TimedObjectCache.getInstance().put(file);
            GalleryActivity.start(context, "video.detail.directly", key);
        }
    }
}
