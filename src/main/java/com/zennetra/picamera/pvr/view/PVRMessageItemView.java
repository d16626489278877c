/*
 * Renders one alarm message as a list row showing its time, alarm type label and icon, a
 * thumbnail, a selection marker and an unread marker. setMessage fills the child views from an
 * AlarmMessage, or blanks most of them on null, and stores the message in a field. loadThumbnail
 * and updateReadStyle both read that field, so they need an earlier setMessage call with a
 * non-null message. Thumbnails load through Glide into a CustomTarget. The event id kept as a view
 * tag lets a late result be dropped once the row has been rebound to another message.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.httpserver.controller.MessagePictureController;
import com.sky.clientcommon.AppLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PVRMessageItemView extends ConstraintLayout {
    private static final String TAG = PVRMessageItemView.class.getSimpleName();

    /**
     * Formats gmtCreate as 24-hour hour:minute, for example 14:05.
     */
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static DateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

    private TextView timeView;
    private ImageView videoThumbView;
    private TextView typeView;
    private ImageView typeIconView;
    private ImageView selectIconView;
    private ImageView unreadIconView;

    private AlarmMessage message;

    /**
     * Handle to the last Glide request, so it can be cleared when the row moves to a different
     * event.
     */
    private CustomTarget<Drawable> thumbTarget;

    private boolean selected;

    public PVRMessageItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_pvr_message_view, this);
        timeView = (TextView) findViewById(R.id.view_time);
        // This must run after timeView is found, because it reads that view's text size and
        // rewrites its layout params.
        adjustTimeViewSize();
        videoThumbView = (ImageView) findViewById(R.id.view_message_video);
        typeView = (TextView) findViewById(R.id.view_message_type);
        typeIconView = (ImageView) findViewById(R.id.view_message_type_icon);

        selectIconView = (ImageView) findViewById(R.id.view_select_icon);

        unreadIconView = (ImageView) findViewById(R.id.view_unread);
        setBackgroundResource(R.drawable.pvr_recycleview_item_background_selector);
    }

    /**
     * Fixes the time view size by measuring the sample text "00:00" with a plain Paint at the
     * view's text size. The width is that text width plus lazydimen_20, and the height spans the
     * font's top-to-bottom metrics.
     */
    private void adjustTimeViewSize() {
        //重新布局
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(timeView.getTextSize());
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = timeView.getLayoutParams();
        Rect rect = new Rect();
        String text = "00:00";
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        layoutParams.width = rect.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // top is negative and bottom is positive, so their difference is the full line height.
        layoutParams.height = (int)Math.abs(fontMetrics.bottom - fontMetrics.top);
        timeView.setLayoutParams(layoutParams);
    }

    /**
     * On null, selectIconView keeps whatever state it had before.
     */
    public void setMessage(AlarmMessage message) {
        this.message = message;
        if(message == null) {
            timeView.setText(null);
            typeView.setText(null);
            videoThumbView.setImageDrawable(null);
            unreadIconView.setVisibility(View.INVISIBLE);
            typeIconView.setVisibility(View.INVISIBLE);
        } else {
            long timestamp = message.getGmtCreate();
            timeView.setText(timeFormat.format(timestamp));
            // loadThumbnail reads this.message, so the field is assigned above before this call.
            loadThumbnail();

            AlarmType alarmType = AlarmType.fromMessage(message);
            typeIconView.setImageResource(alarmType.getIcon());
            typeView.setText(alarmType.getLabel());

            // Selection comes from the message itself, so a recycled row shows the state of the
            // item bound to it.
            selectIconView.setSelected(message.isSelected());
            updateReadStyle();
        }
    }

    /**
     * Phone-call alarms get a fixed background and no network load. Other alarms show the
     * placeholder and start a thumb-sized load for the device and event.
     */
    public void loadThumbnail() {
        // Despite its name, this holds the event id. It serves as both the picture key in the URL
        // and the value the callback compares with the tag.
        String timestamp = message.getEventId();

        AlarmType alarmType = AlarmType.fromMessage(message);
        if (AlarmType.PHONECALL.getCode() == alarmType.getCode()) {
            videoThumbView.setImageResource(R.drawable.news_list_callmebg);
        } else {
            String deviceId = message.getIotId();
            // The view's tag holds the message whose thumbnail was last requested
            if (!TextUtils.equals((CharSequence) getTag(R.id.view_message_video), message.getEventId())) {
                // Clearing both the image view and the previous target cancels a pending load for
                // the old event, so that load cannot land on this row.
                Glide.with(PVRMessageItemView.this).clear(videoThumbView);
                if (thumbTarget != null) {
                    Glide.with(PVRMessageItemView.this).clear(thumbTarget);
                }
            }
            // The tag is set before the request starts, so the callback can compare against it
            // even if Glide delivers the result immediately.
            setTag(R.id.view_message_video, timestamp);
            videoThumbView.setImageResource(R.drawable.news_list_picbg);

            AppLog.error(TAG, "load:"+message.getEventId()+", "+timeView.getText());
            thumbTarget = Glide.with(this)
                    .asDrawable()
                    .placeholder(R.drawable.news_list_picbg)
                    .load(MessagePictureController.buildPictureUrl(deviceId,timestamp,"thumb"))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            String tag = (String) PVRMessageItemView.this.getTag(R.id.view_message_video);
                            // This check only affects logging; the check below decides whether the
                            // image is applied.
                            if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, message.getEventId())) {
                                AppLog.info(TAG, "tag not match:" + tag + ", "+ message.getEventId()+", "+timeView.getText());
                            } else {
                                AppLog.error(TAG, "match:" + tag + ", "+ message.getEventId()+", "+timeView.getText());
                            }
                            // Example: the request was made for event A, and the row was later
                            // rebound to B, so the tag is now B. When A's result arrives, it
                            // returns here without touching the view.
                            if (!TextUtils.equals(tag, timestamp)) {
                                return;
                            }
                            videoThumbView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // This runs for both branches, so a phone-call row also records its event id. A later
        // rebind to another event then sees a mismatch and clears Glide state.
        setTag(R.id.view_message_video, message.getEventId());
    }

    /**
     * The message counts as read only when getRead returns 1. Any other value shows the unread dot
     * and a darker type label, while the time colour stays lightGray either way.
     */
    public void updateReadStyle() {
        if (message.getRead() == 1) {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            typeView.setTextColor(getResources().getColor(R.color.lightGray));
            unreadIconView.setVisibility(View.INVISIBLE);
        } else {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            typeView.setTextColor(getResources().getColor(R.color.blackGray));
            unreadIconView.setVisibility(View.VISIBLE);
        }
    }
}
