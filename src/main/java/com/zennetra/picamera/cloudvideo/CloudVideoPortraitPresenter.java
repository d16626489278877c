/*
 * Runs the portrait cloud-video playback screen: it binds the layout's views, mirrors the player
 * helper's state onto the control buttons, time ruler, date pickers and alarm-message list, and
 * turns touches and clicks into calls on the helper and the activity. The activity calls initData
 * once to bind views, then onCreate or setupListeners to show the layout. onResume re-syncs every
 * widget from the model, and onPause and refreshUi tear listeners and the play-next countdown down
 * again. Date picks from the calendar, the horizontal list and the arrow picker all go through
 * showStatus, which loads a month or a day, seeks, or ends playback.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.analytics.CloudPlayTracker;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.PvrLivePlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.message.request.MessageRecordModifyRequest;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.MessageItemHelper;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.PVRMessageAdapter;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PvrDisplayItem;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as the touch listener for several views and as their click listener,
 * dispatching on view identity in onTouch and on view id in onClick.
 */
public class CloudVideoPortraitPresenter implements PvrLivePlayerView, View.OnTouchListener, View.OnClickListener{
    private static final String TAG = "CloudVideoPortraitPresenter";

    private CloudVideoActivity activity = null;

    private View rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteIcon = null;
    private ImageView fullscreenIcon = null;
    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private TextView playNextTipText = null;
    private EntryView recordEntry = null;
    private EntryView openPvrEntry = null;
    private EntryView playEntry = null;
    private EntryView speedEntry = null;
    private EntryView snapPictureEntry = null;
    private PVRTimeRulerView timeRulerView = null;
    private MessageItemHelper timeRulerHelper = null;
    /**
     * Formats in model.getTimeZone(), the same zone the time ruler is given.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    private TextureView snapTextureView = null;
    private DateArrowPicker datePicker = null;
    /**
     * Scroll state of the horizontal date list, saved in onStop and restored in
     * refreshDateSelection only while the list still shows the same date; otherwise the list
     * scrolls to the date instead.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateListView = null;
    private ImageView loadingIcon = null;
    private RecyclerView messageList = null;
    private SmartRefreshLayout messageRefreshLayout;

    /**
     * started and resumed make onStop and onPause run at most once per start or resume, so
     * refreshUi can call them after the activity already has. resumed also backs isFullScreen,
     * which the callbacks check before touching views.
     */
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Holds only the latest capture; takeSnapshot cancels a capture still running before replacing
     * it, and the snapshot touch handler reads the file path from it.
     */
    private PictureCaptureTask snapshotTask = null;
    /**
     * The adapter's DayMessageInfo is the day the list is showing, and null means the list is
     * empty; several methods compare its date text with the activity's message date to decide
     * whether to reset it.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    /**
     * Filled by initSpeedOptions and searched by updateSpeedIcon to map the model's current play
     * speed back to an icon and label.
     */
    private List<PvrDisplayItem> speedInfoList = new ArrayList<>();
    private HorizontalListView speedOptionsView;
    private CloudVideoPlayerHelper model = null;
    private SkyCalendarLayout calendarLayout;
    private NetConnectivityHelper networkMonitor = null;

    /**
     * Only stores references; views are bound later by initData, so nothing that touches a view
     * may run before that call.
     */
    public CloudVideoPortraitPresenter(CloudVideoActivity activity, CloudVideoPlayerHelper model) {
        this.activity = activity;
        this.model = model;
        this.networkMonitor = App.getInstance().getNetworkManager();
    }

    /**
     * Gives the capture task the activity's current cover bitmap to animate and save.
     */
    private PictureCaptureTask.BitmapSource bitmapProvider = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.getCoverBitmap();
        }
    };

    /**
     * One-second play-next countdown. Each tick stores the remaining milliseconds in the
     * activity's display mode so a pause can resume it later, and on finish it jumps to the next
     * segment.
     */
    private IntervalTimer countDownTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onFinish(IntervalTimer timer) {
            // Ticks and finishes that arrive while the presenter is paused change nothing, and the
            // stored display mode is left for the next resume.
            if (!isFullScreen()) {
                return;
            }
            playNextTipText.setVisibility(View.INVISIBLE);
            // Clearing the display mode to 0 stops refreshPlayState from restarting the countdown
            // on the next resume.
            activity.setDisplayMode(0);
            // The next segment is found by the current segment's index in the model's segment
            // list, and playback seeks to its start time. The ruler is moved first so the UI
            // already shows the target.
            CloudRecordFileItem current = model.getCurrentSegment();
            int currIndex = model.getSegments().indexOf(current);
            CloudRecordFileItem next = model.getSegments().get(currIndex + 1);
            timeRulerView.setCurrentTimeMillSec(next.getStartTime());
            model.seekBackward(next.getStartTime());
        }

        @Override
        public void onTick(IntervalTimer timer, long millisUntilFinished) {
            if (!isFullScreen()) {
                return;
            }
            // The text shows whole seconds, so 2000 ms left shows 2 and 999 ms shows 0.
            activity.setDisplayMode((int) millisUntilFinished);
            playNextTipText.setText(activity.getString(R.string.play_next_video_down_count, millisUntilFinished / 1000));
        }
    });

    /**
     * Reacts to each time the ruler reports: it refreshes thumbnails, keeps the date list and the
     * clock text in step, and requests the message records of a new day when the time crosses into
     * one.
     */
    private TimeRulerView.OnTimeChangeListener timeRulerListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChange(long time) {
            if (!isFullScreen()) {
                return;
            }
            // While the user pinch-zooms the ruler, times are skipped, so zoom motion does not
            // trigger thumbnail or record requests.
            if (timeRulerView.isZooming()) {
                return;
            }
            activity.refreshTimeRuler();
            // Dividing the epoch time by 86,400,000 ms gives a day count; the date list is only
            // told when that count differs from its own. For example, 86,400,000 gives day 1 and
            // 172,799,999 still gives day 1.
            if (dateListView != null && dateListView.getCurrentTime() != time / (24 * 60 * 60 * 1000)) {
                dateListView.onTimeRulerChange(model.formatTime(time));
            }
            // The thumbnail cache's Date object is reused, given the new time and stored back, so
            // the cache and the clock text share one instant.
            Date date = activity.getThumbnailCache().getDate();
            date.setTime(time);
            timeFormat.setTimeZone(model.getTimeZone());
            timeText.setText(timeFormat.format(date));
            activity.getThumbnailCache().setDate(date);
            // Records are requested only when the formatted day differs from the activity's
            // message date, and the date is stored right after, so further times on the same day
            // send no new request.
            String dateText = model.formatTime(time);
            if (!TextUtils.equals(activity.getMessageDate(), dateText)) {
                activity.requestRecordsForDate(dateText);
                activity.setMessageDate(dateText);
            }
        }
    };

    /**
     * Keeps the record button, the record clock and the player's save notice in step with the
     * model's recording. onRecordingSaved alone passes the saved file with true to the player
     * layout, and every other end state passes null with false.
     */
    private RecordingCallback recordListener = new RecordingCallback() {
        @Override
        public void onRecordingSaved(File file) {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(model.getCurrentVideo(), file, true);
        }

        @Override
        public void onRecordingStart() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(model.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingStop() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(model.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingInfo(long time, String text) {
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingPause() {
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(model.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordingResume() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(model.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingCancel() {
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onSaveFile(model.getCurrentVideo(), null, false);
        }
    };

    /**
     * Tells the server the alarm message was read, as a NOTICE record with isRead 1. The request
     * result is ignored: the timeout, response and failure callbacks are empty, and the UI is
     * marked read by the click handler itself.
     */
    private void sendNoticeRequest(AlarmMessage message, int position) {
        if (message == null) {
            return;
        }

        RequestSender<MessageRecordModifyRequest, Object> messageSender = new RequestSender<>();
        MessageQueryParams param = new MessageQueryParams();
        param.setMessageId(message.getId());
        param.setType("NOTICE");
        param.setIsRead(1);
        MessageRecordModifyRequest messageRecordModifyRequest = new MessageRecordModifyRequest();
        messageRecordModifyRequest.setRequestDTO(param);
        messageSender.setRequestInfo(messageRecordModifyRequest)
                .send(new RequestCallback<MessageRecordModifyRequest, Object>() {
                    @Override
                    public void onTimeout(ApiRequest<MessageRecordModifyRequest> request) {

                    }

                    @Override
                    public void onResponse(ApiRequest<MessageRecordModifyRequest> request, IoTResult<Object> response) {

                    }

                    @Override
                    public void onFailure(ApiRequest<MessageRecordModifyRequest> request, Exception cause) {

                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }
                });
    }


    /**
     * Registered with the network monitor while resumed. When the monitor reports item 1 as
     * visible and the model is playing, the player layout shows its mobile-network tip.
     */
    private ListRefreshCallback playerStateListener = new ListRefreshCallback() {
        @Override
        public void onRefresh2() {
        }

        @Override
        public void onItemChanged(int pos, boolean visible) {
            if (visible && pos == 1) {
                if (model.isPlaying()) {
                    playerLayout.showMobileNetworkTip();
                }
            }
        }
    };

    /**
     * Turns off speed, record and snapshot and leaves play enabled only if the current video is
     * controllable. It is used when playback is paused or play info is ready.
     */
    private void disableControls() {
        speedEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapPictureEntry.setEnabled(false);
        playEntry.setEnabled(model.getCurrentVideo().isControllable());
    }

    /**
     * Speed, record and snapshot follow whether the model is playing, and play follows only the
     * current video's controllable flag.
     */
    private void updateControlsEnabled() {
        boolean result = model.isPlaying();
        speedEntry.setEnabled(result);
        recordEntry.setEnabled(result);
        snapPictureEntry.setEnabled(result);
        playEntry.setEnabled(model.getCurrentVideo().isControllable());
    }

    /**
     * Sub-devices open the PVR page at once. Other devices need a DeviceProperties status: a null
     * or mismatched status is logged and nothing opens. A storage status value of 0 shows the
     * cloud-VIP dialog, any other value opens the PVR page and closes this activity, and a null
     * storage status does nothing.
     */
    private void openPvrPage() {
        if(model.getCurrentVideo()!=null && model.getCurrentVideo().isSubDevice()) {
            PVRActivity.startForDevice(activity, model.getCurrentVideo());
            activity.finish();
            return;
        }
        BasePropertyValue value = model.getCurrentVideo().getDeviceStatus();
        if (value == null) {
            AppLog.error(TAG, "onOpenPVRClick propertyValue: null");
            return;
        }
        if (!PropertyTypeChecks.isDeviceProperties(value)) {
            ValidationLog.logPropertyMismatch(TAG, value, "onOpenPVRClick");
            return;
        }
        DeviceProperties properties = (DeviceProperties) value;

        if (properties.getStorageStatus() != null) {
            if (properties.getStorageStatus().getValue() == 0) {
                showVipDialog();

            } else {
                PVRActivity.startForDevice(activity, model.getCurrentVideo());
                activity.finish();
            }
        }
    }

    /**
     * The record button and the record clock both lead here or to stopRecord, keyed on whether the
     * model is stream recording.
     */
    private void toggleRecord() {
        if (model.isStreamRecording()) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    /**
     * Starts an animated snapshot of the current frame. The capture runs on its own thread so the
     * UI thread stays free, and the texture view is made visible so the animation can draw on it.
     */
    private void takeSnapshot() {
        AppLog.debug(TAG, "onSnapshotPictureClick");
        playerLayout.hideControllers();

        if (snapshotTask != null && snapshotTask.isCapturing()) {
            snapshotTask.cancelCapture();
        }

        snapshotTask = new PictureCaptureTask(snapTextureView);
        snapshotTask.setBitmapSource(bitmapProvider);
        // The capture shrinks from the player's full bounds to a third of them; a 1080 by 608
        // player ends at 360 by 202.
        snapshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapTextureView.setVisibility(View.VISIBLE);

        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread thread = new Thread(snapshotTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * Moves the arrow picker to the parsed calendar day and scrolls the date list to the same
     * text.
     */
    @Override
    public void setTitle(String dateText) {
        long date = model.parseCalendarTimeToMillis(dateText);
        long itemTimeInMillis = model.parseDateToMillis(dateText);
        datePicker.setDate(date);
        dateListView.scrollToDate(dateText);
    }

    /**
     * Reloads the ruler's video spans from the model's time items, for instance after a new record
     * list arrives.
     */
    @Override
    public void resetPlayer() {
        AppLog.debug(TAG, "notifyCloudVideoRequestSuccess list size: " + model.getSegments().size());
        timeRulerView.setVideoItemList(model.getTimeItems().getAllItems());
    }

    /**
     * Marks each day with records in the calendar. Every long from getRecordDates becomes a
     * Calendar keyed by its own toString, so duplicate dates collapse into one entry. The month
     * text is built only for the log line.
     */
    private void refreshCalendarScheme() {
        String month = String.format(Locale.UK, "%04d%02d",
                calendarLayout.getDisplayYear(),
                calendarLayout.getDisplayMonth());
        long[] dataList = activity.getRecordDates();
        AppLog.debug(TAG, "month: " + month + ", dataList size: " + dataList.length);

        Map<String, Calendar> schemes = new ArrayMap<>();

        for (long date : dataList) {
            Calendar calendar = new Calendar(date, Long.valueOf(date).toString());
            schemes.put(calendar.toString(), calendar);
        }

        calendarLayout.setSchemeCalender(schemes);
    }

    /**
     * True only between onResume and onPause. Timer, ruler and delayed callbacks check it so they
     * do not update views while this layout is inactive.
     */
    @Override
    public boolean isFullScreen() {
        return resumed;
    }

    @Override
    public void onFullScreenToggled() {
        updateRecordEnabled();
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordListener;
    }

    /**
     * Applies message data for a day after a page or refresh returns. Both refresh-layout
     * animations are stopped first, so the spinners end even when nothing else changes.
     */
    @Override
    public void setSource(String currentDate, int from) {
        messageRefreshLayout.finishLoadMore();
        messageRefreshLayout.finishRefresh();
        try {
            // An empty adapter is seeded with the activity's data for the date, or with a new
            // empty DayMessageInfo for currentDate when the activity has none.
            if (messageAdapter.getDayMessageInfo() == null) {
                PVRMessageDataManager.DayMessageInfo info = activity.getMessageDataForDate();
                if (info == null) {
                    info = new PVRMessageDataManager.DayMessageInfo(currentDate);
                }
                messageAdapter.setDayMessageInfo(info);
                messageAdapter.notifyDataSetChanged();
                return;
            }

            // The list already shows this day, so it is left alone.
            if (TextUtils.equals(currentDate, messageAdapter.getDayMessageInfo().getDateText())) {
                return;
            }

            PVRMessageDataManager.DayMessageInfo info = activity.getMessageDataForDate();
            if (currentDate == null) {
                info = new PVRMessageDataManager.DayMessageInfo(currentDate);
                activity.getMessageDataManager().putDayMessageInfo(currentDate, info);
            }
            messageAdapter.setDayMessageInfo(info);
            messageAdapter.notifyDataSetChanged();
        } finally {
            updateRefreshState();
        }
    }

    /**
     * Syncs the arrow picker, calendar and date list with the model's source day, parsed as
     * yyyyMMdd in the model's time zone. An empty source means now, and a parse failure leaves the
     * value at 0. The value holds epoch milliseconds.
     */
    private void refreshDateSelection() {
        long dateInSecond = 0;
        String currentDate = model.getSource();
        if (!TextUtils.isEmpty(currentDate)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(model.getTimeZone());
            try {
                dateInSecond = dateFormat.parse(currentDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            dateInSecond = System.currentTimeMillis();
        }
        datePicker.setDate(dateInSecond);
        calendarLayout.setSelectedCalendarTime(dateInSecond);
        String dateText = model.formatCalendarTime(dateInSecond);
        // The saved scroll position is reused only when the list still shows the same day and a
        // layout manager exists; otherwise the list scrolls to the day.
        if (TextUtils.equals(dateText, dateListView.getCurrentDateText()) && dateListView.getLayoutManager()!=null
                && listState != null) {
            dateListView.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            dateListView.scrollToDate(dateText);
        }
        refreshCalendarScheme();
    }

    /**
     * Refreshes the message list and ruler markers from the activity's data for its message date,
     * and does nothing when that date is empty.
     */
    private void refreshMessageList() {
        if (TextUtils.isEmpty(activity.getMessageDate())) {
            return;
        }
        PVRMessageDataManager.DayMessageInfo messageData = activity.getMessageDataForDate();
        if (messageData != null && !messageData.getMessageList().isEmpty()) {
            timeRulerHelper.setMessages(messageData.getMessageList());
            // The adapter is reset when it shows a different day, or when it shows the same day
            // through a different DayMessageInfo instance; the same instance is left alone.
            if (messageAdapter.getDayMessageInfo() == null || !TextUtils.equals(activity.getMessageDate(), messageAdapter.getDayMessageInfo().getDateText())) {
                messageAdapter.setDayMessageInfo(messageData);
                messageAdapter.notifyDataSetChanged();
            } else if (messageAdapter.getDayMessageInfo() != messageData){
                messageAdapter.setDayMessageInfo(messageData);
                messageAdapter.notifyDataSetChanged();
            }
        } else {
            // With no messages the list is cleared. Records are then requested unless the message
            // date is the activity's current strategy date.
            messageAdapter.setDayMessageInfo(null);
            messageAdapter.notifyDataSetChanged();
            if (!activity.isCurrentStrategyDate(activity.getMessageDate())) {
                activity.requestRecordsForDate(activity.getMessageDate());
            }
        }
    }

    /**
     * Restores the record button and clock after a resume, because recording can continue while
     * this layout is hidden.
     */
    private void refreshRecordState() {
        if(model.isStreamRecording()) {
            showRecordClock();
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(model.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
        }
    }

    /**
     * Rebuilds the player overlay and play button from the model's state. The first branch covers
     * a player that is neither playing, prepared nor ready, and in it a stored display mode above
     * 0 restarts the play-next countdown from the remaining milliseconds. Otherwise, when playing,
     * controls depend on isPlayInfoReady; when not playing, the loading kind depends on
     * isCurrentItemReady.
     */
    private void refreshPlayState() {
        playerLayout.hideControllers();
        // On a mobile network the edit-end step is skipped.
        if (!networkMonitor.isMobile()) {
            playerLayout.onEditEnd();
        }
        if (!model.isPlaying() && !model.isPrepared() && !model.isCurrentItemReady()) {
            playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playEntry.setTitle(R.string.play);
            if (activity.getCurrentTimeStrategy() != null || model.isCurrentItemReady()) {
                playerLayout.notifyConnecting();
            } else {
                playerLayout.notifyNoVideoHls(model);
            }
            if (activity.getDisplayMode() > 0) {
                playNextTipText.setVisibility(View.VISIBLE);
                // The tip shows whole seconds of the stored milliseconds, so 2500 shows 2.
                playNextTipText.setText(activity.getString(R.string.play_next_video_down_count, activity.getDisplayMode() / 1000));
                countDownTimer.start(activity.getDisplayMode());
            } else {
                playNextTipText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (model.isPlaying()) {
                onPlayStarted();
                if (model.isPlayInfoReady()) {
                    disableControls();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                } else {
                    setControlsEnabled(true);
                    playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playEntry.setTitle(R.string.pause);
                }
            } else {
                if (model.isCurrentItemReady()) {
                    showLoading();
                } else {
                    showLoading2();
                }
            }
        }
        // The mute icon mirrors the account's enabled flag, the same flag handleMuteTouch writes.
        muteIcon.setSelected(activity.getAccount().isEnabled());
    }

    /**
     * Floats are compared with a 0.0001 tolerance, so a model speed of 0.125f matches the 1/8X
     * entry. When no entry matches, the icon and selection stay as they were.
     */
    private void updateSpeedIcon() {
        float ratio = model.getPlaySpeed();
        for (PvrDisplayItem item : speedInfoList) {
            if (Math.abs(item.getRatio() - ratio) < 0.0001) {
                speedEntry.setIcon(item.getIcon());
                speedOptionsView.setSelectItem(item.getText());
                break;
            }
        }
    }

    /**
     * Same enabling rule as refreshPlayState, but the last line sets play from whether the model
     * has any segments, overriding the earlier setting: zero segments disable play.
     */
    private void refreshPlayControls() {
        boolean result = model.isPlaying();
        if (result) {
            if (model.isPlayInfoReady()) {
                disableControls();
            } else {
                setControlsEnabled(true);
            }
        } else {
            setControlsEnabled(false);
        }
        playEntry.setEnabled(model.getSegments().size() > 0);
    }

    /**
     * Load-more is on only while the adapter reports more pages. Pull-refresh is on only when the
     * message date equals today's text from formatCalendarTime, so past days cannot be pulled.
     */
    private void updateRefreshState() {
        if (messageAdapter.hasMore()) {
            messageRefreshLayout.setEnableLoadMore(true);
        } else {
            messageRefreshLayout.setEnableLoadMore(false);
        }

        String currentDate = model.formatCalendarTime(System.currentTimeMillis());
        if (TextUtils.equals(currentDate, activity.getMessageDate())) {
            messageRefreshLayout.setEnableRefresh(true);
        } else {
            messageRefreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Picks the ruler and picker position by priority: live position when playing with the image
     * loaded, then a last seek above 0, then a forced play position above 0, then the selected
     * message's creation time, then the model's stored position.
     */
    private void updateTimeRuler() {
        timeRulerView.setTimeZone(model.getTimeZone());
        timeRulerView.setVideoItemList(model.getTimeItems().getAllItems());

        if (model.isPlaying() && model.isImageLoadComplete()) {
            timeRulerView.setCurrentTimeMillSec(model.getCurrentPosition());
            datePicker.setDate(model.getCurrentPosition());
        } else if (model.getLastSeekPosition() > 0) {
            timeRulerView.setCurrentTimeMillSec(model.getLastSeekPosition());
            datePicker.setDate(model.getLastSeekPosition());
        } else if (model.getForcedPlayPosition() > 0) {
            timeRulerView.setCurrentTimeMillSec(model.getForcedPlayPosition());
            datePicker.setDate(model.getForcedPlayPosition());
        } else {
            if (activity.getSelectedMessage() != null) {
                AlarmMessage message = activity.getSelectedMessage();
                timeRulerView.setCurrentTimeMillSec(message.getGmtCreate());
                datePicker.setDate(message.getGmtCreate());
            } else {
                timeRulerView.setCurrentTimeMillSec(model.getPosition());
                datePicker.setDate(model.getPosition());
            }
        }
    }

    /**
     * Register and unregister are paired in onResume and onPause, so the network callback only
     * runs while resumed.
     */
    private void registerNetworkListener() {
        networkMonitor.addListener(playerStateListener);
    }

    private void unregisterNetworkListener() {
        networkMonitor.removeListener(playerStateListener);
    }

    /**
     * Sizes the video texture from the player layout's constraint ratio, which must have the form
     * "H,w:h". The height is the screen width scaled by h/w; anything that is not 16:9 is drawn as
     * a 16:9 picture of that height, centred by equal side margins.
     */
    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams playerLayoutParams = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String ratio = playerLayoutParams.dimensionRatio;
        if (TextUtils.isEmpty(ratio) || !ratio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + ratio + "]");
            return;
        }
        // For "H,4:3" on a 1080-pixel-wide screen the height is 1080 * 3 / 4 = 810, the width 810
        // * 16 / 9 = 1440, and each side margin (1080 - 1440) / 2 = -180.
        String[] splits = ratio.replace("H,", "").trim().split(":");
        if (splits == null || 2 != splits.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + ratio + "]");
            return;
        } else {
            int ratioWidth = Integer.parseInt(splits[0]);
            int ratioHeight = Integer.parseInt(splits[1]);
            if (ratioWidth == 0 || ratioHeight == 0) {
                Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + ratio + "]");
                return;
            }
            int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // Integer division truncates, so 16:9 on a 1080-pixel width gives 1080 * 9 / 16 = 607.
            int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;

            TextureView playerView = activity.getPlayerView();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
            // The top margin equals the title bar's height, so resizeTitleLayout must run first,
            // as onCreate and setupListeners do.
            params.topMargin = titleLayout.getLayoutParams().height;
            if (16 == ratioWidth && 9 == ratioHeight) {
                params.width = playerLayoutWidth;
                params.height = playerLayoutHeight;
                params.leftMargin = params.rightMargin = 0;
            } else {
                // Keep a 16:9 video centered horizontally inside the player area
                params.height = playerLayoutHeight;
                params.width = params.height * 16 / 9;
                params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
            }
            AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight + ", params.width: " + params.width + ", params.height: " + params.height);
            playerView.setLayoutParams(params);
            // The player layout aligns its margins to the texture view so overlays sit over the
            // picture.
            playerLayout.alignMarginsToView(playerView);
        }
    }


    /**
     * Narrow screens get the smaller title height dimension, and relayoutPlayerView later reads
     * this height as the video's top margin.
     */
    private void resizeTitleLayout() {
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.height = ViewUtils.isNarrowScreen(activity) ? activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100) : activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        titleLayout.setLayoutParams(params);
    }

    /**
     * Handles a click on the failed view by replaying from the ruler's current time. It does
     * nothing while playing. It binds the ruler, then either waits for the month or day data to
     * load, ends playback for a day with no month data, or seeks directly when the day's records
     * are known.
     */
    private void retryPlay() {
        if (model.isPlaying()) {
            return;
        }
        long position = timeRulerView.getCurrentTimeMillSec();
        String currentDate = model.formatTime(position);
        timeRulerView.setCurrentTimeMillSec(position);
        model.play(currentDate);
        model.bindTimeRuler(timeRulerView);
        // Month not loaded yet: the activity seeks once data arrives, so play stays enabled and
        // loading shows.
        if (!activity.isDateLoaded(DateUtils2.getMonthText(currentDate))) {
            activity.seekToTime(position);
            playEntry.setEnabled(true);
            showLoading();
            return;
        }
        // A day the month marks without records ends playback and disables play.
        if (!activity.hasMonthData(currentDate)) {
            playEntry.setEnabled(false);
            onPlayEnded();
            return;
        }
        // Records for the day are not loaded yet, so the activity is asked to seek once they
        // arrive.
        if (!activity.hasDateRecords(currentDate)) {
            activity.seekToTime(position);
            playEntry.setEnabled(true);
            showLoading();
            return;
        }
        // All data is present, so playback seeks straight to the ruler time and the button shows
        // pause.
        model.seekBackward(position);
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        showLoading();
    }

    /**
     * Plays around an alarm message's time. Missing month data triggers a month request and a
     * deferred seek to the message; a day missing from the month shows the cloud picture; a day
     * whose records are not loaded defers the seek. Known records are handed to the no-video
     * handler.
     */
    private void playRecord(AlarmMessage message, long time) {
        String currentDate = model.formatTime(time);
        String currentMonth = DateUtils2.getMonthText(currentDate);
        timeRulerView.setCurrentTimeMillSec(time);
        model.bindTimeRuler(timeRulerView);
        if (!activity.isDateLoaded(currentMonth)) {
            playerLayout.notifySeekLoading();
            activity.requestMonthDates(currentMonth);
            activity.seekToMessageTime(message, time);
            return;
        }
        // Month loaded but without data for the date: the player layout shows the message's
        // cloud picture.
        if (!activity.hasMonthData(currentDate)) {
            playerLayout.showCloudMessagePicture(model.getCurrentVideo(), message);
            return;
        }
        if (!activity.hasDateRecords(currentDate)) {
            playerLayout.notifySeekLoading();
            activity.seekToMessageTime(message, time);
            return;
        }
        List<CloudRecordFileItem> items = activity.getDateRecords(currentDate);
        activity.getNoVideoHandler().seekWithinRecords(items, message, time);
    }

    /**
     * Sets all four control buttons together, including play, unlike disableControls and
     * updateControlsEnabled.
     */
    private void setControlsEnabled(boolean result) {
        speedEntry.setEnabled(result);
        recordEntry.setEnabled(result);
        snapPictureEntry.setEnabled(result);
        playEntry.setEnabled(result);
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Blocking dialog: not cancelable, and only its single button dismisses it. It is shown under
     * a fixed fragment tag.
     */
    private void showVipDialog() {
        String message = activity.getString(R.string.tfcard_no_plugin_cloud_vip_valid);
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setMessage(message)
                .setButton(activity.getString(R.string.know_it), true);

        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), dialog, "not_plugin_fragment");
    }

    /**
     * Only ACTION_UP toggles mute, updating the icon, the account flag and the model together.
     * Returning true for every action keeps the whole gesture on this view.
     */
    private boolean handleMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean result = !muteIcon.isSelected();
            muteIcon.setSelected(result);
            activity.getAccount().setEnabled(activity, result);
            model.setMute(result);
        }
        return true;
    }

    /**
     * Fullscreen starts only on ACTION_UP, after the click is tracked.
     */
    private boolean handleFullscreenTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            CloudPlayTracker.trackCloudPlayFullscreenClick(activity);
            activity.enterFullScreen();
        }
        return true;
    }

    /**
     * Any touch on play first cancels a pending play-next countdown. On ACTION_UP, a playing model
     * without ready play info is paused; otherwise the model restores from a saved position above
     * 0, or with none ends playback and disables play.
     */
    private boolean handlePlayTouch(MotionEvent event) {
        hideLoading2();
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (model.isPlaying() && !model.isPlayInfoReady()) {
                // Recording is stopped before pausing, and onRecordingStart resets the record
                // button and clock to idle.
                if (model.isStreamRecording()) {
                    model.stopRecord();
                    recordListener.onRecordingStart();
                }
                model.pause();
                disableControls();
                playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playEntry.setTitle(R.string.play);
            } else {
                if (model.getRestorePosition() > 0) {
                    model.restore();
                    updateControlsEnabled();
                    playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playEntry.setTitle(R.string.pause);
                    hideLoading2();
                } else {
                    // This path returns before the tracking call, so only pause and restore clicks
                    // are tracked.
                    onPlayEnded();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                    playEntry.setEnabled(false);
                    return true;
                }
            }
            CloudPlayTracker.trackCloudPlayStartPlayButtonClick(activity);
        }
        return true;
    }

    /**
     * Handles touches on the snapshot animation. ACTION_DOWN claims the gesture only when it lands
     * inside the shrinking picture. ACTION_UP opens the saved file in the gallery through a timed
     * cache key. Other actions, or no capture task, return false.
     */
    private boolean handleSnapshotTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (snapshotTask != null) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                return snapshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String filename = snapshotTask.getFilePath();
                if (!TextUtils.isEmpty(filename)) {
                    String key = TimedObjectCache.getInstance().put(new File(filename));
                    GalleryActivity.start(activity, "photo.detail.directly", key);
                }
                return true;
            }
        }
        return false;
    }

    private boolean handleNoopTouch(MotionEvent event) {
        event.getAction();
        return true;
    }

    /**
     * Invisible views never consume touches. Each touch on a visible view first reports to the
     * player layout, and views not listed here get false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(v, R.id.view_resolution);
        if (v == muteIcon) {
            return handleMuteTouch(event);
        } else if (v == playEntry) {
            return handlePlayTouch(event);
        } else if (v == snapTextureView) {
            return handleSnapshotTouch(event);
        } else if (v == fullscreenIcon) {
            return handleFullscreenTouch(event);
        }
        return false;
    }

    /**
     * While the user drags the ruler, playback progress does not move it, so the drag is not
     * overwritten.
     */
    @Override
    public void setProgress(long position) {
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(position);
        }
    }

    @Override
    public void setProgress2(long position) {
        timeRulerListener.onTimeChange(position);
        dateListView.onTimeRulerChange(model.formatTime(position));
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void showCover(String cameraId) {

    }

    @Override
    public void showControls() {
        playerLayout.notifySeekLoading();
        playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    @Override
    public void showControls2() {

    }

    /**
     * Runs when a segment finishes. With another segment after the current one, a 3000 ms
     * play-next countdown starts. Otherwise an end-of-day tip shows and is replaced by the
     * no-video state after 5000 ms.
     */
    @Override
    public void hideControls2() {
        int currentIndex = -1;
        List<CloudRecordFileItem> segmentList = model.getSegments();
        CloudRecordFileItem currentSegment = model.getCurrentSegment();
        if (segmentList != null) {
            currentIndex = segmentList.indexOf(currentSegment);
        }
        // Given 3 segments, index 1 passes 1 < 2 and counts down, while index 2 or an index of -1
        // for a segment not in the list falls to the end-of-day branch.
        if (currentIndex >= 0 && currentIndex < segmentList.size() - 1) {
            activity.setDisplayMode(3 * 1000);
            playNextTipText.setVisibility(View.VISIBLE);
            playNextTipText.setText(activity.getString(R.string.play_next_video_down_count, 3));
            countDownTimer.start(3 * 1000);
        } else {
            playNextTipText.setVisibility(View.VISIBLE);
            playNextTipText.setText(activity.getString(R.string.the_video_of_the_day_is_over));
            playNextTipText.postDelayed(new Runnable() {
                // The delayed hide is skipped when the presenter was paused in the meantime, so it
                // does not touch a hidden layout.
                @Override
                public void run() {
                    if (isFullScreen()) {
                        playNextTipText.setVisibility(View.INVISIBLE);
                        playerLayout.notifyNoVideoHls(model);
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void showMessage(String month) {
        AppLog.debug(TAG, "notifyUpdateMonthDate month: " + month + ", curMonth: " + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    @Override
    public PVRTimeRulerView getTimeRuler() {
        return timeRulerView;
    }

    /**
     * Central date-change path. Each widget except the one the pick came from is synced. It then
     * stops recording, refreshes the ruler and message list for the day, and decides between
     * requesting data, ending playback, or seeking to the nearest recorded start.
     */
    @Override
    public void showStatus(String currentDate, int from) {
        long date = model.parseCalendarTimeToMillis(currentDate);
        long itemTimeInMillis = model.parseDateToMillis(currentDate);
        String monthText = DateUtils2.getMonthText(currentDate);
        AppLog.debug(TAG, "dateText: " + currentDate + ", monthText: " + monthText + ", from: " + from);
        // from: 1 = calendar click, 2 = horizontal date list, 3 = date arrow picker
        if (1 != from) {
            calendarLayout.setSelectedCalendarTime(date);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        if (3 != from) {
            datePicker.setDate(date);
        }
        if (2 != from) {
            dateListView.scrollToDate(currentDate);
        }
        // Picking the day already playing only syncs the widgets; playback is left as it is.
        if (TextUtils.equals(currentDate, model.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        if (model.isStreamRecording()) {
            model.stopRecord();
            recordListener.onRecordingStop();
        }

        // The date is handed to play() and the player stopped before the ruler is refilled from
        // the model's time items for the new day.
        model.play(currentDate);
        model.stop();
        timeRulerView.setVideoItemList(model.getTimeItems().getAllItems());

        // Cached messages for the day are shown and marked on the ruler at once; otherwise a
        // records request is sent.
        if (!TextUtils.equals(activity.getMessageDate(), currentDate)) {
            activity.setMessageDate(currentDate);
            PVRMessageDataManager.DayMessageInfo messageData = activity.getMessageDataManager().getDayMessageInfo(currentDate);
            if (messageData != null) {
                messageAdapter.setDayMessageInfo(messageData);
                messageAdapter.notifyDataSetChanged();
                timeRulerHelper.setMessages(messageData.getMessageList());
                updateRefreshState();
            } else {
                activity.requestRecordsForDate(currentDate);
            }
        }

        // There is no return here, so the month-data and day-record checks below still run with
        // whatever the activity already knows.
        if (!activity.isDateLoaded(monthText)) {
            timeRulerView.setCurrentTimeMillSec(itemTimeInMillis);
            model.bindTimeRuler(timeRulerView);
            activity.requestMonthDates(monthText);
        }

        if (!activity.hasMonthData(currentDate)) {
            timeRulerView.setCurrentTimeMillSec(itemTimeInMillis);
            model.bindTimeRuler(timeRulerView);
            onPlayEnded();
            return;
        }
        if (!activity.hasDateRecords(currentDate)) {
            timeRulerView.setCurrentTimeMillSec(itemTimeInMillis);
            model.bindTimeRuler(timeRulerView);
            activity.playDate(currentDate);
            showLoading();
            return;
        }
        List<CloudRecordFileItem> items = activity.getDateRecords(currentDate);
        if (items.size() > 0) {
            // A -1 result means no nearest start was found, and the first record's start is used.
            // The ruler is set and bound before the seek so it shows the target while loading.
            long targetStartTime = TimeRange.findNearestStartTime(items, itemTimeInMillis);
            if (-1 == targetStartTime) {
                targetStartTime = items.get(0).getStartTime();
            }
            timeRulerView.setCurrentTimeMillSec(targetStartTime);
            model.bindTimeRuler(timeRulerView);
            model.seekBackward(targetStartTime);
            playerLayout.notifySeekLoading();
            if (model.getCurrentSegment() != null) {
                timeRulerView.addItem(model.getCurrentSegment());
            }
        } else {
            timeRulerView.setCurrentTimeMillSec(itemTimeInMillis);
            model.bindTimeRuler(timeRulerView);
            onPlayEnded();
        }
    }

    @Override
    public void onPlayStarted() {
        AppLog.debug(TAG, "notifyPlayerRenderedFirstFrame");
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        playerLayout.notifyVideoReady();
        playEntry.setEnabled(true);
        setControlsEnabled(true);
        updateSpeedIcon();
        if (networkMonitor.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }
    }

    @Override
    public void onPlayEnded() {
        if(model.isPlaying()) {
            model.stop();
        }
        playerLayout.notifyNoVideoHls(model);
        networkSpeedText.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void hideControls() {

    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void hideLoading() {
        updateRecordEnabled();
    }

    @Override
    public void showLoading2() {
        playerLayout.notifySeekLoading();
    }

    @Override
    public void hideLoading2() {
        countDownTimer.stop();
        activity.setDisplayMode(0);
        playNextTipText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        setControlsEnabled(false);
        playerLayout.notifyFailed();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void updateTime(long total, long duration) {
    }

    @Override
    public void updateTime() {
        openPvrEntry.setEnabled(false);
    }

    /**
     * Applies a page of messages for a day. The adapter is fully reset when it is empty, holds
     * another instance or day, had no old items, or the new list is empty; otherwise only the
     * added rows are inserted.
     */
    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldListSize) {
        AppLog.debug(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldListSize);
        messageRefreshLayout.finishLoadMore();
        messageRefreshLayout.finishRefresh();
        if (messageAdapter.getDayMessageInfo() == null
                || messageAdapter.getDayMessageInfo() != dayMessageInfo
                || !TextUtils.equals(dayMessageInfo.getDateText(), messageAdapter.getDayMessageInfo().getDateText())
                || oldListSize == 0
                || dayMessageInfo.getMessageList().isEmpty()
                ) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else if (dayMessageInfo.getMessageList().size() > oldListSize) {
            // With oldListSize 20 and a list now of 35, rows 20 through 34 are inserted as a range
            // of 15.
            int itemCount = dayMessageInfo.getMessageList().size() - oldListSize;
            messageAdapter.notifyItemRangeInserted(oldListSize, itemCount);
        }

        // A selected message is scrolled into view only when found at a position above 0.
        AlarmMessage selectedMessage = activity.getSelectedMessage();
        if (selectedMessage != null && !messageAdapter.getDayMessageInfo().getMessageList().isEmpty()) {
            int position = findMessagePosition(selectedMessage.getId());
            if (position > 0) {
                messageList.scrollToPosition(position);
            }
        }

        updateRefreshState();
        // Ruler markers always get the new list, even when the adapter was not changed.
        timeRulerHelper.setMessages(dayMessageInfo.getMessageList());
    }


    @Override
    public void setupListeners() {
        AppLog.debug(TAG, "onConfigurationChangedForInit()");
        enterFullScreenUi();
        rootView.setVisibility(View.VISIBLE);

        resizeTitleLayout();
        relayoutPlayerView();

        onStart();
        onResume();
    }

    @Override
    public void initData() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initPlayerViews();
        initControlButtons();
        initSpeedOptions();
        initTimeRuler();
        initCalendarViews();
        initMessageList();
        initSnapshotView();
    }

    @Override
    public MessageItemHelper getPlayer() {
        return timeRulerHelper;
    }

    @Override
    public boolean isPlaying() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void refreshUi() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void togglePlay() {
    }

    @Override
    public void onSeekStart() {
        AppLog.debug(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyFailed();
        // Shows the failed view and disables all controls.
        setControlsEnabled(false);
    }

    @Override
    public void onPlayClicked() {
        // Shows the no-network view and disables all controls.
        playerLayout.notifyNoNetwork();
        setControlsEnabled(false);
    }

    @Override
    public void onPauseClicked() {
        openPvrEntry.setEnabled(false);
    }

    @Override
    public void releasePlayer() {
        AppLog.debug(TAG, "notifySeekComplete");
        playerLayout.notifyVideoReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreenUi();
        rootView.setVisibility(View.VISIBLE);
        resizeTitleLayout();
        relayoutPlayerView();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onResume() {
        resumed = true;
        registerNetworkListener();
        refreshRecordState();
        refreshPlayState();
        refreshPlayControls();
        refreshDateSelection();
        updateTimeRuler();
        updateRefreshState();
        refreshMessageList();
        updateSpeedIcon();
        updateRecordEnabled();
    }

    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        if (snapshotTask != null) {
            snapshotTask.cancelCapture();
            snapTextureView.setVisibility(View.INVISIBLE);
        }
        int displayMode = activity.getDisplayMode();
        hideLoading2();
        activity.setDisplayMode(displayMode);
        unregisterNetworkListener();
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
        if (dateListView.getLayoutManager() != null) {
            listState = dateListView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onClick(View view) {
        if (view == playerLayout.getFailedView()) {
            retryPlay();
        } else {
            int id = view.getId();
            switch (id) {
                case R.id.view_control_phone_video_record:
                    toggleRecord();
                    break;
                case R.id.view_control_snap_picture:
                    CloudPlayTracker.trackCloudPlayLocalMediaSnapshotClick(activity);
                    takeSnapshot();
                    break;
                case R.id.view_control_video_speed:
                    // The speed button toggles the options strip and its own selected state
                    // together.
                    if (speedOptionsView.getVisibility() == View.VISIBLE) {
                        speedOptionsView.setVisibility(View.INVISIBLE);
                        speedEntry.setSelected(false);
                    } else {
                        CloudPlayTracker.trackCloudPlaySpeedButtonClick(activity);
                        speedOptionsView.setVisibility(View.VISIBLE);
                        speedEntry.setSelected(true);
                    }
                    break;
                case R.id.view_control_open_pvr_video:
                    CloudPlayTracker.trackCloudPlayOpenVodPlayerClick(activity);
                    openPvrPage();
                    break;
                case R.id.layout_record_clock:
                    stopRecord();
                    break;
                case R.id.view_date:
                case R.id.view_open_calendar:
                    CloudPlayTracker.trackCloudPlayCalendarClick(activity);
                    calendarLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, id));
                    break;
            }
        }
    }

    /**
     * A non-zero result from the permission request is stored on the model, and recording does not
     * start until a later tap. On success the recording UI is shown, and on failure a toast
     * appears.
     */
    private void startRecord() {
        CloudPlayTracker.trackCloudPlayLocalMediaRecordClick(activity);
        int playIndex = PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (playIndex != 0) {
            model.setPlayIndex(playIndex);
            return;
        }
        boolean result = model.startRecord(activity);
        if(result) {
            recordListener.onRecordingPause();
        } else {
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    private void stopRecord() {
        // The file from the model goes to onRecordingSaved, which resets the UI and passes the
        // file to the player layout.
        File file = model.stopRecord();
        recordListener.onRecordingSaved(file);
    }

    /**
     * Wires the three date pickers, each passing its source code to showStatus, and limits the
     * calendar's range. Every listener works on yyyyMMdd text.
     */
    private void initCalendarViews() {
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);
        dateListView = rootView.findViewById(R.id.view_horizontal_date_list);
        dateListView.scrollToDate(model.formatCalendarTime(System.currentTimeMillis()));
        dateListView.setOnDateChangedListener(new PVRHorizontalDateView.OnDateViewChangedListener() {
            @Override
            public void onDateChanged(String dateText) {
                CloudPlayTracker.trackCloudPlayHorizontalDateListClick(activity);
                showStatus(dateText, 2);
            }
        });

        datePicker = rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        // Later days cannot be chosen in the arrow picker: its maximum is the time of setup.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.OnDateArrowChangedListener() {
            private Date date = new Date();
            private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onDateChanged(long dateInSecond, long dateChangeType) {
                // dateChangeType is read as epoch milliseconds and formatted in the default time
                // zone as yyyyMMdd before the date change is applied.
                hideLoading2();
                date.setTime(dateChangeType);
                showStatus(dateFormat.format(date), 3);
            }
        });

        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            private Date date = new Date();
            private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps on the calendar change the day, and selections that are not
                // clicks are ignored.
                if (!isClick) {
                    return;
                }
                hideLoading2();
                date.setTime(calendar.getTimeInMillis());
                showStatus(dateFormat.format(date), 1);
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            // Tapping a day without a record mark shows a no-data toast.
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                if (!calendar.hasScheme()) {
                    ToastHelper2.showToast(activity.getString(R.string.no_data_on_that_day));
                }
            }
        });

        // Selectable range: from the first day of the previous month to the end of the current month
        boolean previousMonth = calendarLayout.getCurMonth() == 1;
        // When the current month is 1, the start is month 12 of the previous year; otherwise it is
        // the previous month of this year. The end day is the current month's day count, such as
        // 28 to 31.
        calendarLayout.setRange(previousMonth ? calendarLayout.getCurYear() - 1 : calendarLayout.getCurYear(),
                previousMonth ? 12 : calendarLayout.getCurMonth() - 1,
                1,
                calendarLayout.getCurYear(),
                calendarLayout.getCurMonth(),
                CalendarUtil.getMonthDaysCount(calendarLayout.getCurYear(),
                        calendarLayout.getCurMonth()));
    }

    private void initSnapshotView() {
        // Touches on the snapshot animation come back to onTouch, which opens the gallery.
        snapTextureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapTextureView.setOnTouchListener(this);
    }

    private void initMessageList() {
        // Sets up the vertical message list, its click handling and pull-refresh and load-more,
        // then sets the refresh gates for the adapter's current state.
        messageRefreshLayout = rootView.findViewById(R.id.view_message_refresh);
        loadingIcon = rootView.findViewById(R.id.iv_home_camera_header_loading);
        messageList = rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(manager);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                CloudPlayTracker.trackCloudPlayMessageItemClick(activity);
                // A click marks the message read locally, by broadcast and on the server, redraws
                // its row, then plays its time. Any stream recording is stopped after playRecord.
                AlarmMessage record = messageAdapter.getMessageItem(position);

                sendReadBroadcast(record);
                sendNoticeRequest(record, position);
                record.setRead(1);
                messageAdapter.notifyItemChanged(position);

                AppLog.debug(TAG, "initMessageListUI position: " + position + ", record.getGmtCreate(): " + record.getGmtCreate());
                playRecord(record, record.getGmtCreate());

                if (model.isStreamRecording()) {
                    model.stopRecord();
                    recordListener.onRecordingStop();
                }
            }
        });

        messageRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                AppLog.debug(TAG, "onLoadMore");
                PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
                // With no day loaded or the last page reached, the spinner is stopped here;
                // otherwise it keeps running until setSource or addListener finishes it.
                if (dayMessageInfo == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (dayMessageInfo.isFinished()) {
                    AppLog.error(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                    return;
                }
                // The next page is requested for the adapter's day, using its last next-token.
                activity.requestPage(dayMessageInfo.getDateText(), dayMessageInfo.getLastNextToken());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                AppLog.debug(TAG, "onRefresh");
                // The loading animation starts only if none is attached, so repeated refreshes do
                // not stack animations.
                if (loadingIcon.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingIcon.startAnimation(animation);
                }
                // Refresh always requests today, which matches updateRefreshState enabling refresh
                // only when today is shown.
                String date = model.formatCalendarTime(System.currentTimeMillis());
                activity.requestDate(date);
            }
        });
        updateRefreshState();
    }

    /**
     * Restores the normal window for portrait: clears the fullscreen and no-limits flags, resets
     * system UI visibility, shows the action bar and resets the player view's zoom.
     */
    private void enterFullScreenUi() {
        Window activityWindow = activity.getWindow();
        WindowManager.LayoutParams layoutParams = activityWindow.getAttributes();
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activityWindow.setAttributes(layoutParams);
        activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        activity.getPlayerView().resetZoom(true);
    }

    /**
     * Eight fixed speeds from 1/8X to 16X, with 1X selected at start. A pick always closes the
     * strip, but the speed changes only once the model reports the image loaded, and the icon only
     * when setSpeed returns true.
     */
    private void initSpeedOptions() {
        speedInfoList.clear();
        speedInfoList.add(new PvrDisplayItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedInfoList.add(new PvrDisplayItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedInfoList.add(new PvrDisplayItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedInfoList.add(new PvrDisplayItem("1X", 1, R.drawable.camera_multiple_icon_x1_selector));
        speedInfoList.add(new PvrDisplayItem("2X", 2, R.drawable.camera_multiple_icon_x2_selector));
        speedInfoList.add(new PvrDisplayItem("4X", 4, R.drawable.camera_multiple_icon_x4_selector));
        speedInfoList.add(new PvrDisplayItem("8X", 8, R.drawable.camera_multiple_icon_x8_selector));
        speedInfoList.add(new PvrDisplayItem("16X", 16, R.drawable.camera_multiple_icon_x16_selector));

        speedOptionsView = rootView.findViewById(R.id.view_video_speed_options);
        speedOptionsView.setSpeedInfoList(speedInfoList);
        speedOptionsView.setSelectItem("1X");
        speedOptionsView.setOnSelectedChangeListener(new HorizontalListView.OnSelectedChangeListener() {
            @Override
            public void onItemSelected(int pos, Object value) {
                speedEntry.setSelected(false);
                speedOptionsView.setVisibility(View.INVISIBLE);
                if (model.isImageLoadComplete()) {
                    PvrDisplayItem item = (PvrDisplayItem) value;
                    if (model.setSpeed(item.getRatio())) {
                        speedEntry.setIcon(item.getIcon());
                    }
                } else {
                    ToastHelper2.showToast(activity.getString(R.string.allow_change_play_speed_on_playing));
                }
            }
        });
    }

    private void initPlayerViews() {
        // The record time text is sized before anything else so its width is fixed before timing
        // text is shown.
        adjustRecordTimeWidth();
        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        muteIcon = rootView.findViewById(R.id.view_sound_mute);
        fullscreenIcon = rootView.findViewById(R.id.view_open_fullscreen);
        // The player surface uses the activity's touch listener, while mute and fullscreen come
        // back to onTouch and the failed view and record clock to onClick.
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.setCameraInfo(model.getCurrentVideo());
        playerLayout.getFailedView().setOnClickListener(this);
        recordClockLayout.setOnClickListener(this);
        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);

        networkSpeedText = rootView.findViewById(R.id.view_network_speed);
        playNextTipText = rootView.findViewById(R.id.view_tip_play_next_video);
    }

    private void initControlButtons() {
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        speedEntry = rootView.findViewById(R.id.view_control_video_speed);
        recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        openPvrEntry = rootView.findViewById(R.id.view_control_open_pvr_video);
        playEntry = rootView.findViewById(R.id.view_control_player_start);

        // Play uses a touch listener so handlePlayTouch acts on ACTION_UP; the other buttons use
        // clicks.
        playEntry.setOnTouchListener(this);
        recordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        speedEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
    }

    /**
     * The ruler starts at the current time in the model's time zone.
     */
    private void initTimeRuler() {
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time);
        timeRulerHelper = new MessageItemHelper(timeRulerView);

        long currentTimeMillis = System.currentTimeMillis();
        // Caps the ruler at the end of today.
        timeRulerView.setLimitMaxTime(model.parseCalendarTimeToMillis(CommonUtils.getTodayDate()) + 24 * 60 * 60 * 1000L);
        timeRulerView.setTimeZone(model.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(currentTimeMillis);
        timeRulerView.setOnTimeChangeListener(timeRulerListener);

        // One helper gets zoom, tick-level and touch-seek events and forwards them to the
        // activity's timeline callback.
        TouchSeekTimeHelper seekTimeHelper = new TouchSeekTimeHelper(activity.getTimelineCallback());
        timeRulerView.setOnTouchZoomListener(seekTimeHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(seekTimeHelper);
        timeRulerView.setOnTouchSeekTimeListener(seekTimeHelper);
    }

    private void initTitleLayout() {
        // Setting and share icons are hidden; the down arrow shows only for NVR sub-devices, where
        // a title tap toggles the sub-device list.
        titleLayout = rootView.<NVRPortraitTitleLayout>findViewById(R.id.layout_title);
        titleLayout.findViewById(R.id.view_title_layout_setting_icon).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        model.getCurrentVideo();
        titleLayout.setTitle(R.string.cloud_video_playback);
        if (!activity.isNvrSubDevice()) {
            titleLayout.setDownArrowViewVisible(View.GONE);
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
                // Back first closes an open sub-device list and only then passes to the activity.
                View subDeviceLayout = activity.getSubDeviceLayout();
                if (subDeviceLayout.getVisibility() == View.VISIBLE) {
                    subDeviceLayout.setVisibility(View.GONE);
                } else {
                    activity.handleBack();
                }
            }

            @Override
            public void onShareClick() {

            }

            @Override
            public void onSettingClick() {

            }

            @Override
            public void onTitleClick() {
                if (activity.isNvrSubDevice()) {
                    View subDeviceLayout = activity.getSubDeviceLayout();
                    subDeviceLayout.setVisibility(subDeviceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fixes the record time box to the width of "00:00:00" in the view's text size plus a padding
     * dimension, so ticking digits do not change its width. The height spans the font's top to
     * bottom metrics.
     */
    private void adjustRecordTimeWidth() {
        TextView textView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        ViewGroup.LayoutParams params = textView.getLayoutParams();
        Rect bounds = new Rect();
        paint.getTextBounds("00:00:00", 0, "00:00:00".length(), bounds);
        params.width = bounds.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(params);
    }

    /**
     * Linear search of the adapter's day for the message id. Returns -1 for a null id, no loaded
     * day, or no match.
     */
    private int findMessagePosition(Long messageId) {
        AppLog.debug(TAG, "initMessageId:" + messageId);
        int position = -1;
        if (messageId == null) {
            return position;
        }
        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
        if (dayMessageInfo == null) {
            return position;
        }
        List<AlarmMessage> messageList = dayMessageInfo.getMessageList();
        for (int i = 0; i < messageList.size(); i++) {
            if (messageId.longValue() == messageAdapter.getMessageItem(i).getId()) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void setTitleText(String title) {
        // Ignored before initData has bound the title layout.
        if (titleLayout != null) {
            titleLayout.setTitle(title);
        }
    }

    public void sendReadBroadcast(AlarmMessage message) {
        // Local broadcast of the read change, carrying the message id and its remark under the
        // date extra key.
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", message.getId());
        intent.putExtra("EXTRA_MESSAGE_DATE", message.getRemark());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Enables the open-PVR button from the device's cloud-state record flag; with no cloud state
     * it stays enabled.
     */
    private void updateRecordEnabled() {
        CommonDeviceCapacity deviceCapacity=(CommonDeviceCapacity)model.getCurrentVideo().getCloudState();
        boolean isRec=true;
        if(deviceCapacity != null){
            AppLog.debug(TAG,"isRec:"+deviceCapacity.hasRecord());
            isRec=deviceCapacity.hasRecord();
        }
        openPvrEntry.setEnabled(isRec);
    }
}
