/*
 * Plays the cloud recordings of one camera day by day, with a calendar, a time ruler and that
 * day's alarm messages. Three caches fill asynchronously and are read by the presenters: month
 * flags keyed yyyyMM from queryCloudMonthRecord, record lists keyed yyyyMMdd from an Rx query on
 * the io scheduler, and message pages held by PVRMessageDataManager. To play a day, the page gives
 * the player the date and then, once the day's records are known, sets the presenter's source and
 * seeks. A time asked for before the records arrive is parked as the player's forced position and
 * used when they do. Player events and ruler callbacks go to curPresenter, which a rotation swaps.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.base.PvrLivePlayerView;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.PushMessageQueryRequest;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.push2.AlarmPushMessage;
import com.zennetra.picamera.push2.DeviceListResponse;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Cloud-recording playback of one camera. Keeps the months with records (cloud month flags),
 * the records of each day, and the alarm messages of the shown day, and plays through the HLS
 * player; the portrait and landscape presenters are swapped on rotation.
 */
public class CloudVideoActivity extends AppCompatActivity {
    private static final String TAG = "CloudVideoActivity";
    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_MESSAGE = "extra_message_info";
    /** Cloud record type queried for the day's segments: 99, every type, as the month flags count them. */
    private static final int CLOUD_VIDEO_TYPE = 99;

    /** The time shown by the ruler, kept across ruler ticks. */
    public static class ThumbnailCache {
        /**
         * Holds the time at which this object was built until setDate replaces it.
         */
        private Date date = new Date();

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }

    /** Plays a message: at its time when a record holds it, else from the next record. */
    public class NoVideoHandler {
        public void seekWithinRecords(List<CloudRecordFileItem> items, AlarmMessage message, long time) {
            // A negative result means no record starts at or after the time, so nothing plays. A
            // start different from the asked time means the message lies outside every record, so
            // the next record plays after a notice.
            long start = TimeRange.findNearestStartTime(items, time);
            if (start < 0) {
                ToastHelper2.showToast(getString(R.string.error_cloud_message_no_video2));
                return;
            }
            if (start != time) {
                ToastHelper2.showToast(getString(R.string.error_cloud_message_no_video));
            }
            seekToTime(start);
        }
    }

    private CameraInfo cameraInfo;
    private CloudVideoPlayerHelper player;
    private PlayerView playerView;
    private PreferenceFlag account;
    private CloudVideoPortraitPresenter portraitPresenter;
    private CloudVideoLandscapePresenter landscapePresenter;
    private PvrLivePlayerView curPresenter;
    private final PVRMessageDataManager messageDataManager = new PVRMessageDataManager();
    /**
     * Month flags keyed by yyyyMM. Only successful replies are stored, so a month that failed is
     * asked for again the next time the calendar shows it.
     */
    private final Map<String, MonthRecord> monthRecords = new HashMap<>();
    /**
     * Records of each day keyed by yyyyMMdd, also copied into the player's time items. Entries are
     * only ever added while the page lives.
     */
    private final Map<String, List<CloudRecordFileItem>> dateRecords = new HashMap<>();
    private final ThumbnailCache thumbnailCache = new ThumbnailCache();
    private final NoVideoHandler noVideoHandler = new NoVideoHandler();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The day whose alarm messages are shown. Replies for other days are merged into their own
     * DayMessageInfo but not passed to the presenter.
     */
    private String messageDate;
    /**
     * Only one records request is tracked. Starting another overwrites this value, and a reply
     * clears it only if it still names that reply's day.
     */
    private String requestingDate;
    private AlarmMessage selectedMessage;
    private int displayMode;
    private View subDeviceLayout;
    private boolean nvrSubDevice;

    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /** The message travels as a TimedObjectCache id; onCreate pops it. */
    public static void launchWithMessage(Context context, CameraInfo cameraInfo, AlarmMessage message) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getAliDeviceId());
        // Only the cache key travels in the intent, not the message itself; onCreate pops the key
        // to get the message back.
        intent.putExtra(EXTRA_MESSAGE, TimedObjectCache.getInstance().put(message));
        context.startActivity(intent);
    }

    private final CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            // Builds the yyyyMM key: month 5 becomes the four-digit year followed by 05. A month
            // already loaded is not asked for again.
            String monthText = String.format("%04d%02d", year, month);
            if (!isDateLoaded(monthText)) {
                requestMonthDates(monthText);
            }
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    /** Once a second while playing, as PVRActivity's: the ruler follows the player, the clip timer the recording. */
    private final IntervalTimer positionTimer = new IntervalTimer(1000L, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onTick(IntervalTimer timer, long tick) {
            // Ticks run from onStart to onStop but do nothing while the page is not resumed or the
            // player is not playing.
            if (!isResumed() || !player.isPlaying()) {
                return;
            }
            long position = player.getCurrentPosition();
            // -1 is the player's marker for an unknown position; the ruler then stays where it
            // was.
            if (-1 != position) {
                curPresenter.setProgress(position);
            }
            if (player.isStreamRecording()) {
                curPresenter.getRecordingCallback().onRecordingInfo(player.getStreamRecordingDuration(), player.getStreamRecordingDurationText());
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {
        }
    });

    private final TouchSeekTimeHelper.TouchSeekPresenter timelineCallback = new TouchSeekTimeHelper.TouchSeekPresenter() {
        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return curPresenter.getTimeRuler();
        }

        @Override
        public String formatTime(long utcTime) {
            return player.formatTime(utcTime);
        }

        @Override
        public String formatDateOf(long time) {
            return player.formatCalendarTime(time);
        }

        @Override
        public Context getContext() {
            return CloudVideoActivity.this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends TimeRange> List<T> getTimeItems() {
            // The segments are returned as whatever TimeRange subtype the caller expects, through
            // an unchecked cast.
            return (List<T>) player.getSegments();
        }

        @Override
        public boolean hasDateData(String monthKey) {
            return isDateLoaded(monthKey);
        }

        @Override
        public boolean hasDataForDate(String dateKey) {
            // hasDataForDate asks the month flags, while hasDateRecords below asks the loaded day
            // records, so a day can be flagged before its records have been fetched.
            return hasMonthData(dateKey);
        }

        @Override
        public boolean hasDateRecords(String dateKey) {
            return CloudVideoActivity.this.hasDateRecords(dateKey);
        }

        @Override
        public void setDateText(String dateKey) {
            curPresenter.setTitle(dateKey);
        }

        @Override
        public void clearListData() {
            // Clearing the list data stops the player rather than emptying any cache.
            player.stop();
        }

        @Override
        public void loadDateData(String monthKey) {
            requestMonthDates(monthKey);
        }

        @Override
        public boolean isPresenterResumed() {
            return isResumed();
        }

        @Override
        public void refreshRuler(@NonNull PVRTimeRulerView timeRulerView) {
            player.bindTimeRuler(timeRulerView);
        }

        @Override
        public boolean seekPlayerTo(long time) {
            return player.seekTo(time);
        }

        @Override
        public void pausePlayback() {
            player.pause();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends TimeRange> T getCurrentItem() {
            return (T) player.getCurrentSegment();
        }

        @Override
        public void setCurrentDate(String dateKey) {
            player.play(dateKey);
        }

        @Override
        public long getDateStartTime(String dateKey) {
            return player.parseDateToMillis(dateKey);
        }

        @Override
        public long getDateEndTime(String dateKey) {
            // The last millisecond of the day: the start plus 86,400,000 ms, minus 1, which is
            // 86,399,999 ms after midnight.
            return player.parseDateToMillis(dateKey) + 86400000L - 1;
        }

        @Override
        public void resumePlayback() {
            // the ruler left where no record holds its time: the next record plays from its start,
            // as on a picked day; with none after it playback ends
            long start = TimeRange.findNearestStartTime(player.getSegments(), curPresenter.getTimeRuler().getCurrentTimeMillSec());
            if (-1 == start) {
                curPresenter.onPlayEnded();
                return;
            }
            // The ruler is moved and rebound before seeking, so the ruler and the player agree on
            // the new start.
            curPresenter.getTimeRuler().setCurrentTimeMillSec(start);
            refreshTimeRuler();
            player.seekBackward(start);
        }

        @Override
        public void stopRecord() {
            if (player.isStreamRecording()) {
                player.stopRecord();
            }
        }

        @Override
        public void cancelPendingLoads() {
            // Forgetting the tracked date lets a new request for that day start. A reply still
            // running is stored when it arrives, but it no longer clears requestingDate.
            requestingDate = null;
        }

        @Override
        public void onSeekComplete() {
            curPresenter.hideLoading2();
        }

        @Override
        public void showLoading() {
            curPresenter.showLoading2();
        }

        @Override
        public boolean isPlaybackActive() {
            return player.isPlaying();
        }

        @Override
        public void setPendingSeek(long timeMillSec) {
            // The forced position is the time a day plays from once its records arrive in
            // requestRecordsForDate.
            player.setForcedPlayPosition(timeMillSec);
        }

        @Override
        public long getPendingSeek() {
            return player.getForcedPlayPosition();
        }

        @Override
        public void setCurrentSeekTime(long time) {
            curPresenter.setProgress2(time);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        cameraInfo = iotId == null ? null : App.getInstance().getAppState().getCameraById(iotId);
        String messageKey = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (messageKey != null) {
            // The message is popped before the camera check, so its cache entry is consumed even
            // when the page then closes.
            selectedMessage = (AlarmMessage) TimedObjectCache.getInstance().pop(messageKey);
        }
        if (cameraInfo == null) {
            AppLog.info(TAG, "camera not found: " + iotId);
            finish();
            return;
        }
        account = App.getInstance().getPlayerMuteFlag();
        player = new CloudVideoPlayerHelper(this, cameraInfo);
        player.createPlayer();
        player.setRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                // These listeners read curPresenter when an event fires, so after a rotation
                // events reach the presenter now shown.
                curPresenter.onPlayStarted();
            }
        });
        player.setCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                curPresenter.onPlayEnded();
            }
        });
        // the error helper schedules no retry itself: a failed try shows the failed view, as the
        // last does, and its replay tap plays again
        player.setCameraListener(new PlayerEventListener() {
            @Override
            public void onPlayStopped() {
            }

            @Override
            public void onRetryFailed(PlayerException error, long retryTime) {
                curPresenter.showError();
            }

            @Override
            public void onPlayError(PlayerException error) {
                curPresenter.showError();
            }
        });

        portraitPresenter = new CloudVideoPortraitPresenter(this, player);
        landscapePresenter = new CloudVideoLandscapePresenter(this, player);
        setContentView(R.layout.activity_cloud_video);
        playerView = findViewById(R.id.view_player);
        player.setTextureView(playerView);
        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        // A camera counts as an NVR channel only when it has a parent and that parent is an NVR or
        // gateway.
        nvrSubDevice = cameraInfo.getWeakParent() != null && cameraInfo.getWeakParent().isNvrOrGateway();
        portraitPresenter.initData();
        landscapePresenter.initData();
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
        // The starting orientation picks the presenter; the other presenter's root is hidden
        // below.
        curPresenter = landscape ? landscapePresenter : portraitPresenter;
        findViewById(landscape ? R.id.layout_portrait_presenter_root : R.id.layout_landscape_presenter_root)
                .setVisibility(View.INVISIBLE);
        curPresenter.onCreate(savedInstanceState);

        // A message opens the page on its own day and time; without one the page opens on the
        // current time.
        long start = selectedMessage != null ? selectedMessage.getGmtCreate() : System.currentTimeMillis();
        String date = player.formatCalendarTime(start);
        setMessageDate(date);
        // The first six characters of the yyyyMMdd date form the month key. The first page of
        // messages is asked with token 0.
        requestMonthDates(date.substring(0, 6));
        requestPage(date, 0);
        if (selectedMessage != null) {
            // No day records are loaded yet at this point, so this always goes through seekToTime,
            // which parks the time as the forced position until the records reply seeks to it.
            seekToMessageTime(selectedMessage, start);
        } else {
            playDate(date);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        curPresenter.onStart();
        // Long.MAX_VALUE keeps the timer ticking until onStop stops it.
        positionTimer.start(Long.MAX_VALUE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        curPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        curPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        positionTimer.stop();
        curPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops any records query still running before the presenters are destroyed. The
        // month and message replies are not tracked here; they check isFinishing instead.
        disposables.dispose();
        if (player == null) {
            return;
        }
        portraitPresenter.onDestroy();
        landscapePresenter.onDestroy();
        player.releasePlayer();
        playerView.release();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PvrLivePlayerView next = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
                ? landscapePresenter : portraitPresenter;
        // curPresenter is null only when onCreate finished early; an unchanged orientation needs
        // no swap.
        if (curPresenter == null || next == curPresenter) {
            return;
        }
        // The outgoing presenter refreshes before curPresenter moves to the incoming one, which
        // then sets up its listeners.
        curPresenter.refreshUi();
        curPresenter = next;
        curPresenter.setupListeners();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /** Back from full screen returns to portrait; back from portrait leaves the page. */
    public void handleBack() {
        if (curPresenter == landscapePresenter) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            finish();
        }
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // ---- months and days with records (yyyyMM / yyyyMMdd) ----

    public void requestMonthDates(final String month) {
        // A new device object is built for each month query.
        DeviceFactory.createDevice(cameraInfo).queryCloudMonthRecord(month, new ObjectPanelCallback<MonthRecord>() {
            @Override
            public Class<?> getType() {
                return CloudRecordFlags.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<MonthRecord> response) {
                // The reply is handled on the UI thread, where isFinishing is checked, so a reply
                // arriving after the page closes changes nothing.
                CloudVideoActivity.this.runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    // Only a 200 reply with data is stored, and the presenter's showMessage then
                    // gets the month. Any other reply goes to showCover and leaves the month
                    // unloaded, so it is asked for again on a later month change.
                    if (200 == response.getCode() && response.getData() != null) {
                        monthRecords.put(month, response.getData());
                        curPresenter.showMessage(month);
                    } else {
                        curPresenter.showCover(month);
                    }
                });
            }
        });
    }

    /** month: yyyyMM (a yyyyMMdd date names its month). */
    public boolean isDateLoaded(String month) {
        // An eight-character yyyyMMdd and its six-character yyyyMM find the same entry; null, or
        // any string shorter than six characters, counts as not loaded.
        return month != null && month.length() >= 6 && monthRecords.containsKey(month.substring(0, 6));
    }

    /** The month of the date is loaded and flags the date as having records. */
    public boolean hasMonthData(String date) {
        if (!isDateLoaded(date)) {
            return false;
        }
        // Each flagged day, as a timestamp in the default time zone, is formatted back into the
        // player's calendar format and compared, so date must use that same format.
        for (long day : monthRecords.get(date.substring(0, 6)).getRecordTimestamps(TimeZone.getDefault())) {
            if (TextUtils.equals(player.formatCalendarTime(day), date)) {
                return true;
            }
        }
        return false;
    }

    /** Days with records over every loaded month, as midnight timestamps. */
    public long[] getRecordDates() {
        // The days follow the HashMap's iteration order, so they are not sorted across months.
        List<Long> days = new ArrayList<>();
        for (MonthRecord record : monthRecords.values()) {
            for (long day : record.getRecordTimestamps(TimeZone.getDefault())) {
                days.add(day);
            }
        }
        long[] result = new long[days.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = days.get(i);
        }
        return result;
    }

    public boolean hasDateRecords(String date) {
        List<CloudRecordFileItem> items = dateRecords.get(date);
        return items != null && !items.isEmpty();
    }

    public List<CloudRecordFileItem> getDateRecords(String date) {
        List<CloudRecordFileItem> items = dateRecords.get(date);
        // A missing day yields a new empty list, so callers can't tell an unloaded day from an
        // empty one; hasDateRecords treats both as having no records.
        return items != null ? items : new ArrayList<CloudRecordFileItem>();
    }

    /** Loads the day's cloud records once; the presenter is told through setSource. */
    public void requestRecordsForDate(final String date) {
        // Skipped when the day is already stored, even as an empty list, or when its request is
        // the one running; a second call for a day still loading returns at once.
        if (dateRecords.containsKey(date) || TextUtils.equals(requestingDate, date)) {
            return;
        }
        requestingDate = date;
        // The query runs blocking on the io scheduler and its result arrives on the main thread.
        // The subscription is added to disposables, so onDestroy drops it.
        disposables.add(Single.fromCallable(() -> player.queryTimeItems(date, CLOUD_VIDEO_TYPE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponse<List<CloudRecordFileItem>> response) -> {
                    if (TextUtils.equals(requestingDate, date)) {
                        requestingDate = null;
                    }
                    if (response.isSuccess() && response.getData() != null) {
                        dateRecords.put(date, response.getData());
                        // The records are kept both here and in the player's time items before the
                        // presenter gets the day as its source, with 0.
                        player.getTimeItems().putDateItems(date, response.getData());
                        curPresenter.setSource(date, 0);
                        // the shown day plays from the asked time, or from its first record
                        long start = TimeRange.findNearestStartTime(response.getData(), Math.max(0, player.getForcedPlayPosition()));
                        // The ruler and player move only if the reply's day is still the player's
                        // source. A reply for a day the user has left is stored without seeking,
                        // and no seek happens when nothing starts at or after the time.
                        if (TextUtils.equals(date, player.getSource()) && start >= 0) {
                            curPresenter.getTimeRuler().setCurrentTimeMillSec(start);
                            // the ruler's times are known once it is laid out, which a quick reply can come before
                            curPresenter.getTimeRuler().post(() -> {
                                refreshTimeRuler();
                                player.seekBackward(start);
                            });
                        }
                    } else {
                        // A failed reply, or one without data, stores nothing, so the day can be
                        // asked for again.
                        curPresenter.showStatus(date, 0);
                    }
                }, error -> {
                    // The error path always clears the tracked date, even if another day's request
                    // has replaced it.
                    requestingDate = null;
                    AppLog.warn(TAG, "requestRecordsForDate " + date + ": " + error);
                    curPresenter.showStatus(date, 0);
                }));
    }

    public void requestDate(String date) {
        requestRecordsForDate(date);
    }

    /** The date of a records request still running, or null. */
    public String getCurrentTimeStrategy() {
        return requestingDate;
    }

    public boolean isCurrentStrategyDate(String date) {
        return TextUtils.equals(requestingDate, date);
    }

    public void playDate(String date) {
        // The player is pointed at the day first. With its records cached, the presenter gets the
        // source at once; otherwise the source arrives through the reply to requestRecordsForDate.
        player.play(date);
        if (hasDateRecords(date)) {
            curPresenter.setSource(date, 0);
        } else {
            requestRecordsForDate(date);
        }
    }

    public void seekToTime(long time) {
        String date = player.formatCalendarTime(time);
        // the day first: a new day drops the position forced before it
        player.play(date);
        // The time is set after play(date), which drops any position forced earlier, so the forced
        // position survives.
        player.setForcedPlayPosition(time);
        // Example for a day with no records yet: play(date), the forced position becomes the time,
        // playDate starts the records request, and the reply seeks to the nearest record start at
        // or after that time.
        if (hasDateRecords(date)) {
            player.play(date);
            player.seekTo(time);
        } else {
            playDate(date);
        }
    }

    public void seekToMessageTime(AlarmMessage message, long time) {
        selectedMessage = message;
        String date = player.formatCalendarTime(time);
        // With the day's records loaded, the seek goes through NoVideoHandler, which shows a
        // notice when no record holds the time; otherwise the time is parked until the records
        // arrive.
        if (hasDateRecords(date)) {
            noVideoHandler.seekWithinRecords(getDateRecords(date), message, time);
        } else {
            seekToTime(time);
        }
    }

    // ---- alarm messages of the shown day ----

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String date) {
        messageDate = date;
    }

    public PVRMessageDataManager getMessageDataManager() {
        return messageDataManager;
    }

    public PVRMessageDataManager.DayMessageInfo getMessageDataForDate() {
        return messageDate == null ? null : messageDataManager.getDayMessageInfo(messageDate);
    }

    public AlarmMessage getSelectedMessage() {
        return selectedMessage;
    }

    /** Fetches one page (up to PAGE_SIZE) of the day's alarm messages of this camera. */
    public void requestPage(final String date, int nextToken) {
        // One DayMessageInfo per day is created on the first request and reused, so later pages
        // merge into it.
        PVRMessageDataManager.DayMessageInfo info = messageDataManager.getDayMessageInfo(date);
        if (info == null) {
            info = new PVRMessageDataManager.DayMessageInfo(date);
            messageDataManager.putDayMessageInfo(date, info);
        }
        long begin = player.parseDateToMillis(date);
        PushMessageQueryRequest request = new PushMessageQueryRequest();
        request.setRecordId(date);
        request.setStartCreateTime(begin);
        // The window runs for 86,400,000 ms from the day's start, and the messages come back
        // sorted by PushMessageQueryRequest.FLAG_OFF.
        request.setEndCreateTime(begin + 86400000L);
        request.setIotId(cameraInfo.getAliDeviceId());
        request.setNextToken(nextToken);
        request.setMaxResults(PVRMessageDataManager.PAGE_SIZE);
        request.setSortType(PushMessageQueryRequest.FLAG_OFF);
        request.setType("NOTICE");
        request.setMessageType("device");
        final PVRMessageDataManager.DayMessageInfo dayInfo = info;
        new RequestSender<PushMessageQueryRequest, DeviceListResponse>().setRequestInfo(request)
                .send(new RequestCallback<PushMessageQueryRequest, DeviceListResponse>() {
                    @Override
                    public Class<DeviceListResponse> getDataType() {
                        return DeviceListResponse.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(ApiRequest<PushMessageQueryRequest> apiRequest) {
                    }

                    @Override
                    public void onResponse(ApiRequest<PushMessageQueryRequest> apiRequest, IoTResult<DeviceListResponse> result) {
                        // Finished pages, failed codes and empty data are dropped without touching
                        // the day's token or list.
                        if (isFinishing() || 200 != result.getCode() || result.getData() == null) {
                            return;
                        }
                        DeviceListResponse page = result.getData();
                        // The reply's token is kept for asking the next page; a token of 0 marks
                        // the last page and finishes the day.
                        dayInfo.setLastNextToken(page.getNextToken());
                        if (page.getNextToken() == 0) {
                            dayInfo.markFinished();
                        }
                        List<AlarmMessage> messages = new ArrayList<>();
                        if (page.getDevices() != null) {
                            for (AlarmPushMessage pushMessage : page.getDevices()) {
                                messages.add(new AlarmMessage(pushMessage));
                            }
                        }
                        // The list size before merging is passed on, so the presenter can tell
                        // which entries this page added.
                        int oldSize = dayInfo.getMessageList().size();
                        dayInfo.mergeMessages(messages);
                        // Messages for a day other than the shown one are only stored.
                        if (TextUtils.equals(messageDate, date)) {
                            curPresenter.addListener(dayInfo, oldSize);
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest<PushMessageQueryRequest> apiRequest, Exception e) {
                        AppLog.warn(TAG, "requestPage " + date + ": " + e);
                    }
                });
    }

    // ---- views and settings ----

    /** Milliseconds left before the next record plays (the "play next" countdown). */
    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int millis) {
        displayMode = millis;
    }

    public PreferenceFlag getAccount() {
        return account;
    }

    public ThumbnailCache getThumbnailCache() {
        return thumbnailCache;
    }

    public NoVideoHandler getNoVideoHandler() {
        return noVideoHandler;
    }

    public Bitmap getCoverBitmap() {
        return player.takeSnapshot();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public TouchSeekTimeHelper.TouchSeekPresenter getTimelineCallback() {
        return timelineCallback;
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public void refreshTimeRuler() {
        // The ruler of the current presenter is rebound, so after a rotation the player draws onto
        // the ruler now shown.
        player.bindTimeRuler(curPresenter.getTimeRuler());
    }

    /** A channel of an NVR or gateway. */
    public boolean isNvrSubDevice() {
        return nvrSubDevice;
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }
}
