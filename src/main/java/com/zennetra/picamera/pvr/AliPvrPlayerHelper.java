/*
 * Plays a camera's stored recordings through a VodPlayer over a time window [limitMinPlayTime,
 * limitMaxPlayTime] and reports positions as absolute epoch milliseconds. A time ruler sets the
 * window through bindTimeRuler. seekBackward loads the whole window as the player's data source
 * and prepares it, and the internal prepared listener then starts playback. seekTo moves inside
 * the loaded source by an offset from limitMinPlayTime and reloads through seekBackward when it
 * cannot. Internal listeners wrap every player callback, update the selection state, the
 * first-frame flag and the snapshot, and then forward to the external listeners. The class also
 * records the stream to a phone file and queries recording segments for a date; initPlayer must
 * run before any call that uses the player.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.base.PvrPlaybackController;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.camera.AliPlayerErrorHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.PhoneRecordManager;
import com.zennetra.picamera.utils.TimeFormatter2;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

/**
 * Every time handled here (limits, seek targets, positions, segment bounds passed to containsTime)
 * is absolute epoch milliseconds, while the player itself works in offsets from limitMinPlayTime.
 * Each conversion adds or subtracts limitMinPlayTime, so changing the window without reloading the
 * source would shift every reported position.
 */
public class AliPvrPlayerHelper implements PvrPlaybackController {

    private static final String LOG_TAG = "AliPVRPlayerHelper";
    /**
     * -1 is the unset value for positions and limits throughout the class, but the methods compare
     * against the literal -1 rather than this constant.
     */
    public static final long NO_POSITION = -1L;

    /**
     * Null until initPlayer and null again after releasePlayer. Only isMuted, isPlaying,
     * isPrepared, setMute, getCurrentPosition, isPlayerCreated and the state listener check for
     * null; the other player calls throw NullPointerException without a player.
     */
    private VodPlayer player = null;
    private CameraInfo cameraInfo = null;
    /**
     * Only stored and returned; nothing else in the class reads it.
     */
    private int selectedIndex = 0;

    /**
     * True from the first rendered frame until a stop, completion, play error or failed retry.
     * updateLastSnapshotBitmap only takes a snapshot while it is true, so no snapshot is taken
     * before a frame exists.
     */
    private boolean videoImageLoadComplete = false;
    /**
     * Absolute time of the last start or seek request; stop() and an in-place seekTo within the
     * selected segment set it back to -1.
     */
    private long seekPosition = -1L;
    private boolean streamRecording = false;
    /**
     * Highest recording duration seen so far; getStreamRecordingDuration never lets it decrease.
     */
    private long streamRecordingDuration = 0L;
    private File recordFile = null;

    /**
     * Set when updateLimitationByRange moves the window; the loaded data source still spans the
     * old window. While it is true, isWithinLimit answers false and seekTo reloads through
     * seekBackward instead of seeking in place. seekBackward and restart clear it once a source
     * for the new window has been requested.
     */
    private boolean limitationChanged = false;
    /**
     * The window in epoch milliseconds; while either bound is -1, seekTo and seekBackward refuse
     * every request.
     */
    private long limitMinPlayTime = -1L;
    private long limitMaxPlayTime = -1L;

    /**
     * Date text in yyyyMMdd form given to play(), and its parsed value below (-1 until play() is
     * called, 0 if parsing failed).
     */
    private String calendarTime = "";
    private long calendarTimeMillis = -1L;

    /**
     * Absolute time to resume from. getRestorePosition prefers it whenever it is above 0; -1 means
     * none.
     */
    private long restartPosition = -1L;

    /**
     * Segment store; timeItems holds the list returned by its getAllItems, taken in the CameraInfo
     * constructor and in setCameraInfo. The no-argument constructor leaves timeItems null, so
     * segment lookups need one of those first.
     */
    private VideoDataManager<TimeRange> timeItemList = new VideoDataManager<>("PVRTimeItem");
    private List<TimeRange> timeItems;

    /**
     * Holds the selected segment together with the selector state (playing, seeking, loaded,
     * paused, recording) that the player callbacks and seek methods update.
     */
    private SelectionState<TimeRange> timeItemSelector = new SelectionState<>();

    /**
     * Date objects are borrowed from the pool and returned after each format call, so formatting
     * allocates no new Date.
     */
    private DatePool datePool = new DatePool(3);
    /**
     * Guarded by synchronized blocks because SimpleDateFormat is not thread-safe; its zone follows
     * timeZone via initDefaultTimeZone or initTimeZoneFromCamera.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private TimeZone timeZone = null;
    /**
     * Same pattern as dateFormat, but no zone is ever assigned to it in this class, so it keeps
     * the JVM default zone taken at construction.
     */
    private SimpleDateFormat dateFormatAlt = new SimpleDateFormat("yyyyMMdd");

    /**
     * Receives every player error and reports retries and failures through internalPlayerCallback
     * once initPlayer has linked them; reset() clears it for each camera, and logPlaybackStatus
     * asks whether it has a retry scheduled.
     */
    private AliPlayerErrorHelper playerErrorHelper = new AliPlayerErrorHelper(LOG_TAG);

    /**
     * Last known absolute position. It is set on each start or seek and refreshed by
     * getCurrentPosition, and restart() resumes from it.
     */
    private long currentPositionMillis = 0;
    /**
     * Pending start or seek target. While it is not none, the state listener holds back events
     * until state 3 arrives, and getCurrentPosition answers -1 while a playing target is pending.
     */
    private SeekTarget startTimeInfo = new SeekTarget();

    private Bitmap lastSnapshot = null;

    /**
     * Used here only to print times in log lines; it gets a zone only from initTimeZoneFromCamera.
     */
    private TimeFormatter2 timeTextFormatter = new TimeFormatter2();

    /**
     * External listeners start out null, and each internal listener checks for null before
     * forwarding. The setters therefore take effect on the next callback without touching the
     * player.
     */
    private OnPreparedListener externalPreparedListener = null;
    /**
     * Starts playback as soon as preparation finishes, so a caller of seekBackward or restart
     * never calls start itself; the external listener is told after playback has started.
     */
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            AppLog.debug(LOG_TAG, "onPrepared. invoke player.start()");
            player.start();
            timeItemSelector.setPlaying();
            AppLog.debug(LOG_TAG, "volume: "+ player.getVolume());
            if (externalPreparedListener != null) {
                externalPreparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener externalFirstFrameListener = null;
    /**
     * Marks that a frame is on screen, which enables snapshots, before forwarding.
     */
    private OnRenderedFirstFrameListener internalFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(LOG_TAG, "onRenderedFirstFrame");
            setVideoImageLoadComplete(true);
            if (externalFirstFrameListener != null) {
                externalFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    /**
     * Only logs the codes and hands the exception to playerErrorHelper; the external side hears
     * about errors through externalPlayerCallback.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException exception) {
            AppLog.info(LOG_TAG,
                        "onError code: " + exception.getCode() + ", subCode: " + exception.getSubCode());
            playerErrorHelper.onError(exception);
        }
    };

    private OnPlayerStateChangedListener externalStateListener = null;
    /**
     * Filters player states before they reach the external listener. It checks that the player
     * exists, clears the frame flag on states 1 and 4, and consumes a pending start or seek target
     * once the player reports state 3. Only events that arrive with no pending target are
     * forwarded.
     */
    private OnPlayerStateChangedListener internalStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            AppLog.debug(LOG_TAG, "state: "+ state);

            if (player == null) {
                return;
            }

            // 播放停止时，没有最后一帧的图片，置videoImageLoadComplete=false
            if(1 == state || 4 == state) {
                setVideoImageLoadComplete(false);
            }

            // Without a selected segment, nothing past the frame-flag update happens and the
            // external listener is not called.
            if (timeItemSelector.getSelectedItem() == null) {
                return;
            }
            if (state == 4) {
                timeItemSelector.setSeeking();
            }

            // Resolves a pending target on state 3. For a start target the real position is the
            // player offset plus limitMinPlayTime; with limitMin 1,000,000, player 5,000 and
            // target 1,020,000 the gap is 15,000 ms, above the 10,000 limit, so it is logged.
            // Either kind of target is then cleared.
            if (state == 3 && !startTimeInfo.isNone()) {
                if (startTimeInfo.isPlaying()) {
                    long playerTimeMillSec = player.getCurrentPosition() + limitMinPlayTime;
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getSeekTime()) > 10 * 1000) {
                        AppLog.error(LOG_TAG,
                                "onPlayerStateChange unexpected player position," +
                                        " state: STATE_READY, " +
                                        ", player.getCurrentPosition(): "+ player.getCurrentPosition() +
                                        ", playerTimeMillSec: "+ playerTimeMillSec +
                                        ", actually startTime: "+ startTimeInfo.getSeekTime());
                    }
                    startTimeInfo.reset();
                }
                if (startTimeInfo.isSeeking()) {
                    startTimeInfo.reset();
                }
            }

            // Any state seen while a target is still pending (every state except a 3 that consumed
            // it) stops here, so the external listener only sees states after the target is
            // reached.
            if (!startTimeInfo.isNone()) {
                Log.w(LOG_TAG, "onPlayerStateChange ignore because consume: false." +
                        " state. state: "+ state +
                        ", startTimeInfo: "+ startTimeInfo);
                return;
            }
            // setPlaySpeed only applies in state 3, so the stored speed is applied again on every
            // ready state; this keeps the chosen speed after a seek or a reload.
            if (state == 3) {
                AppLog.debug(LOG_TAG, "restore play speed:" + playSpeed);
                setPlaySpeed(playSpeed);
            }
            if (3 == state && player.getStatisticsInfo() != null) {
                try {
                    // toString(4) pretty-prints the JSON with four-space indentation; a
                    // JSONException only skips this log line.
                    AppLog.debug(LOG_TAG,
                                    "state: PlayerState.STATE_READY," +
                                    " player.getStatisticsInfo(): " +
                                    player.getStatisticsInfo().toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Notify external listener
            if (externalStateListener != null) {
                externalStateListener.onPlayerStateChange(state);
            }
        }
    };

    private OnCompletionListener externalCompletionListener = null;
    /**
     * Takes the snapshot before clearing the frame flag, because updateLastSnapshotBitmap needs
     * the flag still set; the selector then goes to its seeking state.
     */
    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            AppLog.debug(LOG_TAG, "onCompletion");
            updateLastSnapshotBitmap();
            setVideoImageLoadComplete(false);
            timeItemSelector.setSeeking();
            if (externalCompletionListener != null) {
                externalCompletionListener.onCompletion();
            }
        }
    };

    private OnVideoSizeChangedListener externalVideoSizeListener = null;
    /**
     * Pure pass-through. setVideoSizeListener replaces this listener on the player until the next
     * seekBackward attaches it again.
     */
    private OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (externalVideoSizeListener != null) {
                externalVideoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private PlayerEventListener externalPlayerCallback = null;
    /**
     * Bridge from playerErrorHelper: a failed retry or a play error clears the frame flag so no
     * stale snapshot is taken, then forwards.
     */
    private PlayerEventListener internalPlayerCallback = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {
            if (externalPlayerCallback != null) {
                externalPlayerCallback.onPlayStopped();
            }
        }

        @Override
        public void onRetryFailed(PlayerException exception, long curPosInS) {
            setVideoImageLoadComplete(false);
            if (externalPlayerCallback != null) {
                externalPlayerCallback.onRetryFailed(exception, curPosInS);
            }
        }

        @Override
        public void onPlayError(PlayerException exception) {
            setVideoImageLoadComplete(false);
            if (externalPlayerCallback != null) {
                externalPlayerCallback.onPlayError(exception);
            }
        }
    };

    /**
     * Leaves cameraInfo, timeItems and timeZone null; setCameraInfo must run before segment, time
     * or device calls.
     */
    public AliPvrPlayerHelper() {
    }

    /**
     * Starts with the phone's default zone; initTimeZoneFromCamera can replace it with the
     * device's offset.
     */
    public AliPvrPlayerHelper(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        this.timeItems = timeItemList.getAllItems();
        initDefaultTimeZone(cameraInfo);
    }

    private void setStreamRecording(boolean value) {
        streamRecording = value;
    }

    private void setVideoImageLoadComplete(boolean videoImageLoadComplete) {
        this.videoImageLoadComplete = videoImageLoadComplete;
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    /**
     * Keeps the previous snapshot when the player is not in state 3, when no frame has been drawn,
     * or when snapShot returns null.
     */
    private void updateLastSnapshotBitmap() {
        AppLog.error(LOG_TAG, "updateLastSnapshotBitmap, state:" + player.getPlayState() + ", isVideoImageLoadComplete:" + this.videoImageLoadComplete);

        if (3 == player.getPlayState() && this.videoImageLoadComplete) {

            Bitmap snapshot = player.snapShot();
            if (null != snapshot) {
                lastSnapshot = snapshot;
            }
        }
    }

    private void updateLimitationByDate(long timeMillis) {
        if (timeItems.isEmpty()) {
            Log.w(LOG_TAG, "updateLimitationTime(long) timeItemList is empty.");
            return;
        }

        long startTime = CommonUtils.dayStartMillis(timeZone, timeMillis);
        long endTime = startTime + 24 * 60 * 60 * 1000l;

        if (startTime == limitMinPlayTime && endTime == limitMaxPlayTime) {
            return;
        }

        limitMinPlayTime = startTime;
        limitMaxPlayTime = endTime;
        limitationChanged = true;
    }

    /**
     * Turns the ruler's visible range into a playback window. Each segment containing leftTime
     * with a length below 604800 moves the start to that segment's start; each segment containing
     * rightTime moves the end to that segment's end. When several segments match, the last one
     * wins. On an empty list the window stays as it was.
     */
    private void updateLimitationByRange(long leftTime, long rightTime) {
        if (timeItems.isEmpty()) {
            Log.w(LOG_TAG, "updateLimitationTime(long, long) timeItemList is empty.");
            return;
        }

        long startTime = leftTime;
        long endTime = rightTime;

        for (TimeRange timeItem : timeItems) {
            AppLog.error(LOG_TAG, "timeItem:" + timeItem);
            if (timeItem.containsTime(leftTime)) {
                if (timeItem.getEndTime() - timeItem.getStartTime() < 604800L) {
                    AppLog.debug(LOG_TAG, "find startTime:");
                    startTime = timeItem.getStartTime();
                }
            }

            if (timeItem.containsTime(rightTime)) {
                AppLog.debug(LOG_TAG, "find endTime:");
                endTime = timeItem.getEndTime();
            }
        }

        // 不需要更新限制时间
        if (limitMinPlayTime != -1 &&
            limitMinPlayTime <= startTime &&
            limitMaxPlayTime != -1 &&
            limitMaxPlayTime >= endTime) {
            AppLog.error(LOG_TAG, "那么不需要更新限制时间");
            return;
        }

        // Each bound is halved before adding, which keeps the sum inside long range at the cost of
        // up to 1 ms when both are odd.
        long midTime = startTime / 2 + endTime / 2;
        long deltaTime = 43200000L;

        AppLog.error(LOG_TAG, "startTime:" + startTime +
                ", midTime - deltaTime:" + (midTime - deltaTime) + ", midTime:" + midTime);
        // Widens to at least 12 hours (43200000 ms) on each side of the midpoint. For start
        // 1,000,000,000 and end 1,003,600,000 the midpoint is 1,001,800,000, giving a window of
        // 958,600,000 to 1,045,000,000; a range wider than that keeps its own bounds.
        limitMinPlayTime = Math.min(startTime, (midTime - deltaTime));
        limitMaxPlayTime = Math.max(endTime, (midTime + deltaTime));
        limitationChanged = true;
    }

    @Deprecated
    private void resetTimeItems(List<TimeRange> newRawItems) {
        timeItems.clear();

        if (newRawItems != null) {
            timeItems.addAll(newRawItems);
        }
    }

    /**
     * Strict bounds: the window edges themselves count as outside, and a moved window counts as
     * outside until it is reloaded.
     */
    private boolean isWithinLimit(long timeMillSec) {
        if (limitationChanged) {
            return false;
        }
        return timeMillSec > limitMinPlayTime && timeMillSec < limitMaxPlayTime;
    }

    /**
     * Renames the recording in its own directory by appending the duration, so /x/rec.mp4 with
     * 65000 becomes /x/rec_65000.mp4. If the move fails, for example because the target already
     * exists, it returns null and the file keeps its old name.
     */
    private File saveRecordFile(long timeSpan) {
        String absoluteFilePath = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" +
                timeSpan + ".mp4";
        try {
            File dstFile = new File(absoluteFilePath);
            FileUtils.moveFile(recordFile, dstFile);
            return dstFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Per-camera reset of positions, window, recording, segments, selection, error retries,
     * snapshot and speed. The player, its listeners and the time zone are left untouched.
     */
    private void reset() {
        videoImageLoadComplete = false;
        seekPosition = -1L;
        streamRecording = false;
        streamRecordingDuration = 0L;
        recordFile = null;

        limitationChanged = false;
        limitMinPlayTime = -1L;
        limitMaxPlayTime = -1L;

        calendarTime = "";
        calendarTimeMillis = -1L;
        restartPosition = -1L;

        timeItemList.clearAll();
        timeItemSelector.resetStates();

        playerErrorHelper.reset();
        currentPositionMillis = 0;
        startTimeInfo = new SeekTarget();

        lastSnapshot = null;

        playSpeed = 1.0f;
    }

    /**
     * Drops only the reference; the file on disk stays.
     */
    private void clearRecordState() {
        setStreamRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    @Deprecated
    private boolean restartToFixWrongPosition() {
        long timeMillSec = startTimeInfo.getSeekTime();

        String logMessage;

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            logMessage = "restartToFixWrongPosition failed." +
                    " limitMinPlayTime: "+ limitMinPlayTime +
                    ", limitMaxPlayTime: "+ limitMaxPlayTime +
                    ", timeMillSec: "+ timeMillSec;
            Log.w(LOG_TAG, logMessage);
        } else {
            TimeRange curTimeItem = timeItemSelector.getSelectedItem();
            if (curTimeItem != null) {
                if (curTimeItem.containsTime(timeMillSec)) {
                    if (3 == player.getPlayState() || 2 == player.getPlayState()) {
                        player.stopRecordingContent();
                        player.stop();
                        timeItemSelector.setRecording();
                        setVideoImageLoadComplete(false);
                    }

                    currentPositionMillis = timeMillSec;
                    setRestartPosition(timeMillSec);

                    player.setOnPreparedListener(internalPreparedListener);
                    player.setOnPlayerStateChangedListener(internalStateListener);
                    player.setOnRenderedFirstFrameListener(internalFirstFrameListener);
                    player.setOnCompletionListener(internalCompletionListener);
                    player.setOnErrorListener(errorListener);
                    player.setOnVideoSizeChangedListener(internalVideoSizeListener);

                    setDataSourceForRecordTime(cameraInfo.getAliDeviceId(), timeMillSec, "restartToFixWrongPosition()");

                    player.prepare();

                    timeItemSelector.setSelectedItem(curTimeItem);
                    timeItemSelector.setLoaded();
                    startTimeInfo.setPlaying(timeMillSec);
                    setSeekPosition(timeMillSec);

                    setVideoImageLoadComplete(false);
                    limitationChanged = false;

                    return true;
                }

            } else {
                logMessage = "restartToFixWrongPosition failed. curTimeItem: null";
                Log.w(LOG_TAG, logMessage);
            }
        }

        player.stopRecordingContent();
        player.stop();
        timeItemSelector.setRecording();
        setVideoImageLoadComplete(false);

        return false;
    }

    /**
     * Hands the whole window to the player in whole seconds plus a start offset in milliseconds.
     * The offset is measured from the truncated begin time, so the sub-second part of
     * limitMinPlayTime is added back: with limitMin 1,000,000,500 the begin is 1,000,000 s, and
     * time 1,000,060,500 gives an offset of 60,500 ms.
     */
    private void setDataSourceForRecordTime(
            @NonNull String deviceId, long timeMillSec, @NonNull String invoker) {
        int beginTimeInS = (int) (limitMinPlayTime / 1000);
        int endTimeInS = (int) (limitMaxPlayTime / 1000);
        long seekToPositionInMs = timeMillSec - (beginTimeInS * 1000L);

        int encryptType = 0;

        AppLog.debug(LOG_TAG,"setDataSource. " +
                        "invoke by " + invoker +
                        " timeMillSec: "+ timeMillSec +
                        ", beginTimeInS: "+ beginTimeInS +
                        ", endTimeInS: "+ endTimeInS +
                        ", encryptType: "+ encryptType +
                        ", seekToPositionInMs: "+ seekToPositionInMs +
                        ", state: "+ player.getPlayState());

        // Keeps the last frame on screen when the player stops, so a reload does not flash an
        // empty view.
        player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByIPCRecordTime(deviceId,  beginTimeInS, endTimeInS, true,
                                             encryptType, seekToPositionInMs);
    }

    @Deprecated
    private void updateMaxPlayTime(long playTime) {
        limitMaxPlayTime = Math.min(playTime, System.currentTimeMillis() + 2 * 3600 * 1000);
        if (getRestartPosition() > playTime) {
            setRestartPosition(-1);
        }
    }

    @Deprecated
    private void updateMinPlayTime(long playTime) {
        limitMinPlayTime = playTime;
        if (getRestartPosition() < playTime) {
            setRestartPosition(-1);
        }
    }

    /**
     * Formats in the camera or default zone, with the formatter locked for the whole call.
     */
    public String formatDate(long time) {
        synchronized (dateFormat) {
            Date date = datePool.acquire();
            date.setTime(time);
            String text = dateFormat.format(date);
            datePool.release(date);
            return text;
        }
    }

    /**
     * Same as formatDate, but in the JVM default zone fixed at construction.
     */
    public String formatDateAlt(long time) {
        synchronized (dateFormatAlt) {
            Date date = datePool.acquire();
            date.setTime(time);
            String text = dateFormatAlt.format(date);
            datePool.release(date);
            return text;
        }
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    /**
     * Returns the absolute position, or -1 when there is no player or selected segment, the player
     * is not in state 3, or a start target is still pending. The absolute time is the player
     * offset plus limitMinPlayTime, raised to startTimeInfo's seek time if lower: with limitMin
     * 1,000,000, offset 2,000 and target 1,005,000 it returns 1,005,000. The result is cached for
     * restart().
     */
    public long getCurrentPosition() {
        String logMessage;
        if (player == null) {
            logMessage = "getCurrentPosition player: null";
        } else if (timeItemSelector.getSelectedItem() == null) {
            logMessage = "getCurrentPosition curTimeItem: null";
        } else if (3 != player.getPlayState()) {
            logMessage = "getCurrentPosition playState: "+ player.getPlayState();
        } else if (!startTimeInfo.isNone() && startTimeInfo.isPlaying()) {
            logMessage = "getCurrentPosition statTimeInfo consume: false." +
                    " startTimeInfo: " + startTimeInfo;
        } else {
            long timeMillSec = player.getCurrentPosition() + limitMinPlayTime;
            currentPositionMillis = Math.max(startTimeInfo.getSeekTime(), timeMillSec);
            AppLog.debug(LOG_TAG, "player.getCurrentPosition(): "+ player.getCurrentPosition() +
                                   ", playerTimeMillSec: " + timeMillSec +
                                   ", currentPosition: "+ currentPositionMillis);
            return currentPositionMillis;
        }
        Log.w(LOG_TAG, logMessage);
        return -1;
    }

    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * -1 unless the player is in state 3 with a known bitRate; otherwise bitRate divided by 8, so
     * 2,000,000 gives 250,000.
     */
    public int getBytesPerSecond() {
        if (player.getPlayState() != 3) {
            return -1;
        }
        PlayInfo playInfo = player.getCurrentPlayInfo();
        if (playInfo == null || playInfo.bitRate < 0) {
            return -1;
        }
        return playInfo.bitRate / 8;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Bitmap getLastSnapshot() {
        return lastSnapshot;
    }

    /**
     * Takes a fresh frame from the player, unrelated to the cached lastSnapshot.
     */
    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    /**
     * An ongoing recording is refused and its state is left alone. Otherwise old state is cleared
     * before the state 3 check, so a refusal for state leaves nothing recorded. The file is named
     * from the camera's display name through PhoneRecordManager, and an IOException from the
     * player counts as failure.
     */
    public boolean startRecord(Context context) {
        AppLog.debug(LOG_TAG, "startRecord()");
        boolean ret;
        if (isStreamRecording()) {
            String logMessage = "startRecord() start record failed." +
                    " conflict state: isStreamRecording: true";
            Log.e(LOG_TAG, logMessage);
            return false;
        }
        clearRecordState();

        if (player.getPlayState() != 3) {
            String logMessage = "startRecord Illegal state." +
                    " current player state is not PlayerState.STATE_READY," +
                    " playState: "+ player.getPlayState();
            Log.w(LOG_TAG, logMessage);
            return false;
        }

        PhoneRecordManager phoneRecordManager = new PhoneRecordManager(context);
        File videoFile = phoneRecordManager.getVideoFile(getCurrentVideo().getDisplayName());
        if (videoFile == null) {
            Log.w(LOG_TAG, "startPhoneRecord create file failed.");
            return false;
        }
        try {
            ret = player.startRecordingContent(videoFile);
        } catch (IOException e) {
            AppLog.info(LOG_TAG, e.toString());
            e.printStackTrace();
            ret = false;
        }
        if (ret) {
            setStreamRecording(true);
            recordFile = videoFile;
        } else {
            Log.w(LOG_TAG, "startRecord failed. ret: "+ ret);
        }
        return ret;
    }

    /**
     * Recording needs the storage permission; when it is refused no recording starts and any old
     * record state is dropped.
     */
    public void onPermissionDenied(int permission) {
        Log.w(LOG_TAG, "startRecord refused. storage permission: " + permission);
        clearRecordState();
    }

    /**
     * The duration is read while the recording is still active and becomes part of the saved name.
     * The result is null when nothing is recording or the rename fails; either way the record
     * state is cleared afterwards.
     */
    public File stopRecord() {
        AppLog.debug(LOG_TAG, "stopRecord isStreamRecording: "+ isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }
        long timeSpan = getStreamRecordingDuration();
        player.stopRecordingContent();
        File dstFile = saveRecordFile(timeSpan);
        clearRecordState();
        return dstFile;
    }

    public long getRestartPosition() {
        return restartPosition;
    }

    /**
     * Changes the offset of the zone object held in timeZone; it throws NullPointerException when
     * no zone has been set, as after the no-argument constructor.
     */
    public void setTimeZoneRawOffset(int rawOffset) {
        timeZone.setRawOffset(rawOffset);
    }

    /**
     * 获取当前播放速度
     * @return 播放速度
     */
    public float getPlaySpeed() {
        AppLog.debug(LOG_TAG,"current speed:" + playSpeed);
        return playSpeed;
    }

    /**
     * Keeps the largest value reported so far, so a shorter value from the player never makes the
     * duration go back; that case is only logged.
     */
    public long getStreamRecordingDuration() {
        AppLog.debug(LOG_TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayState());

        long duration = player.getCurrentRecordingContentDuration();
        AppLog.debug(LOG_TAG, "duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);
        if (streamRecordingDuration > duration) {
            String logMessage = "getStreamRecordingDuration streamRecordingDuration > duration ," +
                    " streamRecordingDuration: "+ streamRecordingDuration +
                    ", duration: "+ duration;
            Log.w(LOG_TAG, logMessage);
        }
        return streamRecordingDuration;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,723,000 gives 01:02:03. It returns an
     * empty string when nothing is recording.
     */
    public String getStreamRecordingDurationText() {
        String logMessage;
        if (!isStreamRecording()) {
            logMessage = "getStreamRecordingDurationTimeText isStreamRecording: false." +
                    " Please start phone record.";

        } else {
            long streamRecordingDurationMs = getStreamRecordingDuration();
            if (-1L != streamRecordingDurationMs) {
                long hour = streamRecordingDurationMs / (1000 * 60 * 60);
                streamRecordingDurationMs %= (1000 * 60 * 60);
                long min = streamRecordingDurationMs / (1000 * 60);
                streamRecordingDurationMs %= (1000 * 60);
                long s = streamRecordingDurationMs / 1000;
                String duration = String.format("%02d:%02d:%02d", hour, min, s);
                return duration;
            } else {
                logMessage = "getStreamRecordingDurationTimeText streamRecordingDuration: -1." +
                        " Please start phone record.";
            }
        }
        Log.w(LOG_TAG, logMessage);
        return "";
    }

    public File getRecordFile() {
        return recordFile;
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    @Deprecated
    public void legacyNoOp() {

    }

    public VideoDataManager<TimeRange> getTimeItemList() {
        return timeItemList;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Must run before any method that uses the player. It also links playerErrorHelper to
     * internalPlayerCallback, which is the only route by which error and retry events reach the
     * external callback. Player listeners are attached later by seekBackward.
     */
    public void initPlayer() {
        Context context = App.getInstance().getApplicationContext();
        player = new VodPlayer(context);
        player.setVideoScalingMode(1);
        playerErrorHelper.setListener(internalPlayerCallback);
    }

    /**
     * Uses the device's own offset when the status is DeviceProperties and its time zone has a
     * positive timestamp and a value; otherwise it falls back to the phone's raw offset. A
     * SimpleTimeZone built from a raw offset alone has no daylight rules. The finally block
     * applies the result to timeTextFormatter and dateFormat on both paths, including the early
     * return.
     */
    protected void initTimeZoneFromCamera(CameraInfo cameraInfo) {
        try {
            BasePropertyValue statusValue = cameraInfo.getDeviceStatus();
            if (null != statusValue && PropertyTypeChecks.isDeviceProperties(statusValue)) {
                //从设备拿时区（毫秒）
                GenericProperty<RegionItem> newTimeZone = ((DeviceProperties)cameraInfo.getDeviceStatus()).getNewTimeZone();
                if (newTimeZone != null && newTimeZone.getTimestamp() > 0 &&
                        newTimeZone.getValue() != null) {
                    RegionItem region = newTimeZone.getValue();
                    String dflowId = cameraInfo.getAliDevice().getId();
                    SimpleTimeZone stz;
                    stz = new SimpleTimeZone(region.getOffset(), dflowId);
                    timeZone = stz;
                    return;
                }
            }
            int rawOffset = TimeZone.getDefault().getRawOffset();
            timeZone = new SimpleTimeZone(rawOffset, cameraInfo.getAliDevice().getId());
            Log.w(LOG_TAG, "constructor get time zone from SkyIPCPropertyValue failed." +
                    " using phone default time zone." +
                    " time zone raw offset: " + rawOffset);
        } finally {
            timeTextFormatter.setTimeZone(timeZone);
            synchronized (dateFormat) {
                dateFormat.setTimeZone(timeZone);
            }
        }

    }

    /**
     * Ignores its argument and does not update timeTextFormatter; only dateFormat follows the new
     * zone.
     */
    protected void initDefaultTimeZone(CameraInfo cameraInfo) {
        timeZone = TimeZone.getDefault();
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }

    /**
     * Compares against a small threshold rather than exact zero because the volume is a float.
     */
    public boolean isMuted() {
        if (player == null) {
            return false;
        }
        return (player.getVolume() < 0.000001f);
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(LOG_TAG, "isPlaying player is null");
            return false;
        }
        return player.getPlayState() == 3;
    }

    private float playSpeed = 1.0F;

    /**
     * Returns true only when the player is not playing, a retry is scheduled, and the device is
     * online.
     */
    public boolean logPlaybackStatus() {
        if (isPlaying()) {
            AppLog.debug(LOG_TAG, "isPlaying: "+ isPlaying());
        } else if (!playerErrorHelper.isRetryScheduled()) {
            AppLog.debug(LOG_TAG, "playerOnErrorHelper.isOnRestartState(): "+ playerErrorHelper.isRetryScheduled());
        } else if (cameraInfo.isOnline()) {
            return true;
        } else {
            AppLog.debug(LOG_TAG, "cameraInfo.isOnline(): "+ cameraInfo.isOnline());
        }
        return false;
    }

    /**
     * True only while the selector is in its paused state, which pause() sets and the next load or
     * start replaces.
     */
    public boolean isSelectorReady() {
        return timeItemSelector.isPaused();
    }

    /**
     * Needs both a selected segment and the loaded state that seekBackward and restart set.
     */
    public boolean isCurrentTimeItemValid() {
        if (timeItemSelector.getSelectedItem() == null) {
            return false;
        }
        return timeItemSelector.isLoaded();
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean isPlayerCreated() {
        return player != null;
    }

    public boolean isVideoImageLoadComplete() {
        return videoImageLoadComplete;
    }

    /**
     * Chooses the resume point in this order: a restartPosition above 0; else the selected
     * segment's start clamped into the window; else the first segment's start raised to
     * limitMinPlayTime; else -1. With window [1,000,000, 2,000,000] and a segment starting at
     * 900,000, it returns 1,000,000.
     */
    public long getRestorePosition() {
        if (restartPosition > 0) {
            return restartPosition;
        }

        TimeRange curTimeItem = timeItemSelector.getSelectedItem();
        if (curTimeItem != null) {
            return Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, curTimeItem.getStartTime()));
        } else if (timeItems.size() > 0) {
            return Math.max(limitMinPlayTime, timeItems.get(0).getStartTime());
        } else {
            return -1;
        }
    }

    /**
     * Reloads the current window at the cached position without checking window or segment. It
     * relies on the listeners attached by an earlier seekBackward to start playback; stop()
     * detaches them, so after stop() seekBackward is the call that reattaches them.
     */
    public void restart() {
        player.reset();
        long position = currentPositionMillis;
        setRestartPosition(position);
        setDataSourceForRecordTime(cameraInfo.getAliDeviceId(), position, "restart()");
        player.prepare();
        timeItemSelector.setLoaded();
        startTimeInfo.setPlaying(position);
        setSeekPosition(position);
        setVideoImageLoadComplete(false);
        limitationChanged = false;
    }

    /**
     * A player outside states 2 and 3 is reloaded through seekBackward from getRestorePosition,
     * which must be above 0. A player in state 2 or 3 is started in place, provided a segment is
     * selected.
     */
    public void restore() {
        AppLog.debug(LOG_TAG, "restore()");
        int playState = player.getPlayState();
        if (2 != playState && 3 != playState) {
            long restorePlayPosition = getRestorePosition();
            if (restorePlayPosition > 0) {
                AppLog.error(LOG_TAG, "restore player start. playerState: " + playState);
                seekBackward(restorePlayPosition);
            } else {
                AppLog.warn(LOG_TAG, "restore failed. invalid restorePlayPosition: " + restorePlayPosition);
            }
            return;
        }
        if (timeItemSelector.getSelectedItem() != null) {
            player.start();
            timeItemSelector.setPlaying();
        } else {
            AppLog.warn(LOG_TAG, "restore failed. curTimeItem: null");
        }
    }

    /**
     * Parses yyyyMMdd as midnight in dateFormat's zone and returns 0 for unparsable text, so
     * callers get the epoch start rather than an error.
     */
    public long parseDate(String calendarText) {
        synchronized (dateFormat) {
            try {
                Date date = dateFormat.parse(calendarText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public long parseDateAlt(String calendarText) {
        synchronized (dateFormatAlt) {
            try {
                Date date = dateFormatAlt.parse(calendarText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Saves the position for a later restore only when it is known (not -1), stops any content
     * recording, and marks the selector paused for isSelectorReady.
     */
    public void pause() {
        AppLog.debug(LOG_TAG, "pause");
        long position = getCurrentPosition();
        if (-1 != position) {
            setRestartPosition(position);
        }
        player.stopRecordingContent();
        player.pause();
        timeItemSelector.setPaused();
    }

    /**
     * query time range of video recording
     *
     * @param selectedDate "yyyyMMdd"
     * @param pageSize query page size
     * @return time range list in selectedDate
     */
    public BaseResponse<List<TimeRange>> queryTimeItems(String selectedDate, int pageSize) {
        BaseResponse<List<TimeRange>> parseResponse = new BaseResponse<>();
        long beginTimeInMs = parseDate(selectedDate);
        long endTimeMs = beginTimeInMs + 24 * 60 * 60 * 1000L;
        AppLog.debug(LOG_TAG, "dateTimeText: "+ selectedDate +
                ", beginTime: "+ beginTimeInMs +
                ", endTime: "+ endTimeMs);
        BaseResponse<RecordListResponse> camBusinessResponse = DeviceFactory.createDevice(cameraInfo).queryRecordListAllSync(beginTimeInMs, endTimeMs, pageSize);

        parseResponse.setSuccess(camBusinessResponse.isSuccess());
        parseResponse.setCode(camBusinessResponse.getCode());
        parseResponse.setMessage(camBusinessResponse.getMessage());
        parseResponse.setLocalizedMsg(camBusinessResponse.getLocalizedMsg());

        if (camBusinessResponse.getData() != null) {
            RecordListResponse camResponse = camBusinessResponse.getData();
            if (camResponse.getRecords() != null) {
                List<TimeRange> items = new ArrayList<>();

                for (RecordListResponse.Record record: camResponse.getRecords()) {
                    items.add(new TimeRange(record));
                }
                parseResponse.setData(items);
            }
        }
        return parseResponse;
    }

    /**
     * Detaches every listener before releasing, so no callback reaches this helper afterwards.
     * After this, player calls without a null check throw until initPlayer creates a new player.
     */
    public void releasePlayer() {
        player.setOnPreparedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.release();
        player = null;
    }

    @Override
    public CameraInfo getCurrentVideo() {
        return cameraInfo;
    }

    /**
     * timeItems is re-read before reset() clears the store; reset then discards the old camera's
     * window, positions, selection and speed, and the zone returns to the phone default.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        this.timeItems = timeItemList.getAllItems();
        initDefaultTimeZone(cameraInfo);
        reset();
    }

    @Override
    public boolean seekBackward(long startTime) {
        AppLog.debug(LOG_TAG, "timeMillSec: "+ startTime +", timeText: "+ timeTextFormatter.formatTime(startTime));
        String logMessage;
        if (startTime < 0) {
            logMessage = "start failed. invalid argument timeMillSec: "+ startTime;
        } else if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            logMessage = "start failed. limitMinPlayTime: "+ limitMinPlayTime +
                    ", limitMaxPlayTime: "+ limitMaxPlayTime +
                    ", timeMillSec: "+ startTime;
        } else if (startTime < limitMinPlayTime) {
            logMessage = "start failed. limitMinPlayTime: "+ limitMinPlayTime +
                    ", but timeMillSec: "+ startTime;
        } else if (startTime > limitMaxPlayTime) {
            logMessage = "start failed. limitMaxPlayTime: "+ limitMaxPlayTime +
                    ", but timeMillSec: "+ startTime;
        } else {
            // The lookup result is checked again with containsTime, so only a segment that really
            // holds the time is accepted.
            TimeRange newTimeItem = TimeRange.findItemContaining(timeItems, startTime);
            if (null == newTimeItem) {
                logMessage = "start failed. Invalid position: "+ startTime +", not contain in itemItemList";
                Log.w(LOG_TAG, logMessage);
                return false;
            } else if (!newTimeItem.containsTime(startTime)) {
                logMessage = "start failed. Invalid position: "+startTime+" which is not contain in ["+
                        newTimeItem.getStartTime()+", "+ newTimeItem.getEndTime() +
                        "]";
                Log.w(LOG_TAG, logMessage);
                return false;
            } else {
                if (3 == player.getPlayState() || 2 == player.getPlayState()) {
                    player.stopRecordingContent();
                    player.stop();
                    timeItemSelector.setRecording();
                    setVideoImageLoadComplete(false);
                }
                currentPositionMillis = startTime;
                setRestartPosition(startTime);

                player.setOnPreparedListener(internalPreparedListener);
                player.setOnPlayerStateChangedListener(internalStateListener);
                player.setOnRenderedFirstFrameListener(internalFirstFrameListener);
                player.setOnCompletionListener(internalCompletionListener);
                player.setOnErrorListener(errorListener);
                player.setOnVideoSizeChangedListener(internalVideoSizeListener);

                setDataSourceForRecordTime(cameraInfo.getAliDeviceId(), startTime, "start()");

                player.prepare();

                timeItemSelector.setSelectedItem(newTimeItem);
                timeItemSelector.setLoaded();
                startTimeInfo.setPlaying(startTime);
                setSeekPosition(startTime);

                setVideoImageLoadComplete(false);
                limitationChanged = false;
                return true;
            }
        }
        Log.w(LOG_TAG, logMessage);
        return false;

    }

    @Override
    public boolean seekForward(long forwardTime) {
        return isWithinLimit(forwardTime);
    }

    @Override
    public boolean seekTo(long timeMillSec) {
        AppLog.debug(LOG_TAG,"position: "+ timeMillSec +
                ", position timeText: "+ timeTextFormatter.formatTime(timeMillSec));

        String logMessage;

        if (timeMillSec < 0) {
            logMessage = "seekTo failed. invalid argument position: "+ timeMillSec;
        } else if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            logMessage = "seekTo failed. limitMinPlayTime: "+ limitMinPlayTime +
                    ", limitMaxPlayTime: "+ limitMaxPlayTime +
                    ", position: "+ timeMillSec;
        } else if (timeMillSec > limitMaxPlayTime) {
            logMessage = "seekTo failed. limitMaxPlayTime: "+ limitMaxPlayTime +
                    ", but position: "+ timeMillSec;
        } else if (timeMillSec < limitMinPlayTime) {
            logMessage = "seekTo failed. limitMinPlayTime: "+ limitMinPlayTime +
                    ", but position: "+ timeMillSec;
        } else {
            if (player.getPlayState() == 3 || player.getPlayState() == 2) {
                // 满足Seek范围，开始跳转播放相关
                TimeRange curTimeItem = timeItemSelector.getSelectedItem();
                if (curTimeItem != null) {
                    if (!curTimeItem.containsTime(timeMillSec)) {

                        // 尝试更新TimeSelector并重新seekTo
                        TimeRange newTimeItem = TimeRange.findItemContaining(timeItems, timeMillSec);

                        if (newTimeItem != null) {
                            logMessage = "seekTo Invalid position: "+ timeMillSec +
                                    " which is not contain in item["+
                                    curTimeItem.getStartTime() + ", "+ curTimeItem.getEndTime() +
                                    "], new pvrTimeItem["+
                                    newTimeItem.getStartTime() + ", "+ newTimeItem.getEndTime() +
                                    "],  seekTo new Position and set currTimeItem to newPVRTimeItem";

                            Log.w(LOG_TAG, logMessage);

                            timeItemSelector.setSelectedItem(newTimeItem);

                            // A moved window means the loaded source no longer matches, so the new
                            // position is loaded from scratch; otherwise it seeks in place inside
                            // the new segment.
                            if (limitationChanged) {
                                seekBackward(timeMillSec);
                            } else {
                                currentPositionMillis = timeMillSec;
                                startTimeInfo.setSeeking(timeMillSec);
                                player.seekTo(timeMillSec - limitMinPlayTime);
                            }
                            return true;

                        }

                        logMessage = "seekTo failed. Invalid position: "+ timeMillSec +
                                " which is not contain in item["+
                                curTimeItem.getStartTime() + ", "+ curTimeItem.getEndTime() +
                                "]";
                        Log.w(LOG_TAG, logMessage);
                        return false;

                    }

                    AppLog.error(LOG_TAG, "isLimitationChanged:" + limitationChanged);
                    if (limitationChanged) {
                        seekBackward(timeMillSec);
                    } else {
                        setRestartPosition(timeMillSec);
                        AppLog.debug(LOG_TAG, "seekTo, limitMinPlayTime: "+ limitMinPlayTime +
                                ", limitMaxPlayTime: "+ limitMaxPlayTime +" offset: "+ (timeMillSec - limitMinPlayTime));
                        currentPositionMillis = timeMillSec;
                        startTimeInfo.setSeeking(timeMillSec);
                        player.seekTo(timeMillSec - limitMinPlayTime);
                        setSeekPosition(-1);
                    }
                    return true;
                }

                logMessage = "seekTo failed. position: "+ timeMillSec +
                        " which curTimeItem is null. try using start(timeMillSec)";
                Log.w(LOG_TAG, logMessage);
                return seekBackward(timeMillSec);
            }
            AppLog.error(LOG_TAG, "seekTo current playerState is "+ player.getPlayState() +
                    ", we have to start player as invoke start(long)");
            return seekBackward(timeMillSec);
        }
        Log.w(LOG_TAG, logMessage);

        return false;
    }

    @Override
    public void stop() {
        AppLog.debug(LOG_TAG, "stop");
        player.setOnPreparedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnVideoSizeChangedListener(null);

        updateLastSnapshotBitmap();

        player.stopRecordingContent();
        player.stop();

        timeItemSelector.setRecording();
        setSeekPosition(-1);
        setVideoImageLoadComplete(false);
    }

    @Override
    public void bindTimeRuler(PVRTimeRulerView timeRuler) {
        updateLimitationByRange(timeRuler.getLeftTime(), timeRuler.getRightTime());
    }

    @Override
    public List<TimeRange> getSegments() {
        return timeItems;
    }

    @Override
    public void play(String source) {
        AppLog.debug(LOG_TAG, "calendarTime: "+ source);
        if (TextUtils.equals(calendarTime, source)) {
            return;
        }

        if (-1 != getRestartPosition() && !TextUtils.equals(calendarTime, source)) {
            setRestartPosition(-1);
        }

        calendarTime = source;
        calendarTimeMillis = parseDate(source);
    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    /**
     * Millisecond value of the date given to play(): -1 before any call and 0 when the text did
     * not parse.
     */
    @Override
    public long getPosition() {
        return calendarTimeMillis;
    }

    public void setMute(boolean mute) {
        if (player == null) {
            Log.w(LOG_TAG, "setMute player is null");
            return;
        }
        // Volume 0 mutes and 1 restores full volume; no earlier level is remembered.
        player.setVolume(mute ? 0.0F : 1.0F);
    }

    public void setExternalPreparedListener(
            OnPreparedListener externalPreparedListener) {
        this.externalPreparedListener = externalPreparedListener;
    }

    public void setExternalFirstFrameListener(
            OnRenderedFirstFrameListener externalFirstFrameListener) {
        this.externalFirstFrameListener = externalFirstFrameListener;
    }

    public void setVideoSizeListener(
            OnVideoSizeChangedListener videoSizeListener) {
        // Replaces internalVideoSizeListener on the player until the next seekBackward attaches
        // the internal one again.
        player.setOnVideoSizeChangedListener(videoSizeListener);
    }

    public void setExternalStateChangedListener(
            OnPlayerStateChangedListener externalStateListener) {
        this.externalStateListener = externalStateListener;
    }

    public void setExternalCompletionListener(
            OnCompletionListener externalCompletionListener) {
        this.externalCompletionListener = externalCompletionListener;
    }

    public void setExternalPlayerCallback(PlayerEventListener externalPlayerCallback) {
        this.externalPlayerCallback = externalPlayerCallback;
    }

    @Deprecated
    public void clearTimeItems() {
        timeItems.clear();
    }

    @Override
    public TimeRange getCurrentSegment() {
        return timeItemSelector.getSelectedItem();
    }

    /**
     * Returns its argument so a call can be used inline.
     */
    public long setRestartPosition(long restartPosition) {
        this.restartPosition = restartPosition;
        return restartPosition;
    }

    public void clearTextureView() {
        player.clearTextureView();
    }

    /*
     *  函数: setSpeed
     *  功能: 设置倍速播放
     *  参数: 倍速
     *  返回值: true 设置成功 false 设置失败
     */
    public boolean setPlaySpeed(float speed) {
        boolean ret = false;
        float curSpeed = 1.0F;
        float min = 0.0625F;
        float max = 16.0F;

        curSpeed = Math.min(max, speed);
        curSpeed = Math.max(min, curSpeed);

        AppLog.debug(LOG_TAG,"setSpeed. speed: "+ speed +", realSpeed: "+ curSpeed +", player state: "+ player.getPlayState());

        // 播放状态支持快进设置
        if (player.getPlayState() == 3 ) {
            this.playSpeed = curSpeed;
            player.setPlaybackSpeed(curSpeed);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isPrepared() {
        // True only in player state 2; a playing player (state 3) is not reported as prepared.
        return player != null && player.getPlayState() == 2;
    }

}
