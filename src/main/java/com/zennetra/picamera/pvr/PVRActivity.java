/*
 * Plays back a camera's stored video by date. It loads the time ranges (segments) for a day,
 * positions a time ruler, seeks the player helper, and alongside that pages through the day's
 * alarm messages. Each time-range request stores a TimeItemResponseStrategy as
 * curTimeItemStrategy, and each message request stores a MessageListResponseStrategy as
 * curMessageStrategy; a reply acts only while its strategy is still the current one, so a newer
 * request overrides an older reply. Failed requests are wrapped in retry strategies and re-sent
 * through activityHandler messages, and three StrategyPools reuse the strategies that implement
 * Recyclable. onStart binds player callbacks and starts loading, onStop tears the same pieces
 * down, and the portrait and landscape presenters take turns as curPresenter following orientation
 * and full-screen requests.
 */
package com.zennetra.picamera.pvr;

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
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pools;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.message.request.PushMessageQueryRequest;
import com.zennetra.picamera.base.BasePresenter;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.base.PvrReplayPlayerView;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.base.Recyclable;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.camera.LandscapePresenter;
import com.zennetra.picamera.camera.PortraitPresenter;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.push2.AlarmPushMessage;
import com.zennetra.picamera.push2.DeviceListResponse;
import com.zennetra.picamera.push2.PushMessage;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.device.validation.DeviceTypeChecks;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DeviceStatsReporter;
import com.zennetra.picamera.utils.RecyclableState;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.PlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements WeakHandler.MessageListener so that activityHandler, built from this activity in a
 * field initializer, delivers restart and retry messages to handleMessage.
 */
public class PVRActivity extends BaseActivity
        implements WeakHandler.MessageListener {
    private static final String TAG = "PVRActivity";
    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_MESSAGE_OBJ = "extra_message_info";
    /**
     * MSG_RESTART_PLAYER is posted by playerCallback.onRetryFailed, and the two retry codes by
     * TimeItemCallback and MessageListCallback. Each sender removes its earlier message of the
     * same code before posting, so at most one of each is pending.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    public static final int MSG_RETRY_TIME_ITEM_LIST = 2;
    public static final int MSG_RETRY_MESSAGE_LIST = 3;
    private ViewGroup rootLayout = null;
    private PlayerView playerView = null;
    private PVRPortraitPresenter portraitPresenter = null;
    private PVRLandscapePresenter landscapePresenter = null;
    private PvrReplayPlayerView curPresenter = null;
    private AliPvrPlayerHelper player = null;
    private boolean autoOrientationEnabled = true;
    private com.zennetra.picamera.bean.PreferenceFlag account = null;
    /**
     * Set by pausePlayerKeepPosition to the player position if it was playing, otherwise -1.
     * startPlayerOrRequestList seeks back to it only when it is above 0, and resetForDevice sets
     * it to 0.
     */
    private long lastPlayPosition = 0;
    /**
     * Five threads used by timeItemLoader for time-range queries. The pool is shut down in
     * onDestroy, after which an ExecutorService rejects new tasks.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private com.zennetra.picamera.bean.vip.VipInfo curTimeItemCache = null;
    /**
     * Strategy of the newest time-range request. Replies carrying any other strategy are not
     * applied, and TimeItemCallback clears this field once its own strategy is applied or given
     * up.
     */
    private TimeItemResponseStrategy curTimeItemStrategy = null;
    /**
     * Alarm message handed in through the launching intent (see onPrepare). While set, playback
     * opens at its time and its date's messages are loaded; MessageDateStrategy clears it once
     * those messages arrive.
     */
    private AlarmMessage pendingMessage = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private DatePool rotationFilter = new DatePool(5);
    private boolean isNvrSubDevice = false;
    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceListView;
    private com.zennetra.picamera.nvr.NvrDeviceListAdapter subDeviceAdapter;
    private WeakHandler activityHandler = new WeakHandler(this);
    /**
     * Date whose messages are on screen. Replies and retries for any other date may fill the cache
     * but never reach the presenter.
     */
    private String messageDateText = null;
    /**
     * Per-date message cache, keyed by the same date text that requestMessageList sends as the
     * record id.
     */
    private PVRMessageDataManager messageDataManager = new PVRMessageDataManager();
    /**
     * Last orientation code acted on. onCreate seeds it from Configuration, whose portrait and
     * landscape values 1 and 2 equal the codes classifyAngle returns for the same orientations, so
     * the first matching sensor reading changes nothing.
     */
    private int lastOrientation = -1;
    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {

        @Override
        public void onMonthChange(int year, int month) {
            // Builds the month key with zero padding, four digits of year then two of month, so
            // month 3 becomes 03. Records are requested only for months the time-item list has not
            // stored yet.
            String monthText = String.format("%04d%02d", year, month);

            if (!player.getTimeItemList().hasMonth(monthText)) {
                requestMonthDates(monthText);
            }
        }
    };
    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Reaching the end of a segment ends any stream recording, and the recording callback
            // is told it stopped rather than that it was cancelled.
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordingCallback().onRecordingStop();
            }

            AppLog.debug(TAG, "onCompletionListener onCompletion");
            // Searches for the next segment from one second past the end of the finished one. For
            // a segment ending at 10:00:00.000 the search time is 10:00:01. If the next range is
            // 10:05 to 10:20 it does not contain that time, so playback restarts at 10:05. A range
            // that covers 10:00:01 continues from 10:00:01 itself.
            final long curTime = player.getCurrentSegment().getEndTime() + 1000;
            final List<TimeRange> timeRangeList = player.getSegments();
            PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
            timeRulerView.getLeftTime();
            long viewRightTime = timeRulerView.getRightTime();
            TimeRange nextItem = TimeRange.findRightItem(timeRangeList, curTime);

            // With no later segment the day's video has run out, so the presenter shows the ended
            // state.
            if (null == nextItem) {
                curPresenter.onPlayEnded();
                return;
            }

            long startTime = curTime;
            if (!nextItem.containsTime(curTime)) {
                startTime = nextItem.getStartTime();
            }
            AppLog.error(TAG,
                    "onCompletionListener onCompletion:startTime" + startTime + ", viewRightTime:" + viewRightTime + ", is (startTime < viewRightTime):" + (startTime < viewRightTime));
            // Restarts in the same order as the other play paths: select the date, place and bind
            // the ruler, then seek to the chosen start. The title then shows the date of that
            // start.
            String dateText = player.formatDate(startTime);
            player.play(dateText);
            timeRulerView.setCurrentTimeMillSec(startTime);
            player.bindTimeRuler(timeRulerView);
            player.seekBackward(startTime);
            curPresenter.showLoading3();
            curPresenter.setTitle(player.formatDate(startTime));
        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared() {
            // Reapplies the stored mute preference once the stream is prepared, because onPause
            // and pausePlayerKeepPosition force mute.
            player.setMute(account.isEnabled());
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {

        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");

            // Both branches clear the pending seek position. Only an online device moves the
            // presenter into its playing state; otherwise its error view is hidden.
            if (player.getCurrentVideo().isOnline()) {
                player.setSeekPosition(-1);
                curPresenter.onPlayStarted();
            } else {
                player.setSeekPosition(-1);
                curPresenter.hideError();
            }
        }
    };

    private com.zennetra.picamera.camera.PlayerEventListener playerCallback = new com.zennetra.picamera.camera.PlayerEventListener() {
        @Override
        public void onPlayStopped() {

        }

        // Called when the player gives up retrying. Recording is cancelled rather than stopped,
        // and with no network the presenter takes its play-clicked path. For an online device,
        // getIpcDeviceStatus picks the reaction: 2 and 3 each call one presenter method. Any other
        // value schedules MSG_RESTART_PLAYER after retryTime milliseconds, replacing an earlier
        // one, for handleRestartPlayer to run.
        @Override
        public void onRetryFailed(PlayerException e, long retryTime) {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordingCallback().onRecordingCancel();
            }

            if (!connectivityHelper.isConnected()) {
                curPresenter.onPlayClicked();
                return;
            }

            if (player.getCurrentVideo().isOnline()) {
                int status = player.getCurrentVideo().getIpcDeviceStatus();

                if (2 == status) {
                    curPresenter.updateTime();
                } else if (3 == status) {
                    curPresenter.onPauseClicked();
                } else {
                    activityHandler.removeMessages(MSG_RESTART_PLAYER);
                    activityHandler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, retryTime);
                    curPresenter.showControls();
                }
            } else {
                player.setSeekPosition(-1);
                curPresenter.hideError();
            }
        }

        // Makes the same checks as onRetryFailed but schedules nothing. An online device whose
        // status is not 2 or 3 goes to onPlayPauseClicked, and both the seek and restart positions
        // return to -1 so a later start does not jump back to the failed position.
        @Override
        public void onPlayError(PlayerException e) {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordingCallback().onRecordingCancel();
            }

            if (!connectivityHelper.isConnected()) {
                curPresenter.onPlayClicked();
                return;
            }

            if (player.getCurrentVideo().isOnline()) {
                int status = player.getCurrentVideo().getIpcDeviceStatus();

                if (2 == status) {
                    curPresenter.updateTime();
                } else if (3 == status) {
                    curPresenter.onPauseClicked();
                } else {
                    curPresenter.onPlayPauseClicked();
                }

                player.setSeekPosition(-1);
                player.setRestartPosition(-1);
            } else {
                player.setSeekPosition(-1);
                curPresenter.hideError();
            }
        }
    };

    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int i) {
            // Only state value 3 moves the presenter into playing; every other value is ignored.
            if (i == 3) {
                curPresenter.onPlayStarted();
            }
        }
    };

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Forwards touches from whatever view this listener is attached to into playerView.
            return playerView.onTouchEvent(event);
        }
    };

    private ValueChangeListener<IntProperty> deviceStatusListener
            = new ValueChangeListener<IntProperty>() {
        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String identifier,
                                   @NonNull ThingInfo channel,
                                   @Nullable IntProperty oldValue,
                                   @NonNull IntProperty newValue) {
            // DeviceStatus
            int newDeviceStatus = newValue.getValue();

            // Status 1 calls onFullScreenToggled only on a change into 1, which includes the first
            // report, when oldValue is null. Statuses 2 and 3 call their presenter methods on
            // every report, and other values are ignored.
            switch (newDeviceStatus) {
                case 1: {
                    if (null == oldValue || 1 != oldValue.getValue()) {
                        curPresenter.onFullScreenToggled();
                    }
                }
                return;

                case 2: {
                    curPresenter.updateTime();
                }
                return;

                case 3: {
                    curPresenter.onPauseClicked();
                }
                return;
            }
        }

        // Returns true unconditionally; the listener is removed explicitly in onStop and on a
        // sub-device switch.
        @Override
        public boolean isValid() {
            return true;
        }
    };

    /**
     * Ticks once a second after onStartPlayback starts it. Each tick does nothing unless the
     * activity is resumed and the player exists and is playing, so a stopped or destroyed player
     * is never touched.
     */
    protected IntervalTimer positionTimer =
            new IntervalTimer(1000L, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {

                private void updatePosition() {
                    // Position work waits until isVideoImageLoadComplete reports true and a
                    // current segment exists.
                    if (!player.isVideoImageLoadComplete()) {
                        AppLog.error(TAG, "updateCurrentPosition player isVideoImageLoadComplete: false");
                        return;
                    }

                    if (null == player.getCurrentSegment()) {
                        AppLog.error(TAG, "updateCurrentPosition player current timeItem: null");
                        return;
                    }

                    // A position of -1 means none is available. Any other value is kept as the
                    // restart point, so a later restart resumes near it, and is shown as progress.
                    final long position = player.getCurrentPosition();

                    if (-1 == position) {
                        return;
                    }

                    player.setRestartPosition(position);
                    curPresenter.setProgress(position);

                    // Positions before the current segment's end time return here; reaching or
                    // passing that time ends a running recording.
                    if (position < player.getCurrentSegment().getEndTime()) {
                        return;
                    }

                    // Video playback has ended.
                    if (player.isStreamRecording()) {
                        // Stop recording and notify recording has completed.
                        player.stopRecord();
                        curPresenter.getRecordingCallback().onRecordingStop();
                    }
                }

                private void updateSpeed() {
                    // The int cast drops any fractional part of the speed, so a speed of 1.5 would
                    // be shown as 1.
                    int speed = (int) player.getPlaySpeed();
                    curPresenter.setSpeed(speed);
                }

                private void updateRecordingDuration() {
                    // Reports the recording length on each tick while recording and playing. A
                    // duration of -1 cancels the recording through the callback before the
                    // recorder is stopped.
                    if (player.isStreamRecording() && player.isPlaying()) {
                        player.legacyNoOp();
                        RecordingCallback callback = curPresenter.getRecordingCallback();
                        long duration = player.getStreamRecordingDuration();

                        if (-1 != duration) {
                            callback.onRecordingInfo(duration, player.getStreamRecordingDurationText());
                        } else {
                            Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                            callback.onRecordingCancel();
                            player.stopRecord();
                        }
                    }
                }

                @Override
                public void onTick(IntervalTimer timer, long tick) {
                    if (!isResumed()) {
                        return;
                    }

                    if (null == player) {
                        return;
                    }

                    if (!player.isPlaying()) {
                        return;
                    }

                    updateSpeed();
                    updatePosition();
                    updateRecordingDuration();
                }

                @Override
                public void onFinish(IntervalTimer timer) {

                }
            });

    private SensorEventListener sensorListener = new SensorEventListener() {

        // Maps the tilt angle in degrees to an orientation code. An absolute value strictly
        // between 80 and 100 gives 1 (portrait). Under 10 or over 170 gives 2 (landscape). The
        // bands between give -1, so a half-turned phone changes nothing. For example, alpha 95
        // gives 1, 45 gives -1 and -175 gives 2.
        private int classifyAngle(int alpha) {
            if (Math.abs(alpha) > 80 && Math.abs(alpha) < 100) {//峰值区域
                return 1;
            } else if (Math.abs(alpha) < 10) {//峰值区域
                return 2;
            } else if (Math.abs(alpha) > 170) {
                return 2;
            } else {
                return -1;
            }
        }

        @Override

        public void onSensorChanged(SensorEvent sensorEvent) {
            if (Sensor.TYPE_ACCELEROMETER != sensorEvent.sensor.getType()) {
                Log.w(TAG, "onSensorChanged sensor: "
                        + sensorEvent.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }

            // The three readings are negated before use. Only x and y feed the angle; z serves the
            // flatness test below.
            float gravity[] = sensorEvent.values;
            float x = -1.0f * gravity[0];
            float y = -1.0f * gravity[1];
            float z = -1.0f * gravity[2];

            // Only classify when the gravity in the x/y plane is large enough compared to the z-axis.
            if ((x * x + y * y) * 4 >= z * z)
            {
                // atan2 gives degrees from -180 to 180. With x = 0 and y = -9.8 the angle is 90,
                // which classifies as 1; with x = 9.8 and y = 0 it is 0, which classifies as 2. A
                // phone lying flat (x = y = 0, z = 9.8) fails the test above, since 0 >= 96.04 is
                // false, and is not classified at all.
                int alpha = (int) Math.round(Math.atan2(-y, x) * (180 / Math.PI));
                int orientation = classifyAngle(alpha);//判断角度区域；

                if (-1 != orientation) {
                    applyOrientation(orientation);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Applies a sensor orientation code unless there is no presenter, auto orientation is off for
     * full screen, or the code equals the last one; each refusal breaks out of the
     * do/while(false). lastOrientation is written before the system auto-rotate setting is read,
     * so a code refused because that setting is 0 is not retried until the classified orientation
     * changes. A missing setting also leaves the orientation as it is.
     */
    private void applyOrientation(int orientation) {
        do {
            if (null == curPresenter) {
                break;
            }

            if (!autoOrientationEnabled) {
                break;
            }

            if (lastOrientation == orientation) {
                break;
            }

            lastOrientation = orientation;

            try {
                int settingValue = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);

                if (0 == settingValue) {
                    AppLog.error(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                    break;
                }

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                break;
            }

            // Code 1 requests sensor portrait and code 2 sensor landscape. Swapping the presenter
            // is left to onConfigurationChanged.
            if (1 == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (2 == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                break;
            }
        } while (false);
    }

    /**
     * Adapts the activity to PvrTimeRulerTask. It reports active while the activity is started,
     * reads cached ranges and month data from the player's time-item list, and loads through
     * timeItemLoader. onStartPlayback starts the task with the device id, and
     * stopPlaybackResources stops it.
     */
    private PvrTimeRulerTask timeRulerController = new PvrTimeRulerTask(new PvrTimeRulerTask.TimeRulerProvider<TimeRange>() {

        @Override
        public boolean isActive() {
            return isStarted();
        }

        @Override
        public boolean isAvailable(String date) {
            return player.getTimeItemList().hasMonth(date);
        }

        @Override
        public List<TimeRange> getCachedItems(String date) {
            return player.getTimeItemList().getItemsForDate(date);
        }

        // Returns false while stopped; otherwise it reports the time-item list's isDateAvailable
        // for the date.
        @Override
        public boolean isRequesting(String date) {

            if (!isStarted()) {
                return false;
            }

            return player.getTimeItemList().isDateAvailable(date);
        }

        @Override
        public boolean isCached(String date) {
            return player.getTimeItemList().hasDate(date);
        }

        // Only redraws the ruler, and only while started. The ranges themselves are stored by
        // timeItemLoader's saveTimeItems.
        @Override
        public void cacheItems(String date, List<TimeRange> items) {
            if (!isStarted()) {
                return;
            }

            PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
            timeRulerView.invalidate();
        }

        @Override
        public PVRTimeRulerView getRulerView() {
            return curPresenter.getTimeRuler();
        }

        @Override
        public VideoTimeItemRequestHelper<TimeRange> getRequestHelper() {
            return timeItemLoader;
        }

        // Ruler loads always use video type 2, whereas requestTimeItemList uses 99 for devices
        // that DeviceTypeChecks.isCommonDevice accepts.
        @Override
        public int getVideoType() {
            return 2;
        }
    });
    /**
     * Touch-seek bridge for the ruler. Several callbacks map to calls with other names:
     * setPendingSeek runs seekToTime, setCurrentDate calls player.play, and clearListData stops
     * the player. resumePlayback shows the ended state, and pausePlayback and showLoading both
     * pick a loading view. cancelPendingLoads re-requests the visible dates, and onSeekComplete
     * drops the current time-range strategy.
     */
    private TouchSeekTimeHelper.TouchSeekPresenter timeRulerListener = new TouchSeekTimeHelper.TouchSeekPresenter() {

        @Override
        public boolean hasDateRecords(String date) {
            return player.getTimeItemList().isDateAvailable(date);
        }

        @Override
        public boolean hasDateData(String month) {
            return player.getTimeItemList().hasMonth(month);
        }

        @Override
        public boolean hasDataForDate(String date) {
            return player.getTimeItemList().hasDate(date);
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
        public String formatTime(long time) {
            return player.formatDateAlt(time);
        }

        @Override
        public String formatDateOf(long time) {
            return player.formatDate(time);
        }

        @Override
        public void setCurrentSeekTime(long time) {
            curPresenter.setProgress3(time);
        }

        @Override
        public long getPendingSeek() {
            return player.getCurrentPosition();
        }

        @Override
        public void setPendingSeek(long time) {
            seekToTime(time);
        }

        @Override
        public void setCurrentDate(String date) {
            player.play(date);
        }

        @Override
        public void setDateText(String date) {
            curPresenter.setTitle(date);
        }

        @Override
        public boolean seekPlayerTo(long time) {
            return player.seekTo(time);
        }

        @Override
        public void refreshRuler(@NonNull PVRTimeRulerView ruler) {
            player.bindTimeRuler(ruler);
        }

        @Override
        public boolean isPlaybackActive() {
            return player.isPlaying();
        }

        @Override
        public boolean isPresenterResumed() {
            return isResumed();
        }

        @Override
        public Context getContext() {
            return PVRActivity.this;
        }

        // A valid current time item gets showLoading, otherwise showLoading3; pausePlayback below
        // makes the same choice.
        @Override
        public void showLoading() {
            if (player.isCurrentTimeItemValid()) {
                curPresenter.showLoading();
            } else {
                curPresenter.showLoading3();
            }
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return curPresenter.getTimeRuler();
        }

        @Override
        public TimeRange getCurrentItem() {
            return player.getCurrentSegment();
        }

        @Override
        public List<TimeRange> getTimeItems() {
            return player.getSegments();
        }

        @Override
        public void loadDateData(String date) {
            requestMonthDates(date);
        }

        @Override
        public void clearListData() {
            player.stop();
        }

        // Ends a running recording as a normal stop, so the presenter's recording callback
        // receives onRecordingStop.
        @Override
        public void stopRecord() {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordingCallback().onRecordingStop();
            }
        }

        @Override
        public void resumePlayback() {
            curPresenter.onPlayEnded();
        }

        @Override
        public void cancelPendingLoads() {
            invalidateTimeMarks();
        }

        @Override
        public void pausePlayback() {
            if (player.isCurrentTimeItemValid()) {
                curPresenter.showLoading();
            } else {
                curPresenter.showLoading3();
            }
        }

        // Recycles and clears the current time-range strategy, so a reply still in flight for it
        // no longer matches curTimeItemStrategy and is not applied.
        @Override
        public void onSeekComplete() {
            PVRActivity.this.clearTimeItemStrategy();
        }
    };
    /**
     * Strategy of the newest message request. MessageListCallback acts only for its own strategy
     * while that strategy is current, and clears the field afterwards unless a retry keeps it.
     */
    private MessageListResponseStrategy curMessageStrategy = null;
    /**
     * Three pools, one per recyclable time-range strategy type, each holding up to three idle
     * instances. The field named messageStrategyPool holds the TimeSeekStrategy objects that
     * seekToTime uses.
     */
    private StrategyFactory<TimeSeekStrategy> messageStrategyFactory =
            new StrategyFactory<TimeSeekStrategy>() {
                @Override
                public TimeSeekStrategy create() {
                    return new TimeSeekStrategy();
                }
            };
    private StrategyPool<TimeSeekStrategy> messageStrategyPool =
            new StrategyPool<TimeSeekStrategy>(3, messageStrategyFactory);

    private StrategyFactory<MessageLocateStrategy> locateStrategyFactory =
            new StrategyFactory<MessageLocateStrategy>() {
                @Override
                public MessageLocateStrategy create() {
                    return new MessageLocateStrategy();
                }
            };
    private StrategyPool<MessageLocateStrategy> locateStrategyPool =
            new StrategyPool<MessageLocateStrategy>(3, locateStrategyFactory);

    private StrategyFactory<SeekStrategy> seekStrategyFactory =
            new StrategyFactory<SeekStrategy>() {
                @Override
                public SeekStrategy create() {
                    return new SeekStrategy();
                }
            };
    private StrategyPool<SeekStrategy> seekStrategyPool =
            new StrategyPool<SeekStrategy>(3, seekStrategyFactory);
    /**
     * Seeks to an alarm message inside the loaded ranges through PVRSeekToMessageHelper. This host
     * supplies the ruler and the player, picks the loading view after a seek, and decides what
     * happens when the message has no matching video.
     */
    private PVRSeekToMessageHelper locateController = new PVRSeekToMessageHelper(
            new PVRSeekToMessageHelper.SeekHost() {

                @Override
                public void onNoMessageFound(AlarmMessage message) {
                    // With no segments loaded, the whole locate flow starts over through
                    // playMessageAt at the message's creation time.
                    final List<TimeRange> timeItems = player.getSegments();

                    if (null == timeItems || timeItems.isEmpty()) {
                        playMessageAt(message, message.getGmtCreate());
                        return;
                    }

                    TimeRange lastItem = timeItems.get(timeItems.size() - 1);

                    // A message created after the last segment's end may have video that the
                    // earlier list lacked, so a fresh list is requested through playMessageLocate.
                    // Its MessageSeekStrategy shows the no-video notice itself if the message
                    // still lies past the last range or no range comes back.
                    if (message.getGmtCreate() > lastItem.getEndTime()) {
                        AppLog.error(TAG, "notifyNoVideo request pvr record file list."
                                + " gmtCreate: " + message.getGmtCreate()
                                + ", lastTimeItem.endTime: " + lastItem.getEndTime());
                        playMessageLocate(message, message.getGmtCreate());
                        return;
                    }

                    // Otherwise the message falls inside the covered span without video, and the
                    // player layout shows the no-video notice.
                    curPresenter.getPlayerLayout().notifyNoVideoPvr(player);
                }

                @Override
                public void onSeekDone() {
                    if (player.isVideoImageLoadComplete()) {
                        curPresenter.showLoading3();
                    } else {
                        curPresenter.showLoading();
                    }
                }

                @Override
                public PVRTimeRulerView getTimeRulerView() {
                    return curPresenter.getTimeRuler();
                }

                @Override
                public com.zennetra.picamera.base.PvrPlaybackController getPlaybackController() {
                    return player;
                }

            });
    /**
     * Loads time ranges on the executor. The data source tolerates a destroyed player: a query
     * then returns an empty BaseResponse, and a save is skipped, as is a save of a null list.
     */
    private VideoTimeItemRequestHelper<TimeRange> timeItemLoader =
            new VideoTimeItemRequestHelper<TimeRange>(new VideoTimeItemRequestHelper.TimeItemDataSource<TimeRange>() {

                @Override
                public BaseResponse<List<TimeRange>> queryTimeItems(String date, int cameraType) {
                    if (null != player) {
                        return player.queryTimeItems(date, cameraType);
                    }
                    AppLog.info(TAG, "queryTimeItemListSync, player is null");
                    return new BaseResponse<List<TimeRange>>();
                }

                @Override
                public void saveTimeItems(String date, List<TimeRange> items) {
                    if (null == player) {
                        return;
                    }
                    if (null == items) {
                        return;
                    }
                    player.getTimeItemList().putDateItems(date, items);
                }

                @Override
                public ExecutorService getExecutor() {
                    return executor;
                }
            });

    /**
     * Returns a finished strategy to its pool. Strategies that do not implement Recyclable
     * (DefaultTimeItemStrategy, MessageSeekStrategy, or null) are only logged. A strategy whose
     * isReady() is true is left alone, which is the same state TimeItemCallback treats as already
     * recycled. A RetryTimeItemStrategy is not pooled itself; its delegate goes through this
     * method again, so the pooled object inside it is reused.
     */
    private void recycleResponseStrategy(TimeItemResponseStrategy strategy) {
        if (!(strategy instanceof Recyclable)) {
            Log.d(TAG, "recycleResponseStrategy strategy is not recyclable."
                    + " strategy: " + (null == strategy ? "null" : strategy.getClass().getName()));
            return;
        }

        Recyclable recyclable = (Recyclable) strategy;

        if (recyclable.isReady()) {
            Log.e(TAG, "recycleResponseStrategy failed. isRecycled: true"
                    + ", strategy: " + strategy.getClass().getName());
            return;
        }

        if (strategy instanceof TimeSeekStrategy) {
            messageStrategyPool.recycleStrategy((TimeSeekStrategy) strategy);
            return;
        }

        if (strategy instanceof SeekStrategy) {
            seekStrategyPool.recycleStrategy((SeekStrategy) strategy);
            return;
        }

        if (strategy instanceof MessageLocateStrategy) {
            locateStrategyPool.recycleStrategy((MessageLocateStrategy) strategy);
            return;
        }

        if (strategy instanceof RetryTimeItemStrategy) {
            RetryTimeItemStrategy retryTimeItemStrategy = (RetryTimeItemStrategy) strategy;
            recycleResponseStrategy(retryTimeItemStrategy.getDelegate());
        }
    }

    /**
     * Marks the camera as an NVR sub-device when its weak parent exists and isNvrOrGateway is
     * true. A null camera or parent leaves the flag as it is.
     */
    private void checkNvrSubDevice(com.zennetra.picamera.bean.CameraInfo cameraInfo) {
        if (null == cameraInfo) {
            return;
        }

        if (null == cameraInfo.getWeakParent()) {
            return;
        }

        if (cameraInfo.getWeakParent().isNvrOrGateway()) {
            isNvrSubDevice = true;
        }
    }

    /**
     * Shows the label for a list position in both presenters. Positions count from 0 and
     * channelName counts from 1, so position 0 shows channel 1.
     */
    private void selectSubDevice(int index) {
        String channelText = channelName(index+1);
        portraitPresenter.setTitleText(channelText);
        landscapePresenter.setTitle2(channelText);
    }

    /**
     * Attaches four of the activity's listeners to the player. clearPlayerCallbacks detaches the
     * same four, while the completion listener is set in initPlaybackDate and removed in
     * pausePlayerKeepPosition.
     */
    private void bindPlayerCallbacks() {
        player.setExternalFirstFrameListener(firstFrameListener);
        player.setExternalPreparedListener(preparedListener);
        player.setExternalPlayerCallback(playerCallback);
        player.setExternalStateChangedListener(playerStateListener);
    }

    /**
     * Called from onResume. The SensorManager is looked up again each time, and unregisterSensor
     * in onPause removes the listener from it.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Shared teardown for onStop and for a sub-device switch. Pending handler messages are removed
     * first, so no restart or retry fires into a stopped player. The current time-range strategy
     * is recycled and cleared, the position timer stops, and player callbacks are detached before
     * the player is stopped. Outstanding subscriptions in disposables are cleared last, before the
     * presenter's onStop.
     */
    private void stopPlaybackResources() {
        activityHandler.removeCallbacksAndMessages(null);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(null);
        positionTimer.stop();
        clearPlayerCallbacks();
        pausePlayerKeepPosition();
        timeRulerController.stop();
        disposables.clear();
        curPresenter.onStop();
    }

    /**
     * Opens the message list on the pending message's date with a MessageDateStrategy, which
     * clears pendingMessage once the messages arrive.
     */
    private void playPendingMessageDate(AlarmMessage message) {
        String messageDate = player.formatDate(message.getGmtCreate());
        setMessageDateText(messageDate);
        MessageDateStrategy messageListResponseStrategy = new MessageDateStrategy();
        messageListResponseStrategy.setDateAndToken(messageDate, 0);
        requestMessageList(messageDate, 0, messageListResponseStrategy);
    }

    /**
     * Swaps only when the current presenter is not already a LandscapePresenter. The old presenter
     * refreshes its UI, then the landscape one becomes current and rebuilds its views and
     * listeners. switchToPortraitPresenter mirrors this.
     */
    private void switchToLandscapePresenter() {
        PvrReplayPlayerView oldPresenter = curPresenter;

        if (!(oldPresenter instanceof LandscapePresenter)) {
            oldPresenter.refreshUi();
            curPresenter = landscapePresenter;
            curPresenter.initViews();
            curPresenter.setupListeners();
        }
    }

    private void switchToPortraitPresenter() {
        PvrReplayPlayerView oldPresenter = curPresenter;

        if (!(oldPresenter instanceof PortraitPresenter)) {
            oldPresenter.refreshUi();
            curPresenter = portraitPresenter;
            curPresenter.initViews();
            curPresenter.setupListeners();
        }
    }

    /**
     * Wraps each push message in an AlarmMessage; null and empty input both give a new empty list.
     */
    private List<AlarmMessage> toMessageItems(List<PushMessage> messages) {
        List<AlarmMessage> backingList = new ArrayList<AlarmMessage>();

        if (null == messages) {
            return backingList;
        }

        if (messages.isEmpty()) {
            return backingList;
        }

        AlarmMessage item = null;

        for (PushMessage message : messages) {
            item = new AlarmMessage(message);
            backingList.add(item);
        }

        return backingList;
    }

    /**
     * Sends one page of a day's alarm messages. The strategy becomes current before the network
     * check, so an offline request is kept and applyMessageStrategyOrDefault can resend it later.
     * Any pending message retry is dropped because this request supersedes it.
     */
    private void requestMessageList(String dateText, int nextToken, MessageListResponseStrategy responseStrategy) {
        AppLog.debug(TAG, "dateText: " + dateText
                + ", nextToken: " + nextToken
                + ", strategy: " + responseStrategy);

        setMessageStrategy(responseStrategy);

        activityHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);

        if (!connectivityHelper.isConnected()) {
            Log.w(TAG, "requestMessageListV2 network connected: false."
                    + " dateText: " + dateText
                    + ", nextToken: " + nextToken
                    + ", strategy: " + responseStrategy
                    + " ignore this request and restore when network is connected");
            return;
        }

        // The day's cache entry must exist before the reply arrives, because
        // MessageListCallback.onResponse looks it up by the request's record id and uses it
        // without a null check.
        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.getDayMessageInfo(dateText);

        if (null == dayMessageInfo) {
            dayMessageInfo = new PVRMessageDataManager.DayMessageInfo(dateText);
            messageDataManager.putDayMessageInfo(dateText, dayMessageInfo);
        }

        // The query window is the 24 hours from the date's start as parsed by parseDateAlt: begin
        // plus 86,400,000 ms. Each page holds up to 100 messages, and nextToken selects the page.
        long beginMillSec = player.parseDateAlt(dateText);


        RequestSender<PushMessageQueryRequest, DeviceListResponse> requestSender
                = new RequestSender<PushMessageQueryRequest, DeviceListResponse>();

        PushMessageQueryRequest request = new PushMessageQueryRequest();
        request.setRecordId(dateText);
        request.setStartCreateTime(beginMillSec);
        request.setEndCreateTime(beginMillSec + (1000 * 60 * 60 * 24));
        request.setIotId(player.getCurrentVideo().getAliDeviceId());
        request.setNextToken(nextToken);
        request.setMaxResults(100);
        request.setSortType(PushMessageQueryRequest.FLAG_OFF);
        request.setType("NOTICE");
        request.setMessageType("device");
        requestSender.setRequestInfo(request).send(new MessageListCallback(responseStrategy));
    }

    /**
     * Requests a day's time ranges using the same keep-when-offline rule: the strategy is stored
     * first, a pending retry is dropped, and applyTimeItemsOrDefault can resend the request later.
     */
    private void requestTimeItemList(String date, TimeItemResponseStrategy responseStrategy) {
        AppLog.debug(TAG, "dateText: " + date + ", responseStrategy: " + responseStrategy.getClass().getSimpleName());
        setTimeItemStrategy(responseStrategy);
        activityHandler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);

        if (!connectivityHelper.isConnected()) {
            Log.w(TAG, "requestPVRTimeItemList, network connected: false, ignore request and restore when network is connected"
                    + ". dateText: " + date + ", responseStrategy: " + responseStrategy);
            return;
        }

        // Uses video type 2, or 99 when DeviceTypeChecks.isCommonDevice accepts the device built
        // for the current camera.
        int videoType = 2;

        if (DeviceTypeChecks.isCommonDevice(DeviceFactory.createDevice(player.getCurrentVideo()))) {
            videoType = 99;
        }

        timeItemLoader.requestTimeItems(date, videoType, new TimeItemCallback(responseStrategy));
    }

    /**
     * Fetches device capacity on the io scheduler and handles the result on the main thread. A
     * failure is only logged. On success both presenters are refreshed, but only while the
     * activity is still started. The subscription joins disposables, which stopPlaybackResources
     * clears.
     */
    private void requestDeviceCapacity() {
        Disposable disposable = com.zennetra.picamera.capacity.DeviceRx.singleOfDeviceCapacity(player.getCurrentVideo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed."
                                    + " cameraInfo: " + player.getCurrentVideo().toDebugString());
                        }

                        if (!isStarted()) {
                            return;
                        }

                        if (success) {
                            portraitPresenter.updateCloudEntry();
                            landscapePresenter.hideLoading();
                        }
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Starts playback at the present moment. The ruler is set to now, the date produced by
     * formatDateAlt is played, and an unpooled DefaultTimeItemStrategy picks the start position
     * once the ranges arrive.
     */
    private void jumpToNow() {
        long now = System.currentTimeMillis();
        String nowText = player.formatDateAlt(now);
        DefaultTimeItemStrategy responseStrategy = new DefaultTimeItemStrategy();
        responseStrategy.setDateText(nowText);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
        timeRulerView.setCurrentTimeMillSec(now);

        if (player.isPlaying()) {
            player.stop();
        }
        player.play(nowText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(responseStrategy);
        requestTimeItemList(nowText, responseStrategy);
        curPresenter.showLoading();
    }

    /**
     * Requests device properties only when no DeviceStatus is known yet. The success callback
     * refreshes the presenter only while the activity is resumed.
     */
    private void ensureDeviceProperty() {
        if (player.getCurrentVideo().getDeviceStatus() != null) {
            AppLog.debug(TAG, "device property not null.");
            return;
        }

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(player.getCurrentVideo(),
                new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                        AppLog.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                        if (!isResumed()) {
                            return;
                        }
                        if (null != curPresenter) {
                            curPresenter.onPlayStopped();
                        }
                    }
                });
    }

    /**
     * Clears everything tied to the previous camera before handing the new one to the player: the
     * pending message, strategy reference, cache, saved position, message date and cached
     * messages. The strategy reference is dropped without recycling; on a sub-device switch,
     * stopPlaybackResources has already recycled it.
     */
    private void resetForDevice(com.zennetra.picamera.bean.CameraInfo cameraInfo) {
        pendingMessage = null;
        curTimeItemStrategy = null;
        curTimeItemCache = null;
        lastPlayPosition = 0;
        messageDateText = null;

        if (null != messageDataManager) {
            messageDataManager.clear();
        } else {
            AppLog.error(TAG, "messageDataManager is null");
        }

        if (null != portraitPresenter && null != portraitPresenter.getPlayer()) {
            portraitPresenter.getPlayer().clearMessages();
        }

        if (null != landscapePresenter && null != landscapePresenter.getPlayer()) {
            landscapePresenter.getPlayer().clearMessages();
        }

        player.setCameraInfo(cameraInfo);
    }

    /**
     * Runs on resume and after a sub-device switch. A pending message loads its own date;
     * otherwise today's list is requested unless a cache entry exists under player.getSource().
     */
    private void loadPendingMessage() {
        if (null != pendingMessage) {
            playPendingMessageDate(pendingMessage);
            return;
        }

        // Request today's message list if it is not cached yet.
        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.getDayMessageInfo(player.getSource());

        if (null == dayMessageInfo) {
            requestToday();
        }
    }

    /**
     * Chooses where playback starts. The completion listener is attached first, so later segment
     * ends continue playback. When offline, the presenter takes its play-clicked path. With no
     * source date yet, playback opens at the pending message or at now, and record months around
     * the present are fetched. With a source date, playback resumes through
     * startPlayerOrRequestList.
     */
    private void initPlaybackDate() {
        player.setExternalCompletionListener(completionListener);

        if (!connectivityHelper.isConnected()) {
            curPresenter.onPlayClicked();
            return;
        }

        if (TextUtils.isEmpty(player.getSource())) {
            if (null != pendingMessage) {
                playMessageAt(pendingMessage, pendingMessage.getGmtCreate());
            } else {
                jumpToNow();
            }

            requestRecentMonths();
            return;
        }

        startPlayerOrRequestList();
    }

    /**
     * Start sequence for onStart and sub-device switches. The ruler task starts with the device id
     * before initPlaybackDate issues requests. The position timer starts last, with
     * Long.MAX_VALUE, and runs until stopPlaybackResources stops it.
     */
    private void onStartPlayback() {
        timeRulerController.start(player.getCurrentVideo().getAliDeviceId());
        curPresenter.onStart();
        playerView.release();
        bindPlayerCallbacks();
        initPlaybackDate();
        positionTimer.start(Long.MAX_VALUE);
    }

    /**
     * Fills the channel list from the parent's child cameras and preselects the current camera by
     * matching device ids, falling back to position 0 when none matches.
     */
    private void setupNvrSubDevices() {
        if (!isNvrSubDevice) {
            AppLog.error(TAG, "is not NVR sub device");
            return;
        }

        SparseArray<com.zennetra.picamera.bean.CameraInfo> childArray = player.getCurrentVideo().getWeakParent().getChildCameras();
        subDeviceAdapter = new com.zennetra.picamera.nvr.NvrDeviceListAdapter(this, childArray);
        subDeviceListView.setAdapter(subDeviceAdapter);

        int selectedIndex = 0;
        for (int i = 0; i < childArray.size(); i++) {
            com.zennetra.picamera.bean.CameraInfo item = childArray.get(childArray.keyAt(i));
            if (null != item && TextUtils.equals(item.getAliDeviceId(), player.getCurrentVideo().getAliDeviceId())) {
                selectedIndex = i;
                break;
            }
        }
        selectSubDevice(selectedIndex);
        subDeviceAdapter.setSelectedPosition(selectedIndex);
        // Picking a different channel hides the list and switches cameras in place. The
        // DeviceStatus listener is removed under the old device id before resetForDevice swaps the
        // camera, and added under the new id afterwards. The stop, reset, start, resume and
        // message-load order mirrors onStop, onStart and onResume. Picking the current channel
        // only hides the list and reselects that row.
        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                subDeviceLayout.setVisibility(View.GONE);
                subDeviceAdapter.setSelectedPosition(i);
                com.zennetra.picamera.bean.CameraInfo newCamera = subDeviceAdapter.getItem(i);
                if (null != newCamera && TextUtils.equals(newCamera.getAliDeviceId(), player.getCurrentVideo().getAliDeviceId())) {
                    AppLog.error(TAG, "click item is select item, return");
                    return;
                }

                stopPlaybackResources();
                ChannelDownstreamManager.getInstance().removePropertyListener(player.getCurrentVideo().getAliDeviceId(), "DeviceStatus", deviceStatusListener);
                resetForDevice(newCamera);
                selectSubDevice(i);
                onStartPlayback();
                ChannelDownstreamManager.getInstance().addPropertyListener(player.getCurrentVideo().getAliDeviceId(), "DeviceStatus", deviceStatusListener);
                curPresenter.onResume();
                loadPendingMessage();
            }
        });
    }

    /**
     * Stops playback while remembering where it was. If playing, the position is saved and the
     * sound muted; otherwise -1 is saved. The completion listener is removed first, so nothing
     * chains to a next segment after this point.
     */
    private void pausePlayerKeepPosition() {
        if (player.isPlaying()) {
            lastPlayPosition = player.getCurrentPosition();
            player.setMute(true);
        } else {
            lastPlayPosition = -1;
        }

        player.setExternalCompletionListener(null);
        player.stopRecord();
        player.stop();
        player.clearTextureView();
    }

    private void clearPlayerCallbacks() {
        player.setExternalFirstFrameListener(null);
        player.setExternalPreparedListener(null);
        player.setExternalPlayerCallback(null);
        player.setExternalStateChangedListener(null);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener, accelerometer);
    }

    /**
     * Fills timeMarks with the distinct day starts, in the player's time zone, of every range's
     * start and end, in first-seen order. A range from 23:00 on one day to 01:00 the next adds two
     * marks; a range within one day adds one. The inner scans are linear, so the cost grows with
     * ranges times marks.
     */
    private void collectTimeMarks(List<TimeRange> timeItems, List<Long> timeMarks) {
        timeMarks.clear();

        for (TimeRange timeItem : timeItems) {
            long startMarkTime = CommonUtils.dayStartMillis(player.getTimeZone(), timeItem.getStartTime());
            boolean startTimeExists = false;

            for (int i = 0; i < timeMarks.size(); i++) {
                if (startMarkTime == timeMarks.get(i)) {
                    startTimeExists = true;
                }
            }

            if (!startTimeExists) {
                timeMarks.add(startMarkTime);
            }

            long endMarkTime = CommonUtils.dayStartMillis(player.getTimeZone(), timeItem.getEndTime());
            boolean endTimeExists = false;

            for (int i = 0; i < timeMarks.size(); i++) {
                if (endMarkTime == timeMarks.get(i)) {
                    endTimeExists = true;
                }
            }

            if (!endTimeExists) {
                timeMarks.add(endMarkTime);
            }
        }
    }

    /**
     * Runs for MSG_RESTART_PLAYER. It restarts only when the activity is started, the network is
     * connected and logPlaybackStatus returns true; offline, the presenter's play-clicked path
     * runs instead.
     */
    private void handleRestartPlayer(Message msg) {
        if (!isStarted()) {
            return;
        }

        if (!connectivityHelper.isConnected()) {
            curPresenter.onPlayClicked();
            return;
        }

        if (player.logPlaybackStatus()) {
            AppLog.debug(TAG, "player.restart()");
            player.restart();
        }
    }

    /**
     * Retries a time-range request only when the message carries a RetryTimeItemStrategy that is
     * still current, so an older retry whose strategy was replaced is dropped. When offline, the
     * presenter's play-clicked path runs instead.
     */
    private void handleRetryTimeItemList(Message msg) {
        if (!isStarted()) {
            return;
        }

        if (!(msg.obj instanceof RetryTimeItemStrategy)) {
            Log.e(TAG, "handleRetryRequestPVRTimeItemList error. strategy is not an instance of RetryOnFailedPVRTimeItemListResponseStrategy");
            return;
        }

        if (!connectivityHelper.isConnected()) {
            curPresenter.onPlayClicked();
            return;
        }

        RetryTimeItemStrategy responseStrategy = (RetryTimeItemStrategy) msg.obj;

        if (responseStrategy != curTimeItemStrategy) {
            Log.i(TAG, "handleRetryRequestPVRTimeItemList not need to retry."
                    + " strategy != curPVRTimeItemListResponseStrategy");
            return;
        }

        retryTimeItemList(responseStrategy);
    }

    /**
     * Makes the same checks as handleRetryTimeItemList, and additionally requires the retry to be
     * for the date still on screen.
     */
    private void handleRetryMessageList(Message msg) {
        if (!isStarted()) {
            return;
        }

        if (!(msg.obj instanceof RetryMessageListStrategy)) {
            Log.e(TAG, "handleRetryRequestMessageList error."
                    + " strategy is not an instance of RetryOnFailedRequestMessageListResponseStrategy.");
            return;
        }

        if (!connectivityHelper.isConnected()) {
            curPresenter.onPlayClicked();
            return;
        }

        RetryMessageListStrategy responseStrategy = (RetryMessageListStrategy) msg.obj;

        if (responseStrategy != curMessageStrategy) {
            Log.i(TAG, "handleRetryRequestMessageList not need to retry."
                    + " strategy != curMessageListResponseStrategy");
            return;
        }

        if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
            Log.i(TAG,"handleRetryRequestMessageList not need to retry."
                    + " messageDateText: " + messageDateText
                    + ", strategy.getDateText: " + responseStrategy.getDateText());
            return;
        }

        retryMessageList(responseStrategy);
    }

    /**
     * Re-issues the stored time-range request. Without a stored strategy, playback is initialised
     * only if no source date exists yet.
     */
    private void applyTimeItemsOrDefault() {
        if (null == curTimeItemStrategy) {
            if (TextUtils.isEmpty(player.getSource())) {
                initPlaybackDate();
            }
            return;
        }

        TimeRulerView timeRulerView = curPresenter.getTimeRuler();
        String dateText = curTimeItemStrategy.getDateText();
        TimeRange timeItem;

        // When the strategy's date is already cached and the current segment contains the ruler's
        // time, the player seeks back there locally; otherwise the list is requested again.
        if (player.getTimeItemList().hasDate(dateText)
                && (timeItem = player.getCurrentSegment()) != null
                && timeItem.containsTime(timeRulerView.getCurrentTimeMillSec())) {
            player.seekBackward(timeRulerView.getCurrentTimeMillSec());
        } else {
            requestTimeItemList(dateText, curTimeItemStrategy);
        }
        curPresenter.showLoading();
    }

    /**
     * Resends the stored message request, at its own page token, only while it is still for the
     * date on screen.
     */
    private void applyMessageStrategyOrDefault() {
        MessageListResponseStrategy strategy = curMessageStrategy;

        if (null == strategy) {
            return;
        }

        if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
            return;
        }

        activityHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        requestMessageList(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    /**
     * Takes back the alarm message that startForMessage stored in TimedObjectCache, using the id
     * carried in the intent.
     */
    @Override
    protected void onPrepare() {
        String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_OBJ);
        pendingMessage = (AlarmMessage) TimedObjectCache.getInstance().pop(messageId);
    }

    /**
     * Binds the player to playerView's texture and prepares both presenters. Tapping the backdrop
     * of the channel list hides it; that click handler is set only for NVR sub-devices.
     */
    @Override
    protected void initViews2() {
        curPresenter.initData();
        rootLayout = findViewById(R.id.layout_activity_root);
        playerView = findViewById(R.id.view_player);
        player.setTextureView(playerView.getTextureView());

        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceListView = findViewById(R.id.listview_sub_device);

        portraitPresenter.initData();
        landscapePresenter.initData();

        if (isNvrSubDevice) {
            subDeviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subDeviceLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean isNvrSubDevice() {
        return isNvrSubDevice;
    }

    /**
     * Loads the date's first page with a DateStrategy, which always passes 0 to the presenter as
     * the earlier count.
     */
    public void playDate(String dateText) {
        setMessageDateText(dateText);
        DateStrategy messageListResponseStrategy = new DateStrategy();
        messageListResponseStrategy.setDateAndToken(dateText, 0);
        requestMessageList(dateText, 0, messageListResponseStrategy);
    }

    /**
     * Shows a cached day without a request if it has messages or is not finished. A finished day
     * with no messages, or a day not yet cached, is requested again from the first page.
     */
    public void showDate(String dateText) {
        setMessageDateText(dateText);

        PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.getDayMessageInfo(dateText);

        // Show messages from cache directly if cache exists.
        if (null != dayMessageInfo) {
            if (dayMessageInfo.getMessageList().size() > 0 || !dayMessageInfo.isFinished()) {
                curPresenter.addListener(dayMessageInfo, 0);
                return;
            }
        }

        DefaultDateStrategy messageListResponseStrategy = new DefaultDateStrategy();
        messageListResponseStrategy.setDateAndToken(dateText, 0);
        requestMessageList(dateText, 0, messageListResponseStrategy);
    }

    /**
     * Requests the page at nextToken. The presenter receives the number of messages held before
     * that page was merged.
     */
    public void requestMessageListAtToken(String date, int nextToken) {
        PageDateStrategy strategy = new PageDateStrategy();
        strategy.setDateAndToken(date, nextToken);
        requestMessageList(date, nextToken, strategy);
    }

    /**
     * Switches the on-screen date to today, formatted by formatDateAlt, and requests its first
     * page.
     */
    public void requestToday() {
        String messageDate = player.formatDateAlt(System.currentTimeMillis());
        setMessageDateText(messageDate);
        DefaultDateStrategy messageListResponseStrategy = new DefaultDateStrategy();
        messageListResponseStrategy.setDateAndToken(messageDate, 0);
        requestMessageList(messageDate, 0, messageListResponseStrategy);
    }

    public void clearTimeItemStrategy() {
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(null);
    }

    /**
     * Counts the attempt before sending. With the limit in canRetry (below 3), a failing day gets
     * the first request plus three retries: four attempts in all.
     */
    public void retryMessageList(RetryMessageListStrategy responseStrategy) {
        AppLog.debug(TAG, "dateText: " + responseStrategy.getDateText()
                + ", nextToken: " + responseStrategy.getNextToken()
                + ", retryTimes: " + responseStrategy.getRetryTimes());
        responseStrategy.incrementRetryTimes();
        requestMessageList(responseStrategy.getDateText(), responseStrategy.getNextToken(), responseStrategy);
    }

    /**
     * Fetches which days of a month have records. On code 200, while started, the month record is
     * stored in the time-item list and the presenter is told. On any other code, the cover is
     * shown only if the month matches that of the current source date.
     */
    public void requestMonthDates(final String month) {
        DeviceFactory.createDevice(player.getCurrentVideo()).queryMonthRecord(month, new ObjectPanelCallback<MonthRecord>() {

            @Override
            public Class<?> getType() {
                return long[].class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<MonthRecord> response) {
                AppLog.debug(TAG, "requestMonthDate month: " + month + ", code: " + response.getCode() + ", getParseMessage: " + response.getParseDataMessage());
                if (200 == response.getCode()) {
                    List<Long> dateList = new ArrayList<>();
                    // The timestamps are collected into dateList only so its size can be logged.
                    long[] timeArray = response.getData().getRecordTimestamps(TimeZone.getDefault());

                    for (long beginMills : timeArray) {
                        dateList.add(beginMills);
                    }
                    AppLog.debug(TAG, "requestMonthDate month: " + month + ", flags: " + response.getData().getRecordFlags() + ", dateList size: " + dateList.size());

                    if (isStarted()) {
                        player.getTimeItemList().putMonthRecord(month, response.getData());
                        curPresenter.showMessage(month);
                    }
                } else {
                    if (isStarted() && !TextUtils.isEmpty(player.getSource())) {
                        String currentMonth = DateUtils2.toMonthKey(player.getSource());

                        if (TextUtils.equals(currentMonth, month)) {
                            curPresenter.showCover(month);
                        }
                    }
                }
            }
        });
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    /**
     * Plays a user-picked date with a pooled SeekStrategy. Unlike jumpToNow, it neither moves the
     * ruler nor shows loading before the reply.
     */
    public void playDateWithStrategy(String date) {
        SeekStrategy responseStrategy = seekStrategyPool.acquire();
        responseStrategy.setDateText(date);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();

        if (player.isPlaying()) {
            player.stop();
        }
        player.play(date);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(responseStrategy);
        requestTimeItemList(date, responseStrategy);
    }

    /**
     * Counts the attempt, then makes the wrapper current unless it or its delegate already is.
     * Recycling a current delegate here would reset the object the wrapper still points to.
     */
    public void retryTimeItemList(RetryTimeItemStrategy responseStrategy) {
        AppLog.debug(TAG, "dateText: " + responseStrategy.getDateText()
                + ", retryTimes: " + responseStrategy.getRetryTimes());
        responseStrategy.incrementRetryTimes();

        if (responseStrategy != curTimeItemStrategy
                && responseStrategy.getDelegate() != curTimeItemStrategy) {
            recycleResponseStrategy(curTimeItemStrategy);
            setTimeItemStrategy(responseStrategy);
        }

        requestTimeItemList(responseStrategy.getDateText(), responseStrategy);
    }

    /**
     * Auto orientation is switched off first, so sensor readings and configuration changes cannot
     * swap the presenter back; the landscape presenter is then installed directly.
     */
    public void enterFullScreen() {
        AppLog.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscapePresenter();
    }

    /**
     * Re-enables auto orientation and requests portrait; the presenter swap is left to
     * onConfigurationChanged.
     */
    public void exitFullScreen() {
        AppLog.debug(TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Plays around an alarm message with a pooled MessageLocateStrategy. The ruler is placed at
     * the message time before the day's ranges are requested, and the strategy locates the message
     * once they arrive.
     */
    public void playMessageAt(AlarmMessage message, long gmtMessage) {
        String dateText = player.formatDate(gmtMessage);
        MessageLocateStrategy responseStrategy = locateStrategyPool.acquire();
        responseStrategy.setMessageLocate(dateText, message, gmtMessage);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
        if (player.isPlaying()) {
            player.stop();
        }
        timeRulerView.setCurrentTimeMillSec(gmtMessage);
        player.play(dateText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(responseStrategy);
        requestTimeItemList(dateText, responseStrategy);
        curPresenter.showLoading();
    }

    /**
     * Called from onNoMessageFound. It follows the same flow as playMessageAt but uses an unpooled
     * MessageSeekStrategy, which recycleResponseStrategy only logs.
     */
    public void playMessageLocate(AlarmMessage message, long gmtMessage) {
        String dateText = player.formatDate(gmtMessage);
        MessageSeekStrategy responseStrategy = new MessageSeekStrategy();
        responseStrategy.setMessageSeek(dateText, message, gmtMessage);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();

        if (player.isPlaying()) {
            player.stop();
        }
        timeRulerView.setCurrentTimeMillSec(gmtMessage);
        player.play(dateText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(responseStrategy);
        requestTimeItemList(dateText, responseStrategy);
        curPresenter.showLoading();
    }

    /**
     * Seeks to a time picked on the ruler with a pooled TimeSeekStrategy. Unlike the other play
     * paths, the player is not stopped first, and showLoading3 is used.
     */
    public void seekToTime(long time) {
        String dateText = player.formatDate(time);
        TimeSeekStrategy responseStrategy = messageStrategyPool.acquire();
        responseStrategy.setDateAndTime(dateText, time);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
        player.play(dateText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curTimeItemStrategy);
        setTimeItemStrategy(responseStrategy);
        requestTimeItemList(dateText, responseStrategy);
        curPresenter.showLoading3();
    }

    /**
     * The default label is the channel string followed by the number, so 2 gives that string with
     * 2 appended. Once the adapter exists, its label for the same number is used instead.
     */
    public String channelName(int index) {
        String channelText = getString(R.string.channel) + index;

        if (null != subDeviceAdapter) {
            channelText = subDeviceAdapter.getChannelLabel(index);
        }

        return channelText;
    }

    public synchronized com.zennetra.picamera.bean.vip.VipInfo getCurTimeItemCache() {
        return curTimeItemCache;
    }

    public synchronized void setCurTimeItemCache(com.zennetra.picamera.bean.vip.VipInfo curTimeItemCache) {
        this.curTimeItemCache = curTimeItemCache;
    }

    public TimeItemResponseStrategy getTimeItemStrategy() {
        return curTimeItemStrategy;
    }

    private void setTimeItemStrategy(TimeItemResponseStrategy responseStrategy) {
        curTimeItemStrategy = responseStrategy;
    }

    private void setMessageStrategy(MessageListResponseStrategy responseStrategy) {
        curMessageStrategy = responseStrategy;
    }

    public DatePool getRotationFilter() {
        return rotationFilter;
    }

    public AlarmMessage getPendingMessage() {
        return pendingMessage;
    }

    public PVRMessageDataManager getMessageDataManager() {
        return messageDataManager;
    }

    public String getMessageDateText() {
        return messageDateText;
    }

    public void setMessageDateText(String dateText) {
        messageDateText = dateText;
    }

    public long[] getRecordDays() {
        return player.getTimeItemList().getAllTimestamps(TimeZone.getDefault());
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    /**
     * Callbacks for one message page. onMessagesLoaded receives the day's cache and the count held
     * before the merge; onMessagesFailed runs when no retry is left.
     */
    interface MessageListResponseStrategy {

        String getDateText();

        int getNextToken();

        void reset();

        void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount);

        void onMessagesFailed();
    }

    /**
     * Opens playback for a camera by its device id; onCreate looks it up and goes home if it is
     * unknown.
     */
    public static void startForDevice(Context context, com.zennetra.picamera.bean.CameraInfo cameraInfo) {
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * The message goes through TimedObjectCache, so only its id travels in the intent; onPrepare
     * takes it back out.
     */
    public static void startForMessage(Context context, @NonNull com.zennetra.picamera.bean.CameraInfo cameraInfo, @NonNull AlarmMessage message) {
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getAliDeviceId());

        if (null != message) {
            String messageId = TimedObjectCache.getInstance().put(message);
            intent.putExtra(EXTRA_MESSAGE_OBJ, messageId);
        }
        context.startActivity(intent);
    }

    /**
     * Resumes after a stop. It only hides loading when an image is complete or the player is
     * playing, shows a loading view when the current item is valid, and ends at once for an empty
     * segment list. Otherwise it seeks back to lastPlayPosition if that is above 0. If that seek
     * fails, it falls back to the start of the current segment, or of the first one. With no saved
     * position, result stays true and no seek is issued.
     */
    private void startPlayerOrRequestList() {
        AppLog.debug(TAG, "startPlayerOrRequestPVRNodeList");
        player.setMute(account.isEnabled());

        if (player.isVideoImageLoadComplete()) {
            curPresenter.hideLoading();
            return;
        }

        if (player.isPlaying()) {
            curPresenter.hideLoading();
            return;
        }

        if (player.isCurrentTimeItemValid()) {
            curPresenter.showLoading3();
            return;
        }

        if (player.getSegments().isEmpty()) {
            curPresenter.onPlayEnded();
            return;
        }

        boolean result = true;

        if (lastPlayPosition > 0) {
            result = player.seekBackward(lastPlayPosition);
        }

        if (!result) {
            TimeRange timeItem = player.getCurrentSegment();

            if (null == timeItem) {
                timeItem = player.getSegments().get(0);
            }

            player.seekBackward(timeItem.getStartTime());
        }
        curPresenter.showLoading();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Dispatches activityHandler messages by their what code; unknown codes are logged and
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (MSG_RESTART_PLAYER == msg.what) {
            AppLog.debug(TAG, "MSG_RESTART_PLAYER");
            handleRestartPlayer(msg);
        } else if (MSG_RETRY_TIME_ITEM_LIST == msg.what) {
            AppLog.debug(TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
            handleRetryTimeItemList(msg);
        } else if (MSG_RETRY_MESSAGE_LIST == msg.what) {
            AppLog.debug(TAG, "MSG_RETRY_REQUEST_MESSAGE_LIST_STRATEGY");
            handleRetryMessageList(msg);
        } else {
            Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
        }
    }

    public List<TimeRange> getTimeItems(String date) {
        return player.getTimeItemList().getItemsForDate(date);
    }

    public final AliPvrPlayerHelper getPlayer() {
        return player;
    }

    public com.zennetra.picamera.bean.PreferenceFlag getAccount() {
        return account;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public boolean hasMonthData(String month) {
        return player.getTimeItemList().hasMonth(month);
    }

    /**
     * Fetches record months around the present. Sampling starts 50 days back (4,320,000,000 ms)
     * and steps 20 days for i = 0, 20, 40, 60 and 80: that is 50, 30 and 10 days back, and 10 and
     * 30 days ahead. The TreeSet drops repeated month keys and orders them before each one is
     * requested.
     */
    public void requestRecentMonths() {
        long days60 = 1000L * 60 * 60 * 24 * 50;
        long time60 = Calendar.getInstance().getTime().getTime();
        long beginTime60 = time60 - days60;
        Set<String> monthSet = new TreeSet<>();

        for (int i = 0; i < 90; i += 20) {
            String monthText = DateUtils2.toMonthKey(player.formatDateAlt(beginTime60 + (1000L * 60 * 60 * 24 * i)));
            monthSet.add(monthText);
        }

        for (String month : monthSet) {
            requestMonthDates(month);
        }
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Back first leaves landscape. In portrait it finishes the activity unless the presenter
     * reports full screen.
     */
    public void exitOrFinish() {
        if (curPresenter instanceof PVRLandscapePresenter) {
            exitFullScreen();
        } else {
            if (!curPresenter.isFullScreen()) {
                finish();
            }
        }
    }

    public TouchSeekTimeHelper.TouchSeekPresenter getTimeRulerListener() {
        return timeRulerListener;
    }

    public PVRSeekToMessageHelper getLocateController() {
        return locateController;
    }

    /**
     * Asks the ruler task for the dates of the current, left and right ruler times, so a view
     * spanning two days loads both.
     */
    public void invalidateTimeMarks() {
        PVRTimeRulerView timeRuler = curPresenter.getTimeRuler();
        timeRulerController.requestDate(player.formatDate(timeRuler.getCurrentTimeMillSec()));
        timeRulerController.requestDate(player.formatDate(timeRuler.getLeftTime()));
        timeRulerController.requestDate(player.formatDate(timeRuler.getRightTime()));
    }

    // ------------------------------------------------------------------------------------
    // BaseActivity implement
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        com.zennetra.picamera.bean.CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);

        // An unknown device id sends the user home. finish() inside onCreate skips onStart and
        // onResume, and onDestroy checks player and curPresenter for null to cover this path.
        if (null == cameraInfo) {
            AppLog.info(TAG, "camera is null, goto HomeActivity");
            HomeActivity.startHome(this, true);
            finish();
            return;
        }
        checkNvrSubDevice(cameraInfo);
        account = App.getInstance().getPlayerMuteFlag();
        // The player is created and configured before the presenters, because both take it in
        // their constructors.
        player = new AliPvrPlayerHelper();
        player.setCameraInfo(cameraInfo);
        player.initPlayer();

        portraitPresenter = new PVRPortraitPresenter(this, player);
        portraitPresenter.initViews();
        landscapePresenter = new PVRLandscapePresenter(this, player);
        landscapePresenter.initViews();

        requestDeviceCapacity();
        ensureDeviceProperty();

        // The first presenter follows the current configuration, and portrait also locks to sensor
        // portrait. lastOrientation takes the Configuration value, which equals the sensor code
        // for the same orientation.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            curPresenter = portraitPresenter;
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            curPresenter = landscapePresenter;
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // The content view is set before curPresenter.onCreate runs.
        setContentView(R.layout.activity_camera_pvr_content);
        curPresenter.onCreate(savedInstanceState);

        if (isNvrSubDevice) {
            setupNvrSubDevices();
        }

        DeviceStatsReporter.refreshFlow(player.getCurrentVideo());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(EXTRA_IOT_ID, player.getCurrentVideo().getAliDeviceId());
    }

    /**
     * Swaps presenters to match a new orientation, unless no presenter exists yet or auto
     * orientation is off for full screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "newConfig.orientation: " + newConfig.orientation
                + ", isAutoOrientationEnable: " + autoOrientationEnabled);

        if (null == curPresenter) {
            AppLog.error(TAG, "onConfigurationChanged curPresenter is null");
            return;
        }

        if (!autoOrientationEnabled) {
            AppLog.error(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortraitPresenter();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscapePresenter();
        }
    }

    /**
     * Keeps the screen on while started and begins playback. The DeviceStatus listener is
     * registered under the current device id, and onStop removes it under the same id.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.debug(TAG, "onStart");
        onStartPlayback();
        ChannelDownstreamManager.getInstance().addPropertyListener(player.getCurrentVideo().getAliDeviceId(), "DeviceStatus", deviceStatusListener);
    }

    /**
     * The saved mute preference is reapplied because onPause forced mute.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume()");
        player.setMute(account.isEnabled());
        registerSensor();
        curPresenter.onResume();
        loadPendingMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause()");
        unregisterSensor();
        player.setMute(true);
        curPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.debug(TAG, "onStop");
        stopPlaybackResources();
        ChannelDownstreamManager.getInstance().removePropertyListener(player.getCurrentVideo().getAliDeviceId(), "DeviceStatus", deviceStatusListener);
    }

    /**
     * Shuts down the executor and releases and nulls the player. The position timer and
     * timeItemLoader both check for a null player, so late ticks or queries do not touch it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        if (null != curPresenter) {
            curPresenter.onDestroy();
        }

        if (null != player) {
            player.releasePlayer();
            player = null;
        }

        if (null != messageDataManager) {
            messageDataManager.clear();
        }
    }

    /**
     * Back is always consumed here; exitOrFinish decides between leaving full screen and
     * finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitOrFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing unless the activity is started. With sharedDevice false, the presenter takes
     * its play-clicked path. With true, the stored time-range and message requests are re-issued,
     * and capacity and properties are reloaded.
     */
    @Override
    public void onItemChanged(int channelIndex, boolean sharedDevice) {
        super.onItemChanged(channelIndex, sharedDevice);

        if (!isStarted()) {
            return;
        }

        if (!sharedDevice) {
            curPresenter.onPlayClicked();
            return;
        }

        applyTimeItemsOrDefault();
        applyMessageStrategyOrDefault();
        requestDeviceCapacity();
        ensureDeviceProperty();
    }

    public boolean isDateLoaded(String date) {
        return player.getTimeItemList().hasDate(date);
    }

    public boolean hasDateRecords(String date) {
        return player.getTimeItemList().isDateAvailable(date);
    }

    public boolean isCurrentMessageDate(String date) {
        if (null == curMessageStrategy) {
            return false;
        }

        return TextUtils.equals(date, curMessageStrategy.getDateText());
    }

    /**
     * True only when the current message request is for this date and this page token.
     */
    public boolean isCurrentMessageStrategyAt(String date, int nextToken) {
        if (null == curMessageStrategy) {
            return false;
        }

        if (!TextUtils.equals(date, curMessageStrategy.getDateText())) {
            return false;
        }

        return (nextToken == curMessageStrategy.getNextToken());
    }

    public PVRMessageDataManager.DayMessageInfo getMessageDataForDate() {
        return messageDataManager.getDayMessageInfo(messageDateText);
    }

    public Bitmap getCurrentFrame() {
        return player.takeSnapshot();
    }

    /**
     * Time-range strategy for a user-picked date, pooled in seekStrategyPool. reset leaves
     * dateText alone; setDateText overwrites it on the next use.
     */
    private class SeekStrategy implements TimeItemResponseStrategy, Recyclable {
        private String dateText;
        private RecyclableState state = new RecyclableState();

        public SeekStrategy() {

        }

        @Override
        public String getDateText() {
            return dateText;
        }

        /**
         * Chooses where to start within the day. refTime is the date parsed by parseDate, and
         * findRightItem picks a range for it. If none is found, the first range's start is used; a
         * found range that does not contain refTime gives its own start. For refTime 08:00 with
         * ranges 07:00–07:30 and 09:00–10:00, if findRightItem returns the second range, playback
         * starts at 09:00.
         */
        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeItems) {
            if (null == timeItems || timeItems.isEmpty()) {
                curPresenter.onPlayEnded();
                return;
            }
            PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
            timeRulerView.invalidate();
            curPresenter.hideControls3();
            long refTime = player.parseDate(dateText);
            TimeRange backingRange = TimeRange.findRightItem(timeItems, refTime);
            long startTime = refTime;

            if (null == backingRange) {
                startTime = timeItems.get(0).getStartTime();
            } else {
                if (!backingRange.containsTime(refTime)) {
                    startTime = backingRange.getStartTime();
                }
            }

            timeRulerView.setCurrentTimeMillSec(startTime);
            player.bindTimeRuler(timeRulerView);

            // A false seekForward, or a stopped player, falls back to seekBackward.
            if (player.seekForward(startTime)) {
                // Seek to the time directly if player is playing.
                if (player.isPlaying()) {
                    player.seekTo(startTime);
                } else {
                    player.seekBackward(startTime);
                }
            } else {
                player.seekBackward(startTime);
            }

            // The current segment, if any, is added to the ruler so it is drawn.
            if (null != player.getCurrentSegment()) {
                timeRulerView.addItem(player.getCurrentSegment());
            }
        }

        @Override
        public void prepare() {
            state.prepare();
        }

        @Override
        public boolean isReady() {
            return state.isReady();
        }

        @Override
        public void reset() {

        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public void recycle() {
            state.recycle();
        }
    }

    /**
     * Unpooled strategy from playMessageLocate. Instead of going back through onNoMessageFound, it
     * shows the no-video notice itself when no range returns or the message was created after the
     * last range's end.
     */
    private class MessageSeekStrategy implements TimeItemResponseStrategy {
        private String dateText;
        private long time;
        private AlarmMessage message;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeItems) {
            final TimeRulerView timeRulerView = curPresenter.getTimeRuler();

            if (null == timeItems || timeItems.isEmpty()) {
                timeRulerView.setCurrentTimeMillSec(message.getGmtCreate());
                curPresenter.getPlayerLayout().notifyNoVideoPvr(player);
                return;
            }

            TimeRange lastItem = timeItems.get(timeItems.size() - 1);

            if (message.getGmtCreate() > lastItem.getEndTime()) {
                timeRulerView.setCurrentTimeMillSec(message.getGmtCreate());
                curPresenter.getPlayerLayout().notifyNoVideoPvr(player);
                return;
            }
            curPresenter.hideControls3();
            locateController.seekToMessage(timeItems, message, time);
        }

        public void setMessageSeek(String dataText, AlarmMessage message, long gmtTime) {
            this.dateText = dataText;
            this.time = gmtTime;
            this.message = message;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.time = 0L;
            this.message = null;
        }
    }

    /**
     * Pooled in locateStrategyPool and used by playMessageAt; an empty reply places the ruler at
     * the message and shows the no-video notice.
     */
    private class MessageLocateStrategy implements TimeItemResponseStrategy, Recyclable {
        private String dateText;
        private long time;
        private AlarmMessage message;
        private RecyclableState state = new RecyclableState();

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeRangeList) {
            final TimeRulerView timeRulerView = curPresenter.getTimeRuler();

            if (null == timeRangeList || timeRangeList.isEmpty()) {
                timeRulerView.setCurrentTimeMillSec(message.getGmtCreate());
                curPresenter.getPlayerLayout().notifyNoVideoPvr(player);
                return;
            }

            curPresenter.hideControls3();
            // The message and time are copied to locals before posting, because
            // TimeItemCallback.onSuccess recycles this strategy in its finally block right after
            // this method returns, and reset sets both fields to null and 0 before the posted task
            // runs.
            AlarmMessage located = message;
            long locatedTime = time;
            // the ruler's times are known once it is laid out, which a quick reply can come before
            timeRulerView.post(() -> locateController.seekToMessage(timeRangeList, located, locatedTime));
        }

        public void setMessageLocate(String dateText, AlarmMessage message, long time) {
            this.dateText = dateText;
            this.time = time;
            this.message = message;
        }

        @Override
        public void prepare() {
            state.prepare();
        }

        @Override
        public boolean isReady() {
            return state.isReady();
        }

        @Override
        public void reset() {
            dateText = null;
            time = 0L;
            message = null;
        }

        @Override
        public void recycle() {
            state.recycle();
        }
    }

    /**
     * Unpooled strategy used by jumpToNow to start near the recent end of the day.
     */
    private class DefaultTimeItemStrategy implements TimeItemResponseStrategy {
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeItems) {
            if (null == timeItems || timeItems.isEmpty()) {
                curPresenter.onPlayEnded();
                return;
            }
            PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
            timeRulerView.invalidate();
            curPresenter.hideControls3();
            long refTime = player.parseDate(dateText);
            // Picks a start no earlier than two hours before now: maxTime is the later of the
            // parsed date and now minus 7,200,000 ms. If findRightItem finds a range for maxTime,
            // the start is maxTime; otherwise the first range is used with the parsed time. A
            // range that does not contain the start moves it to that range's start. With now at
            // 15:00, maxTime is 13:00; a found range 13:30–14:00 gives 13:30, and 12:00–14:00
            // gives 13:00.
            long maxTime = Math.max(refTime, System.currentTimeMillis() - 1000 * 60 * 60 * 2);
            TimeRange backingRange = TimeRange.findRightItem(timeItems, maxTime);
            long startTime = refTime;

            if (null == backingRange) {
                backingRange = timeItems.get(0);
            } else {
                startTime = maxTime;
            }

            if (!backingRange.containsTime(startTime)) {
                startTime = backingRange.getStartTime();
            }

            timeRulerView.setCurrentTimeMillSec(startTime);
            // startTime is reassigned above, so the lambda needs this effectively final copy.
            long playTime = startTime;
            // the ruler's times are known once it is laid out, which a quick reply can come before
            timeRulerView.post(() -> {
                player.bindTimeRuler(timeRulerView);
                player.seekBackward(playTime);

                if (null != player.getCurrentSegment()) {
                    timeRulerView.addItem(player.getCurrentSegment());
                }
            });
        }

        @Override
        public void reset() {
            dateText = null;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }
    }

    /**
     * Applies a time-range reply for one date; reset clears per-use fields before a strategy is
     * pooled again.
     */
    interface TimeItemResponseStrategy {
        String getDateText();
        void applyTimeItems(String dateText, List<TimeRange> timeItems);
        void reset();
    }

    /**
     * Creates a fresh strategy whenever its pool has no idle instance.
     */
    private interface StrategyFactory<T extends TimeItemResponseStrategy> {
        T create();
    }

    /**
     * Pool of reusable time-range strategies. acquire takes an idle instance or creates one, and
     * calls prepare on it either way. recycleStrategy resets the instance, recycles its state and
     * releases it. Pools.SynchronizedPool throws IllegalStateException when releasing an instance
     * it already holds, and keeps nothing when it is full.
     */
    private class StrategyPool<T extends TimeItemResponseStrategy & Recyclable> {
        private final Pools.SynchronizedPool<T> pool;
        private final StrategyFactory<T> factory;

        public StrategyPool(int size, StrategyFactory<T> factory) {
            this.pool = new Pools.SynchronizedPool<T>(size);
            this.factory = factory;
        }

        public T acquire() {
            T item = pool.acquire();

            if (null == item) {
                item = factory.create();
            }
            item.prepare();

            return item;
        }

        public void recycleStrategy(T object) {
            object.reset();
            object.recycle();
            pool.release(object);
        }
    }

    /**
     * Wraps a failed time-range strategy with a retry count. Its pooling methods forward to the
     * delegate, and isReady is false for a non-recyclable delegate. recycleResponseStrategy
     * recycles the delegate, not this wrapper.
     */
    private class RetryTimeItemStrategy implements TimeItemResponseStrategy, Recyclable {
        private TimeItemResponseStrategy delegate = null;
        private int retryTimes = 0;

        @Override
        public String getDateText() {
            return delegate.getDateText();
        }

        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeRangeList) {
            delegate.applyTimeItems(dateText, timeRangeList);
        }

        @Override
        public void reset() {
            delegate = null;
            retryTimes = 0;
        }

        @Override
        public void prepare() {
            if (delegate instanceof Recyclable) {
                ((Recyclable) delegate).prepare();
            }
        }

        @Override
        public boolean isReady() {
            if (delegate instanceof Recyclable) {
                return ((Recyclable) delegate).isReady();
            }
            return false;
        }

        @Override
        public void recycle() {
            if (delegate instanceof Recyclable) {
                ((Recyclable) delegate).recycle();
            }
        }

        public TimeItemResponseStrategy getDelegate() {
            return delegate;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void setDelegate(TimeItemResponseStrategy responseStrategy) {
            this.delegate = responseStrategy;
            this.retryTimes = 0;
        }

        public void incrementRetryTimes() {
            ++retryTimes;
        }
    }

    /**
     * Pooled strategy for seekToTime, held in messageStrategyPool. Unlike SeekStrategy, it needs a
     * range that contains the exact time; when none does, the player stops and the ended state is
     * shown. reset sets time to -1.
     */
    private class TimeSeekStrategy implements TimeItemResponseStrategy, Recyclable {
        private String dateText;
        private long time;
        private RecyclableState state = new RecyclableState();

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void applyTimeItems(String dateText, List<TimeRange> timeRangeList) {
            if (null == timeRangeList || timeRangeList.isEmpty()) {
                curPresenter.onPlayEnded();
                return;
            }
            final PVRTimeRulerView timeRulerView = curPresenter.getTimeRuler();
            timeRulerView.invalidate();
            curPresenter.hideControls3();
            long startTime = time;
            timeRulerView.setCurrentTimeMillSec(startTime);
            player.bindTimeRuler(timeRulerView);
            TimeRange backingRange = TimeRange.findItemContaining(timeRangeList, startTime);

            if (null == backingRange) {
                player.stop();
                curPresenter.onPlayEnded();
                return;
            }

            if (player.seekForward(startTime)) {
                // Seek to the time directly if player is playing.
                if (player.isPlaying()) {
                    player.seekTo(startTime);
                } else {
                    player.seekBackward(startTime);
                }
            } else {
                player.seekBackward(startTime);
            }

            if (null != player.getCurrentSegment()) {
                timeRulerView.addItem(player.getCurrentSegment());
            }
        }

        @Override
        public void reset() {
            dateText = null;
            time = -1L;
        }

        @Override
        public void prepare() {
            state.prepare();
        }

        @Override
        public boolean isReady() {
            return state.isReady();
        }

        @Override
        public void recycle() {
            state.recycle();
        }

        public void setDateAndTime(String dateText, long time) {
            this.dateText = dateText;
            this.time = time;
        }
    }

    /**
     * Handles one message-page reply for the strategy it was created with. Nothing happens after
     * onStop, and shared state changes only while the strategy is current and its date is still on
     * screen. The finally block clears curMessageStrategy when it is this callback's strategy and
     * no retry was scheduled.
     */
    private class MessageListCallback implements RequestCallback<PushMessageQueryRequest, DeviceListResponse> {
        private MessageListResponseStrategy responseStrategy = null;

        public MessageListCallback(MessageListResponseStrategy responseStrategy) {
            this.responseStrategy = responseStrategy;
        }

        /**
         * A plain strategy may always retry; a retry wrapper may while its retryTimes is below 3.
         */
        private boolean canRetry(MessageListResponseStrategy requestStrategy) {
            if (requestStrategy instanceof RetryMessageListStrategy) {
                RetryMessageListStrategy responseStrategy = (RetryMessageListStrategy) requestStrategy;
                return (responseStrategy.getRetryTimes() < 3);
            }

            return true;
        }

        /**
         * When offline, the strategy is only kept current, so applyMessageStrategyOrDefault can
         * resend it. When online, a plain strategy is wrapped (an existing wrapper is reused),
         * made current, and sent again after 3500 ms through handleRetryMessageList.
         */
        private void scheduleRetry(MessageListResponseStrategy requestStrategy) {
            if (!connectivityHelper.isConnected()) {
                setMessageStrategy(requestStrategy);
                return;
            }

            Message msg = activityHandler.obtainMessage(MSG_RETRY_MESSAGE_LIST);

            if (requestStrategy instanceof RetryMessageListStrategy) {
                msg.obj = requestStrategy;
                setMessageStrategy(requestStrategy);
            } else {
                RetryMessageListStrategy retryRequestStrategy = new RetryMessageListStrategy();
                retryRequestStrategy.setDelegate(requestStrategy);
                msg.obj = retryRequestStrategy;
                setMessageStrategy(retryRequestStrategy);
            }
            activityHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);
            activityHandler.sendMessageDelayed(msg, 3500);
        }

        /**
         * An empty page still calls onMessagesLoaded, with lastCount equal to the size already
         * cached, so nothing new is reported as added.
         */
        private void processEmptyMessageList(ApiRequest<PushMessageQueryRequest> request,
                IoTResult<DeviceListResponse> result) {
            final PushMessageQueryRequest payload = request.getRequestInfo();
            final int requestToken = payload.getNextToken();
            final DeviceListResponse messageList = result.getData();

            if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
                Log.i(TAG, "processEmptyMessageList."
                        + " not need to process curMessageListResponseStrategy onSuccessStrategy()"
                        + " because messageDataText not equals strategy dateText."
                        + " strategy dateText: " + responseStrategy.getDateText()
                        + ", request nextToken: " + requestToken
                        + ", messageDateText: " + messageDateText);
                return;
            }

            PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.getDayMessageInfo(responseStrategy.getDateText());
            int lastCount = dayMessageInfo.getMessageList().size();

            if (null != curMessageStrategy) {
                if (responseStrategy == curMessageStrategy) {
                    curMessageStrategy.onMessagesLoaded(dayMessageInfo, lastCount);
                }
            }
        }

        // Returns true when a retry has been scheduled.
        private boolean scheduleRetryOrFail(MessageListResponseStrategy strategy) {
            if (canRetry(strategy)) {
                scheduleRetry(strategy);
                return true;
            }

            // When no retry is left, the current strategy's onMessagesFailed runs and hands the
            // date and token to the presenter.
            curMessageStrategy.onMessagesFailed();
            return false;
        }

        @Override
        public Class<DeviceListResponse> getDataType() {
            return DeviceListResponse.class;
        }

        @Override
        public boolean runOnUiThread() {
            return true;
        }

        @Override
        public void onTimeout(ApiRequest<PushMessageQueryRequest> request) {
            AppLog.error(TAG, "requestMessageList time out");
            boolean retried = false;

            try {
                if (!isStarted()) {
                    return;
                }

                // A mismatch is only logged here; the date check and the identity check below
                // decide what happens.
                if (responseStrategy != curMessageStrategy) {
                    Log.i(TAG, "onTimeout curMessageListResponseStrategy != strategy."
                            + " strategy dateText: " + responseStrategy.getDateText());
                }

                if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
                    Log.i(TAG, "onTimeout not need to process curMessageListResponseStrategy onFailedStrategy()"
                            + " because messageDataText not equals strategy dateText."
                            + " strategy dateText: " + responseStrategy.getDateText()
                            + ", messageDateText: " + messageDateText);
                    return;
                }

                if (null != curMessageStrategy) {
                    if (responseStrategy == curMessageStrategy) {
                        retried = scheduleRetryOrFail(responseStrategy);
                    }
                }
            } finally {
                // Scheduling a retry for a plain strategy makes the new wrapper current, so this
                // identity test already fails. The retried flag matters when the strategy is
                // itself a wrapper and stays current.
                if (!retried && responseStrategy == curMessageStrategy) {
                    setMessageStrategy(null);
                }
            }
        }

        @Override
        public void onFailure(ApiRequest<PushMessageQueryRequest> request, Exception error) {
            AppLog.debug(TAG, "requestMessageList onFailed:" + error);
            boolean retried = false;

            try {
                if (!isStarted()) {
                    return;
                }

                if (responseStrategy != curMessageStrategy) {
                    Log.i(TAG, "onFailed curMessageListResponseStrategy != strategy."
                            + " strategy dateText: " + responseStrategy.getDateText());
                }

                if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
                    Log.i(TAG, "onFailed not need to process curMessageListResponseStrategy onFailedStrategy()"
                            + " because messageDataText not equals strategy dateText."
                            + " strategy dateText: " + responseStrategy.getDateText()
                            + ", messageDateText: " + messageDateText);
                    return;
                }

                if (null != curMessageStrategy) {
                    if (responseStrategy == curMessageStrategy) {
                        retried = scheduleRetryOrFail(responseStrategy);
                    }
                }
            } finally {
                if (!retried && responseStrategy == curMessageStrategy) {
                    setMessageStrategy(null);
                }
            }
        }

        @Override
        public void onResponse(ApiRequest<PushMessageQueryRequest> request, IoTResult<DeviceListResponse> result) {
            boolean retried = false;

            try {
                if (!isStarted()) {
                    return;
                }

                if (responseStrategy != curMessageStrategy) {
                    Log.i(TAG, "onResponse curMessageListResponseStrategy != strategy."
                            + " strategy dateText: " + responseStrategy.getDateText());
                }

                final PushMessageQueryRequest requestPayload = request.getRequestInfo();

                // Non-200 replies take the same retry-or-fail path as timeouts and failures.
                if (200 != result.getCode()) {
                    AppLog.warn(TAG, "requestMessageList failed."
                            + " dateText: " + requestPayload.getRecordId()
                            + ", code: " + result.getCode()
                            + ", nextToken: " + requestPayload.getNextToken()
                            + ", maxResults: " + requestPayload.getMaxResults()
                            + ", response --> " + BaseIotDevice.describeResult(result));

                    if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
                        Log.i(TAG, "onResponse. failed of response code: " + result.getCode()
                                + ", not need to process curMessageListResponseStrategy onFailedStrategy()"
                                + " because messageDataText not equals strategy dateText."
                                + " strategy dateText: " + responseStrategy.getDateText()
                                + ", messageDateText: " + messageDateText);
                        return;
                    }

                    if (null != curMessageStrategy) {
                        if (responseStrategy == curMessageStrategy) {
                            retried = scheduleRetryOrFail(responseStrategy);
                        }
                    }
                    return;
                }

                // This entry was created by requestMessageList under the same record id.
                PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.getDayMessageInfo(requestPayload.getRecordId());
                DeviceListResponse responsePayload = result.getData();

                // The returned token is kept for the next page, and a token of 0 marks the day
                // finished.
                dayMessageInfo.setLastNextToken(responsePayload.getNextToken());

                // Mark finished when navigate to last page.
                if (responsePayload.getNextToken() == 0) {
                    dayMessageInfo.markFinished();
                }

                if (null != responsePayload.getDevices() && !responsePayload.getDevices().isEmpty()) {
                    List<AlarmPushMessage> pushMessageList = responsePayload.getDevices();
                    List<AlarmMessage> messageItems = new ArrayList<AlarmMessage>();
                    // Each message gets its creation day as its remark, formatted yyyy-MM-dd in
                    // the default locale and time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    for (AlarmPushMessage pushMessage : pushMessageList) {
                        AlarmMessage messageItem = new AlarmMessage(pushMessage);
                        String createDateText = simpleDateFormat.format(Long.valueOf(pushMessage.getGmtCreate()));
                        messageItem.setRemark(createDateText);
                        messageItems.add(messageItem);
                    }
                    // The count before the merge is what onMessagesLoaded receives as lastCount.
                    int lastCount = dayMessageInfo.getMessageList().size();
                    boolean initialRequest = dayMessageInfo.getMessageList().isEmpty();
                    dayMessageInfo.mergeMessages(messageItems);

                    // A reply for a date no longer on screen is still merged into the cache, but
                    // the strategy is not called.
                    if (!TextUtils.equals(messageDateText, responseStrategy.getDateText())) {
                        Log.i(TAG, "onResponse. request success but not need to process curMessageListResponseStrategy onSuccessStrategy()"
                                + " because messageDataText not equals strategy dateText."
                                + " strategy dateText: " + responseStrategy.getDateText()
                                + ", messageDateText: " + messageDateText);
                    } else {
                        if (null != curMessageStrategy) {
                            if (responseStrategy == curMessageStrategy) {
                                curMessageStrategy.onMessagesLoaded(dayMessageInfo, lastCount);
                            }
                        }
                    }
                } else {
                    AppLog.warn(TAG, "processEmptyMessageList."
                            + " request message success but message list is empty."
                            + " dateText: " + requestPayload.getRecordId()
                            + ", request nextToken: " + requestPayload.getNextToken()
                            + ", maxResults: " + requestPayload.getMaxResults()
                            + ". record list is empty. response --> "
                            + BaseIotDevice.describeResult(result));
                    processEmptyMessageList(request, result);
                }
            } finally {
                if (!retried && responseStrategy == curMessageStrategy) {
                    setMessageStrategy(null);
                }
            }
        }
    }

    /**
     * Message strategy of playDate. It passes 0 rather than lastCount, and on failure hands its
     * date and token to setSource.
     */
    private class DateStrategy implements MessageListResponseStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount) {
            curPresenter.addListener(dayMessageInfo, 0);
        }

        @Override
        public void onMessagesFailed() {
            curPresenter.setSource(dateText, nextToken);
        }

        public void setDateAndToken(String date, int token) {
            this.dateText = date;
            this.nextToken = token;
        }

        @Override
        public void reset() {
            this.nextToken = 0;
            this.dateText = null;
        }
    }

    /**
     * Adds a retry count to another message strategy. Every interface call forwards to the
     * delegate, so it behaves as the strategy it wraps.
     */
    private class RetryMessageListStrategy implements MessageListResponseStrategy {
        private MessageListResponseStrategy delegate = null;
        private int retryTimes = 0;

        @Override
        public String getDateText() {
            return delegate.getDateText();
        }

        @Override
        public int getNextToken() {
            return delegate.getNextToken();
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount) {
            delegate.onMessagesLoaded(dayMessageInfo, lastCount);
        }

        @Override
        public void onMessagesFailed() {
            delegate.onMessagesFailed();
        }

        @Override
        public void reset() {
            delegate = null;
            retryTimes = 0;
        }

        public MessageListResponseStrategy getDelegate() {
            return delegate;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void setDelegate(MessageListResponseStrategy responseStrategy) {
            this.delegate = responseStrategy;
            this.retryTimes = 0;
        }

        public void incrementRetryTimes() {
            ++retryTimes;
        }
    }

    /**
     * Used by showDate and requestToday; passes lastCount through to the presenter.
     */
    private class DefaultDateStrategy implements MessageListResponseStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount) {
            curPresenter.addListener(dayMessageInfo, lastCount);
        }

        @Override
        public void onMessagesFailed() {
            curPresenter.setSource(dateText, nextToken);
        }

        public void setDateAndToken(String date, int token) {
            this.dateText = date;
            this.nextToken = token;
        }

        @Override
        public void reset() {
            this.nextToken = 0;
            this.dateText = null;
        }
    }

    /**
     * Used by requestMessageListAtToken; behaves like DefaultDateStrategy.
     */
    private class PageDateStrategy implements MessageListResponseStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount) {
            curPresenter.addListener(dayMessageInfo, lastCount);
        }

        @Override
        public void onMessagesFailed() {
            curPresenter.setSource(dateText, nextToken);
        }

        public void setDateAndToken(String date, int token) {
            this.dateText = date;
            this.nextToken = token;
        }

        @Override
        public void reset() {
            this.nextToken = 0;
            this.dateText = null;
        }
    }

    /**
     * Used for the pending message's date. It clears pendingMessage after loading, so
     * loadPendingMessage stops reloading that date on later resumes.
     */
    private class MessageDateStrategy implements MessageListResponseStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastCount) {
            curPresenter.addListener(dayMessageInfo, lastCount);
            pendingMessage = null;
        }

        @Override
        public void onMessagesFailed() {
            curPresenter.setSource(dateText, nextToken);
        }

        public void setDateAndToken(String date, int token) {
            this.dateText = date;
            this.nextToken = token;
        }

        @Override
        public void reset() {
            this.nextToken = 0;
            this.dateText = null;
        }
    }

    /**
     * Delivers a time-range reply to the strategy of its request. The strategy is recycled on
     * every path except two: the early return for an already-recycled strategy, and a scheduled
     * retry that keeps it alive inside its wrapper.
     */
    private class TimeItemCallback implements VideoTimeItemRequestHelper.TimeItemListener<TimeRange> {
        private TimeItemResponseStrategy strategy;

        public TimeItemCallback(TimeItemResponseStrategy strategy) {
            this.strategy = strategy;
        }

        private boolean canRetry(TimeItemResponseStrategy responseStrategy) {
            if (responseStrategy instanceof RetryTimeItemStrategy) {
                RetryTimeItemStrategy retryStrategy = (RetryTimeItemStrategy) responseStrategy;
                return (retryStrategy.getRetryTimes() < 3);
            }

            return true;
        }

        /**
         * When offline, the strategy is only kept current, for applyTimeItemsOrDefault to resend.
         * When online, a plain strategy is wrapped (an existing wrapper is reused), made current,
         * and retried after 2000 ms through handleRetryTimeItemList.
         */
        private void scheduleRetry(TimeItemResponseStrategy responseStrategy) {
            Message msg = activityHandler.obtainMessage(MSG_RETRY_TIME_ITEM_LIST);

            if (!connectivityHelper.isConnected()) {
                setTimeItemStrategy(responseStrategy);
                return;
            }

            if (responseStrategy instanceof RetryTimeItemStrategy) {
                msg.obj = responseStrategy;
                setTimeItemStrategy(responseStrategy);
            } else {
                RetryTimeItemStrategy retryRequestStrategy = new RetryTimeItemStrategy();
                retryRequestStrategy.setDelegate(responseStrategy);
                msg.obj = retryRequestStrategy;
                setTimeItemStrategy(retryRequestStrategy);
            }
            activityHandler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
            activityHandler.sendMessageDelayed(msg, 2000);
        }

        @Override
        public void onSuccess(String dateText, int videoType, List<TimeRange> timeItemList) {
            // A strategy reporting isReady is taken as already recycled, and the reply is ignored
            // without recycling again.
            if (strategy instanceof Recyclable) {
                if (((Recyclable) strategy).isReady()) {
                    Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                    return;
                }
            }

            try {
                if (!isStarted()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onSuccess"
                            + " isStartedState: false."
                            + " , dateText: " + dateText
                            + ", type: " + videoType
                    );
                    return;
                }

                // The reply is applied only while its strategy is still current; a newer request
                // turns it into a no-op, but the strategy is still recycled below.
                if (strategy == curTimeItemStrategy) {
                    strategy.applyTimeItems(dateText, timeItemList);
                }
            } finally {
                // Call in finally block to ensure recycle call be called.
                if (strategy == curTimeItemStrategy) {
                    setTimeItemStrategy(null);
                }
                recycleResponseStrategy(strategy);
                strategy = null;
            }
        }

        @Override
        public void onError(String dateText, int videoType, int statusCode, String message) {
            if (strategy instanceof Recyclable) {
                if (((Recyclable) strategy).isReady()) {
                    Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                    return;
                }
            }
            boolean shouldRecycle = true;

            try {
                if (!isStarted()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onFailed"
                            + " isStartedState: false."
                            + " , dateText: " + dateText
                            + ", type: " + videoType);

                    return;
                }

                // Errors for superseded strategies are dropped; the finally block still recycles
                // them.
                if (strategy != curTimeItemStrategy) {
                    return;
                }

                AppLog.error(TAG, "onFailed()"
                        + " dateText: " + dateText
                        + ", type: " + videoType + ", "
                        + "errorCode: " + statusCode
                        + ", errorMsg: " + message
                );

                // A message containing "timeout", in any letter case, ends the request with no
                // retry. Online devices get the ended state and others get hideError.
                if (null != message && message.toLowerCase(Locale.ENGLISH).contains("timeout")) {
                    if (player.getCurrentVideo().isOnline()) {
                        curPresenter.onPlayEnded();
                    } else {
                        curPresenter.hideError();
                    }
                    return;
                }

                // Once the retries are used up, the presenter shows its error and the finally
                // block recycles the strategy.
                if (!canRetry(strategy)) {
                    curPresenter.showError();
                    return;
                }

                // The retry now owns the strategy, so it must not be recycled here.
                scheduleRetry(strategy);
                shouldRecycle = false;
            } finally {
                if (shouldRecycle) {
                    // Call in finally block to ensure recycle call be called.
                    if (strategy == curTimeItemStrategy) {
                        setTimeItemStrategy(null);
                    }
                    recycleResponseStrategy(strategy);
                    strategy = null;
                }
            }
        }

        /**
         * Replies are delivered on the main thread, where the shared strategy fields and
         * presenters are read and written.
         */
        @Override
        public boolean isPostToMain() {
            return true;
        }
    }
}
