/*
 * Drives the landscape screen for playing back recorded camera video by day. initData must run
 * first: it finds every view under the landscape root and wires the clicks, touches, the time
 * ruler, the speed picker and the calendar, and most other methods read those fields. Picking a
 * day, from the calendar or from showStatus, points the player at that date and then asks the
 * activity whether the month's record dates are loaded and the day is synced. If not, the activity
 * is asked to load them and a loading state is shown; if so, the ruler and player seek to a
 * recording start, or an error is shown for an empty day. setupListeners and refreshUi show and
 * hide the layer and call the lifecycle methods, whose started and resumed flags make repeated
 * onPause and onStop calls do nothing. Recording and snapshot actions go through the player
 * helper, the shared recording callback and a capture task run on its own thread.
 */
package com.zennetra.picamera.pvr.onvif;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.PvrPlayTracker;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.pvr.MessageItemHelper;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PvrDisplayItem;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.PVRLandscapePlayerLayout;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpeedSelectView;
import com.zennetra.picamera.view.TextViewExView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * As a touch listener it serves the mute button, play button and snapshot animation; as a click
 * listener it serves the failed view, date row, record clock, record button, snapshot button and
 * speed label.
 */
public class OnvifPVRPresenter implements PvrReplayPlayerView, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = OnvifPVRPresenter.class.getSimpleName();
    private View landscapePresenterRoot = null;
    private LandscapeTitleView titleView = null;
    private ImageView muteView = null;
    private PVRLandscapePlayerLayout playerLayout = null;
    private ImageView playStartView = null;
    private PVRTimeRulerView timeRuler = null;
    private TextView timeText = null;
    private ImageView phoneRecordView = null;
    private ImageView snapPictureView = null;
    private TextViewExView speedView = null;
    private SpeedSelectView speedSelectView = null;
    private List<PvrDisplayItem> speedList = new ArrayList<>();
    private TextView networkSpeedView = null;
    private View recordClock = null;
    private TextureView snapPictureAnimation = null;
    private TextView dateText = null;
    private View dateLayout = null;
    private SkyCalendarLayout calendarLayout = null;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Pool of reusable Date objects; each acquire in updateDateDisplay and setTitle is matched by
     * a release once the text is formatted.
     */
    private DatePool dateProvider = App.getInstance().getDatePool();
    /**
     * Both formats use the device's default locale and time zone, while the ruler gets the
     * player's time zone in initTimeRuler and updateTimeDisplay, so labels and ruler can differ if
     * the two zones differ.
     */
    private DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private IjkPvrPlayerHelper player;
    private ImageView recordTimeIcon;
    private TextView recordTimeText;
    private OnvifPVRActivity activity = null;
    private PictureCaptureTask snapshotTask = null;
    private CameraResolutionView resolutionView;
    /**
     * Hands the activity's current video frame to each PictureCaptureTask made in capturePicture.
     */
    private PictureCaptureTask.BitmapSource bitmapProvider = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return OnvifPVRPresenter.this.activity.getCurrentFrame();
        }
    };

    /**
     * Keeps the ruler's pivot at the horizontal middle of its parent, measured from the ruler's
     * own left edge. For example, a parent 1920 px wide with the ruler at left 160 gives a pivot
     * of 960 - 160 = 800.
     */
    private View.OnLayoutChangeListener rulerLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ViewGroup vg = (ViewGroup) v.getParent();
            OnvifPVRPresenter.this.timeRuler.setRulerPivotMode(vg.getWidth() / 2 - left);
        }
    };

    /**
     * Shared recording callback: getRecordingCallback returns it, and the record, play, calendar
     * and record-clock handlers below also call it directly when a recording starts, is cancelled,
     * stopped or saved.
     */
    private RecordingCallback playerListener = new RecordingCallback() {
        @Override
        public void onRecordingStart() {

        }

        @Override
        public void onRecordingStop() {

        }

        @Override
        public void onRecordingInfo(long duration, String filePath) {

        }

        @Override
        public void onRecordingPause() {

        }

        @Override
        public void onRecordingResume() {

        }

        @Override
        public void onRecordingCancel() {

        }

        @Override
        public void onRecordingSaved(File file) {

        }
    };

    /**
     * Only stores the activity and player; no view is looked up until initData runs.
     */
    public OnvifPVRPresenter(OnvifPVRActivity activity, IjkPvrPlayerHelper player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void setSource(String date, int playPosition) {
        AppLog.debug(TAG, "notifyRequestMessageFailed dateText: " + date);
    }

    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo info, int playPosition) {
        AppLog.debug(TAG, "notifyRequestMessageListSuccess dateText: " + info.getDateText());
    }

    @Override
    public MessageItemHelper getPlayer() {
        return null;
    }

    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }

    /**
     * While the user drags the ruler, progress from the player is dropped so it cannot pull the
     * ruler away from the drag position.
     */
    @Override
    public void setProgress(long progress) {
        if (timeRuler.isTouchSeeking()) {
            return;
        }
        timeRuler.setCurrentTimeMillSec(progress);
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void showLoading3() {

    }

    /**
     * Puts the layout in its seek-loading state, shows the play icon and disables the record,
     * snapshot and speed controls.
     */
    @Override
    public void showControls() {
        playerLayout.notifySeekLoading();
        playStartView.setImageResource(R.drawable.camera_live_landscape_icon_play_selector);
        setControlsEnabled(false);
    }

    @Override
    public void hideControls() {
        // The mute button's selected state mirrors the flag held in the activity's player config,
        // the same flag handleMuteTouch writes.
        muteView.setSelected(activity.getPlayerConfig().isEnabled());
    }

    /**
     * Rebuilds the calendar's record-date marks through refreshCalendarScheme.
     */
    @Override
    public void showMessage(String dateText) {
        String yearMonth = String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        refreshCalendarScheme();
    }

    /**
     * Switches playback to the day given as date; playPosition 1 hides the calendar instead of
     * moving its selection. The two parse results are used apart: todayTime for the calendar
     * selection, endOfDayTime for ruler placement and as the target of the nearest-start search.
     */
    @Override
    public void showStatus(String date, int playPosition) {
        long todayTime = player.parseDateAlt(date);
        long endOfDayTime = player.parseDate(date);
        String yearMonth = DateUtils2.getMonthText(date);
        AppLog.debug(TAG, "dateText: " + date + ", monthText: " + yearMonth + ", from: " + playPosition);

        if (1 != playPosition) {
            calendarLayout.setSelectedCalendarTime(todayTime);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        // When the date is already the player's source, nothing below runs, so the ruler and
        // player stay where they are.
        if (TextUtils.equals(date, player.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }
        // The player is given the new date and then stopped before the month checks, so no old
        // stream keeps running while dates load.
        player.play(date);
        player.stop();

        timeRuler.setVideoItemList(player.getTimeItemHolder().getAllItems());
        // record dates of this month are not loaded yet
        if (!activity.isMonthLoaded(yearMonth)) {
            timeRuler.setCurrentTimeMillSec(endOfDayTime);
            player.bindTimeRuler(timeRuler);
            activity.requestMonthRecordDates(yearMonth);
            showLoading();
            return;
        }

        // Second gate: month known but this day not synced yet, so the activity is asked to fetch
        // the day with playDate while the loading state shows.
        if (!activity.isMonthSynced(date)) {
            timeRuler.setCurrentTimeMillSec(endOfDayTime);
            player.bindTimeRuler(timeRuler);
            activity.playDate(date);
            showLoading();
            return;
        }

        List<TimeRange> list = activity.getTimeItemList(date);
        if (list.size() > 0) {
            for (TimeRange tr : list) {
                AppLog.debug(TAG, "t --> " + tr);
            }
            // findNearestStartTime returns -1 when it finds no match; then the first range's start
            // is used. For example, with ranges starting 08:00 and 14:00 and no match, the ruler
            // and player go to 08:00.
            long startTime = TimeRange.findNearestStartTime(list, endOfDayTime);
            if (-1 == startTime) {
                // by default the first item is selected
                startTime = list.get(0).getStartTime();
            }
            timeRuler.setCurrentTimeMillSec(startTime);
            player.bindTimeRuler(timeRuler);
            // Ruler position, binding and seek use the same startTime, so the ruler and the player
            // point at the same moment.
            player.seekBackward(startTime);
            playerLayout.notifySeekLoading();

            // The segment the player reports after the seek is added to the ruler on top of the
            // full item list set above.
            if (player.getCurrentSegment() != null) {
                timeRuler.addItem(player.getCurrentSegment());
            }
        } else {
            // no recordings on this day: show the error view
            timeRuler.setCurrentTimeMillSec(endOfDayTime);
            player.bindTimeRuler(timeRuler);

            showError();
        }
    }

    @Override
    public void hideLoading() {
        playerLayout.notifyVideoReady();
    }

    @Override
    public PVRTimeRulerView getTimeRuler() {
        return timeRuler;
    }

    /**
     * Besides the failed state, hides the network speed label that setSpeed shows and disables the
     * record, snapshot and speed controls.
     */
    @Override
    public void showError() {
        playerLayout.notifyFailed();
        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    @Override
    public void seekTo(long targetPlayerTime) {

    }

    @Override
    public void onPlayClicked() {

    }

    /**
     * Moves the player layout to its notifyDeviceOnRebooting state; the controls are left as they
     * are, unlike onPlayPauseClicked.
     */
    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void onPlayEnded() {
        playerLayout.notifyNoVideo();
        setControlsEnabled(false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return playerListener;
    }

    @Override
    public void onFullScreenToggled() {

    }

    /**
     * Order matters: the root must be found first because every init step looks views up under it,
     * and initControlViews must run before initSpeedSelect, which adds a visibility listener to
     * speedView.
     */
    @Override
    public void initData() {
        landscapePresenterRoot = activity.findViewById(R.id.layout_landscape_presenter_root);
        initTitle();
        initRecordClock();
        initPlayerViews();
        initControlViews();
        initSpeedSelect();
        initTimeRuler();
        initCalendar();
        initSnapshotView();
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    /**
     * Redraws the ruler from every item in the player's time-item holder.
     */
    @Override
    public void hideControls3() {
        timeRuler.setVideoItemList(player.getTimeItemHolder().getAllItems());
    }

    private void showRecordClock() {
        recordClock.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClock.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the landscape layer: fullscreen window, visible root, player view stretched to fill
     * its parent, root registered with the player view, then onStart and onResume so all controls,
     * dates and times are refreshed.
     */
    @Override
    public void setupListeners() {
        enterFullscreen();
        landscapePresenterRoot.setVisibility(View.VISIBLE);
        resetLayoutParams();
        activity.getPlayerView().addIgnoreCoverBrother(landscapePresenterRoot);
        onStart();
        onResume();
    }

    @Override
    public void showCover(String date) {

    }

    /**
     * Undoes setupListeners in reverse order: pause and stop first, which cancels any running
     * snapshot, then hide the root and remove its registration with the player view.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();
        landscapePresenterRoot.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeIgnoreCoverBrother(landscapePresenterRoot);
    }

    /**
     * The whole title view acts as a back button and hands the press to the activity.
     */
    private void initTitle() {
        titleView = landscapePresenterRoot.findViewById(R.id.layout_title);
        titleView.setText(R.string.pvr_video_playback);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.handleBackPressed();
            }
        });
    }

    /**
     * Fixes the record-time label's size to fit "00:00:00" at its current text size, so the clock
     * does not resize as the digits change. Width is the measured text width plus a dimension
     * resource; for example 150 px of text plus a 30 px dimension gives 180 px. Height is the full
     * font extent from top to bottom.
     */
    private void adjustRecordTimeWidth() {
        Paint paint = new Paint();
        TextView textView = landscapePresenterRoot.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        Rect rect = new Rect();
        // 8 is the length of "00:00:00", so the whole pattern is measured.
        paint.getTextBounds("00:00:00", 0, 8, rect);
        lp.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // FontMetrics.top lies above the baseline and is negative, so bottom minus top gives the
        // full line height.
        lp.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(lp);
    }

    private void initRecordClock() {
        // Runs before the views are looked up because it fetches the time label itself from the
        // root.
        adjustRecordTimeWidth();
        recordClock = landscapePresenterRoot.findViewById(R.id.layout_record_clock);
        recordTimeIcon = landscapePresenterRoot.findViewById(R.id.view_phone_record_time_icon);
        recordTimeText = landscapePresenterRoot.findViewById(R.id.view_phone_record_time_text);
        recordClock.setOnClickListener(this);
    }

    private void initPlayerViews() {
        playerLayout = landscapePresenterRoot.findViewById(R.id.layout_landscape_player);
        playStartView = landscapePresenterRoot.findViewById(R.id.view_control_player_start);
        muteView = landscapePresenterRoot.findViewById(R.id.view_sound_mute);
        resolutionView = landscapePresenterRoot.findViewById(R.id.view_resolution);
        playerLayout.setTitleView(landscapePresenterRoot.findViewById(R.id.layout_title));
        // Touches on the video layer go to the activity's listener, not to this presenter.
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playStartView.setOnTouchListener(this);
        muteView.setOnTouchListener(this);
        // A click on the failed view reaches onClick, which checks for it first and retries
        // playback through togglePlayback.
        playerLayout.getFailedView().setOnClickListener(this);
        networkSpeedView = landscapePresenterRoot.findViewById(R.id.view_network_speed);
    }

    private void initControlViews() {
        phoneRecordView = landscapePresenterRoot.findViewById(R.id.view_control_phone_video_record);
        snapPictureView = landscapePresenterRoot.findViewById(R.id.view_control_snap_picture);
        speedView = landscapePresenterRoot.findViewById(R.id.view_video_speed);

        phoneRecordView.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);
        speedView.setOnClickListener(this);
    }

    private void initSnapshotView() {
        snapPictureAnimation = landscapePresenterRoot.findViewById(R.id.view_snap_picture_animation);
        snapPictureAnimation.setOnTouchListener(this);
    }

    private void initTimeRuler() {
        timeRuler = landscapePresenterRoot.findViewById(R.id.view_time_ruler);
        timeText = landscapePresenterRoot.findViewById(R.id.view_time_text);
        // The ruler cannot move past the end of today.
        timeRuler.setLimitMaxTime(player.parseDateAlt(CommonUtils.getTodayDate()) + 24 * 60 * 60 * 1000L);
        // The ruler takes the player's time zone so its ticks match the player's timestamps.
        timeRuler.setTimeZone(player.getTimeZone());
        timeRuler.addOnLayoutChangeListener(rulerLayoutListener);
        // Mirrors the ruler's time into the time label as HH:mm:ss, skipping updates while a pinch
        // zoom is in progress. The single Date is reused for every update rather than allocated
        // per tick.
        timeRuler.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
            private Date date = new Date();

            @Override
            public void onTimeChange(long time) {
                if (timeRuler.isZooming()) {
                    return;
                }
                date.setTime(time);
                timeText.setText(timeFormat.format(date));
            }
        });
        // One helper serves as the zoom, tick-level and touch-seek listener, and passes the
        // resulting times to the activity's ruler callback.
        TouchSeekTimeHelper helper = new TouchSeekTimeHelper(activity.getRulerCallback());
        timeRuler.setOnTouchZoomListener(helper);
        timeRuler.setOnTickMarkLevelChangeListener(helper);
        timeRuler.setOnTouchSeekTimeListener(helper);
    }

    /**
     * Rebuilds the eight playback speeds, 1/8X through 16X, each with its ratio and icon. Clearing
     * first means a second call does not add duplicates, and updateSpeedLabel and refreshControls
     * match the player's speed against these ratios.
     */
    private void initSpeedSelect() {
        speedList.clear();
        speedList.add(new PvrDisplayItem("1/8X", 1 / 8F, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new PvrDisplayItem("1/4X", 1 / 4F, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new PvrDisplayItem("1/2X", 1 / 2F, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new PvrDisplayItem("1X", 1F, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new PvrDisplayItem("2X", 2F, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new PvrDisplayItem("4X", 4F, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new PvrDisplayItem("8X", 8F, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new PvrDisplayItem("16X", 16F, R.drawable.camera_multiple_icon_x16_selector));
        speedSelectView = landscapePresenterRoot.findViewById(R.id.view_speed_select);
        // Any touch on the picker keeps the player controls shown; returning false lets the picker
        // still handle the touch itself.
        speedSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "on speedSelectView Touch, show controller view");
                playerLayout.showControllers();
                return false;
            }
        });
        speedSelectView.setSpeedInfoList(speedList);
        // Picking a speed always closes the picker. If the player has not started, a toast is
        // shown and the speed is not sent; otherwise the label changes only when setPlaybackSpeed
        // accepts the ratio, so a rejected speed leaves the old label.
        speedSelectView.setOnItemClickListener(new SpeedSelectView.ItemClickListener() {
            @Override
            public void onItemClick(View view, PvrDisplayItem info) {
                playerLayout.showControllers();
                speedSelectView.setVisibility(View.INVISIBLE);
                if (!player.isStarted()) {
                    ToastHelper2.showToast(activity.getString(R.string.hint_multiple_switch_failed));
                    return;
                }
                PvrPlayTracker.trackPvrPlaySpeedButtonClick(activity);
                boolean valid = player.setPlaybackSpeed(info.getRatio());
                if (valid) {
                    speedView.setText(info.getText());
                }
            }
        });

        // When the speed label is hidden along with the other controls, the picker is hidden too
        // so it is not left open by itself.
        speedView.setOnVisibilityChangedListener(new TextViewExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                AppLog.debug(TAG, "on playSpeedView VisibilityChanged:" + visibility);

                if (View.VISIBLE != visibility) {
                    speedSelectView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Wires the date row to open the calendar, passes month changes to the activity, and handles
     * day taps below.
     */
    private void initCalendar() {
        calendarLayout = landscapePresenterRoot.findViewById(R.id.layout_calendar);
        dateText = landscapePresenterRoot.findViewById(R.id.view_date_text);
        dateLayout = landscapePresenterRoot.findViewById(R.id.layout_date);
        dateLayout.setClickable(true);
        dateLayout.setOnClickListener(this);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date date = new Date();

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Selections reported with isClick false are ignored, so only a tap switches the
                // day.
                if (false == isClick) {
                    return;
                }
                date.setTime(calendar.getTimeInMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                String text = simpleDateFormat.format(date);
                SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
                String yearMonth = yearMonthFormat.format(date);
                // text is the yyyyMMdd key used for the player source and the activity's sync and
                // range lookups; endOfDayTime is todayTime plus 86,400,000 ms, one day, and
                // appears only in the debug log.
                long todayTime = player.parseDate(text);
                long endOfDayTime = todayTime + 86400000L;
                // The date label changes before the same-day check, so it shows the tapped day
                // even when nothing else changes.
                dateText.setText(dayFormat.format(date));

                if (TextUtils.equals(text, player.getSource())) {
                    Log.w(TAG, "onCalendarSelect has already select current date");
                    return;
                }

                calendarLayout.setVisibility(View.INVISIBLE);

                // An ongoing stream recording is closed out, with its temp file fetched and
                // onRecordingStop sent, before the player moves to another day.
                if (player.isStreamRecording()) {
                    player.getTempRecordFile();
                    playerListener.onRecordingStop();
                }

                // Fixed English locale and a zone offset prefix make the log times readable
                // whatever the device settings.
                DateFormat df = new SimpleDateFormat("Z yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                AppLog.debug(TAG, "onCalendarSelect calendar: " + df.format(calendar.getTimeInMillis()) + ", isClick: " + isClick);

                player.play(text);
                player.stop();

                if (!activity.isMonthSynced(text)) {
                    // 43,200,000 ms is twelve hours, so while the day loads the ruler sits at
                    // midday after todayTime.
                    timeRuler.setCurrentTimeMillSec(todayTime + 43200000L);
                    activity.playDate(text);
                    showLoading();
                    return;
                }

                List<TimeRange> list = activity.getTimeItemList(text);
                player.play(text);
                timeRuler.setVideoItemList(list);

                AppLog.debug(TAG, String.format("list size: " + list.size() + ", start: " + todayTime + ", end: " + endOfDayTime + ", start date: " + df.format(todayTime)) + ", end date: " + df.format(endOfDayTime));
                for (int i = 0; i < list.size(); ++i) {
                    AppLog.debug(TAG, "item[" + i + "]: " + list.get(i).toString() + ", start date: " + df.format(list.get(i).getStartTime()) + ", end date: " + df.format(list.get(i).getEndTime()));
                }
                if (list.size() > 0) {
                    // Unlike showStatus, the search starts from todayTime itself rather than a
                    // later point in the day.
                    long startTime = TimeRange.findNearestStartTime(list, todayTime);
                    if (-1 == startTime) {
                        // by default the first item is selected
                        startTime = list.get(0).getStartTime();
                    }
                    timeRuler.setCurrentTimeMillSec(startTime);
                    player.bindTimeRuler(timeRuler);
                    player.seekBackward(startTime);

                    if (player.getCurrentSegment() != null) {
                        timeRuler.addItem(player.getCurrentSegment());
                    }
                } else {
                    // no recordings on this day: show the error view
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Log.w(TAG, "onCalendarSelect invalid date. date: " + sdf.format(calendar.getTimeInMillis()));
                    // With no ranges for the day, the ruler is parked at todayTime and the failed
                    // state is shown.
                    timeRuler.setCurrentTimeMillSec(todayTime);
                    player.bindTimeRuler(timeRuler);
                    showError();
                }
            }
        });
        // Tapping a day that has no record-date mark only shows a toast saying no data was found.
        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                if (!calendar.hasScheme()) {
                    ToastHelper2.showToast(activity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    private void disableControls() {
        setControlsEnabled(false);
    }

    /**
     * Controls follow the player: enabled only while it reports playing.
     */
    private void syncControls() {
        setControlsEnabled(player.isPlaying());
    }

    /**
     * Makes the activity's player view fill its parent with no top margin for the landscape layer;
     * the cast assumes the view's parent gives it margin layout params.
     */
    private void resetLayoutParams() {
        activity.getResources().getDisplayMetrics();
        FrameLayout playerView = activity.getPlayerView();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        lp.topMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(lp);
    }

    /**
     * Shows the day of the player's position when a source is set, otherwise of the current time,
     * both in the date label and the calendar selection, then refreshes the calendar marks.
     */
    private void updateDateDisplay() {
        long todayTime;
        if (!TextUtils.isEmpty(player.getSource())) {
            todayTime = player.getPosition();
        } else {
            todayTime = System.currentTimeMillis();
        }
        Date today = dateProvider.acquire();
        today.setTime(todayTime);
        dateText.setText(dayFormat.format(today));
        calendarLayout.setSelectedCalendarTime(todayTime);
        dateProvider.release(today);
        refreshCalendarScheme();
    }

    /**
     * Hides the status bar, navigation bar and action bar and lets the window draw past its
     * insets; the sticky immersive flag makes swiped-in bars hide again.
     */
    private void enterFullscreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void resetPlayerLayout() {
        playerLayout.hideControllers();
    }

    private void resetPending() {

    }

    /**
     * Marks every record-date timestamp from the activity on the calendar. Each timestamp becomes
     * a Calendar keyed by its toString, so two timestamps with the same key keep only the later
     * one. Locale.UK keeps ASCII digits in the month text, which is only logged.
     */
    private void refreshCalendarScheme() {
        String yearMonth = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] dataList = activity.getRecordDateTimestamps();
        AppLog.debug(TAG, "month: " + yearMonth + ", dataList size: " + dataList.length);
        Map<String, Calendar> map = new ArrayMap<>();
        for (Long item : dataList) {
            Calendar calendar = new Calendar(item, item.toString());
            map.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(map);
    }

    /**
     * Covers the record, snapshot and speed controls only; the play and mute buttons are handled
     * elsewhere.
     */
    private void setControlsEnabled(boolean enabled) {
        phoneRecordView.setEnabled(enabled);
        snapPictureView.setEnabled(enabled);
        speedView.setEnabled(enabled);
        speedView.setEnabled(enabled);
    }

    /**
     * Float ratios are matched within 0.0001, so a player speed of 0.125 selects "1/8X"; a speed
     * with no match leaves the label as it was.
     */
    private void updateSpeedLabel() {
        float speed = player.getPlaybackSpeed();
        for (PvrDisplayItem info : speedList) {
            if (Math.abs(info.getRatio() - speed) < 0.0001) {
                speedView.setText(info.getText());
                break;
            }
        }
    }

    private void refreshControls() {
        // Controls are enabled only while playing with no restart pending, when the play button
        // offers Pause. The play button is enabled only when any segments exist.
        if (player.isPlaying() && !player.needsRestart()) {
            setControlsEnabled(true);
            playStartView.setImageResource(R.drawable.ic_player_pause);
        } else {
            setControlsEnabled(false);
            playStartView.setImageResource(R.drawable.ic_player_start);
        }
        playStartView.setEnabled(player.getSegments().size() > 0);

        // Same label match as updateSpeedLabel, so the speed label also follows the player on each
        // refresh.
        float speed = player.getPlaybackSpeed();
        for (PvrDisplayItem info : speedList) {
            if (Math.abs(info.getRatio() - speed) < 0.0001) {
                speedView.setText(info.getText());
                break;
            }
        }
    }

    /**
     * Picks the time to show, in this order: the live position when playing and started, else a
     * positive seek offset, else a positive restore position, else the player's position. The
     * ruler and date label always get the same value, and the ruler's items are reloaded first.
     */
    private void updateTimeDisplay() {
        timeRuler.setTimeZone(player.getTimeZone());
        timeRuler.setVideoItemList(player.getTimeItemHolder().getAllItems());
        if (player.isPlaying() && player.isStarted()) {
            timeRuler.setCurrentTimeMillSec(player.getCurrentPosition());
            dateText.setText(dayFormat.format(new Date(player.getCurrentPosition())));
        } else if (player.getSeekOffset() > 0) {
            timeRuler.setCurrentTimeMillSec(player.getSeekOffset());
            dateText.setText(dayFormat.format(new Date(player.getSeekOffset())));
        } else {
            if (player.getRestorePosition() > 0) {
                timeRuler.setCurrentTimeMillSec(player.getRestorePosition());
                dateText.setText(dayFormat.format(new Date(player.getRestorePosition())));
            } else {
                timeRuler.setCurrentTimeMillSec(player.getPosition());
                dateText.setText(dayFormat.format(new Date(player.getPosition())));
            }
        }
    }

    /**
     * The failed view is matched by identity before the id switch, so its click retries playback.
     */
    @Override
    public void onClick(View view) {
        if (view == playerLayout.getFailedView()) {
            togglePlayback();
            return;
        }
        switch (view.getId()) {
            case R.id.layout_date: {
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.layout_record_clock: {
                notifyRecordSaved();
                break;
            }
            case R.id.view_control_phone_video_record: {
                handleRecordClick();
                break;
            }
            case R.id.view_control_snap_picture: {
                PvrPlayTracker.trackPvrPlayLocalMediaSnapshotClick(activity);
                capturePicture();
                break;
            }
            case R.id.view_video_speed: {
                showSpeedSelect();
                break;
            }
            default:
                // Unknown ids are logged with their resource name to make stray listeners easy to
                // find.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    /**
     * Retries playback at the ruler's current time; does nothing while already playing. If the day
     * is not synced, the activity plays at that timestamp once data arrives; if synced but empty,
     * play is disabled and the error shown; otherwise the player seeks to that time.
     */
    private void togglePlayback() {
        if (player.isPlaying()) {
            return;
        }

        long time = timeRuler.getCurrentTimeMillSec();
        String dateText = player.formatDateTime(time);
        timeRuler.setCurrentTimeMillSec(time);

        player.play(dateText);
        player.bindTimeRuler(timeRuler);
        if (!activity.isMonthSynced(dateText)) {
            activity.playAtTimestamp(time);
            playStartView.setEnabled(true);
            showLoading();
        } else {
            if (activity.getTimeItemList(dateText).isEmpty()) {
                playStartView.setEnabled(false);
                showError();
            } else {
                player.seekBackward(time);
                playStartView.setImageResource(R.drawable.ic_player_pause);
                showLoading();
            }
        }
    }

    /**
     * Performs the same show steps as the start of setupListeners; initData must have run, since
     * it uses the landscape root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullscreen();
        landscapePresenterRoot.setVisibility(View.VISIBLE);
        resetLayoutParams();
        activity.getPlayerView().addIgnoreCoverBrother(landscapePresenterRoot);
    }

    @Override
    public void onStart() {
        started = true;
    }

    /**
     * Resets the layer from the player's current state: controllers hidden, recording clock,
     * control enablement, date, ruler time and speed label.
     */
    @Override
    public void onResume() {
        resumed = true;
        resetPlayerLayout();
        updateRecordState();
        refreshControls();
        updateDateDisplay();
        updateTimeDisplay();
        resetPending();
        updateSpeedLabel();
    }

    /**
     * Hidden views never consume touches. Every visible touch is reported to the player layout
     * before the per-view handlers run, and unknown views return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(view, R.id.view_resolution);
        if (view == muteView) {
            return handleMuteTouch(event);
        }
        if (view == playStartView) {
            return handlePlayTouch(event);
        }
        if (view == snapPictureAnimation) {
            return handleSnapshotTouch(event);
        }
        return false;
    }

    /**
     * On ACTION_DOWN, returns whether the touch lies inside the snapshot thumbnail; returning
     * false means this listener gets none of that gesture's later events. On ACTION_UP, opens the
     * saved picture in the gallery when a file path exists, passing it through the timed cache.
     */
    private boolean handleSnapshotTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (snapshotTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return snapshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String filePath = snapshotTask.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    GalleryActivity.start(activity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(filePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles mute on ACTION_UP, storing the choice in the player config and applying it to the
     * player. Every event is consumed, so the button's own click never fires.
     */
    private boolean handleMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean selected = !muteView.isSelected();
            muteView.setSelected(selected);
            activity.getPlayerConfig().setEnabled(activity, selected);
            player.setMute(selected);
        }
        return true;
    }

    /**
     * On ACTION_UP, pauses when playing with no restart pending, cancelling an ongoing stream
     * recording first; otherwise restores playback. With no restore position above zero, restore
     * is skipped and the error shows with play disabled. Every event is consumed.
     */
    private boolean handlePlayTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (player.isPlaying() && !player.needsRestart()) {
                if (player.isStreamRecording()) {
                    player.getTempRecordFile();
                    playerListener.onRecordingCancel();
                }
                player.pause();

                disableControls();
                playStartView.setImageResource(R.drawable.ic_player_start);
            } else {
                if (player.getRestorePlayPosition() <= 0) {
                    showError();
                    playStartView.setImageResource(R.drawable.ic_player_start);
                    playStartView.setEnabled(false);
                    return true;
                }
                player.restore();
                syncControls();
                playStartView.setImageResource(R.drawable.ic_player_pause);
            }
            PvrPlayTracker.trackPvrPlayStartPlayButtonClick(activity);
        }
        return true;
    }

    private void showSpeedList() {
        View view = landscapePresenterRoot.findViewById(R.id.layout_video_speed_list);
        view.setVisibility(View.VISIBLE);
        View speedView = landscapePresenterRoot.findViewById(R.id.view_speed_of_x1of2);
        speedView.setSelected(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Reports the resumed flag, so it is true only between onResume and onPause.
     */
    @Override
    public boolean isFullScreen() {
        return resumed;
    }

    /**
     * Closes the calendar if it is open and returns true for that case only; otherwise changes
     * nothing and returns false.
     */
    @Override
    public boolean isPlaying() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * The started flag makes a second onStop, for example from refreshUi after the activity
     * stopped, do nothing.
     */
    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
    }

    /**
     * Removes the ruler layout listener and the root's registration with the player view that
     * onCreate or setupListeners added.
     */
    @Override
    public void onDestroy() {
        timeRuler.removeOnLayoutChangeListener(rulerLayoutListener);
        activity.getPlayerView().removeIgnoreCoverBrother(landscapePresenterRoot);
    }

    /**
     * Guarded by resumed so a repeat call is ignored; a snapshot in progress is cancelled and its
     * animation hidden so it cannot keep running off screen.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        if (snapshotTask != null) {
            snapshotTask.cancelCapture();
            snapPictureAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Like onPauseClicked, but also disables the record, snapshot and speed controls.
     */
    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
        setControlsEnabled(false);
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {

    }

    /**
     * Playback is running: layout ready, pause icon shown, controls enabled and the speed label
     * synced to the player.
     */
    @Override
    public void onPlayStarted() {
        playerLayout.notifyVideoReady();
        playStartView.setImageResource(R.drawable.ic_player_pause);
        setControlsEnabled(true);
        updateSpeedLabel();
    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void hideError() {
        playerLayout.notifyNoVideo();
        setControlsEnabled(false);
    }

    @Override
    public void updateTime(long progress, long duration) {

    }

    @Override
    public void releasePlayer() {
        playerLayout.notifyVideoReady();
        setControlsEnabled(true);
    }

    /**
     * Shows the network speed as formatted by CommonUtils; showError hides the label again.
     */
    @Override
    public void setSpeed(int speed) {
        networkSpeedView.setVisibility(View.VISIBLE);
        networkSpeedView.setText(CommonUtils.formatSpeed(speed));
    }

    @Override
    public void togglePlay() {

    }

    /**
     * Selects the day parsed by parseDateAlt in the calendar and shows the day from parseDate in
     * the date label, using a pooled Date.
     */
    @Override
    public void setTitle(String title) {
        long todayTime = player.parseDateAlt(title);
        calendarLayout.setSelectedCalendarTime(todayTime);

        Date today = dateProvider.acquire();
        today.setTime(player.parseDate(title));
        dateText.setText(dayFormat.format(today));
        dateProvider.release(today);
    }

    @Override
    public void setProgress3(long time) {

    }

    /**
     * The record button toggles: a second press during a stream recording saves it instead of
     * starting another.
     */
    private void handleRecordClick() {
        if (player.isStreamRecording()) {
            notifyRecordSaved();
        } else {
            startRecording();
        }
    }

    /**
     * Asks for storage write permission first; a non-zero request code means the request is
     * pending, so it is passed to setPlayMode and recording waits. With permission,
     * checkPlaybackSupport decides whether onRecordingStart is sent or a failure toast shown.
     */
    private void startRecording() {
        PvrPlayTracker.trackPvrPlayLocalMediaRecordClick(activity);
        int requestCode = PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (requestCode != 0) {
            player.setPlayMode(requestCode);
            return;
        }

        if (player.checkPlaybackSupport(activity)) {
            playerListener.onRecordingStart();
        } else {
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    /**
     * The record clock and the record button's selected state follow the player's stream recording
     * flag, and the clock shows its duration text.
     */
    private void updateRecordState() {
        if (player.isStreamRecording()) {
            showRecordClock();
            phoneRecordView.setSelected(true);
            recordTimeText.setText(player.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            phoneRecordView.setSelected(false);
        }
    }

    /**
     * Fetches the player's temp record file and hands it to onRecordingSaved.
     */
    private void notifyRecordSaved() {
        File recordFile = player.getTempRecordFile();
        playerListener.onRecordingSaved(recordFile);
    }

    /**
     * Each snapshot gets a new task; an earlier capture still running is cancelled first. The
     * animation shrinks from the full player area to a third of it at the top-left, for example
     * 1920x1080 to 640x360. The shutter sound plays and the task runs on its own named thread, so
     * the frame capture stays off the UI thread.
     */
    private void capturePicture() {
        if (snapshotTask != null && snapshotTask.isCapturing()) {
            snapshotTask.cancelCapture();
        }

        snapshotTask = new PictureCaptureTask(snapPictureAnimation);
        snapshotTask.setBitmapSource(bitmapProvider);
        snapshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapPictureAnimation.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread thread = new Thread(snapshotTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * Opens the picker with the speed label's current text highlighted.
     */
    private void showSpeedSelect() {
        speedSelectView.setVisibility(View.VISIBLE);
        speedSelectView.setSelectText(speedView.getText().toString());
    }
}
