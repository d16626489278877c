/*
 * Plays back recordings from an ONVIF device against a scrollable time ruler, switching between a
 * portrait and a landscape presenter as the device is turned. Each load of a day's recorded time
 * ranges goes through requestPVRTimeItemList, which records a ResponseStrategy as
 * curResponseStrategy. The response callback applies that strategy only if it is still the current
 * one, and otherwise drops the result. A failed load is wrapped in a RetryResponseStrategy and
 * resent after a delayed handler message, for a bounded number of attempts. A 500 ms timer follows
 * playback position and segment ends. Lifecycle callbacks register and release the sensor, the
 * player listeners, the pending messages and the current strategy.
 */
package com.zennetra.picamera.pvr.onvif;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.Recyclable;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.config.RecordFlagsInfo;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.camera.CameraLandscapePresenter;
import com.zennetra.picamera.camera.CameraPortraitPresenter;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.PvrTimeRulerTask;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.RecyclableState;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.IjkPlayerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements WeakHandler.MessageListener so that the delayed restart and retry messages posted on
 * handler come back through handleMessage. Uses the onvifDevice and disposables members it
 * inherits.
 */
public class OnvifPVRActivity extends OnvifBaseActivity implements WeakHandler.MessageListener {
    private static final String TAG = "OnvifPVRActivity";
    /**
     * Serves both as the size of each strategy pool and as the retry limit checked in canRetry.
     * With the value 3, one day's load is tried at most four times: the first request and then
     * three retries.
     */
    public static final int MAX_RETRY_TIMES = 3;

    private ViewGroup rootLayout = null;
    @Nullable
    private IjkPlayerView playerView = null;

    @Nullable
    private PvrPortraitPresenter portraitPresenter = null;
    @Nullable
    private OnvifPVRPresenter landscapePresenter = null;
    @Nullable
    private PvrReplayPlayerView curPresenter = null;

    /**
     * Created in onCreate and set to null in onDestroy; code that can run after destruction checks
     * it for null first.
     */
    private IjkPvrPlayerHelper player = null;
    private boolean autoOrientationEnable = true;
    private PreferenceFlag playerConfig = null;
    /**
     * Holds the position saved by saveStateAndStopPlayer when the activity stops during playback,
     * or -1 when it stops while not playing. startPlayerOrRequestNodeList resumes from it only
     * when it is above zero.
     */
    private long lastPlayingPosition = 0;

    /**
     * The worker threads that timeItemRequester runs its queries on, handed over through
     * getExecutor. onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * The one strategy whose load result is still wanted. Every response, retry message and retry
     * call compares its own strategy against this field and does nothing when they differ, so
     * starting a new load makes older results stale.
     */
    @Nullable private ResponseStrategy curResponseStrategy = null;

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    @NonNull
    private DatePool pool = new DatePool(5);

    /**
     * Carries MSG_RESTART_PLAYER and MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY back to
     * handleMessage; onStop removes every pending message.
     */
    private WeakHandler handler = new WeakHandler(this);
    private static final int MSG_RESTART_PLAYER = 1;
    public static final int MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY = 2;

    /**
     * Holds -1 until onCreate sets it. changeOrientationBySensor uses it to ignore repeated
     * readings of the same orientation.
     */
    private int lastOrientation = -1;

    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            // Builds a six-character month key: the year padded to four digits, then the month
            // padded to two. Only months the time item holder does not have yet are fetched.
            String key = String.format("%04d%02d", year, month);
            if (!player.getTimeItemHolder().hasMonth(key)) {
                requestMonthRecordDates(key);
            }
        }
    };

    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            // When a stream recording is running, the recording callback receives
            // onRecordingCancel before playback moves on.
            if (player.isStreamRecording()) {
                player.getTempRecordFile();
                curPresenter.getRecordingCallback().onRecordingCancel();
            }
            AppLog.debug(TAG, "onCompletionListener onCompletion");

            //播放至索引中某一段录像的末尾，则跳转至下一段录像
            long curTimeAfterEnd = player.getCurrentSegment().getEndTime() + 1000;

            // The search starts one second past the end of the finished segment, so the segment
            // that just ended is not found again.
            List<TimeRange> dataList = player.getSegments();

            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            long leftTime = scrollView.getLeftTime();
            long rightTime = scrollView.getRightTime();

            TimeRange item = TimeRange.findRightItem(dataList, curTimeAfterEnd);
            if (item == null) {
                //no data after, show no data
                curPresenter.onPlayEnded();
                return;
            }
            // If the found range covers that one-second mark, play continues from there. Otherwise
            // it starts at the range's start. Example: a segment ends at 10000 and the next range
            // spans 12000 to 20000. The range does not contain 11000, so playback starts at 12000.
            long diffTime = curTimeAfterEnd;
            if (!item.containsTime(curTimeAfterEnd)) {
                diffTime = item.getStartTime();
            }

            // The jump happens only if the new start lies before the ruler's right edge. A start
            // beyond the visible range ends playback instead.
            if (diffTime < rightTime) {
                String dateTime = player.formatDateTime(diffTime);

                // The player is pointed at the new moment first. The ruler is then moved and
                // rebound, so it follows the new position.
                player.play(dateTime);

                scrollView.setCurrentTimeMillSec(diffTime);
                player.bindTimeRuler(scrollView);
                curPresenter.showLoading();
                curPresenter.setTitle(player.formatDateTime(diffTime));
            } else {
                //超出滚轴显示范围
                curPresenter.onPlayEnded();
            }
        }
    };

    /**
     * Applies the saved mute flag once the stream is prepared; playerConfig.isEnabled() is passed
     * directly as the muted state.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            //设置静音状态
            player.setMute(playerConfig.isEnabled());
        }
    };

    /**
     * The presenter is told playback started only while the activity is resumed; a frame rendered
     * in the background is ignored.
     */
    private OnRenderedFirstFrameListener renderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onFirstPicShow");
            if (!isResumed()) {
                return;
            }
            curPresenter.onPlayStarted();
        }
    };

    private PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {

        }

        // The player's own retries failed. A restart is queued after the delay the player gives.
        // Removing any earlier MSG_RESTART_PLAYER first leaves a single restart pending, and
        // handleRestartPlayer decides on delivery whether it is still needed.
        @Override
        public void onRetryFailed(PlayerException exception, final long delayTimeMillSec) {
            AppLog.debug(TAG, "tryRestartPlayer delayTimeMillSec: " + delayTimeMillSec);
            if (player.isStreamRecording()) {
                player.getTempRecordFile();
                curPresenter.getRecordingCallback().onRecordingResume();
            }
            handler.removeMessages(MSG_RESTART_PLAYER);
            handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayTimeMillSec);

            curPresenter.showControls();
        }

        @Override
        public void onPlayError(PlayerException error) {
            if (player.isStreamRecording()) {
                player.getTempRecordFile();
                curPresenter.getRecordingCallback().onRecordingResume();
            }

            curPresenter.onPlayClicked();
        }
    };

    private OnPlayerStateChangedListener playerStateChangedListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int playerState) {
            // A state value of 3 is handled the same way as a rendered first frame.
            if (playerState == 3) {
                curPresenter.onPlayStarted();
            }
        }
    };

    /**
     * Passes every touch straight to playerView and returns its result as the consumed flag.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    /**
     * Ticks every 500 ms from onStart until onStop. Each tick does work only while the activity is
     * resumed, the player exists and it is playing. Position and recording-duration updates then
     * run in that order.
     */
    protected IntervalTimer positionTimer = new IntervalTimer(500, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {

        @Override
        public void onTick(IntervalTimer timer, long untilFinished) {
            if (!isResumed()) {
                return;
            }

            if (player == null) {
                return;
            }
            if (!player.isPlaying()) {
                return;
            }

            updateSpeed();
            updateCurrentPosition();
            updateRecordingDuration();
        }

        private void updateSpeed() {
            int frameRate = player.getAudioSessionId();
            curPresenter.setSpeed(frameRate);
        }

        // Mirrors the player position into the presenter and checks for the end of the current
        // segment, which the completion listener may not see in time.
        private void updateCurrentPosition() {
            if (!player.isStarted()) {
                AppLog.error(TAG, "updateCurrentPosition player isVideoImageLoadComplete: false");
                return;
            }

            if (player.getCurrentSegment() == null) {
                AppLog.error(TAG, "updateCurrentPosition player current timeItem: null");
                return;
            }

            // -1 marks a position the player cannot report yet, so this tick is skipped.
            long curPosition = player.getCurrentPosition();
            if (-1 == curPosition) {
                return;
            }
            // Stores the position in the player as its restore point, so a restart can pick up
            // near it.
            player.setRestorePosition(curPosition);
            curPresenter.setProgress(curPosition);

            // Further work happens only once the position has reached the end time of the current
            // segment.
            if (curPosition < player.getCurrentSegment().getEndTime()) {
                return;
            }

            if (player.isStreamRecording()) {
                player.getTempRecordFile();
                curPresenter.getRecordingCallback().onRecordingCancel();
            }

            // Same one-second-past-end lookup as the completion listener. Here, though, a
            // following range inside the ruler only refreshes the progress and does not start
            // playing it.
            long curTimeAfterEnd = player.getCurrentSegment().getEndTime() + 1000;

            List<TimeRange> dataList = player.getSegments();

            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            long leftTime = scrollView.getLeftTime();
            long rightTime = scrollView.getRightTime();

            // No later range means the recordings are exhausted, so the player is stopped and the
            // presenter shows the ended state.
            TimeRange item = TimeRange.findRightItem(dataList, curTimeAfterEnd);
            if (item == null) {
                //no data after, show no data
                player.stop();
                player.getTempRecordFile();

                curPresenter.onPlayEnded();
            } else {
                long diffTime = item.getStartTime();
                // A following range that starts at or beyond the ruler's right edge also counts as
                // the end of playback.
                if (diffTime < rightTime) {
                    curPresenter.setProgress(curPosition);
                } else {
                    player.stop();
                    player.getTempRecordFile();
                    curPresenter.onPlayEnded();
                }
            }
        }

        private void updateRecordingDuration() {
            if (player.isStreamRecording() && player.isPlaying()) {

                // Runs on every tick while a stream recording is active.
                player.clearLimitation();

                RecordingCallback recording = curPresenter.getRecordingCallback();
                long duration = player.getStreamRecordingDuration();
                // A duration of -1 means the player cannot report the recording length. The
                // recording callback then gets onRecordingResume instead of an update.
                if (-1 != duration) {
                    recording.onRecordingInfo(duration, player.getStreamRecordingDurationText());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    recording.onRecordingResume();
                    player.getTempRecordFile();
                }
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {

        }
    });

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                Log.w(TAG, "onSensorChanged sensor: " + event.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }
            // All three axes are negated before use.
            float[] acclerate = event.values;
            float aX = acclerate[0] * (-1);
            float aY = acclerate[1] * (-1);
            float aZ = acclerate[2] * (-1);
            // The test z0 >= aZ*aZ means the horizontal part of gravity is at least half the
            // vertical part, which is a tilt of about 26.6 degrees or more from lying flat. A
            // phone lying on a table (aX, aY near 0) fails it, so flat readings never change the
            // orientation.
            float z0 = (aX * aX + aY * aY) * 4;
            if (z0 >= aZ * aZ) {
                //计算x与y轴之间的弧度值
                double mAngle = Math.atan2(-aY, aX);
                //将弧度值转换成角度
                int angle = (int) Math.round(mAngle * (180 / Math.PI));
                // Example: held upright, raw values are about (0, 9.8, 0). This gives aX = 0 and
                // aY = -9.8, so atan2(9.8, 0) is 90 degrees, which is portrait. On its side, with
                // raw values about (9.8, 0, 0), atan2(0, -9.8) is 180 degrees, which is landscape.
                int orientation = toOrientation(angle);
                if (-1 == orientation) {
                    return;
                }

                changeOrientationBySensor(orientation);
            }
        }

        // Only angles within 10 degrees of the axes count. Anything between 10 and 80 or between
        // 100 and 170 in magnitude returns -1 and is ignored, which keeps readings near the
        // diagonals from flipping the layout back and forth.
        private int toOrientation(int angle) {
            if (Math.abs(angle) > 80 && Math.abs(angle) < 100) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else if (Math.abs(angle) < 10) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else if (Math.abs(angle) > 170) {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
            return -1;
        }


    };

    /**
     * Supplies the ruler task with the player's cached month and day data and with the current
     * ruler view. onStart starts it with the device uuid and onStop stops it. refreshRulerTimes
     * feeds it dates.
     */
    private PvrTimeRulerTask timeItemListManager = new PvrTimeRulerTask(new PvrTimeRulerTask.TimeRulerProvider<TimeRange>() {
        @Override
        public boolean isAvailable(String date) {
            return player.getTimeItemHolder().hasMonth(date);
        }

        @Override
        public boolean isCached(String date) {
            return player.getTimeItemHolder().hasDate(date);
        }


        @Override
        public boolean isRequesting(String date) {
            if (!OnvifPVRActivity.this.isStarted()) {
                return false;
            }
            return player.getTimeItemHolder().isDateAvailable(date);
        }

        @Override
        public List<TimeRange> getCachedItems(String dateSimpleText) {
            return player.getTimeItemHolder().getItemsForDate(dateSimpleText);
        }

        @Override
        public PVRTimeRulerView getRulerView() {
            return curPresenter.getTimeRuler();
        }

        @Override
        public boolean isActive() {
            return OnvifPVRActivity.this.isStarted();
        }

        @Override
        public VideoTimeItemRequestHelper<TimeRange> getRequestHelper() {
            return timeItemRequester;
        }

        // Does not store the list here; timeItemRequester's saveTimeItems puts items into the
        // holder. This callback only redraws the ruler, and only while started.
        @Override
        public void cacheItems(String date, List<TimeRange> itemList) {
            if (!OnvifPVRActivity.this.isStarted()) {
                return;
            }

            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            scrollView.invalidate();
        }

        @Override
        public int getVideoType() {
            // Uses the same record type value 2 that requestPVRTimeItemList passes to
            // requestTimeItems.
            return 2;
        }
    });
    /**
     * Connects TouchSeekTimeHelper to this player and the current presenter. Several calls start
     * work here: setPendingSeek starts a timestamp load through playAtTimestamp, onSeekComplete
     * drops the current strategy, and cancelPendingLoads asks for the ruler's visible days.
     */
    private TouchSeekTimeHelper.TouchSeekPresenter rulerCallback = new TouchSeekTimeHelper.TouchSeekPresenter() {
        @Override
        public boolean isPresenterResumed() {
            return OnvifPVRActivity.this.isResumed();
        }

        @Override
        public boolean isPlaybackActive() {
            return player.isPlaying();
        }

        @Override
        public String formatTime(long millis) {
            return player.formatDateTimeAlt(millis);
        }

        @Override
        public String formatDateOf(long millis) {
            return player.formatDateTime(millis);
        }

        @Override
        public void cancelPendingLoads() {
            OnvifPVRActivity.this.refreshRulerTimes();
        }

        @Override
        public List<TimeRange> getTimeItems() {
            return player.getSegments();
        }

        @Override
        public TimeRange getCurrentItem() {
            return player.getCurrentSegment();
        }

        @Override
        public void showLoading() {
            if (player.isTimeItemAvailable()) {
                curPresenter.showLoading3();
            } else {
                curPresenter.showLoading();
            }
        }

        @Override
        public void pausePlayback() {
            if (player.isTimeItemAvailable()) {
                curPresenter.showLoading3();
            } else {
                curPresenter.showLoading();
            }
        }

        @Override
        public void loadDateData(String date) {
            OnvifPVRActivity.this.requestMonthRecordDates(date);
        }

        @Override
        public boolean hasDateData(String date) {
            return player.getTimeItemHolder().hasMonth(date);
        }

        @Override
        public boolean hasDataForDate(String date) {
            return player.getTimeItemHolder().hasDate(date);
        }

        @Override
        public boolean hasDateRecords(String date) {
            return player.getTimeItemHolder().isDateAvailable(date);
        }

        @Override
        public void setDateText(String date) {
            curPresenter.setTitle(date);
        }

        @Override
        public void setCurrentSeekTime(long time) {
            curPresenter.setProgress(time);
        }

        // Stops a running stream recording before a seek and reports onRecordingStop to the
        // presenter.
        @Override
        public void stopRecord() {
            if (player.isStreamRecording()) {
                player.getTempRecordFile();
                curPresenter.getRecordingCallback().onRecordingStop();
            }
        }

        @Override
        public void resumePlayback() {
            curPresenter.onPlayEnded();
        }

        @Override
        public void clearListData() {
            player.stop();
        }

        @Override
        public void refreshRuler(@NonNull PVRTimeRulerView scrollView) {
            player.bindTimeRuler(scrollView);
        }

        @Override
        public void setCurrentDate(String date) {
            player.play(date);
        }

        @Override
        public void setPendingSeek(long timestamp) {
            OnvifPVRActivity.this.playAtTimestamp(timestamp);
        }

        @Override
        public boolean seekPlayerTo(long millis) {
            return player.seekTo(millis);
        }

        @Override
        public long getPendingSeek() {
            return player.getCurrentPosition();
        }

        @Override
        public long getDateStartTime(String date) {
            return player.parseDateAlt(date);
        }

        @Override
        public long getDateEndTime(String date) {
            return player.parseDate(date);
        }

        @Override
        public Context getContext() {
            return OnvifPVRActivity.this;
        }

        @Override
        public void onSeekComplete() {
            OnvifPVRActivity.this.clearStrategy();
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return curPresenter.getTimeRuler();
        }
    };

    /**
     * Pools keep up to MAX_RETRY_TIMES idle instances; acquire builds a new one through the
     * factory when its pool is empty.
     */
    private StrategyFactory<TimeResponseStrategy> timeStrategyFactory = new StrategyFactory<TimeResponseStrategy>() {
        @Override
        public TimeResponseStrategy create() {
            return new TimeResponseStrategy();
        }
    };
    private StrategyPool<TimeResponseStrategy> timeStrategyPool = new StrategyPool<>(MAX_RETRY_TIMES, timeStrategyFactory);

    private StrategyFactory<DateResponseStrategy> dateStrategyFactory = new StrategyFactory<DateResponseStrategy>() {
        @Override
        public DateResponseStrategy create() {
            return new DateResponseStrategy();
        }
    };
    private StrategyPool<DateResponseStrategy> dateStrategyPool = new StrategyPool<>(MAX_RETRY_TIMES, dateStrategyFactory);


    /**
     * Runs day queries through the player on executor and saves their results into the player's
     * time item holder. saveTimeItems checks for null because a query can finish after onDestroy
     * has set player to null.
     */
    private VideoTimeItemRequestHelper<TimeRange> timeItemRequester = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.TimeItemDataSource<TimeRange>() {
        @Override
        public BaseResponse<List<TimeRange>> queryTimeItems(String date, int type) {
            return player.queryTimeItemList(date, type);
        }

        @Override
        public ExecutorService getExecutor() {
            return executor;
        }

        @Override
        public void saveTimeItems(String simpleText, List<TimeRange> itemList) {
            if (player == null || itemList == null) {
                return;
            }
            player.getTimeItemHolder().putDateItems(simpleText, itemList);
        }
    });

    /**
     * Decides what happens once a day's time ranges have arrived: where the ruler points and where
     * playback starts. getDateText is the day sent in the request.
     */
    interface ResponseStrategy {
        String getDateText();

        void applyTimeItems(String simpleText, List<TimeRange> itemList);

        //call on Strategy Pool put
        void reset();
    }

    /**
     * Used only by playCurrentTime, created new each time. It is not Recyclable, so
     * recycleResponseStrategy leaves it alone and it never enters a pool.
     */
    private class TextResponseStrategy implements ResponseStrategy {
        private String dateText;

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public String getDateText() {
            return dateText;
        }

        /**
         * 仅请求节点列表，并播放最新的录像
         */
        public void applyTimeItems(String simpleText, List<TimeRange> itemList) {
            if (itemList == null || itemList.isEmpty()) {
                //没找到录像，显示无录像
                curPresenter.onPlayEnded();
                return;
            }

            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            scrollView.invalidate();
            curPresenter.hideControls();

            long curTimeMillSec = player.parseDate(simpleText);
            // Starts no earlier than two hours (7200000 ms) before now. The parsed request time is
            // kept if it is later.
            long latestTimeMillSec = Math.max(curTimeMillSec, System.currentTimeMillis() - 7200000);
            // If no range is found from that point, the first range of the list is used. The time
            // then stays at the parsed request time, and the containment check below moves it to
            // that range's start when needed.
            TimeRange timeItem = TimeRange.findRightItem(itemList, latestTimeMillSec);
            if (timeItem == null) {
                timeItem = itemList.get(0);
            } else {
                curTimeMillSec = latestTimeMillSec;
            }
            // A time outside the chosen range snaps to the range's start, so playback never begins
            // in a gap between recordings.
            if (!timeItem.containsTime(curTimeMillSec)) {
                curTimeMillSec = timeItem.getStartTime();
            }

            scrollView.setCurrentTimeMillSec(curTimeMillSec);
            // curTimeMillSec is reassigned above, so the lambda needs this effectively final copy.
            long startTime = curTimeMillSec;
            // the ruler's times are known once it is laid out, which a quick reply can come before
            scrollView.post(() -> {
                player.bindTimeRuler(scrollView);

                player.seekBackward(startTime);

                if (player.getCurrentSegment() != null) {
                    scrollView.addItem(player.getCurrentSegment());
                }
            });
        }

        @Override
        public void reset() {
            dateText = null;
        }
    }

    /**
     * Used by playAtTimestamp. Playback starts exactly at the requested timestamp, but only if
     * some range contains it; a timestamp that falls in a gap stops the player and shows the ended
     * state.
     */
    private class TimeResponseStrategy implements ResponseStrategy, Recyclable {
        private String dateText;
        private long timestamp;

        /**
         * prepare() is called when the pool hands the strategy out and recycle() when it is
         * released. The response callbacks and recycleResponseStrategy both check isReady()
         * through it.
         */
        private RecyclableState recycleHelper = new RecyclableState();

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String simpleText, List<TimeRange> itemList) {
            if (itemList == null || itemList.isEmpty()) {
                curPresenter.onPlayEnded();
                return;
            }

            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            scrollView.invalidate();
            curPresenter.hideControls();

            long curTimeMillSec = timestamp;
            scrollView.setCurrentTimeMillSec(curTimeMillSec);
            player.bindTimeRuler(scrollView);

            TimeRange timeItem = TimeRange.findItemContaining(itemList, curTimeMillSec);
            if (timeItem != null) {
                // When seekForward succeeds and the player is already playing, seekTo moves the
                // current stream to the time. Otherwise seekBackward starts from it.
                if (player.seekForward(curTimeMillSec) && player.isPlaying()) {
                    player.seekTo(curTimeMillSec);
                } else {
                    player.seekBackward(curTimeMillSec);
                }
            } else {
                player.stop();
                curPresenter.onPlayEnded();
                return;
            }

            if (player.getCurrentSegment() != null) {
                scrollView.addItem(player.getCurrentSegment());
            }
        }

        @Override
        public void reset() {
            dateText = null;
            // -1 marks that no timestamp is set until the next setDateAndTime.
            timestamp = -1;
        }

        @Override
        public void prepare() {
            recycleHelper.prepare();
        }

        @Override
        public boolean isReady() {
            return recycleHelper.isReady();
        }

        public void setDateAndTime(String dateText, long timestamp) {
            this.dateText = dateText;
            this.timestamp = timestamp;
        }

        @Override
        public void recycle() {
            recycleHelper.recycle();
        }
    }

    /**
     * Used by playDate. Playback starts at the start of the requested day if a range covers it,
     * otherwise at the next range after it, or otherwise at the first range of the list.
     */
    private class DateResponseStrategy implements ResponseStrategy, Recyclable {
        private String dateText;
        private RecyclableState recycleHelper = new RecyclableState();

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String simpleText, List<TimeRange> itemList) {
            if (itemList == null || itemList.isEmpty()) {
                //没找到录像，显示无录像
                curPresenter.onPlayEnded();
                return;
            }
            PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
            scrollView.invalidate();
            curPresenter.hideControls();

            // Example: the ranges are 08:00 to 09:00 and 13:00 to 14:00, and the day starts at
            // midnight. The lookup returns the 08:00 range, which does not contain midnight, so
            // playback begins at 08:00.
            long curTimeMillSec = player.parseDate(simpleText);

            TimeRange timeItem = TimeRange.findRightItem(itemList, curTimeMillSec);
            if (timeItem == null) {
                curTimeMillSec = itemList.get(0).getStartTime();
            } else {
                if (timeItem.containsTime(curTimeMillSec)) {
                    //latest
                } else {
                    //next
                    curTimeMillSec = timeItem.getStartTime();
                }
            }

            scrollView.setCurrentTimeMillSec(curTimeMillSec);
            player.bindTimeRuler(scrollView);
            if (player.seekForward(curTimeMillSec) && player.isPlaying()) {
                player.seekTo(curTimeMillSec);
            } else {
                player.seekBackward(curTimeMillSec);
            }

            if (player.getCurrentSegment() != null) {
                scrollView.addItem(player.getCurrentSegment());
            }
        }

        /**
         * Leaves dateText as it is; playDate always sets a fresh one right after acquire.
         */
        @Override
        public void reset() {

        }

        @Override
        public void prepare() {
            recycleHelper.prepare();
        }

        @Override
        public boolean isReady() {
            return recycleHelper.isReady();
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public void recycle() {
            recycleHelper.recycle();
        }
    }

    /**
     * Wraps a failed strategy and counts retries. Responses delegate to the wrapped strategy. The
     * wrapper is created by scheduleRetry and is not pooled: recycleResponseStrategy passes only
     * the wrapped strategy back to its pool. Wrapping a non-Recyclable strategy makes isReady()
     * false.
     */
    private class RetryResponseStrategy implements ResponseStrategy, Recyclable {
        private ResponseStrategy wrappedDateText = null;
        private int retryTimes = 0;

        @Override
        public String getDateText() {
            return wrappedDateText.getDateText();
        }

        @Override
        public void applyTimeItems(String simpleText, List<TimeRange> itemList) {
            wrappedDateText.applyTimeItems(simpleText, itemList);
        }

        @Override
        public void reset() {
            wrappedDateText = null;
            retryTimes = 0;
        }

        @Override
        public void prepare() {
            if (wrappedDateText instanceof Recyclable) {
                ((Recyclable) wrappedDateText).prepare();
            }
        }

        @Override
        public boolean isReady() {
            if (wrappedDateText instanceof Recyclable) {
                return ((Recyclable) wrappedDateText).isReady();
            }
            return false;
        }

        public ResponseStrategy getWrapped() {
            return wrappedDateText;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void setWrapped(ResponseStrategy strategy) {
            this.wrappedDateText = strategy;
            retryTimes = 0;
        }

        public void incrementRetryTimes() {
            this.retryTimes += 1;
        }

        @Override
        public void recycle() {
            if (wrappedDateText instanceof Recyclable) {
                ((Recyclable) wrappedDateText).recycle();
            }
        }
    }

    private interface StrategyFactory<T extends ResponseStrategy> {
        T create();
    }

    /**
     * Pools hold ResponseStrategy objects that are also Recyclable. release resets and recycles an
     * instance before pooling it. Under androidx Pools, releasing into a full pool drops the
     * instance, and releasing one that is already pooled throws IllegalStateException.
     */
    private class StrategyPool<T extends ResponseStrategy & Recyclable> {
        private final Pools.SynchronizedPool<T> pooled;
        private final StrategyFactory<T> factory;

        public StrategyPool(int poolSize, StrategyFactory<T> factory) {
            pooled = new Pools.SynchronizedPool<>(poolSize);
            this.factory = factory;
        }

        public T acquire() {
            T instance = pooled.acquire();
            if (instance == null) {
                instance = factory.create();
            }
            instance.prepare();
            return instance;
        }

        public void release(T instance) {
            instance.reset();
            instance.recycle();

            pooled.release(instance);
        }
    }

    /**
     * One callback is built for each request and holds that request's strategy. Each outcome ends
     * in one of three ways: the result is applied, the strategy is released, or it is kept for a
     * retry.
     */
    private class TimeItemResponseCallback implements VideoTimeItemRequestHelper.TimeItemListener<TimeRange> {
        @Nullable
        private ResponseStrategy strategy = null;

        public TimeItemResponseCallback(ResponseStrategy strategy) {
            this.strategy = strategy;
        }

        @Override
        public boolean isPostToMain() {
            return true;
        }

        @Override
        public void onSuccess(String dateText, int resultCode, List<TimeRange> items) {

            // A strategy reporting isReady() is not touched again; the method returns before the
            // finally block runs.
            if (strategy instanceof Recyclable && ((Recyclable) strategy).isReady()) {
                Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                return;
            }

            // The finally block runs for every return below, including stale and stopped cases.
            // The strategy goes back to its pool, and the current field is cleared only when it
            // still points at this strategy.
            try {
                if (!isStarted()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onSuccess isStartedState: false. "
                            + ", dateText: " + dateText
                            + ", type: " + resultCode
                    );
                    return;
                }

                //抛弃过时的任务结果
                if (strategy != curResponseStrategy) {
                    // A newer load replaced this one, so its result is dropped; the finally block
                    // still releases the strategy.
                    return;
                }

                strategy.applyTimeItems(dateText, items);
            } finally {
                if (strategy == curResponseStrategy) {
                    setCurResponseStrategy(null);
                }
                recycleResponseStrategy(strategy);
                strategy = null;
            }
        }

        /**
         * Example: the first failure passes because the strategy is not a retry wrapper yet. The
         * retries increment the count to 1, 2 and 3. After the third retry fails, 3 < 3 is false,
         * so the error page is shown.
         */
        private boolean canRetry(@Nullable ResponseStrategy strategy) {
            return !(strategy instanceof RetryResponseStrategy)
                    || ((RetryResponseStrategy) strategy).getRetryTimes() < OnvifPVRActivity.MAX_RETRY_TIMES;
        }

        /**
         * A wrapper already present is reused so that its count carries over. A first failure gets
         * a new wrapper with a count of 0. Making the wrapper current lets handleRetryRequest
         * accept it; only the newest retry message is kept, and it fires after 2000 ms.
         */
        private void scheduleRetry(@Nullable ResponseStrategy strategy) {

            Message message = handler.obtainMessage(OnvifPVRActivity.MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY);
            if (strategy instanceof RetryResponseStrategy) {
                message.obj = strategy;
                setCurResponseStrategy(strategy);
            } else {
                RetryResponseStrategy retryStrategy = new RetryResponseStrategy();
                retryStrategy.setWrapped(strategy);
                message.obj = retryStrategy;

                setCurResponseStrategy(retryStrategy);
            }

            handler.removeMessages(OnvifPVRActivity.MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY);
            handler.sendMessageDelayed(message, 2000);
        }

        @Override
        public void onError(String dateText, int resultCode, int errorCode, String error) {
            if (strategy instanceof Recyclable && ((Recyclable) strategy).isReady()) {
                Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                return;
            }

            // Tells the finally block whether the strategy must stay alive, because a scheduled
            // retry still wraps and uses it.
            boolean retryScheduled = false;
            try {
                if (!isStarted()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onFailed isStartedState: false. "
                            + ", dateText: " + dateText
                            + ", type: " + resultCode
                    );
                    return;
                }

                //抛弃过时的任务结果
                if (strategy != curResponseStrategy) {
                    return;
                }

                AppLog.error(TAG, "onFailed() dateText: " + dateText
                        + ", type: " + resultCode
                        + ", errorCode: " + errorCode
                        + ", errorMsg: " + error);

                if (!canRetry(strategy)) {
                    //显示请求失败页
                    curPresenter.showError();
                    return;
                }

                //重试策略
                scheduleRetry(strategy);
                retryScheduled = true;
            } finally {

                //已安排重试时保留策略，否则重置
                if (!retryScheduled) {
                    // Same release rule as onSuccess, but skipped entirely when a retry was
                    // scheduled.
                    if (strategy == curResponseStrategy) {
                        setCurResponseStrategy(null);
                    }
                    recycleResponseStrategy(strategy);
                    strategy = null;
                }
            }
        }
    }

    /**
     * Restarts only while the activity is started and the player says a restart is still needed; a
     * stale message therefore does nothing.
     */
    private void handleRestartPlayer(Message msg) {
        if (!isStarted()) {
            return;
        }

        if (!player.needsRestart()) {
            return;
        }

        AppLog.debug(TAG, "player.restart()");

        player.restart();
    }

    private void handleRetryRequest(Message msg) {
        if (!isStarted()) {
            return;
        }

        // A message whose object is not a retry wrapper is logged and ignored.
        final ResponseStrategy strategy = msg.obj instanceof RetryResponseStrategy ? ((RetryResponseStrategy) msg.obj) : null;
        if (null == strategy) {
            Log.e(TAG, "handleRetryRequestPVRTimeItemList error. strategy is not an instance of RetryOnFailedPVRTimeItemListResponseStrategy");
            return;
        }

        // A new load that started during the 2000 ms delay replaces the wrapper, so the retry is
        // dropped.
        if (strategy != curResponseStrategy) {
            Log.i(TAG, "handleRetryRequestPVRTimeItemList not need to retry. strategy != curPVRTimeItemListResponseStrategy");
            return;
        }

        retryRequest((RetryResponseStrategy) strategy);
    }

    //根据传感器获取到的倾斜变化，自动旋转屏幕
    private void changeOrientationBySensor(int orientation) {
        if (curPresenter == null) {
            return;
        }

        if (!autoOrientationEnable) {
            return;
        }

        if (lastOrientation == orientation) {
            return;
        }
        // Stored before the system rotation setting is checked. With auto-rotate off, a reading is
        // still remembered and the same orientation is not acted on later.
        lastOrientation = orientation;

        // Settings.System.getInt throws SettingNotFoundException when the value is missing, and no
        // rotation is requested in that case.
        try {
            if (0 == Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)) {
                AppLog.error(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Only requests the screen orientation; the presenter swap follows in
        // onConfigurationChanged once the configuration changes.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //切换竖屏布局
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //切换横屏布局
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Null and TextResponseStrategy are only logged. A strategy whose isReady() is true is not
     * released again. Time and date strategies return to their own pools. A retry wrapper is
     * unwrapped and its inner strategy handled by the same rules, so a wrapper around a
     * TextResponseStrategy releases nothing.
     */
    private void recycleResponseStrategy(ResponseStrategy strategy) {
        if (!(strategy instanceof Recyclable)) {
            Log.d(TAG, "recycleResponseStrategy strategy is not recyclable. strategy: " + (strategy != null ? strategy.getClass().getName() : "null"));
            return;
        }

        if (((Recyclable) strategy).isReady()) {
            Log.e(TAG, "recycleResponseStrategy failed. isRecycled: true, strategy: " + strategy.getClass().getName());
            return;
        }

        if (strategy instanceof TimeResponseStrategy) {
            TimeResponseStrategy timeStrategy = (TimeResponseStrategy) strategy;
            timeStrategyPool.release(timeStrategy);
        } else if (strategy instanceof DateResponseStrategy) {
            DateResponseStrategy dateStrategy = (DateResponseStrategy) strategy;
            dateStrategyPool.release(dateStrategy);
        } else if (strategy instanceof RetryResponseStrategy) {
            recycleResponseStrategy(((RetryResponseStrategy) strategy).getWrapped());
        }
    }

    /**
     * Called in onStart before initPlayback, so the first playback events already reach these
     * listeners; clearPlayerCallbacks undoes it in onStop.
     */
    private void registerPlayerCallbacks() {
        player.setOnRenderedFirstFrameListener(renderedFirstFrameListener);
        player.setOnPreparedListener(preparedListener);
        player.setCameraListener(playerListener);
        player.setOnPlayerStateChangedListener(playerStateChangedListener);
    }

    /**
     * Registered in onResume and unregistered in onPause, so orientation is tracked only while the
     * activity is in front.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void requestPVRTimeItemList(String date, ResponseStrategy strategy) {
        AppLog.debug(TAG, "dateText: " + date + ", responseStrategy: " + strategy.getClass().getSimpleName());

        // Marking the strategy current before the request starts means any older response still in
        // flight is treated as stale.
        setCurResponseStrategy(strategy);
        // A retry queued for an earlier load is cancelled, so it cannot replace this new request.
        handler.removeMessages(MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY);
        timeItemRequester.requestTimeItems(date, 2, new TimeItemResponseCallback(strategy));
    }

    private void playCurrentTime() {
        long curTimeMillSec = System.currentTimeMillis();
        // The request is for the day text of the current time. The ruler jumps to now before the
        // ranges are known.
        String dateText = player.formatDateTimeAlt(curTimeMillSec);
        TextResponseStrategy strategy = new TextResponseStrategy();
        strategy.setDateText(dateText);

        PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
        scrollView.setCurrentTimeMillSec(curTimeMillSec);
        if (player.isPlaying()) {
            player.stop();
        }
        player.play(dateText);
        player.bindTimeRuler(scrollView);
        // The previous current strategy is released before being replaced; one not in a pool is
        // left as it is.
        recycleResponseStrategy(curResponseStrategy);

        setCurResponseStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
        curPresenter.showLoading3();
    }

    private void initPlayback() {
        player.setOnCompletionListener(completionListener);
        // An empty source means nothing has played yet. Playback then starts at the current time,
        // and the surrounding months are loaded for the calendar. Otherwise the existing source is
        // resumed.
        if (TextUtils.isEmpty(player.getSource())) {
            playCurrentTime();
            requestRecentMonths();
            return;
        }

        startPlayerOrRequestNodeList();
    }

    private void setCurResponseStrategy(@Nullable ResponseStrategy strategy) {
        this.curResponseStrategy = strategy;
    }

    public static void launchWithDevice(@NonNull Activity context, @NonNull OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifPVRActivity.class);
        // Only the cache key goes into the intent; the device object stays in TimedObjectCache.
        String value = TimedObjectCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", value);
        context.startActivity(intent);
    }

    public static void launchWithIotId(@NonNull Context context, @NonNull CameraInfo cameraInfo) {
        Intent intent = new Intent(context, OnvifPVRActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private void startPlayerOrRequestNodeList() {
        AppLog.debug(TAG, "startPlayerOrRequestPVRNodeList");

        player.setMute(playerConfig.isEnabled());

        // Checks run in order: started or playing means the presenter is only told about the seek,
        // prepared means it keeps loading, and no segments means it shows the ended state. Only
        // after all four does a seek start.
        if (player.isStarted()) {
            curPresenter.onSeekStart();
            AppLog.debug(TAG, "startPlayer notifyPlayerPrepared");
            return;
        }
        if (player.isPlaying()) {
            curPresenter.onSeekStart();
            AppLog.debug(TAG, "startPlayer isPlaying:true");
            return;
        }
        if (player.isPrepared()) {
            curPresenter.showLoading();
            AppLog.debug(TAG, "startPlayer isBuffering:true");
            return;
        }

        if (player.getSegments().isEmpty()) {
            curPresenter.onPlayEnded();
            AppLog.debug(TAG, "startPlayer notifyNoVideo");
            return;
        }

        AppLog.debug(TAG, "lastPlayingPosition:" + lastPlayingPosition);

        boolean isStarted = false;
        // Resumes from the saved position when one exists. If that seek fails, or the position is
        // -1 or 0, it falls back to the start of the current segment, or of the first segment when
        // there is no current one.
        if (lastPlayingPosition > 0) {
            isStarted = player.seekBackward(lastPlayingPosition);
        }

        AppLog.debug(TAG, "isStarted:" + isStarted);
        if (!isStarted) {
            TimeRange item = player.getCurrentSegment();
            if (item == null) {
                item = player.getSegments().get(0);
            }
            player.seekBackward(item.getStartTime());
        }
        curPresenter.showLoading3();
    }

    private void saveStateAndStopPlayer() {
        //保存播放状态
        if (player.isPlaying()) {
            // The position is saved only during playback, and the player is muted before it is
            // stopped.
            lastPlayingPosition = player.getCurrentPosition();

            player.setMute(true);

        } else {
            lastPlayingPosition = -1;
        }

        // The completion listener is detached first, so no completion callback reaches it once the
        // player stops; initPlayback attaches it again on the next start.
        player.setOnCompletionListener(null);
        player.getTempRecordFile();
        player.stop();
    }

    private void clearPlayerCallbacks() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setCameraListener(null);
        player.setOnPlayerStateChangedListener(null);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorEventListener, accelerometer);
    }

    private void collectTimestamps(@NonNull List<TimeRange> timeItems, @NonNull List<Long> dateList) {
        dateList.clear();

        for (TimeRange timeItem : timeItems) {
            long dateTime = CommonUtils.dayStartMillis(player.getTimeZone(), timeItem.getStartTime());

            boolean isExist = false;
            for (int i = 0; i < dateList.size(); i++) {
                if (dateTime == dateList.get(i)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                dateList.add(dateTime);
            }

            dateTime = CommonUtils.dayStartMillis(player.getTimeZone(), timeItem.getEndTime());

            isExist = false;
            for (int i = 0; i < dateList.size(); i++) {
                if (dateTime == dateList.get(i)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                dateList.add(dateTime);
            }
        }
    }

    /**
     * The outgoing presenter refreshes its UI before the incoming one builds its views and
     * listeners.
     */
    private void switchToLandscapePresenter() {
        if (!(curPresenter instanceof CameraLandscapePresenter)) {
            curPresenter.refreshUi();
            curPresenter = landscapePresenter;
            curPresenter.initViews();
            curPresenter.setupListeners();
        }
    }

    private void switchToPortraitPresenter() {
        if (!(curPresenter instanceof CameraPortraitPresenter)) {
            curPresenter.refreshUi();
            curPresenter = portraitPresenter;
            curPresenter.initViews();
            curPresenter.setupListeners();
        }
    }

    public void disableAutoOrientation() {
        autoOrientationEnable = false;
    }

    public void enableAutoOrientation() {
        autoOrientationEnable = true;
    }

    /**
     * Auto orientation is turned off so that onConfigurationChanged and the sensor do not switch
     * back. The landscape presenter is installed here instead of waiting for a configuration
     * change.
     */
    public void enterFullScreen() {
        AppLog.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscapePresenter();
    }

    /**
     * Turns auto orientation back on and asks for portrait; the swap to the portrait presenter is
     * left to onConfigurationChanged.
     */
    public void exitFullScreen() {
        AppLog.debug(TAG, "exitFullScreen");

        enableAutoOrientation();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public ResponseStrategy getCurResponseStrategy() {
        return curResponseStrategy;
    }

    @NonNull
    public DatePool getPool() {
        return pool;
    }

    public Bitmap getCurrentFrame() {
        return player.getFrameBitmap();
    }

    /**
     * Day timestamps are computed in the device's default time zone, not the player's.
     */
    public long[] getRecordDateTimestamps() {
        TimeZone timeZone = TimeZone.getDefault();
        return player.getTimeItemHolder().getAllTimestamps(timeZone);
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public List<TimeRange> getTimeItemList(String text) {
        return player.getTimeItemHolder().getItemsForDate(text);
    }

    public final IjkPvrPlayerHelper getPlayer() {
        return player;
    }

    public PreferenceFlag getPlayerConfig() {
        return playerConfig;
    }

    public final IjkPlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public TouchSeekTimeHelper.TouchSeekPresenter getRulerCallback() {
        return rulerCallback;
    }

    public boolean isMonthLoaded(String date) {
        return player.getTimeItemHolder().hasMonth(date);
    }

    public boolean isMonthSynced(String date) {
        return player.getTimeItemHolder().hasMonth(date);
    }

    public boolean hasRecordOnDate(String date) {
        return player.getTimeItemHolder().isDateAvailable(date);
    }

    @Override
    protected void initViews2() {
        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);
        playerView = findViewById(R.id.view_player);
    }

    /**
     * Queries the device for one month's record flags on an IO thread and handles the reply on the
     * main thread. A successful reply is stored as a MonthRecord in the player's holder, and the
     * presenter is notified with the month. A failure shows the cover only when the month matches
     * the month of the current source.
     */
    public void requestMonthRecordDates(final String month) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                JsonObject cmd = CommandBuilder.build("SK_SETTING_GET_LOCAL_VIDEO_MONTH_RECORD");
                cmd.addProperty("Month", month);
                String json = OnvifUtils.callSkySystemData(onvifDevice, cmd.toString());

                // A null or empty reply becomes an empty string. Gson returns null for empty
                // input, so the flagsData check returns quietly.
                if (TextUtils.isEmpty(json)) {
                    json = "";
                }
                emitter.onSuccess(json);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                try {
                    RecordFlagsInfo flagsData = new Gson().fromJson(json, RecordFlagsInfo.class);
                    if (flagsData == null || !flagsData.isSuccess()) {
                        return;
                    }

                    char[] flagCharArray = flagsData.getRecordFlags().toCharArray();
                    final MonthRecord monthRecord = new MonthRecord(month);
                    monthRecord.setRecordFlags(flagsData.getRecordFlags());
                    monthRecord.setRecordFlagsArray(flagCharArray);

                    List<Long> dateList = new ArrayList<>();
                    long[] timestamps = monthRecord.getRecordTimestamps(TimeZone.getDefault());
                    for (long timestamp : timestamps) {
                        dateList.add(timestamp);
                    }
                    AppLog.debug(TAG, "requestMonthDate month: " + month + ", flags: " + monthRecord.getRecordFlags() + ", dateList size: " + dateList.size());

                    // The parsing work is done before this check, but nothing is stored or shown
                    // once the activity has stopped.
                    if (!isStarted()) {
                        return;
                    }
                    player.getTimeItemHolder().putMonthRecord(month, monthRecord);
                    curPresenter.showMessage(month);

                } catch (JsonSyntaxException e) {
                    AppLog.info(TAG, "JsonSyntaxException:" + e.toString());
                    if (!isStarted()) {
                        return;
                    }
                    // The error cover is shown only for the month of the clip currently loaded, so
                    // failures for nearby months fetched by requestRecentMonths stay silent.
                    if (!TextUtils.isEmpty(player.getSource())
                            && TextUtils.equals(DateUtils2.getMonthText(player.getSource()), month)) {
                        curPresenter.showCover(month);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.info(TAG, "requestMonthDate error:" + throwable.toString());
                if (!isStarted()) {
                    return;
                }
                if (!TextUtils.isEmpty(player.getSource())
                        && TextUtils.equals(DateUtils2.getMonthText(player.getSource()), month)) {
                    curPresenter.showCover(month);
                }
            }
        });
    }

    /**
     * Plays from the start of a chosen day. A pooled DateResponseStrategy makes the final choice
     * of start point once that day's ranges arrive.
     */
    public void playDate(String text) {
        DateResponseStrategy strategy = dateStrategyPool.acquire();
        strategy.setDateText(text);

        PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
        if (player.isPlaying()) {
            player.stop();
        }
        player.play(text);
        player.bindTimeRuler(scrollView);
        // The previous strategy is released before the new one becomes current, so its late
        // response is no longer applied.
        recycleResponseStrategy(curResponseStrategy);

        setCurResponseStrategy(strategy);
        requestPVRTimeItemList(text, strategy);
    }

    /**
     * The count is increased before the request, which is what canRetry checks after the next
     * failure.
     */
    public void retryRequest(RetryResponseStrategy retryStrategy) {
        AppLog.debug(TAG, "dateText: " + retryStrategy.getDateText() + ", retryTimes: " + retryStrategy.getRetryTimes());
        retryStrategy.incrementRetryTimes();

        // The current field already holds this wrapper after scheduleRetry. The release here
        // applies only when some other strategy took its place.
        if (retryStrategy != curResponseStrategy
                && retryStrategy.getWrapped() != curResponseStrategy) {
            recycleResponseStrategy(curResponseStrategy);
            setCurResponseStrategy(retryStrategy);
        }

        requestPVRTimeItemList(retryStrategy.getDateText(), retryStrategy);
    }

    /**
     * Unlike playDate, the player is not stopped first. Loading is shown until the
     * TimeResponseStrategy places playback at the exact timestamp.
     */
    public void playAtTimestamp(long timestamp) {
        String dateText = player.formatDateTime(timestamp);
        TimeResponseStrategy strategy = timeStrategyPool.acquire();
        strategy.setDateAndTime(dateText, timestamp);

        PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
        player.play(dateText);
        player.bindTimeRuler(scrollView);
        recycleResponseStrategy(curResponseStrategy);

        setCurResponseStrategy(strategy);

        requestPVRTimeItemList(dateText, strategy);
        curPresenter.showLoading();
    }

    @Override
    public void handleMessage(Message msg) {
        final int what = msg.what;
        if (MSG_RESTART_PLAYER == what) {
            AppLog.debug(TAG, "MSG_RESTART_PLAYER");
            handleRestartPlayer(msg);
        } else if (MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY == what) {
            AppLog.debug(TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
            handleRetryRequest(msg);
        } else {
            Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
        }
    }

    public void requestRecentMonths() {
        // Samples five days at 0, 20, 40, 60 and 80 days after a point 50 days back, that is at
        // -50, -30, -10, +10 and +30 days from now. The TreeSet removes repeated months and keeps
        // them in text order, so usually three or four distinct months are requested.
        long ms = Calendar.getInstance().getTime().getTime();
        //从50天前开始，每隔20天取一次月份
        ms -= 50 * 24 * 3600000L;

        Set<String> months = new TreeSet<>();
        for (int i = 0; i < 90; i += 20) {
            long time = ms + i * 24 * 3600000L;
            String date = player.formatDateTimeAlt(time);
            String month = DateUtils2.getMonthText(date);
            months.add(month);
        }

        for (String month : months) {
            requestMonthRecordDates(month);
        }
    }

    public void handleBackPressed() {
        // In the landscape presenter, back leaves full screen. In portrait it closes the activity
        // only when the presenter reports it is not playing.
        if (curPresenter instanceof OnvifPVRPresenter) {
            exitFullScreen();
        } else if (!curPresenter.isPlaying()) {
            finish();
        }
    }

    public void refreshRulerTimes() {
        PVRTimeRulerView scrollView = curPresenter.getTimeRuler();
        // Requests the days of the ruler's current time and of both visible edges, so a view that
        // crosses midnight loads both days.
        timeItemListManager.requestDate(player.formatDateTime(scrollView.getCurrentTimeMillSec()));
        timeItemListManager.requestDate(player.formatDateTime(scrollView.getLeftTime()));
        timeItemListManager.requestDate(player.formatDateTime(scrollView.getRightTime()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: " + autoOrientationEnable);
        if (curPresenter == null) {
            AppLog.error(TAG, "onConfigurationChanged curPresenter is null");
            return;
        }

        // With auto orientation off (full screen), configuration changes keep the current
        // presenter.
        if (!autoOrientationEnable) {
            AppLog.error(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortraitPresenter();
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscapePresenter();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPrepare();

        setContentView(R.layout.activity_camera_onvif_pvr_content);

        playerConfig = App.getInstance().getPlayerMuteFlag();

        player = new IjkPvrPlayerHelper(this, playerView, onvifDevice);

        portraitPresenter = new PvrPortraitPresenter(this, player);
        portraitPresenter.initViews();
        landscapePresenter = new OnvifPVRPresenter(this, this.player);
        landscapePresenter.initViews();

        portraitPresenter.initData();
        landscapePresenter.initData();

        // Chooses the presenter matching the starting orientation. Only portrait locks to sensor
        // portrait; a landscape start leaves the requested orientation as it is.
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            curPresenter = portraitPresenter;
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            curPresenter = landscapePresenter;
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        curPresenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told before the player is released. Setting player to null makes the
        // timer and the request helper skip any callbacks that arrive late.
        curPresenter.onDestroy();
        player.endProfile();
        player = null;
        executor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPressed();
            // Back is always consumed here, so the default back behaviour never runs and closing
            // is left to handleBackPressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause()");
        // Stops sensor updates and mutes while in the background; onResume restores the saved mute
        // flag.
        unregisterSensor();

        player.setMute(true);
        curPresenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume()");

        player.setMute(playerConfig.isEnabled());

        registerSensor();
        curPresenter.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on for as long as the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.debug(TAG, "onStart");

        timeItemListManager.start(onvifDevice.getUuid());
        curPresenter.onStart();

        registerPlayerCallbacks();
        initPlayback();

        // Long.MAX_VALUE makes the timer run until onStop stops it.
        positionTimer.start(Long.MAX_VALUE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.debug(TAG, "onStop");

        // Pending restart and retry messages are removed first, so none fires after stop. The
        // current strategy is released next, and any response arriving later finds the current
        // field empty.
        handler.removeCallbacksAndMessages(null);
        recycleResponseStrategy(curResponseStrategy);
        setCurResponseStrategy(null);
        positionTimer.stop();

        // Listeners are detached before the player is stopped, so stopping does not call back into
        // the presenter.
        clearPlayerCallbacks();
        saveStateAndStopPlayer();

        timeItemListManager.stop();

        // Cancels RxJava work tracked in disposables.
        disposables.clear();

        curPresenter.onStop();
    }

    @Override
    public void onItemChanged(int resultCode, boolean isConnected) {
        super.onItemChanged(resultCode, isConnected);
        AppLog.debug(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + player.isPlaying());
    }

    /**
     * Called when a touch seek completes; it releases the current strategy so that a late response
     * for it is ignored.
     */
    public void clearStrategy() {
        recycleResponseStrategy(curResponseStrategy);
        setCurResponseStrategy(null);
    }
}
