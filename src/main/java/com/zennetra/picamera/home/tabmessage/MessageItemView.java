/*
 * Renders one alarm message as a swipeable list row. bindData fills the time, camera name, alarm
 * type icon and label, selection and read state from an AlarmMessage, and loadThumbnail fetches
 * the preview with Glide. The bound message is kept in data, so refreshReadState,
 * refreshSelectState and loadThumbnail need a prior bindData with a non-null message. The view tag
 * under R.id.view_message_video remembers the last requested image URL.
 */
package com.zennetra.picamera.home.tabmessage;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.base.SelectionListener;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.httpserver.controller.MessagePictureController;
import com.zennetra.picamera.view.DraggableItemView;
import com.sky.clientcommon.AppLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageItemView extends DraggableItemView implements ViewDataProvider<AlarmMessage> {
    /**
     * Any value other than MODE_NORMAL is treated as select mode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;
    private static final String TAG = MessageItemView.class.getSimpleName();
    /**
     * Shows only hour and minute in 24-hour form, e.g. a timestamp at 9:05 in the evening prints
     * as 21:05.
     */
    private static DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private TextView timeView;
    private ImageView thumbView;
    private TextView typeView;
    private TextView nameView;
    private ImageView unreadIcon;
    private ImageView typeIcon;
    private ImageView selectIcon;
    private boolean selected;
    private AlarmMessage data;
    private SelectionListener itemHolder;
    /**
     * Target of the latest thumbnail request, kept so it can be cleared when the row moves to a
     * different image URL.
     */
    private CustomTarget<Drawable> thumbTarget;

    public MessageItemView(Context context) {
        super(context);
        setRightButtonWidth(getResources().getDimensionPixelSize(R.dimen.lazydimen_254));

        inflate(context, R.layout.item_home_message_view, this);
        timeView = findViewById(R.id.view_time);
        adjustTimeViewSize();

        thumbView = findViewById(R.id.view_message_video);

        typeView = findViewById(R.id.view_message_type);
        nameView = findViewById(R.id.view_camera_name);
        typeIcon = findViewById(R.id.view_message_type_icon);
        selectIcon = findViewById(R.id.view_select_icon);
        unreadIcon = findViewById(R.id.view_unread);
    }

    /**
     * Builds the sub-device label: display name, a channel suffix only when the camera index is
     * above 0, then the stream name after a full-width colon when present. Example: name "Gate",
     * index 2, stream "Main" gives "Gate-" plus the channel string plus "2：Main".
     */
    private void setNvrSubDeviceName(CameraInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append(info.getDisplayName());
        if (info.getCameraIndex() > 0) {
            builder.append("-" + getResources().getString(R.string.channel) + info.getCameraIndex());
        }
        if (!TextUtils.isEmpty(info.getStreamName())) {
            builder.append("：" + info.getStreamName());
        }
        nameView.setText(builder.toString());
    }

    // Sizes the time view so that an "HH:mm" text fits.
    private void adjustTimeViewSize() {
        Paint paint = new Paint();
        paint.setTextSize(timeView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        ViewGroup.LayoutParams lp = timeView.getLayoutParams();
        Rect rect = new Rect();
        // Measures five characters as the expected time text; the added dimension gives padding,
        // and the height spans the font's top to bottom so descenders fit.
        paint.getTextBounds("00:00", 0, 5, rect);
        lp.width = (rect.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20));
        lp.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        timeView.setLayoutParams(lp);
    }


    public void refreshReadState() {
        // A read value of 1 marks the message as read: all texts turn light gray and the unread
        // dot is hidden but keeps its space. Any other value darkens type and name and shows the
        // dot.
        if (data.getRead() == 1) {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            typeView.setTextColor(getResources().getColor(R.color.lightGray));
            nameView.setTextColor(getResources().getColor(R.color.lightGray));
            unreadIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            timeView.setTextColor(getResources().getColor(R.color.lightGray));
            typeView.setTextColor(getResources().getColor(R.color.blackGray));
            nameView.setTextColor(getResources().getColor(R.color.gray));
            unreadIcon.setVisibility(ImageView.VISIBLE);
        }
    }

    public void refreshSelectState() {
        // Touches only the selection icon, so selection changes don't reload the thumbnail.
        selectIcon.setSelected(data.isSelected());
    }

    @Override
    public AlarmMessage getViewData() {
        return data;
    }

    public void setOnRightIconClickListener(View.OnClickListener l) {
        selectIcon.setOnClickListener(l);
    }

    public void bindData(AlarmMessage message) {
        // Scroll is reset only when a different message object is bound, so rebinding the same
        // message keeps a swiped-open row open.
        if (this.data != message) {
            resetScroll();
        }
        this.data = message;

        // A null message blanks the row; the select icon and its state are left as they were.
        if (message == null) {
            timeView.setText(null);
            nameView.setText(null);
            typeView.setText(null);
            thumbView.setImageDrawable(null);
            unreadIcon.setVisibility(INVISIBLE);
            typeIcon.setVisibility(INVISIBLE);
        } else {
            long time = message.getGmtCreate();
            this.timeView.setText(TIME_FORMAT.format(time));
            loadThumbnail();

            // A null lookup result means the camera is no longer in the app state, so the
            // deleted-device label is shown instead.
            CameraInfo info = App.getInstance().getAppState().getCameraById(message.getIotId());
            if (info != null) {
                if (info.isSubDevice()) {
                    setNvrSubDeviceName(info);
                } else {
                    nameView.setText(info.getDisplayName());
                }
            } else {
                AppLog.debug(TAG, "bind: " + message.getIotId());
                nameView.setText(R.string.device_was_delected);
            }

            AlarmType type = AlarmType.fromMessage(message);
            typeIcon.setImageResource(type.getIcon());
            typeView.setText(type.getLabel());
            selectIcon.setSelected(message.isSelected());
            refreshReadState();
        }
    }

    public void setSelectMode(int mode) {
        if (mode == MODE_NORMAL) {
            typeIcon.setVisibility(VISIBLE);
            selectIcon.setVisibility(GONE);
        } else {
            typeIcon.setVisibility(GONE);
            selectIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Phone-call alarms get a fixed image. Other types clear the previous Glide request when the
     * stored tag URL differs from the new one, show the placeholder, then request the thumbnail
     * built from the device id and event id.
     */
    public void loadThumbnail() {
        String pictureId = data.getEventId();

        if (AlarmType.PHONECALL.getCode() == AlarmType.fromMessage(data).getCode()) {
            thumbView.setImageResource(R.drawable.news_list_callmebg);
        } else {
            String iotId = data.getIotId();
            if (!TextUtils.equals((CharSequence) getTag(R.id.view_message_video), data.getImageUrl())) {
                Glide.with(this).clear(thumbTarget);
            }
            thumbView.setImageResource(R.drawable.news_list_picbg);
            AppLog.error(TAG, "load:" + data.getImageUrl() + ", " + timeView.getText());
            final String requestedUrl = data.getImageUrl();
            thumbTarget = Glide.with(this).asDrawable().placeholder(R.drawable.news_list_picbg).load(MessagePictureController.buildPictureUrl(iotId, pictureId, "thumb")).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The row may have been rebound while loading; the drawable is applied only if
                    // the message bound now still has the URL captured at request time.
                    if (!TextUtils.equals(requestedUrl, MessageItemView.this.data.getImageUrl())) {
                        AppLog.info(MessageItemView.TAG, "tag not match:" + requestedUrl + ", " + MessageItemView.this.data.getImageUrl() + ", " + MessageItemView.this.timeView.getText());
                    } else {
                        AppLog.error(MessageItemView.TAG, "match:" + requestedUrl + ", " + MessageItemView.this.data.getImageUrl() + ", " + MessageItemView.this.timeView.getText());
                        MessageItemView.this.thumbView.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
        // Recorded for every message type, including phone calls, so the next call can compare
        // against it.
        setTag(R.id.view_message_video, data.getImageUrl());
    }
}
