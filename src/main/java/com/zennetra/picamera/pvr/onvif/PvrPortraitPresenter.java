/*
 * Runs the portrait screen for recorded-video playback. It looks up the views under the portrait
 * root and wires their click and touch events to itself. It turns user actions (play or pause,
 * picking a date, choosing a speed, snapshot, record, mute, fullscreen) into calls on the shared
 * player helper and the hosting activity. Player and data events come back through the
 * PvrReplayPlayerView callbacks, which update the time ruler, the date widgets and the player
 * layout's status overlays. initData must run first because it assigns every view field. Date
 * picks from the three date widgets all go to showStatus, which keeps the other widgets in step.
 */
package com.zennetra.picamera.pvr.onvif;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.message.request.MessageRecordModifyRequest;
import com.zennetra.picamera.pvr.MessageItemHelper;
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
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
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
import java.util.Random;

/**
 * Acts as the click listener and the touch listener for several views, so onClick dispatches by
 * view identity and id, and onTouch dispatches by view identity.
 */
public class PvrPortraitPresenter implements PvrReplayPlayerView, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "OvfPVRPortraitPresenter";

    private View rootView = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView soundMuteView = null;
    private ImageView openFullscreenView = null;
    private TextView networkSpeedView = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private EntryView phoneVideoRecordEntry = null;
    private EntryView cloudVideoEntry = null;
    private EntryView playerStartEntry = null;
    private EntryView openPvrEntry = null;
    private EntryView snapPictureEntry = null;
    private HorizontalListView speedOptionsList = null;
    private PVRTimeRulerView timeRulerView = null;
    /**
     * No time zone is set on this formatter, so the time text uses the default zone rather than
     * the zone given to the ruler.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    private TextureView snapTextureView = null;
    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;
    /**
     * Scroll state of the horizontal date list, saved in onStop and restored by refreshDate only
     * when the displayed date has not changed in the meantime.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView horizontalDateView = null;
    private OnvifPVRActivity activity = null;
    /**
     * Guard flags that make repeated onStart/onStop and onResume/onPause calls no-ops. resumed is
     * also what isFullScreen reports.
     */
    private boolean started = false;
    private boolean resumed = false;
    private PictureCaptureTask capturePictureTask = null;
    private List<PvrDisplayItem> speedList = new ArrayList<>();
    private IjkPvrPlayerHelper playbackModel = null;

    /**
     * Supplies the frame to capture from the activity's current player frame. A fresh
     * PictureCaptureTask receives it in takeSnapshot.
     */
    private PictureCaptureTask.BitmapSource snapshotCallback = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.getCurrentFrame();
        }
    };

    /**
     * Reacts to ruler movement only while resumed (isFullScreen returns resumed) and not during a
     * pinch zoom. In that case it refreshes the activity's ruler times, moves the horizontal date
     * list when the day changes, and shows the time as HH:mm:ss.
     */
    private TimeRulerView.OnTimeChangeListener timeChangeListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChange(long currentTimeMillSec) {
            if (!isFullScreen()) {
                return;
            }
            if(timeRulerView.isZooming()){
                return;
            }
            activity.refreshRulerTimes();
            if (null != horizontalDateView) {
                // The ruler time divided by 86400000 (milliseconds per day) gives a whole-day
                // count since the epoch. For example, 1700000000000 / 86400000 = 19675 after
                // integer division. The list is only told to move when that count differs from its
                // current value.
                if (horizontalDateView.getCurrentTime() != currentTimeMillSec / 86400000) {
                    horizontalDateView.onTimeRulerChange(playbackModel.formatDateTime(currentTimeMillSec));
                }
            }
            // Borrows a Date from the activity's pool rather than allocating one on every ruler
            // tick. It must be released after formatting so the pool keeps it.
            Date cur = activity.getPool().acquire();
            cur.setTime(currentTimeMillSec);
            timeText.setText(timeFormat.format(cur));
            activity.getPool().release(cur);
        }
    };

    private RecordingCallback recordListener = new RecordingCallback() {
        @Override
        public void onRecordingStart() {}

        @Override
        public void onRecordingPause() {}

        @Override
        public void onRecordingResume() {}

        @Override
        public void onRecordingCancel() {}

        @Override
        public void onRecordingInfo(long l, String s) {}

        @Override
        public void onRecordingStop() {}

        @Override
        public void onRecordingSaved(File file) {}
    };

    private ListRefreshCallback playerListener = new ListRefreshCallback() {
        @Override
        public void onRefresh2() {}

        // Shows the mobile-network tip only for an add or remove at position 1, and only while the
        // player is playing.
        @Override
        public void onItemChanged(int pos, boolean isAddOrRemove) {
            if (isAddOrRemove && pos == 1) {
                if (playbackModel.isPlaying()) {
                    playerLayout.showMobileNetworkTip();
                }
            }
        }
    };

    /**
     * Only stores the activity and player helper. No views exist until initData looks them up from
     * the activity.
     */
    public PvrPortraitPresenter(OnvifPVRActivity activity, IjkPvrPlayerHelper model) {
        this.activity = activity;
        this.playbackModel = model;
    }

    /**
     * Lets the record, snapshot and start entries follow the player's playing state. The speed
     * entry is kept disabled.
     */
    private void setPlayingControls() {
        boolean isPlaying = this.playbackModel.isPlaying();
        this.phoneVideoRecordEntry.setEnabled(isPlaying);
        this.snapPictureEntry.setEnabled(isPlaying);
        this.playerStartEntry.setEnabled(isPlaying);
        this.openPvrEntry.setEnabled(false);
    }

    private void setPausedControls() {
        this.openPvrEntry.setEnabled(false);
        this.phoneVideoRecordEntry.setEnabled(false);
        this.snapPictureEntry.setEnabled(false);
        this.playerStartEntry.setEnabled(true);
    }

    /**
     * Hands the player's temporary recording file to the record listener's saved callback. This is
     * reached from toggleRecord while recording and from tapping the record clock.
     */
    private void notifyRecordFile() {
        File source = this.playbackModel.getTempRecordFile();
        this.recordListener.onRecordingSaved(source);
    }

    /**
     * Marks the calendar's days that have recordings. Each timestamp from the activity becomes a
     * Calendar scheme entry keyed by its toString(), so timestamps with equal strings collapse
     * into one entry. The zero-padded year-month string is used only in the log line.
     */
    private void refreshPlayerSurface() {
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] dataList = activity.getRecordDateTimestamps();
        AppLog.debug(TAG, "month: " + month + ", dataList size: " + dataList.length);
        Map<String, Calendar> map = new ArrayMap<>();
        for (long dateTime : dataList) {
            Calendar item = new Calendar(dateTime, Long.toString(dateTime));
            map.put(item.toString(), item);
        }
        calendarLayout.setSchemeCalender(map);
    }

    /**
     * Only the start entry follows the argument. The cloud, speed, record and snapshot entries are
     * disabled whichever value is passed.
     */
    private void setControlsEnabled(boolean enabled) {
        this.cloudVideoEntry.setEnabled(false);
        this.openPvrEntry.setEnabled(false);
        this.phoneVideoRecordEntry.setEnabled(false);
        this.snapPictureEntry.setEnabled(false);
        this.playerStartEntry.setEnabled(enabled);
    }

    private void showRecordClock() {
        this.recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void noop() {

    }

    /**
     * Chooses the control state from the playing and needs-restart flags. The final line then
     * overrides the start entry, so with an empty segment list it ends up disabled in every
     * branch.
     */
    private void updatePlayButton() {
        boolean isPlaying = playbackModel.isPlaying();
        if (isPlaying) {
            if (playbackModel.needsRestart()) {
                setPausedControls();
            } else {
                setControlsEnabled(true);
            }
        } else {
            setControlsEnabled(false);
        }
        playerStartEntry.setEnabled(playbackModel.getSegments().size() > 0);
    }

    /**
     * Toggles mute on finger release. The new selected state is saved in the player config and
     * applied to the player. Returning true for every action, including ACTION_DOWN, keeps the
     * view receiving the gesture until ACTION_UP.
     */
    private boolean onMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean isMuted = !soundMuteView.isSelected();
            soundMuteView.setSelected(isMuted);
            activity.getPlayerConfig().setEnabled(activity, isMuted);
            playbackModel.setMute(isMuted);

        }
        return true;
    }

    /**
     * Picks the ruler and date-picker position in priority order: the live position if playing and
     * started, then a positive seek offset, then a positive restore position, otherwise the base
     * position. For example, with the player stopped, seek offset 0 and restore position 5000,
     * both widgets are set to 5000.
     */
    private void updateTimeRuler() {
        timeRulerView.setTimeZone(playbackModel.getTimeZone());
        timeRulerView.setVideoItemList(playbackModel.getTimeItemHolder().getAllItems());
        if (playbackModel.isPlaying() && playbackModel.isStarted()) {
            timeRulerView.setCurrentTimeMillSec(playbackModel.getCurrentPosition());
            datePicker.setDate(playbackModel.getCurrentPosition());
        } else if (0 < playbackModel.getSeekOffset()) {
            timeRulerView.setCurrentTimeMillSec(playbackModel.getSeekOffset());
            datePicker.setDate(playbackModel.getSeekOffset());
        } else if (0 < playbackModel.getRestorePosition()) {
            timeRulerView.setCurrentTimeMillSec(playbackModel.getRestorePosition());
            datePicker.setDate(playbackModel.getRestorePosition());
        } else {
            timeRulerView.setCurrentTimeMillSec(playbackModel.getPosition());
            datePicker.setDate(playbackModel.getPosition());
        }
    }

    private void refreshMuteState() {
        soundMuteView.setSelected(activity.getPlayerConfig().isEnabled());
    }

    /**
     * Rebuilds the record clock and record entry from the player's recording flag, so they match
     * after the screen returns.
     */
    private void updateRecordState() {
        if (playbackModel.isStreamRecording()) {
            showRecordClock();
            phoneVideoRecordEntry.setSelected(true);
            phoneVideoRecordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(playbackModel.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            phoneVideoRecordEntry.setSelected(false);
            phoneVideoRecordEntry.setTitle(R.string.video_record);
        }
    }

    private void hideRecordClock() {
        // INVISIBLE rather than GONE keeps the clock's space in the layout, so nearby views do not
        // shift when recording starts or stops.
        this.recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Floats are compared with a 0.0001 tolerance rather than ==. For example, a speed of 0.5
     * matches the "1/2X" item. If no item matches, the icon and selection stay as they were.
     */
    private void updateSpeedSelection() {
        float currentSpeed = playbackModel.getPlaybackSpeed();
        for (PvrDisplayItem item : speedList) {
            if (Math.abs(item.getRatio() - currentSpeed) < 0.0001) {
                openPvrEntry.setIcon(item.getIcon());
                speedOptionsList.setSelectItem(item.getText());
                break;
            }
        }
    }

    /**
     * Builds one default TimeRange and then ten random ranges starting eight hours before now.
     * Each range starts up to two hours after the cursor and lasts between 1 ms and two hours. The
     * cursor then moves twenty minutes past that range's end, so ranges never overlap.
     */
    private void loadMockVideoItems() {
        List<TimeRange> list = new ArrayList<>();
        list.add(new TimeRange());
        long now = System.currentTimeMillis() - 8 * 60 * 60 * 1000;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 10; ++i) {
            TimeRange item = new TimeRange();
            item.setStartTime(now + random.nextInt(2 * 60 * 60 * 1000));
            item.setEndTime(item.getStartTime() + 1 + random.nextInt(2 * 60 * 60 * 1000));
            list.add(item);
            now = item.getEndTime() + 20 * 60 * 1000;
        }
        timeRulerView.setVideoItemList(list);
    }

    /**
     * Handles the fullscreen button. On release it records the click for analytics and asks the
     * activity to enter fullscreen. It returns true throughout so the release arrives.
     */
    private boolean onTitleTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            PvrPlayTracker.trackPvrPlayFullscreenClick(activity);
            activity.enterFullScreen();
        }
        return true;
    }

    private void onCloudVideoClick() {

    }

    private boolean onTouchNoop(MotionEvent event) {
        event.getAction();
        return true;
    }

    /**
     * Sizes the record time text to fit "00:00:00" at its text size plus a fixed padding, so the
     * width stays constant as the digits change. The height is the font's bottom minus top. It
     * reads rootView, so rootView must be set first.
     */
    private void adjustRecordTimeTextWidth() {
        View textView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        paint.setTextSize(((TextView) textView).getTextSize());
        Paint.FontMetrics fontMetric = paint.getFontMetrics();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, rect);
        params.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fontMetric.bottom - fontMetric.top);
        textView.setLayoutParams(params);
    }

    /**
     * A nonzero result from the storage permission request is passed to the player's setPlayMode,
     * and recording is not attempted. When the player reports support, the outcome goes through
     * the record listener's pause callback. Otherwise a failure toast is shown.
     */
    private void startRecord() {
        PvrPlayTracker.trackPvrPlayLocalMediaRecordClick(activity);
        int requestCode = PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (requestCode != 0) {
            playbackModel.setPlayMode(requestCode);
            return;
        }
        if (playbackModel.checkPlaybackSupport(activity)) {
            recordListener.onRecordingPause();
        } else {
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    /**
     * On ACTION_DOWN the overlay claims the gesture only when the point is inside the capture
     * task's area, so other touches fall through. On ACTION_UP a non-empty saved path is stored in
     * TimedObjectCache, and the returned key opens the gallery detail view. Without a task, every
     * event is declined.
     */
    private boolean onScreenshotTouch(MotionEvent event) {
        if (capturePictureTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return capturePictureTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String filePath = capturePictureTask.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    GalleryActivity.start(activity, "photo.detail.directly",
                            TimedObjectCache.getInstance().put(new File(filePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the player layout's ConstraintLayout ratio, which must have the form "H,w:h" with
     * integer parts and no zero. It then sizes the activity's player frame from the screen width.
     * Any other form is logged, and the method returns without changing anything.
     */
    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams viewGroupParams = (ConstraintLayout.LayoutParams) playerLayout
                .getLayoutParams();
        String dimensionRatio = viewGroupParams.dimensionRatio;
        if (TextUtils.isEmpty(dimensionRatio) || !dimensionRatio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        String[] array = dimensionRatio.replace("H,", "").trim().split(":");
        if (array == null || 2 != array.length) {
            Log.e(TAG,
                    "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio
                            + "]");
            return;
        }
        int ratioWidth = Integer.parseInt(array[0]);
        int ratioHeight = Integer.parseInt(array[1]);
        if (ratioWidth == 0 || ratioHeight == 0) {
            Log.e(TAG,
                    "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: with "H,16:9" and a screen width of 1080, the height is 1080*9/16 = 607 after
        // integer division.
        int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
        FrameLayout playerView = activity.getPlayerView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // The top margin equals the title height, so resizeTitleLayout must run before this.
        // onCreate and setupListeners both keep that order.
        int topMargin = this.titleLayout.getLayoutParams().height;
        params.topMargin = topMargin;
        if (16 == ratioWidth && 9 == ratioHeight) {
            params.width = playerLayoutWidth;
            params.height = playerLayoutHeight;
            params.rightMargin = 0;
            params.leftMargin = 0;
        } else {
            params.height = playerLayoutHeight;
            params.width = params.height * 16 / 9;
            params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
        }
        AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + params.width + ", params.height: " + params.height);
        playerView.setLayoutParams(params);
        // Lines the portrait player layout up with the resized frame.
        playerLayout.alignMarginsToView(playerView);
    }

    /**
     * Sets all date widgets to the player's current source day. The source is parsed as yyyyMMdd
     * in the player's time zone. An empty source means now, and a parse failure leaves 0. The
     * saved list scroll state is reused only when the list already shows the same date text and a
     * state was saved; otherwise the list scrolls to the date.
     */
    private void refreshDate() {
        String source = playbackModel.getSource();
        long currentTimeMillSec = 0;
        if (!TextUtils.isEmpty(source)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(playbackModel.getTimeZone());
            try {
                currentTimeMillSec = format.parse(source).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            currentTimeMillSec = System.currentTimeMillis();
        }
        datePicker.setDate(currentTimeMillSec);
        calendarLayout.setSelectedCalendarTime(currentTimeMillSec);
        String dateText = playbackModel.formatDateTimeAlt(currentTimeMillSec);
        if (TextUtils.equals(dateText, horizontalDateView.getCurrentDateText())
                && horizontalDateView.getLayoutManager() != null && null != listState) {
            horizontalDateView.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            horizontalDateView.scrollToDate(dateText);
        }
        refreshPlayerSurface();
    }

    /**
     * Narrow screens get the smaller title height. The chosen height also becomes the player's top
     * margin in relayoutPlayerView.
     */
    private void resizeTitleLayout() {
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        int height;
        if (ViewUtils.isNarrowScreen(activity)) {
            height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        } else {
            height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        layoutParams.height = height;
        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * Clears the fullscreen and no-limits window flags, makes system UI visible and shows the
     * action bar, so the portrait layout sits inside the normal window frame.
     */
    private void showSystemUi() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
    }

    /**
     * Leaves the same entry states as setControlsEnabled(true): only the start entry is enabled.
     */
    private void resetControls() {
        this.snapPictureEntry.setEnabled(false);
        this.cloudVideoEntry.setEnabled(false);
        this.openPvrEntry.setEnabled(false);
        this.phoneVideoRecordEntry.setEnabled(false);
        this.playerStartEntry.setEnabled(true);
    }

    /**
     * The snapshot animation surface sends its touches to onTouch, which routes them to
     * onScreenshotTouch. The message refresh view is hidden on this screen.
     */
    private void initSnapView() {
        snapTextureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapTextureView.setOnTouchListener(this);
        View messageRefreshLayout = rootView.findViewById(R.id.view_message_refresh);
        messageRefreshLayout.setVisibility(View.GONE); // hide
    }

    /**
     * Wires the three date widgets. Each one reports a pick to showStatus with a source code: 1
     * for the calendar, 2 for the horizontal list, 3 for the arrow picker. showStatus uses the
     * code to avoid pushing the date back to the widget that sent it. The arrow picker's latest
     * date is capped at the time this runs.
     */
    private void initDateViews() {
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);
        horizontalDateView = rootView.findViewById(R.id.view_horizontal_date_list);
        horizontalDateView.scrollToDate(playbackModel.formatDateTimeAlt(System.currentTimeMillis()));
        horizontalDateView
                .setOnDateChangedListener(new PVRHorizontalDateView.OnDateViewChangedListener() {
                    @Override
                    public void onDateChanged(String dateText) {
                        PvrPlayTracker.trackPvrPlayHorizontalDateListClick(activity);
                        showStatus(dateText, 2);
                    }
                });
        datePicker = rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.OnDateArrowChangedListener() {
            @Override
            public void onDateChanged(long oldDate, long newDate) {
                String dateText = playbackModel.formatDateTimeAlt(newDate);
                showStatus(dateText, 3);
            }
        });
        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        // Reuses one Date and one yyyyMMdd formatter for every selection. Selections with isClick
        // false are ignored, so only user clicks reach showStatus.
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date selectedDate = new Date();
            private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                if (!isClick) {
                    return;
                }
                selectedDate.setTime(calendar.getTimeInMillis());
                String dateText = dayFormat.format(selectedDate);
                showStatus(dateText, 1);
            }
        });
        // Tapping a day with no scheme, meaning no recording mark from refreshPlayerSurface, shows
        // a no-data toast.
        calendarLayout
                .setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
                    @Override
                    public void onNonSchemeInterceptClick(Calendar calendar) {
                        if (!calendar.hasScheme()) {
                            ToastHelper2.showToast(activity.getString(R.string.the_day_no_found_data));
                        }
                    }
                });
    }

    /**
     * The start entry uses a touch listener rather than a click listener, so its events go through
     * onTouch to onPlayerTouch. The other entries use onClick.
     */
    private void initControlEntries() {
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        phoneVideoRecordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        playerStartEntry = rootView.findViewById(R.id.view_control_player_start);
        cloudVideoEntry.setOnClickListener(this);
        playerStartEntry.setOnTouchListener(this);
        phoneVideoRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
    }

    /**
     * Sets the ruler's zone and its initial time to now. The local variable holds milliseconds
     * despite its name. One TouchSeekTimeHelper handles zoom, tick-level and touch-seek events and
     * forwards them to the activity's ruler callback.
     */
    private void initTimeRuler() {
        timeRulerView = (PVRTimeRulerView) rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time);
        long currentTimeSec = System.currentTimeMillis();
        // The ruler cannot be scrolled past the end of today.
        timeRulerView.setLimitMaxTime(playbackModel.parseDateAlt(CommonUtils.getTodayDate()) + 24 * 60 * 60 * 1000L);
        timeRulerView.setTimeZone(playbackModel.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        timeRulerView.setOnTimeChangeListener(timeChangeListener);
        TouchSeekTimeHelper mainSeekTimeHelper = new TouchSeekTimeHelper(activity.getRulerCallback());
        timeRulerView.setOnTouchZoomListener(mainSeekTimeHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(mainSeekTimeHelper);
        timeRulerView.setOnTouchSeekTimeListener(mainSeekTimeHelper);
    }

    /**
     * Looks up the player overlays and wires them. The initial connecting state is shown before
     * any playback event. A click on the failed view later reaches retryPlayback through onClick.
     */
    private void initPlayerViews() {
        adjustRecordTimeTextWidth();
        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        soundMuteView = rootView.findViewById(R.id.view_sound_mute);
        openFullscreenView = rootView.findViewById(R.id.view_open_fullscreen);
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.notifyConnecting();
        soundMuteView.setOnTouchListener(this);
        openFullscreenView.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        recordClockLayout.setOnClickListener(this);
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
    }

    /**
     * The settings and share icons are made INVISIBLE, and only the back click does anything, by
     * handing over to the activity's back handling.
     */
    private void initTitle() {
        titleLayout = (CameraPortraitTitleLayout) rootView.findViewById(R.id.layout_title);
        titleLayout.findViewById(R.id.view_title_layout_setting_icon).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        titleLayout.setTitle(R.string.pvr_video_playback);
        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onShareClick() {

            }

            @Override
            public void onBackClick() {
                activity.handleBackPressed();
            }

            @Override
            public void onSettingClick() {

            }
        });
    }

    /**
     * Clears the list first so repeated calls do not add the eight speeds (1/8X to 16X) twice.
     */
    private void initSpeedOptions() {
        speedList.clear();
        speedList.add(new PvrDisplayItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new PvrDisplayItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new PvrDisplayItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new PvrDisplayItem("1X", 1f, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new PvrDisplayItem("2X", 2f, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new PvrDisplayItem("4X", 4f, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new PvrDisplayItem("8X", 8f, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new PvrDisplayItem("16X", 16f, R.drawable.camera_multiple_icon_x16_selector));
        speedOptionsList = rootView.findViewById(R.id.view_video_speed_options);
        speedOptionsList.setSpeedInfoList(speedList);
        // Any pick closes the list and deselects the speed entry. The speed is applied only if the
        // player has started. The entry icon changes only when setPlaybackSpeed returns true;
        // otherwise a toast explains the switch failed.
        speedOptionsList.setOnSelectedChangeListener(new HorizontalListView.OnSelectedChangeListener() {
            @Override
            public void onItemSelected(int index, Object item) {
                openPvrEntry.setSelected(false);
                speedOptionsList.setVisibility(View.INVISIBLE);
                if (playbackModel.isStarted()) {
                    PvrDisplayItem speedInfo = (PvrDisplayItem) item;
                    if (playbackModel.setPlaybackSpeed(speedInfo.getRatio())) {
                        openPvrEntry.setIcon(speedInfo.getIcon());
                    }
                } else {
                    ToastHelper2.showToast(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    /**
     * On release it toggles playback. If playing without a pending restart, it ends any recording
     * notification, pauses, and shows the play icon. Otherwise it restores from a positive saved
     * position and shows the pause icon. When no position is saved, playback is ended, the start
     * entry is disabled, and the method returns early, skipping the analytics call.
     */
    private boolean onPlayerTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (playbackModel.isPlaying() && !playbackModel.needsRestart()) {
                if (playbackModel.isStreamRecording()) {
                    playbackModel.getTempRecordFile();
                    recordListener.onRecordingStop();
                }
                playbackModel.pause();
                setPausedControls();
                playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playerStartEntry.setTitle(R.string.play);
            } else {
                long startTimeSec = playbackModel.getRestorePlayPosition();
                if (startTimeSec > 0) {
                    playbackModel.restore();
                    setPlayingControls();
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playerStartEntry.setTitle(R.string.pause);
                } else {
                    onPlayEnded();
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerStartEntry.setTitle(R.string.play);
                    playerStartEntry.setEnabled(false);
                    return true;
                }
            }
            PvrPlayTracker.trackPvrPlayStartPlayButtonClick(activity);

        }
        return true;
    }

    /**
     * Runs when the failed view is tapped, and does nothing while already playing. It restarts at
     * the ruler's current time. If the activity has not synced that month, it asks the activity to
     * play at the timestamp. Otherwise an empty range list for the day ends playback, and a
     * non-empty one seeks to the ruler time.
     */
    private void retryPlayback() {
        if (playbackModel.isPlaying()) {
            return;
        }
        long currentTimeMillSec = timeRulerView.getCurrentTimeMillSec();
        String date = playbackModel.formatDateTime(currentTimeMillSec);
        timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
        playbackModel.play(date);
        playbackModel.bindTimeRuler(timeRulerView);
        if (!activity.isMonthSynced(date)) {
            activity.playAtTimestamp(currentTimeMillSec);
            playerStartEntry.setEnabled(true);
            showLoading();
        } else {
            List<TimeRange> rangeList = activity.getTimeItemList(date);
            if (rangeList.isEmpty()) {
                playerStartEntry.setEnabled(false);
                onPlayEnded();
            } else {
                playbackModel.seekBackward(currentTimeMillSec);
                playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                playerStartEntry.setTitle(R.string.pause);
                showLoading();
            }
        }
    }

    /**
     * Sends a request marking the alarm message as read (type NOTICE, isRead 1). A null message
     * sends nothing. Callbacks are requested on the UI thread, and the response body is typed as a
     * plain Object.
     */
    private void reportMessage(final AlarmMessage msg, int position) {
        if (null == msg) {
            return;
        }
        RequestSender<MessageRecordModifyRequest, Object> sender = new RequestSender<>();
        MessageQueryParams params = new MessageQueryParams();
        params.setMessageId(msg.getId());
        params.setType("NOTICE");
        params.setIsRead(1);
        MessageRecordModifyRequest msgParams = new MessageRecordModifyRequest();
        msgParams.setRequestDTO(params);
        sender.setRequestInfo(msgParams)
                .send(new RequestCallback<MessageRecordModifyRequest, Object>() {
                    @Override
                    public void onTimeout(ApiRequest<MessageRecordModifyRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<MessageRecordModifyRequest> request,
                                          Exception e) {
                    }

                    @Override
                    public void onResponse(ApiRequest<MessageRecordModifyRequest> request,
                                           IoTResult<Object> iotResult) {
                        isFullScreen();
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
     * Announces the read change as an app-local broadcast, so only receivers registered with
     * LocalBroadcastManager get it. The message must be non-null because its id is read directly.
     */
    public void sendReadBroadcast(AlarmMessage msg) {
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", msg.getId());
        intent.putExtra("EXTRA_MESSAGE_DATE", msg.getRemark());
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
    }

    /**
     * Stops and reports the recording if one is running; otherwise starts one.
     */
    private void toggleRecord() {
        if (playbackModel.isStreamRecording()) {
            notifyRecordFile();
        } else {
            startRecord();
        }
    }

    /**
     * Cancels a capture still in progress before replacing the task, so two tasks never draw on
     * the same surface. The new task animates from the full player size to one third of it. For
     * example, 1080x608 shrinks to 360x202. The shutter sound plays, and the task runs on its own
     * named thread.
     */
    private void takeSnapshot() {
        playerLayout.notifyVideoReady();
        PictureCaptureTask runningTask = capturePictureTask;
        if (null != runningTask && runningTask.isCapturing()) {
            runningTask.cancelCapture();
        }
        capturePictureTask = new PictureCaptureTask(snapTextureView);
        capturePictureTask.setBitmapSource(snapshotCallback);
        capturePictureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        capturePictureTask
                .setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapTextureView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread captureThread = new Thread(capturePictureTask);
        captureThread.setName("CapturePictureTask");
        captureThread.start();
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public MessageItemHelper getPlayer() {
        return null;
    }

    /**
     * Called when playback starts. It enables the start entry, marks the video ready, shows the
     * pause icon and syncs the speed selection with the player.
     */
    @Override
    public void onPlayStarted() {
        AppLog.debug(TAG, "notifyPlayerRenderedFirstFrame");
        setControlsEnabled(true);
        playerLayout.notifyVideoReady();
        playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerStartEntry.setTitle(R.string.pause);
        updateSpeedSelection();
    }

    @Override
    public void onSeekStart() {
        AppLog.debug(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void seekTo(long timestamp) {
    }

    /**
     * Position updates are dropped while the user is dragging the ruler, so playback does not pull
     * the ruler away from the finger.
     */
    @Override
    public void setProgress(long timestamp) {
        if (!this.timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(timestamp);
        } else {
            AppLog.error(TAG,
                    "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: "
                            + timestamp);
        }

    }

    @Override
    public void updateTime(long timestamp, long duration) {

    }

    /**
     * A positive value shows the formatted network rate. Zero or a negative value hides the label.
     */
    @Override
    public void setSpeed(int speed) {
        if (speed > 0) {
            networkSpeedView.setVisibility(View.VISIBLE);
            networkSpeedView.setText(CommonUtils.formatSpeed(speed));
        } else {
            networkSpeedView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void onPlayStopped() {

    }

    /**
     * Stops the player only if it is still playing, then shows the no-video state, hides the rate
     * label and disables the controls.
     */
    @Override
    public void onPlayEnded() {
        if (playbackModel.isPlaying()) {
            playbackModel.stop();
        }
        playerLayout.notifyNoVideo();
        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    @Override
    public void showError() {
        // Shows the failed overlay, whose click later triggers retryPlayback.
        playerLayout.notifyFailed();
        setControlsEnabled(false);
    }

    @Override
    public void hideError() {
        // Disables the controls and shows the offline state.
        setControlsEnabled(false);
        playerLayout.notifyOffline();
    }

    @Override
    public void togglePlay() {

    }

    @Override
    public void releasePlayer() {
        // The log text reports a completed seek. The overlay returns to the ready state.
        AppLog.debug(TAG, "notifySeekComplete");
        playerLayout.notifyVideoReady();
    }

    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int oldListSize) {
        AppLog.debug(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldListSize);
    }

    /**
     * Passes the time through timeChangeListener, which is subject to its resumed and zoom guards.
     * The horizontal list is then updated every time, even when the listener returned early.
     */
    @Override
    public void setProgress3(long currentTimeMillSec) {
        timeChangeListener.onTimeChange(currentTimeMillSec);
        String dateText = playbackModel.formatDateTime(currentTimeMillSec);
        horizontalDateView.onTimeRulerChange(dateText);
    }

    @Override
    public void hideControls3() {
        // Reloads the ruler's segments from the player's time-item holder.
        timeRulerView.setVideoItemList(playbackModel.getTimeItemHolder().getAllItems());
    }

    @Override
    public void hideLoading() {
        resetControls();
    }

    @Override
    public void hideControls() {
    }

    /**
     * Brings the portrait layout back: system UI, visible root, title height and then player size,
     * in the order relayoutPlayerView needs. It finishes with onStart and onResume so the widgets
     * resync.
     */
    @Override
    public void setupListeners() {
        AppLog.debug(TAG, "onConfigurationChangedForInit()");
        showSystemUi();
        this.rootView.setVisibility(View.VISIBLE);
        resizeTitleLayout();
        relayoutPlayerView();
        onStart();
        onResume();
    }

    /**
     * Reverses setupListeners in lifecycle order, pause before stop, and then hides the root.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();
        this.rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyOffline();
        setControlsEnabled(false);
    }

    /**
     * The order matters. rootView must be set before any lookup, the date widgets must exist
     * before onResume reads them, and resetControls needs the control entries from
     * initControlEntries.
     */
    @Override
    public void initData() {
        this.rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitle();
        initPlayerViews();
        initControlEntries();
        initSpeedOptions();
        initTimeRuler();
        initDateViews();
        initSnapView();
        resetControls();
    }

    @Override
    public void onPlayClicked() {
    }

    @Override
    public void showLoading3() {
        // Shows the seek-loading overlay.
        playerLayout.notifySeekLoading();
    }

    @Override
    public void onFullScreenToggled() {
        // Re-enables only the start entry.
        playerStartEntry.setEnabled(true);
    }

    @Override
    public void showControls() {
        // Shows the seek-loading overlay with the play icon and leaves only the start entry
        // enabled.
        playerLayout.notifySeekLoading();
        playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playerStartEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void initViews() {

    }

    @Override
    public PVRTimeRulerView getTimeRuler() {
        return timeRulerView;
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordListener;
    }

    @Override
    public void onPauseClicked() {
        playerLayout.notifyVideoReady();
    }

    @Override
    public void showMessage(String month) {
        // The given month and the calendar's displayed month only appear in the log. The calendar
        // marks are rebuilt in either case.
        String curMonth = String.format("%04d%02d",
                calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        AppLog.debug(TAG, "notifyUpdateMonthDate month: " + month + ", curMonth: " + curMonth);
        refreshPlayerSurface();
    }

    @Override
    public void showCover(String coverUrl) {

    }

    /**
     * Central date switch. hintType names the widget that sent the date (1 calendar, 2 list, 3
     * arrow picker), and each other widget is moved to it. A calendar pick closes the calendar
     * instead. If the date equals the player's current source, nothing else happens. Otherwise the
     * model is switched to the date and the ruler reloaded. What happens next depends on how much
     * data the activity holds for the month and day.
     */
    @Override
    public void showStatus(String dateText, int hintType) {
        long time = playbackModel.parseDateAlt(dateText);
        long seektime = playbackModel.parseDate(dateText);
        // parseDateAlt gives the time used by the date widgets. parseDate gives the ruler's seek
        // time.
        String month = DateUtils2.getMonthText(dateText);
        AppLog.debug(TAG, "dateText: " + dateText + ", monthText: " + month + ", from: " + hintType);
        if (1 != hintType) {
            this.calendarLayout.setSelectedCalendarTime(time);
        } else {
            this.calendarLayout.setVisibility(View.INVISIBLE);
        }
        if (3 != hintType) {
            datePicker.setDate(time);
        }
        if (2 != hintType) {
            horizontalDateView.scrollToDate(dateText);
        }
        String oldDate = playbackModel.getSource();
        if (TextUtils.equals(dateText, oldDate)) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }
        if (playbackModel.isStreamRecording()) {
            playbackModel.getTempRecordFile();
            recordListener.onRecordingStop();
        }
        playbackModel.play(dateText);
        playbackModel.stop();
        timeRulerView.setVideoItemList(playbackModel.getTimeItemHolder().getAllItems());
        boolean hasRequest = activity.isMonthLoaded(month);
        // Month not loaded yet: the month's record dates are requested and loading is shown.
        if (!hasRequest) {
            timeRulerView.setCurrentTimeMillSec(seektime);
            playbackModel.bindTimeRuler(timeRulerView);
            activity.requestMonthRecordDates(month);
            showLoading();
        } else if (!activity.isMonthSynced(dateText)) {
            timeRulerView.setCurrentTimeMillSec(seektime);
            playbackModel.bindTimeRuler(timeRulerView);
            activity.playDate(dateText);
            showLoading();
        } else {
            List<TimeRange> timeItemList = activity.getTimeItemList(dateText);
            if (timeItemList.size() > 0) {
                // A result of -1 means no range start was found near the seek time, so playback
                // falls back to the first range's start.
                long startTimeSec = TimeRange.findNearestStartTime(timeItemList, seektime);
                startTimeSec = -1L == startTimeSec ? timeItemList.get(0).getStartTime()
                        : startTimeSec;
                timeRulerView.setCurrentTimeMillSec(startTimeSec);
                playbackModel.bindTimeRuler(timeRulerView);
                playbackModel.seekBackward(startTimeSec);
                playerLayout.notifySeekLoading();
                if (null != playbackModel.getCurrentSegment()) {
                    timeRulerView.addItem(playbackModel.getCurrentSegment());
                }
            } else {
                timeRulerView.setCurrentTimeMillSec(seektime);
                playbackModel.bindTimeRuler(timeRulerView);
                onPlayEnded();
            }
        }
    }

    @Override
    public void updateTime() {
        // Shows the device-shutdown state on the player layout.
        playerLayout.notifyDeviceShutdown();
    }

    @Override
    public void setSource(String hintText, int type) {

    }

    @Override
    public boolean isFullScreen() {
        // Reports the resumed flag. timeChangeListener checks it before updating anything.
        return resumed;
    }

    @Override
    public boolean isPlaying() {
        // Closes the calendar overlay if it is open and returns true; otherwise it returns false
        // and changes nothing.
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(String title) {
        // Moves the arrow picker and horizontal list to the given date text without starting
        // playback, unlike showStatus.
        long time = playbackModel.parseDateAlt(title);
        playbackModel.parseDate(title);
        datePicker.setDate(time);
        this.horizontalDateView.scrollToDate(title);
    }

    @Override
    public void onClick(View v) {
        // The failed view is matched by identity before the id checks.
        if (v == playerLayout.getFailedView()) {
            retryPlayback();
            return;
        }
        int id = v.getId();
        if (id == R.id.view_control_snap_picture) {
            PvrPlayTracker.trackPvrPlayLocalMediaSnapshotClick(activity);
            takeSnapshot();
        } else if (id == R.id.view_control_phone_video_record) {
            toggleRecord();
        } else if (id == R.id.layout_record_clock) {
            notifyRecordFile();
        } else if (id == R.id.view_control_open_cloud_video) {
            PvrPlayTracker.trackPvrPlayOpenCloudClick(activity);
            onCloudVideoClick();
        } else if (id == R.id.view_control_open_pvr) {
            // Toggles the speed list. Analytics is recorded only when the list is closed this way.
            // The entry's selected state mirrors the list's visibility.
            boolean speedListVisible;
            if (speedOptionsList.getVisibility() == View.VISIBLE) {
                PvrPlayTracker.trackPvrPlaySpeedButtonClick(activity);
                speedOptionsList.setVisibility(View.INVISIBLE);
                speedListVisible = false;
            } else {
                speedOptionsList.setVisibility(View.VISIBLE);
                speedListVisible = true;
            }
            this.openPvrEntry.setSelected(speedListVisible);
        } else if (id == R.id.view_open_calendar || id == R.id.view_date) {
            PvrPlayTracker.trackPvrPlayCalendarClick(activity);
            this.calendarLayout.setVisibility(View.VISIBLE);
        } else {
            Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, id));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Does the same layout steps as setupListeners without starting or resuming. rootView must
        // already be set by initData.
        showSystemUi();
        this.rootView.setVisibility(View.VISIBLE);
        resizeTitleLayout();
        relayoutPlayerView();
    }

    @Override
    public void onStart() {
        this.started = true;

    }

    @Override
    public void onResume() {
        // Resyncs every widget from the player and saved state. resetControls runs last, so its
        // entry states replace those set by updatePlayButton.
        this.resumed = true;
        updateRecordState();
        refreshMuteState();
        updatePlayButton();
        refreshDate();
        updateTimeRuler();
        updateSpeedSelection();
        resetControls();
    }

    @Override
    public void onPause() {
        // The guard makes a second pause harmless. Any capture is cancelled and its surface
        // hidden, so the animation does not outlive the visible screen.
        if (!this.resumed) {
            return;
        }
        this.resumed = false;
        PictureCaptureTask runningTask = capturePictureTask;
        if (null != runningTask) {
            runningTask.cancelCapture();
            snapTextureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (!this.started) {
            return;
        }
        this.started = false;
        // Saves the list scroll state so refreshDate can restore it on return when the date is
        // unchanged.
        if (null != horizontalDateView.getLayoutManager()) {
            listState = horizontalDateView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Invisible views decline the event. Each visible view's touch is first reported to the
        // player layout with the resolution view's id, then routed by view identity. Unknown views
        // return false.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(v, R.id.view_resolution);
        if (v == soundMuteView) {
            return onMuteTouch(event);
        } else if (v == playerStartEntry) {
            return onPlayerTouch(event);
        } else if (v == snapTextureView) {
            return onScreenshotTouch(event);
        } else if (v == openFullscreenView) {
            return onTitleTouch(event);
        } else {
            return false;
        }
    }
}
