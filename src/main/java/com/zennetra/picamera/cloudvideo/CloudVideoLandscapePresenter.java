/*
 * Runs the full-screen landscape screen that plays back recorded cloud video one day at a time. It
 * connects the layout's views to two objects: the hosting activity, which holds record, month and
 * calendar data, and the player helper, which handles playback, seeking, speed, mute and local
 * recording. Picking a day loads that day's segments onto the time ruler and seeks to the nearest
 * segment start, while a tap on the failed view seeks to the ruler's current time. The countdown
 * to the next segment keeps its remaining time in the activity's display mode, so it survives
 * pause and resume. initData must run first, because every view field stays null until it does.
 */
package com.zennetra.picamera.cloudvideo;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.CloudPlayTracker;
import com.zennetra.picamera.base.PvrLivePlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.bean.PreferenceFlag;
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
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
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
import java.util.concurrent.TimeUnit;

/**
 * Most interface methods either forward state changes to the player layout and the control enable
 * flags or are left empty. The `resumed` flag also serves as the answer to isFullScreen.
 */
public class CloudVideoLandscapePresenter implements PvrLivePlayerView, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "CloudVideoLandscapePresenter";
    private View rootView = null;

    private LandscapeTitleView titleView = null;

    private ImageView muteView = null;
    private PVRLandscapePlayerLayout playerLayout = null;

    private ImageView playStartView = null;

    private PVRTimeRulerView timeRuler = null;

    private MessageItemHelper rulerHelper = null;

    private TextView timeText = null;
    private ImageView recordButton = null;
    private ImageView snapButton = null;

    private TextViewExView speedView = null;
    private SpeedSelectView speedSelectView = null;
    private List<PvrDisplayItem> speedList = new ArrayList<>();

    private TextView networkSpeedView = null;

    private View recordClockLayout = null;
    private ImageView recordTimeIcon;
    private TextView recordTimeText;

    private TextView nextVideoTipView = null;
    private CameraResolutionView resolutionView;

    private TextureView snapAnimationView = null;

    private View dateLayout = null;
    private TextView dateText = null;
    private SkyCalendarLayout calendarLayout = null;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Pool of reusable Date objects. Each acquire in this class is paired with a release once the
     * formatted text has been read.
     */
    private DatePool dateProvider = App.getInstance().getDatePool();
    /**
     * Uses the default time zone, unlike timeFormat, whose zone is reset to the player's zone on
     * every ruler change.
     */
    private DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private CloudVideoActivity activity = null;
    private PictureCaptureTask screenshotTask = null;
    private CloudVideoPlayerHelper playback = null;

    /**
     * Supplies the activity's current cover bitmap to each screenshot task as the image to
     * capture.
     */
    private PictureCaptureTask.BitmapSource screenshotListener = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.getCoverBitmap();
        }
    };

    /**
     * Ticks once a second while counting down to the next segment. Each callback does nothing once
     * the presenter is no longer resumed, so a countdown that outlives onPause has no visible
     * effect.
     */
    private IntervalTimer countDownTimer = new IntervalTimer(1000L, TimeUnit.MILLISECONDS,
            new IntervalTimer.TimerCallback() {
                @Override
                public void onFinish(IntervalTimer timer) {
                    if (!isFullScreen()) {
                        return;
                    }
                    nextVideoTipView.setVisibility(View.INVISIBLE);
                    activity.setDisplayMode(0);

                    // Finds the segment after the one now playing and moves both the ruler and the
                    // player to its start. The countdown is only started when onPlayPauseClicked
                    // has found a later segment.
                    CloudRecordFileItem current = playback.getCurrentSegment();
                    int currentIndex = playback.getSegments().indexOf(current);
                    TimeRange next = playback.getSegments().get(currentIndex + 1);

                    timeRuler.setCurrentTimeMillSec(next.getStartTime());
                    playback.seekBackward(next.getStartTime());
                }

                @Override
                public void onTick(IntervalTimer timer, long millisUntilFinished) {
                    if (!isFullScreen()) {
                        return;
                    }
                    // Stores the remaining milliseconds in the activity so that updatePlayState
                    // can restart the countdown from this point after a resume. The label uses
                    // whole seconds by integer division, so 2500 ms shows 2.
                    activity.setDisplayMode((int) millisUntilFinished);
                    nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count,
                            millisUntilFinished / 1000L));
                }
            });

    /**
     * Keeps the ruler's pivot at the parent's horizontal center, given in the ruler's own
     * coordinates. For example, a 1920 px wide parent with the ruler's left edge at 160 gives a
     * pivot of 960 - 160 = 800.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            ViewGroup parent = (ViewGroup) v.getParent();

            timeRuler.setRulerPivotMode(parent.getWidth() / 2 - left);
        }
    };
    /**
     * Keeps the record button, the recording clock and the player layout's save notice in step
     * with the player's recording state. Every callback except start and info clears the button
     * and hides the clock; only onRecordingSaved passes a file and reports success to the player
     * layout.
     */
    private RecordingCallback recordListener = new RecordingCallback() {

        @Override
        public void onRecordingCancel() {
            recordButton.setSelected(false);
            hideRecordClock();

            playerLayout.onSaveFile(playback.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingPause() {
            recordButton.setSelected(false);
            hideRecordClock();

            playerLayout.onSaveFile(playback.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingStart() {
            recordButton.setSelected(true);
            // Shows the running duration at once instead of waiting for the first onRecordingInfo
            // update.
            recordTimeText.setText(playback.getStreamRecordingDurationText());
            showRecordTip();
        }

        @Override
        public void onRecordingInfo(long currentTimeSec, String text) {
            // update ui
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingSaved(File file) {
            recordButton.setSelected(false);
            hideRecordClock();

            playerLayout.onSaveFile(playback.getCurrentVideo(), file, true);
        }

        @Override
        public void onRecordingStop() {
            recordButton.setSelected(false);
            hideRecordClock();

            playerLayout.onSaveFile(playback.getCurrentVideo(), null, false);
        }

        @Override
        public void onRecordingResume() {
            recordButton.setSelected(false);
            hideRecordClock();

            playerLayout.onSaveFile(playback.getCurrentVideo(), null, false);
        }
    };

    public CloudVideoLandscapePresenter(CloudVideoActivity activity, CloudVideoPlayerHelper playback) {
        this.activity = activity;
        this.playback = playback;
    }

    @Override
    public MessageItemHelper getPlayer() {
        // Returns the helper that draws day messages on the time ruler; it is created in
        // initTimeRuler, so this is null before initData.
        return rulerHelper;
    }

    @Override
    public void setProgress(long currentPosition) {
        // Ignores player progress while the user drags the ruler, so the marker does not jump back
        // under the finger.
        if (timeRuler.isTouchSeeking()) {
            return;
        }
        timeRuler.setCurrentTimeMillSec(currentPosition);
    }

    @Override
    public void setProgress2(long currentPosition) {
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public void showControls() {
        // Puts the layout into its loading state, shows the play icon, and turns off record,
        // snapshot and speed until playback starts.
        playerLayout.notifySeekLoading();

        // update ui
        playStartView.setImageResource(R.drawable.camera_live_landscape_icon_play_selector);

        setControlsEnabled(false);
    }

    @Override
    public void showMessage(String month) {
        // The month argument is only logged; the calendar marks are rebuilt from the activity's
        // full list of record dates.
        AppLog.debug(TAG, "notifyUpdateMonthDate month: " + month + ", curMonth: "
                + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void showStatus(String date, int from) {
        // currentTimestamp selects the calendar cell and startTimestamp places the ruler at the
        // start of that day.
        long currentTimestamp = playback.parseCalendarTimeToMillis(date);
        long startTimestamp = playback.parseDateToMillis(date);
        String month = DateUtils2.getMonthText(date);

        AppLog.debug(TAG, "dateText: " + date + ", monthText: " + month + ", from: " + from);

        // A call with from == 1 closes the calendar instead of moving its selection.
        if (1 != from) {
            calendarLayout.setSelectedCalendarTime(currentTimestamp);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }

        // Choosing the day that is already the playback source changes nothing beyond the calendar
        // update above.
        if (TextUtils.equals(date, playback.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        // request day message
        if (!TextUtils.equals(date, activity.getMessageDate())) {
            activity.requestRecordsForDate(date);
            activity.setMessageDate(date);
        }

        // Switches the player's source to the new day without starting playback, so the ruler can
        // be refilled with that day's items before any seek.
        playback.play(date);
        playback.stop();

        timeRuler.setVideoItemList(playback.getTimeItems().getAllItems());

        // The checks run in order: month not loaded yet, then no data for the month, then no
        // records cached for the day, then the cached records. Each earlier case parks the ruler
        // at the start of the day and returns.
        if (!activity.isDateLoaded(month)) {
            timeRuler.setCurrentTimeMillSec(startTimestamp);
            playback.bindTimeRuler(timeRuler);
            activity.requestMonthDates(month);
            onSeekEnd();

            return;
        }

        if (!activity.hasMonthData(date)) {
            timeRuler.setCurrentTimeMillSec(startTimestamp);
            playback.bindTimeRuler(timeRuler);
            onPlayEnded();

            return;
        }

        if (!activity.hasDateRecords(date)) {
            timeRuler.setCurrentTimeMillSec(startTimestamp);
            playback.bindTimeRuler(timeRuler);
            activity.playDate(date);
            onSeekEnd();

            return;
        }

        List<CloudRecordFileItem> items = activity.getDateRecords(date);

        if (items.size() > 0) {
            for (TimeRange item : items) {
                AppLog.debug(TAG, "t --> " + item);
            }

            // Seeks to the segment start nearest the start of the day; -1 means no match, and the
            // first segment is used instead. For example, with one segment starting at 08:00, that
            // segment's start is used.
            long startItemTime = TimeRange.findNearestStartTime(items, startTimestamp);
            if (-1 == startItemTime) {
                startItemTime = items.get(0).getStartTime();
            }

            timeRuler.setCurrentTimeMillSec(startItemTime);

            playback.bindTimeRuler(timeRuler);

            playback.seekBackward(startItemTime);

            playerLayout.notifySeekLoading();

            // Adds the segment the seek landed on to the ruler so it is drawn even if it was
            // missing from the item list set above.
            if (playback.getCurrentSegment() != null) {
                timeRuler.addItem(playback.getCurrentSegment());
            }
        } else {
            timeRuler.setCurrentTimeMillSec(startTimestamp);
            playback.bindTimeRuler(timeRuler);

            onPlayEnded();
        }
    }

    @Override
    public void updateTime() {

    }

    @Override
    public void togglePlay() {

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onPlayPauseClicked() {
        // segments may be null, and the current segment may be missing from them; both cases give
        // index -1 and take the end-of-day branch.
        List<CloudRecordFileItem> segments = playback.getSegments();
        CloudRecordFileItem current = playback.getCurrentSegment();
        int currentIndex;
        if (segments != null) {
            currentIndex = segments.indexOf(current);
        } else {
            currentIndex = -1;
        }

        // A later segment exists only when the index is below the last one. With four segments,
        // index 2 starts the 3000 ms countdown and index 3 shows the end-of-day tip.
        if (currentIndex >= 0 && currentIndex < segments.size() - 1) {
            activity.setDisplayMode(3000);
            nextVideoTipView.setVisibility(View.VISIBLE);
            nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count, 3));
            countDownTimer.start(3000);
        } else {
            nextVideoTipView.setVisibility(View.VISIBLE);
            nextVideoTipView.setText(activity.getString(R.string.the_video_of_the_day_is_over));
            // After five seconds, switches to the no-video state, but only if the screen is still
            // resumed.
            nextVideoTipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFullScreen()) {
                        nextVideoTipView.setVisibility(View.INVISIBLE);
                        playerLayout.notifyNoVideoHls(playback);
                    }
                }
            }, 5000L);
        }
    }

    @Override
    public void resetPlayer() {
        // Reloads the ruler from the player's full item list.
        timeRuler.setVideoItemList(playback.getTimeItems().getAllItems());
    }

    @Override
    public void setSource(String date, int from) {
        AppLog.debug(TAG, "notifyRequestMessageFailed dateText: " + date);
    }

    @Override
    public void updateTime(long currentTimeSec, long totalTimeSec) {

    }

    @Override
    public void onPlayStarted() {
        // update ui
        playStartView.setImageResource(R.drawable.ic_player_pause);

        playerLayout.notifyVideoReady();

        playStartView.setEnabled(true);
        setControlsEnabled(true);
        syncSpeedText();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onPauseClicked() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void setTitle(String date) {
        // Selects the calendar cell for the date and writes the day into the date label, using a
        // pooled Date that goes back to the pool after formatting.
        long currentTimestamp = playback.parseCalendarTimeToMillis(date);

        calendarLayout.setSelectedCalendarTime(currentTimestamp);

        Date dateObj = dateProvider.acquire();


        dateObj.setTime(playback.parseDateToMillis(date));
        dateText.setText(dayFormat.format(dateObj));
        dateProvider.release(dateObj);
    }

    @Override
    public void showError() {
        // Shows the failed view, whose click runs seekToRulerTime, and turns off the controls.
        playerLayout.notifyFailed();
        setControlsEnabled(false);
    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void releasePlayer() {
        // Leaves the loading state and turns the controls back on.
        playerLayout.notifyVideoReady();

        setControlsEnabled(true);
    }

    @Override
    public void addListener(PVRMessageDataManager.DayMessageInfo dayInfo, int result) {
        // Puts the delivered day's messages on the ruler.
        AppLog.debug(TAG, "notifyRequestMessageListSuccess dateText: " + dayInfo.getDateText());
        rulerHelper.setMessages(dayInfo.getMessageList());
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public PVRTimeRulerView getTimeRuler() {
        return timeRuler;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading2() {
        // Shows the seek loading state in the player layout; it does not touch the next-segment
        // countdown.
        playerLayout.notifySeekLoading();
    }

    @Override
    public void hideLoading2() {
        // Cancels any next-segment countdown and clears the saved remaining time, so a later
        // resume does not restart it.
        countDownTimer.stop();
        activity.setDisplayMode(0);
        nextVideoTipView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showControls2() {

    }

    @Override
    public void hideControls2() {

    }

    @Override
    public void onPlayEnded() {
        // Shows the no-video state for the current player, hides the network speed readout and
        // turns off the controls.
        playerLayout.notifyNoVideoHls(playback);

        // update ui
        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    private void toggleRecord() {
        // The same button starts a recording, or stops one and saves it.
        if (playback.isStreamRecording()) {
            finishRecording();
        } else {
            startRecording();
        }
    }

    private void showSpeedSelect() {
        speedSelectView.setVisibility(View.VISIBLE);
        speedSelectView.setSelectText(speedView.getText().toString());
    }

    private void takeSnapshot() {
        // A capture still running is cancelled first, so only one task draws on the animation view
        // at a time.
        if ((screenshotTask != null) && screenshotTask.isCapturing()) {
            screenshotTask.cancelCapture();
        }
        screenshotTask = new PictureCaptureTask(snapAnimationView);
        screenshotTask.setBitmapSource(screenshotListener);
        // The capture animates from the whole player area to a thumbnail one third as wide and
        // high at the top-left; a 1920x1080 layout ends at 640x360.
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        int edge = playerLayout.getWidth() / 3;
        screenshotTask.setFinishRect(0, 0, edge, playerLayout.getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);

        // Runs the capture off the UI thread, because the task reads and stores the bitmap.
        Thread thread = new Thread(screenshotTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    private boolean onPlayButtonTouch(MotionEvent event) {
        // Any touch on the play button cancels a pending next-segment countdown.
        hideLoading2();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Pause is offered only while playing with play info not ready, which is the same
                // test that enables the controls. A running recording is stopped and reported as
                // cancelled before pausing.
                if (playback.isPlaying() && !playback.isPlayInfoReady()) {
                    if (playback.isStreamRecording()) {
                        playback.stopRecord();
                        recordListener.onRecordingCancel();
                    }
                    playback.pause();

                    disableControls();
                    playStartView.setImageResource(R.drawable.ic_player_start);
                } else {
                    // Resumes only when the player has a saved position above zero; otherwise it
                    // shows the no-video state and turns off the play button.
                    if (playback.getRestorePosition() > 0) {
                        playback.restore();
                        syncControlsWithPlayback();

                        playStartView.setImageResource(R.drawable.ic_player_pause);
                    } else {
                        onPlayEnded();
                        playStartView.setImageResource(R.drawable.ic_player_start);
                        playStartView.setEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void refreshCalendarScheme() {
        // Builds a map keyed by each Calendar's string form, so duplicate record dates collapse to
        // one mark.
        long[] dateList = activity.getRecordDates();

        Map<String, Calendar> datas = new ArrayMap<>();
        for (Long date : dateList) {
            Calendar calendar = new Calendar(date, date.toString());
            datas.put(calendar.toString(), calendar);
        }

        calendarLayout.setSchemeCalender(datas);
    }

    private void refreshDateDisplay() {
        long time;
        // Shows the player's position when a source day is set, otherwise the current time, in
        // both the date label and the calendar selection.
        if (!TextUtils.isEmpty(playback.getSource())) {
            time = playback.getPosition();
        } else {
            time = System.currentTimeMillis();
        }

        Date date = dateProvider.acquire();
        date.setTime(time);
        dateText.setText(dayFormat.format(date));

        calendarLayout.setSelectedCalendarTime(time);

        dateProvider.release(date);

        refreshCalendarScheme();
    }

    private void requestDayRecords() {
        // Nothing is requested until a message day has been chosen.
        if (TextUtils.isEmpty(activity.getMessageDate())) {
            return;
        }

        PVRMessageDataManager.DayMessageInfo messageInfo = activity.getMessageDataForDate();
        // Cached, non-empty messages are shown directly. Otherwise a request is sent, unless the
        // activity reports that day as its current strategy date.
        if (messageInfo != null && !messageInfo.getMessageList().isEmpty()) {
            rulerHelper.setMessages(messageInfo.getMessageList());
        } else {
            if (!activity.isCurrentStrategyDate(activity.getMessageDate())) {
                activity.requestRecordsForDate(activity.getMessageDate());
            }
        }
    }

    private void updatePlayState() {
        // Resets the layout to ready first, then picks the play icon, the loading state and the
        // countdown from the player's current state.
        playerLayout.notifyVideoReady();

        if (playback.isPlaying() || playback.isPrepared() || playback.isCurrentItemReady()) {
            if (playback.isPlaying()) {
                onPlayStarted();

                // While playing, the start icon shows when play info is ready and the pause icon
                // otherwise.
                if (playback.isPlayInfoReady()) {
                    playStartView.setImageResource(R.drawable.ic_player_start);
                } else {
                    playStartView.setImageResource(R.drawable.ic_player_pause);
                }
            } else if (playback.isCurrentItemReady()) {
                onSeekEnd();
            } else {
                showLoading2();
            }
        } else {
            playStartView.setImageResource(R.drawable.ic_player_start);
            // When not playing, the ready state is kept if the activity has a time strategy or the
            // current item is ready; otherwise the no-video state is shown.
            if ((activity.getCurrentTimeStrategy() != null) || playback.isCurrentItemReady()) {
                playerLayout.notifyVideoReady();
            } else {
                playerLayout.notifyNoVideoHls(playback);
            }

            // A positive display mode is the countdown time left at pause, so the tip and timer
            // restart from it; 2000 shows 2 seconds.
            if (activity.getDisplayMode() > 0) {
                nextVideoTipView.setVisibility(View.VISIBLE);
                nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count, activity.getDisplayMode() / 1000));
                countDownTimer.start(activity.getDisplayMode());
            } else {
                nextVideoTipView.setVisibility(View.INVISIBLE);
            }
        }

        // Matches the mute icon to the stored account flag, which onMuteTouch updates.
        PreferenceFlag flag = activity.getAccount();

        muteView.setSelected(flag.isEnabled());
    }

    private void syncSpeedText() {
        float currentSpeed = playback.getPlaySpeed();

        for (PvrDisplayItem item : speedList) {
            // Floats are compared with a small tolerance, so 0.125 matches the 1/8X entry. If
            // nothing matches, the label keeps its text.
            if (Math.abs(item.getRatio() - currentSpeed) < 0.0001) {
                speedView.setText(item.getText());
                break;
            }
        }
    }

    private void updateControlsEnabled() {
        // Controls are on only while playing with play info not ready. The play button is usable
        // whenever the day has at least one segment.
        if (playback.isPlaying() && !playback.isPlayInfoReady()) {
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }

        playStartView.setEnabled(playback.getSegments().size() <= 0 ? false : true);
    }

    private void updateTimeDisplay() {
        // Reapplies the player's time zone and items before placing the marker, because the day or
        // zone may have changed while paused.
        timeRuler.setTimeZone(playback.getTimeZone());

        timeRuler.setVideoItemList(playback.getTimeItems().getAllItems());

        // Position priority: the live position when playing with images loaded, then the last
        // seek, then a forced play position, then the player's base position; only values above
        // zero count in the middle two.
        if (playback.isPlaying() && playback.isImageLoadComplete()) {
            timeRuler.setCurrentTimeMillSec(playback.getCurrentPosition());
            dateText.setText(dayFormat.format(new Date(playback.getCurrentPosition())));
        } else {
            if (playback.getLastSeekPosition() > 0) {
                timeRuler.setCurrentTimeMillSec(playback.getLastSeekPosition());
                dateText.setText(dayFormat.format(new Date(playback.getLastSeekPosition())));
            } else if (playback.getForcedPlayPosition() > 0) {
                timeRuler.setCurrentTimeMillSec(playback.getForcedPlayPosition());
                dateText.setText(dayFormat.format(new Date(playback.getForcedPlayPosition())));
            } else {
                timeRuler.setCurrentTimeMillSec(playback.getPosition());
                dateText.setText(dayFormat.format(new Date(playback.getPosition())));
            }
        }
    }

    @Override
    public void setupListeners() {
        // Shows the landscape screen and then runs onStart and onResume so its state catches up
        // with the player; refreshUi undoes these steps.
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);

        adjustPlayerLayout();

        // Registers the root view with the player view as a view to ignore, and onDestroy and
        // refreshUi remove it again.
        activity.getPlayerView().addIgnoreCoverView(rootView);

        onStart();
        onResume();
    }

    private void adjustPlayerLayout() {
        activity.getResources().getDisplayMetrics();
        TextureView playerView = activity.getPlayerView();
        // Makes the video surface fill its parent with no top margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
    }

    private void seekToRulerTime() {
        // Works only when not playing; it is reached from a tap on the failed view.
        if (playback.isPlaying()) {
            return;
        }

        long currentTime = timeRuler.getCurrentTimeMillSec();
        // Turns the ruler time into the player's day text and makes that day the source before the
        // same checks used by showStatus.
        String currentTimeDate = playback.formatTime(currentTime);

        timeRuler.setCurrentTimeMillSec(currentTime);
        playback.play(currentTimeDate);

        playback.bindTimeRuler(timeRuler);

        // If the month or day records are not loaded yet, the activity is asked to seek once data
        // exists, and the play button stays enabled.
        if (!activity.isDateLoaded(DateUtils2.getMonthText(currentTimeDate))) {
            activity.seekToTime(currentTime);
            playStartView.setEnabled(true);
            onSeekEnd();

            return;
        }

        // A month with no data leaves nothing to play, so the play button is turned off.
        if (!activity.hasMonthData(currentTimeDate)) {
            playStartView.setEnabled(false);
            onPlayEnded();

            return;
        }

        if (!activity.hasDateRecords(currentTimeDate)) {
            activity.seekToTime(currentTime);
            playStartView.setEnabled(true);
            onSeekEnd();

            return;
        }

        // Records exist, so the player seeks straight to the ruler time.
        playback.seekBackward(currentTime);

        playStartView.setImageResource(R.drawable.ic_player_pause);

        onSeekEnd();
    }

    private void setControlsEnabled(boolean enabled) {
        // Record, snapshot and speed are always switched together; the play button is handled
        // separately.
        recordButton.setEnabled(enabled);
        snapButton.setEnabled(enabled);
        speedView.setEnabled(enabled);
    }

    private void disableControls() {
        setControlsEnabled(false);
    }

    private void syncControlsWithPlayback() {
        boolean enabled = playback.isPlaying();

        setControlsEnabled(enabled);
    }

    private void showRecordTip() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private boolean onMuteTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The new state is the opposite of the icon's state, and it is saved to the
                // account flag and then applied to the player, all on ACTION_UP.
                boolean mute = !muteView.isSelected();

                muteView.setSelected(mute);
                activity.getAccount().setEnabled(activity, mute);

                playback.setMute(mute);
                break;
        }

        return true;
    }

    private void startRecording() {
        CloudPlayTracker.trackCloudPlayLocalMediaRecordClick(activity);
        // A non-zero tag means a storage permission request is pending; the tag is passed to the
        // player and recording does not start.
        int requestTag = PermissionUtils.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestTag != 0) {
            playback.setPlayIndex(requestTag);
            return;
        }

        // The toast covers the case where the player refuses to start recording.
        if (playback.startRecord(activity)) {
            recordListener.onRecordingStart();
        } else {
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    private void finishRecording() {
        // Stops recording and reports the result through onRecordingSaved, which marks the save as
        // successful.
        File file = playback.stopRecord();

        recordListener.onRecordingSaved(file);
    }

    private boolean onSnapTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        // Touches go to the snapshot view only after a capture has started. ACTION_DOWN is
        // accepted only inside the thumbnail, so later events arrive only for touches that began
        // on it.
        if (screenshotTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return screenshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // Opens the captured picture in the gallery by passing the value TimedObjectCache
                // returns for the file; an empty path opens nothing.
                String path = screenshotTask.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    GalleryActivity.start(activity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(path)));
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void initData() {
        // Looks up every view under the landscape root. initControlViews must run before
        // initSpeedSelect, which registers a listener on speedView.
        rootView = activity.findViewById(R.id.layout_landscape_presenter_root);

        initTitle();
        initRecordView();

        initPlayerViews();
        initControlViews();

        initSpeedSelect();
        initTimeRuler();

        initCalendar();
        initSnapView();
    }

    private void updateRecordButton() {
        // Rebuilds the record button and clock from the player, since a recording may have started
        // or stopped while the screen was hidden.
        if (playback.isStreamRecording()) {
            showRecordTip();
            recordButton.setSelected(true);
            recordTimeText.setText(playback.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordButton.setSelected(false);
        }
    }

    private void fixRecordTimeWidth() {
        // Fixes the time label to the width of "00:00:00" plus padding and the height of the font,
        // so the layout does not shift while the digits change.
        Paint paint = new Paint();

        TextView view = rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(view.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams params = view.getLayoutParams();

        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, rect);
        params.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // Height is the full font extent from the lowest descent to the highest ascent.
        params.height = (int) Math.abs(fm.bottom - fm.top);

        view.setLayoutParams(params);
    }

    private void initRecordView() {
        fixRecordTimeWidth();

        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_record_time_text);

        // Tapping the recording clock stops and saves the recording.
        recordClockLayout.setOnClickListener(this);
    }

    private void initCalendar() {
        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        dateLayout = rootView.findViewById(R.id.layout_date);
        dateText = rootView.findViewById(R.id.view_date_text);

        dateLayout.setOnClickListener(this);

        // Month paging is handled by the activity's listener.
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());

        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date calendarDate = new Date();

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Programmatic selections are ignored, so only user taps load a day.
                if (!isClick) {
                    return;
                }

                hideLoading2();

                calendarDate.setTime(calendar.getTimeInMillis());

                // yyyyMMdd is the day key used for the player source, message dates and record
                // lookups.
                String currentDate = new SimpleDateFormat("yyyyMMdd").format(calendarDate);
                new SimpleDateFormat("yyyyMM").format(calendarDate);

                long startTimestamp = playback.parseDateToMillis(currentDate);
                // The end of the day is used only in the log message below.
                long endTimestamp = startTimestamp + DateUtils.DAY_IN_MILLIS;

                dateText.setText(dayFormat.format(calendarDate));

                // Tapping the day already playing keeps the calendar open and does nothing more;
                // any other day closes it.
                if (TextUtils.equals(currentDate, playback.getSource())) {
                    Log.w(TAG, "onCalendarSelect has already select current date");
                    return;
                } else {
                    calendarLayout.setVisibility(View.INVISIBLE);
                }

                // A recording is stopped before switching days and reported as paused, which
                // resets the button and the clock.
                if (playback.isStreamRecording()) {
                    playback.stopRecord();
                    recordListener.onRecordingPause();
                }

                // request day message
                if (!TextUtils.equals(currentDate, activity.getMessageDate())) {

                    activity.setMessageDate(currentDate);

                    // Cached day messages are shown at once; otherwise they are requested.
                    PVRMessageDataManager.DayMessageInfo info = activity.getMessageDataManager().getDayMessageInfo(currentDate);

                    if (info == null) {
                        activity.requestRecordsForDate(currentDate);
                    } else {
                        rulerHelper.setMessages(info.getMessageList());
                    }
                }

                DateFormat df = new SimpleDateFormat("Z yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                AppLog.debug(TAG, "onCalendarSelect calendar: "
                        + df.format(calendar.getTimeInMillis()) + ", isClick: " + isClick);

                // Makes the tapped day the player's source without playing.
                playback.play(currentDate);
                playback.stop();

                // No recordings for this day
                if (!activity.hasDateRecords(currentDate)) {
                    timeRuler.setCurrentTimeMillSec(startTimestamp + DateUtils.HOUR_IN_MILLIS * 12);

                    activity.playDate(currentDate);
                    onSeekEnd();

                    return;
                }

                List<CloudRecordFileItem> items = activity.getDateRecords(currentDate);

                // The day's records replace the ruler items before the seek below.
                playback.play(currentDate);
                timeRuler.setVideoItemList(items);

                AppLog.debug(TAG, String.format("list size: " + items.size()
                        + ", start: " + startTimestamp + ", end: " + endTimestamp + ", start date: " + df.format(startTimestamp))
                        + ", end date: " + df.format(endTimestamp));

                for (int i = 0; i < items.size(); i++) {
                    AppLog.debug(TAG, "item[" + i + "]: " + items.get(i).toString()
                            + ", start date: " + df.format(items.get(i).getStartTime())
                            + ", end date: " + df.format(items.get(i).getEndTime()));
                }

                if (items.size() > 0) {

                    // Seeks to the nearest segment start; a result of -1 falls back to the first
                    // segment.
                    long startItemTime = TimeRange.findNearestStartTime(items, startTimestamp);
                    if (-1 == startItemTime) {
                        startItemTime = items.get(0).getStartTime();
                    }

                    timeRuler.setCurrentTimeMillSec(startItemTime);

                    playback.bindTimeRuler(timeRuler);

                    playback.seekBackward(startItemTime);

                    if (playback.getCurrentSegment() != null) {
                        timeRuler.addItem(playback.getCurrentSegment());
                    }
                } else {
                    Log.w(TAG, "onCalendarSelect invalid date. date: " + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTimeInMillis()));
                    timeRuler.setCurrentTimeMillSec(startTimestamp);
                    playback.bindTimeRuler(timeRuler);

                    onPlayEnded();
                }
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Taps on days without a record mark show a toast instead of selecting the day.
                if (!calendar.hasScheme()) {
                    ToastHelper2.showToast(activity.getString(R.string.no_data_on_that_day));
                }
            }
        });

        // Limits the calendar to the month before the current one, from day 1, through the last
        // day of the current month. When the current month is 1, the range starts at month 12 of
        // the previous year.
        int selectedYear = calendarLayout.getCurMonth() == 1
                ? calendarLayout.getCurYear() - 1 : calendarLayout.getCurYear();
        int selectedMonth = calendarLayout.getCurMonth() == 1
                ? 12 : calendarLayout.getCurMonth() - 1;
        calendarLayout.setRange(selectedYear, selectedMonth, 1,
                calendarLayout.getCurYear(), calendarLayout.getCurMonth(),
                CalendarUtil.getMonthDaysCount(calendarLayout.getCurYear(),
                        calendarLayout.getCurMonth()));
    }

    private void initSnapView() {
        // The snapshot animation view also takes touches so the finished thumbnail can open the
        // gallery.
        snapAnimationView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);
    }

    @Override
    public void onFullScreenToggled() {

    }

    private void enterFullScreen() {
        // Hides the status bar and navigation through window flags, immersive UI flags and the
        // action bar, then resets any zoom on the video surface.
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getPlayerView().resetZoom(true);
    }

    @Override
    public void onClick(View view) {
        // The failed view is checked before the id switch because its id has no case there.
        if (view == playerLayout.getFailedView()) {
            seekToRulerTime();

            return;
        }

        switch (view.getId()) {
            case R.id.layout_date:
                // Opens the calendar picker.
                CloudPlayTracker.trackCloudPlayHorizontalDateListClick(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_record_clock:
                finishRecording();
                break;
            case R.id.view_control_phone_video_record:
                toggleRecord();
                break;
            case R.id.view_control_snap_picture:
                CloudPlayTracker.trackCloudPlayLocalMediaSnapshotClick(activity);
                takeSnapshot();
                break;
            case R.id.view_video_speed:
                showSpeedSelect();
                break;
            default:
                // Unknown ids are logged by resource name.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prepares the same full-screen layout as setupListeners but does not run onStart or
        // onResume.
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);

        adjustPlayerLayout();

        activity.getPlayerView().addIgnoreCoverView(rootView);
    }

    @Override
    public void onDestroy() {
        timeRuler.removeOnLayoutChangeListener(layoutChangeListener);
        activity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    @Override
    public void onPause() {
        // Repeated calls do nothing until the next onResume.
        if (!resumed) {
            return;
        }
        resumed = false;

        // A running capture is cancelled and its animation hidden so no thumbnail remains after
        // the screen goes away.
        if (screenshotTask != null) {
            screenshotTask.cancelCapture();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }

        // hideLoading2 clears the display mode, so the countdown time left is saved around it and
        // restored for updatePlayState on resume.
        int displayMode = activity.getDisplayMode();
        hideLoading2();
        activity.setDisplayMode(displayMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestTag, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Set first, because the countdown and delayed callbacks check it through isFullScreen.
        resumed = true;

        // update ui
        updatePlayState();
        updateRecordButton();

        // Runs after updatePlayState so its enable rules replace the ones set by onPlayStarted.
        updateControlsEnabled();

        refreshDateDisplay();
        // Runs after refreshDateDisplay, so its date text wins.
        updateTimeDisplay();

        requestDayRecords();
        syncSpeedText();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hidden views ignore touches and return false, passing the event on.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Every visible touch is reported to the player layout along with the resolution view's
        // id.
        playerLayout.onChildTouch(view, R.id.view_resolution);

        boolean handled = false;

        if (view == muteView) {
            handled = onMuteTouch(event);
        } else if (view == playStartView) {
            handled = onPlayButtonTouch(event);
        } else if (view == snapAnimationView) {
            handled = onSnapTouch(event);
        }

        return handled;
    }

    @Override
    public void refreshUi() {
        // Runs the pause and stop steps first, then hides the screen and unregisters the root view
        // from the player view.
        onPause();
        onStop();

        rootView.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
    }

    @Override
    public void hideControls() {
        playerLayout.hideControllers();

        setControlsEnabled(false);
    }

    @Override
    public void onPlayClicked() {

    }

    @Override
    public boolean isPlaying() {
        // Closes the calendar and returns true when it was open; otherwise returns false and
        // changes nothing.
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public boolean isFullScreen() {
        return resumed;
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordListener;
    }

    public void setTitleText(String text) {
        // Safe to call before initData, when the title view is still null.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void showCover(String url) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    private void initTitle() {
        titleView = rootView.findViewById(R.id.layout_title);
        titleView.setText(R.string.cloud_video_playback);
        // Tapping the title runs the activity's back handling.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.handleBack();
            }
        });
    }

    private void initControlViews() {
        recordButton = rootView.findViewById(R.id.view_control_phone_video_record);
        snapButton = rootView.findViewById(R.id.view_control_snap_picture);
        speedView = rootView.findViewById(R.id.view_video_speed);

        recordButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
    }

    private void initPlayerViews() {
        playerLayout = rootView.findViewById(R.id.layout_landscape_player);
        playStartView = rootView.findViewById(R.id.view_control_player_start);
        muteView = rootView.findViewById(R.id.view_sound_mute);
        resolutionView = rootView.findViewById(R.id.view_resolution);

        // The player layout gets the title view so it can manage it with the other controllers.
        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));

        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.setCameraInfo(playback.getCurrentVideo());

        // Clicks on the failed view are routed to onClick, which runs seekToRulerTime.
        playerLayout.getFailedView().setOnClickListener(this);

        playStartView.setOnTouchListener(this);
        muteView.setOnTouchListener(this);

        networkSpeedView = rootView.findViewById(R.id.view_network_speed);

        nextVideoTipView = rootView.findViewById(R.id.view_tip_play_next_video);
    }

    private void initTimeRuler() {
        timeRuler = rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time_text);

        // Stops the ruler at the end of the current day, that day's start plus 24 hours.
        timeRuler.setLimitMaxTime(playback.parseCalendarTimeToMillis(CommonUtils.getCurrentDateText()) + 24 * 60 * 60 * 1000L);
        timeRuler.setTimeZone(playback.getTimeZone());

        // The message helper draws day messages onto this ruler.
        rulerHelper = new MessageItemHelper(timeRuler);

        timeRuler.addOnLayoutChangeListener(layoutChangeListener);

        timeRuler.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
            private Date calendarDate = new Date();

            @Override
            public void onTimeChange(long mills) {
                // Time changes during a zoom are skipped; they change the scale, not the time.
                if (timeRuler.isZooming()) {
                    return;
                }

                calendarDate.setTime(mills);
                // The player's zone is set each time because it can change between calls.
                timeFormat.setTimeZone(playback.getTimeZone());
                timeText.setText(timeFormat.format(calendarDate));

                String fullDate = playback.formatTime(mills);
                // When scrolling reaches another day, that day's messages are requested once and
                // the day is stored as the message date.
                if (!TextUtils.equals(activity.getMessageDate(), fullDate)) {
                    activity.requestRecordsForDate(fullDate);
                    activity.setMessageDate(fullDate);
                }
            }
        });

        // One helper receives zoom, tick-level and touch-seek events and passes them to the
        // activity's timeline callback.
        TouchSeekTimeHelper touchSeekTimeHelper = new TouchSeekTimeHelper(activity.getTimelineCallback());
        timeRuler.setOnTouchZoomListener(touchSeekTimeHelper);
        timeRuler.setOnTickMarkLevelChangeListener(touchSeekTimeHelper);
        timeRuler.setOnTouchSeekTimeListener(touchSeekTimeHelper);
    }

    private void initSpeedSelect() {
        // Cleared first so a second call does not add the eight speeds again. The ratios go from
        // 0.125 to 16 and are matched by syncSpeedText.
        speedList.clear();
        speedList.add(new PvrDisplayItem("1/8X", 1.0f / 8, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new PvrDisplayItem("1/4X", 1.0f / 4, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new PvrDisplayItem("1/2X", 1.0f / 2, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new PvrDisplayItem("1X", 1.0f / 1, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new PvrDisplayItem("2X", 2.0f / 1, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new PvrDisplayItem("4X", 4.0f / 1, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new PvrDisplayItem("8X", 8.0f / 1, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new PvrDisplayItem("16X", 16.0f / 1, R.drawable.camera_multiple_icon_x16_selector));

        speedSelectView = rootView.findViewById(R.id.view_speed_select);

        speedSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "on speedSelectView Touch, show controller view");
                playerLayout.showControllers();
                // Returning false lets the selector handle the touch after the controllers are
                // shown.
                return false;
            }
        });

        speedSelectView.setSpeedInfoList(speedList);
        speedSelectView.setOnItemClickListener(new SpeedSelectView.ItemClickListener() {

            @Override
            public void onItemClick(View view, PvrDisplayItem info) {
                playerLayout.showControllers();
                speedSelectView.setVisibility(View.INVISIBLE);
                // Speed changes are allowed only once images have loaded. The label changes only
                // if the player accepts the ratio.
                if (playback.isImageLoadComplete()) {
                    CloudPlayTracker.trackCloudPlaySpeedButtonClick(activity);

                    if (playback.setSpeed(info.getRatio())) {
                        speedView.setText(info.getText());
                    }
                } else {
                    ToastHelper2.showToast(activity.getString(R.string.allow_change_play_speed_on_playing));
                }
            }
        });

        speedView.setOnVisibilityChangedListener(new TextViewExView.OnVisibilityChangedListener() {

            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                AppLog.debug(TAG, "on playSpeedView VisibilityChanged:" + visibility);
                // When the speed button is hidden, the selector is hidden too, so it is not left
                // open by itself.
                if (visibility != View.VISIBLE) {
                    speedSelectView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
