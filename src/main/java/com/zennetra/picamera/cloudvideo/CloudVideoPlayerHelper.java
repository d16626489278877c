/*
 * Plays back a camera's cloud recordings for one selected day. It queries that day's record
 * segments and keeps them in a time table. It then maps wall-clock times in epoch milliseconds to
 * a segment plus an offset the HLS player accepts. A caller creates the player, binds a time ruler
 * to set the allowed window, starts playback at a time with seekBackward, and moves within it with
 * seekTo; seekTo falls back to seekBackward when the player is not in state 2 or 3 or the time
 * lies in another segment. Internal listeners wrap every player callback, update the shared
 * selection phase, first-frame flag and pending seek target, then forward to the caller's
 * listeners.
 */
package com.zennetra.picamera.cloudvideo;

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
import com.aliyun.iotx.linkvisual.media.video.player.HlsPlayer;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.base.PvrPlaybackController;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.bean.alarm.CloudRecordTimeRange;
import com.zennetra.picamera.bean.alarm.RecordListPage;
import com.zennetra.picamera.camera.AliPlayerErrorHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.pvr.SeekTarget;
import com.zennetra.picamera.pvr.SelectionState;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.PhoneRecordManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * All playback runs through one HlsPlayer field. The only methods that null-check it are
 * isPlaying, isPrepared, isMuted, setMute, getCurrentPosition, isPlayerCreated and the state
 * listener; every other player call assumes createPlayer has run and releasePlayer has not.
 */
public class CloudVideoPlayerHelper implements PvrPlaybackController {
    private static final String TAG = "AliHLSPlayerHelper";

    /**
     * Null until createPlayer, and null again after releasePlayer.
     */
    private HlsPlayer player = null;//用于云视频播放

    private CameraInfo cameraInfo = null;
    /**
     * Only stored and returned; nothing in this class reads it for playback.
     */
    private int playIndex = 0;

    /**
     * Cleared on state 1 or 4, on retry failure or play error, and whenever a new source is set or
     * playback stops; updateLastSnapshotBitmap captures a frame only while it is true.
     */
    private boolean imageLoadComplete = false; // 首帧渲染完成后置为 true
    /**
     * seekTo and stop set it to NO_VALUE, so it holds a time only after a fresh start.
     */
    private long lastSeekPosition = -1L; // 最后一次 start 的播放时间，未设置时为-1
    /**
     * streamRecording, streamRecordingDuration and recordFile change together: startRecord sets
     * the flag and file only when the player accepted the output file, and resetRecordState clears
     * all three.
     */
    private boolean streamRecording = false;
    private long streamRecordingDuration = 0L;
    private File recordFile = null;

    /**
     * Set once updateLimitationTime recomputes the window; from then on isWithinLimits returns
     * false, and only reset clears it.
     */
    private boolean limitsChanged = false;

    /**
     * Bounds of the allowed playback window in epoch milliseconds, -1 until a time ruler with
     * loaded segments is bound; seekTo and seekBackward refuse every request while either bound is
     * -1.
     */
    private long limitMinPlayTime = -1;
    private long limitMaxPlayTime = -1;

    /**
     * The selected day in yyyyMMdd form and its midnight in dateFormat's zone, both set by play
     * and cleared by reset.
     */
    private String calendarTime = "";
    private long calendarTimeMillis = -1;
    // 恢复播放时使用的时间点
    private long forcedPlayPosition = -1;

    private CloudRecordFileTimeItemType timeItems = new CloudRecordFileTimeItemType(); // 时间表

    /**
     * With the one-argument constructor this stays a separate empty list until resetWithCameraInfo
     * links it. seekBackward and seekTo search it for the segment holding a time, and
     * getRestorePosition falls back to its first entry.
     */
    private List<CloudRecordFileItem> timeItemList = new ArrayList<>(); // 时间表

    /**
     * Holds the selected segment and a phase (loaded, playing, paused, seeking, recording) that
     * the callbacks and the seek, stop and pause methods move between.
     */
    private SelectionState<CloudRecordFileItem> timeItemPlayInfo = new SelectionState<>(); // 当前播放的时间条目

    /**
     * Pool of reusable Date objects built with argument 3; formatTime and formatCalendarTime each
     * borrow one and return it before leaving their synchronized block.
     */
    private DatePool calendarPool = new DatePool(3);
    /**
     * Follows the camera or phone zone. parseDateToMillis, formatTime and the zone setters all
     * lock on it because SimpleDateFormat keeps mutable state.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private TimeZone timeZone = null;
    /**
     * Same pattern, but it keeps the default zone it was built with; formatCalendarTime and
     * parseCalendarTimeToMillis lock on it.
     */
    private SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Receives every player error through internalErrorListener and reports back through
     * internalCameraListener once createPlayer wires it; isOnRestartState asks it whether a retry
     * is scheduled.
     */
    private AliPlayerErrorHelper playerOnErrorHelper = new AliPlayerErrorHelper(TAG);

    /**
     * Pending target of the last start (setPlaying) or seek (setSeeking). While it is set, state
     * callbacks are held back, and a pending start makes getCurrentPosition return -1; the first
     * state 3 clears it.
     */
    private SeekTarget startTimeInfo = new SeekTarget();
    public static final long NO_VALUE = -1;
    /**
     * Frame captured on completion or stop; a failed capture keeps the previous one, and only
     * reset clears it.
     */
    private Bitmap lastSnapshot = null;

    /**
     * Last speed setSpeed accepted, reapplied on each state 3 that passes the listener's filters;
     * reset puts it back to 1.
     */
    private float playSpeed = 1;

    private Context context = null;

    /*定义监听器---播放器准备监听器*/
    private OnPreparedListener preparedListener = null;
    /**
     * Starts playback as soon as preparation ends, so no caller has to call start after
     * seekBackward or restart; the selection is marked playing before the caller's listener hears
     * of it.
     */
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {

        /**
         * 播放器已经准备好，开始播放
         */
        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared");
            player.start();
            timeItemPlayInfo.setPlaying();
            AppLog.debug(TAG, "volume: " + player.getVolume());
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    /**
     * Sets the first-frame flag before forwarding, so the caller's listener already sees
     * isImageLoadComplete return true.
     */
    private OnRenderedFirstFrameListener internalRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        /**
         * 播放器成功解码第一帧时触发
         */
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");
            setImageLoadComplete(true);
            if (renderedFirstFrameListener != null) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    /**
     * Errors are not forwarded to the caller directly; they go only to playerOnErrorHelper, which
     * reports through internalCameraListener.
     */
    private OnErrorListener internalErrorListener = new OnErrorListener() {
        /**
         * 播放器遇到异常
         */
        @Override
        public void onError(PlayerException e) {
            AppLog.info(TAG, "onError code: " + e.getCode() + ", subCode: " + e.getSubCode());
            playerOnErrorHelper.onError(e);
        }
    };

    //处理播放器状态变化事件
    private OnPlayerStateChangedListener playerStateListener = null;
    /**
     * Filters raw state codes before the caller sees them. It clears the first-frame flag on
     * states 1 and 4, marks the selection seeking on 4, and clears a pending start or seek target
     * on the first state 3. It suppresses the callback while a target is still pending, so the
     * caller does not see the in-between states of a new source or a seek.
     */
    private OnPlayerStateChangedListener internalPlayerStateListener = new OnPlayerStateChangedListener() {
        /**
         * 播放器状态变化
         * @param state 当前播放状态
         */
        @Override
        public void onPlayerStateChange(int state) {
            AppLog.debug(TAG, "state: " + state);

            // Keeps the player reads below from running on a released player.
            if (player == null) {
                return;
            }

            // The next onRenderedFirstFrame sets the flag back to true.
            if (1 == state || 4 == state)
            {
                setImageLoadComplete(false);
            }

            // Without a selected segment, player positions cannot be mapped to epoch time, so the
            // caller is not told of this change either.
            CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
            if (curTimeItem == null) {
                return;
            }

            if (state == 4) {
                timeItemPlayInfo.setSeeking();
            }

            // 3 即 STATE_READY
            if (state == 3 && !startTimeInfo.isNone()) {
                // After a start the player reports milliseconds into the segment, so adding the
                // segment start gives epoch time; for segment start S and target S+300000, a
                // reading of 300000 matches exactly. A gap of more than 10000 ms is only logged,
                // not corrected.
                if (startTimeInfo.isPlaying()) {
                    long playerTimeMillSec = player.getCurrentPosition() + curTimeItem.getStartTime();
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getSeekTime()) > 10000) {
                        AppLog.error(TAG, "onPlayerStateChange unexpected player position, state: STATE_READY, " +
                                ", player.getCurrentPosition(): " + player.getCurrentPosition() +
                                ", playerTimeMillSec: " + playerTimeMillSec +
                                ", actually startTime: " + startTimeInfo.getSeekTime());
                    }
                    // The target is cleared whether or not the position matched, so later
                    // callbacks reach the caller.
                    startTimeInfo.reset();
                }
                // A seek target is cleared on the first ready state without any position check.
                if (startTimeInfo.isSeeking()) {
                    startTimeInfo.reset();
                }
            }

            // A target still pending here means state 3 has not arrived yet, so this callback is
            // swallowed.
            if (!startTimeInfo.isNone()) {
                Log.w(TAG, "onPlayerStateChange ignore because consume: false. state. state: " + state + ", startTimeInfo: " + startTimeInfo);
                return;
            }
            // Reapplies the last accepted speed on every ready state that gets this far, which
            // covers each new source prepared by seekBackward or restart.
            if (state == 3) {
                //播放时恢复播放速度
                AppLog.debug(TAG, "restore play speed:" + playSpeed);
                setSpeed(playSpeed);
            }

            // *** Callback ***
            if (playerStateListener != null) {
                playerStateListener.onPlayerStateChange(state);
            }
        }
    };

    private OnCompletionListener completionListener = null;
    /**
     * Tries to capture the last frame before the caller acts; updateLastSnapshotBitmap keeps one
     * only when the player still reports state 3 and a frame has been rendered.
     */
    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            AppLog.debug(TAG, "onCompletion");
            updateLastSnapshotBitmap();
            timeItemPlayInfo.setSeeking();
            if (completionListener != null) {
                completionListener.onCompletion();
            }

        }
    };

    private OnVideoSizeChangedListener videoSizeListener = null;
    /**
     * Pure pass-through; with no listener set, the event is dropped.
     */
    private OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

    };

    private PlayerEventListener cameraListener = null;
    /**
     * Bridge from playerOnErrorHelper to the caller's PlayerEventListener. Both failure paths
     * clear the first-frame flag first, so updateLastSnapshotBitmap will not capture until a new
     * frame renders.
     */
    private PlayerEventListener internalCameraListener = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {
            if (cameraListener != null) {
                cameraListener.onPlayStopped();
            }
        }

        @Override
        public void onRetryFailed(PlayerException e, long leftTimeMillSec) {
            setImageLoadComplete(false);
            if (cameraListener != null) {
                cameraListener.onRetryFailed(e, leftTimeMillSec);
            }
        }

        @Override
        public void onPlayError(PlayerException e) {
            setImageLoadComplete(false);
            if (cameraListener != null) {
                cameraListener.onPlayError(e);
            }
        }
    };


    /**
     * Leaves cameraInfo and timeZone null and timeItemList separate from timeItems;
     * resetWithCameraInfo fills them in later.
     */
    public CloudVideoPlayerHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts in the phone's default zone; initTimeZone or setTimeZone can switch to the camera's
     * zone later.
     */
    public CloudVideoPlayerHelper(Context context, CameraInfo cameraInfo) {
        this.context = context;
        this.cameraInfo =  cameraInfo;
        // timeItemList is taken from timeItems.getAllItems().
        this.timeItemList = this.timeItems.getAllItems();
        initDefaultTimeZone(cameraInfo);
    }

    private void setRecording(boolean recording) {
        this.streamRecording = recording;
    }

    private void setImageLoadComplete(boolean imageLoadComplete) {
        this.imageLoadComplete = imageLoadComplete;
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
     * Keeps the previous bitmap when the player is not in state 3, no frame has been rendered, or
     * snapShot returns null.
     */
    private void updateLastSnapshotBitmap() {
        AppLog.error(TAG, "updateLastSnapshotBitmap, state:" + player.getPlayState() + ", isVideoImageLoadComplete:" + imageLoadComplete);
        if (3 == player.getPlayState() && imageLoadComplete) {
            Bitmap snapshot = player.snapShot();
            if (snapshot != null) {
                lastSnapshot = snapshot;
            }
        }
    }


    @Deprecated
    private void reserved(long timeMillSec) {

    }

    /**
     * Widens the ruler's visible range to whole segments, then to at least a day centred on it. A
     * segment containing startTime pulls the left edge back to its start, and one containing
     * endTime pushes the right edge to its end. Example: ruler 08:00 to 10:00 with a segment 07:30
     * to 08:30 gives left 07:30, right 10:00 and centre 08:45, so min becomes 20:45 the previous
     * day and max 20:45 the same day. The window is recomputed only when unset or when the widened
     * range falls outside it.
     */
    private void updateLimitationTime(long startTime, long endTime) {
        // With no segments the window stays as it was, and seeks stay refused if it was never set.
        if (timeItemList.isEmpty()) {
            Log.w(TAG, "updateLimitationTime timeItemList is empty.");
            return;
        }

        long newLeftTime = startTime;
        long newRightTime = endTime;
        for (TimeRange timeItem : timeItemList) {
            if (timeItem.containsTime(startTime))
                newLeftTime = timeItem.getStartTime();
            if (timeItem.containsTime(endTime))
                newRightTime = timeItem.getEndTime();
        }

        if (-1 == limitMinPlayTime || limitMinPlayTime > newLeftTime
                || -1 == limitMaxPlayTime || limitMaxPlayTime < newRightTime) {
            // Halving each term before adding keeps the sum within long range; each halving drops
            // at most half a millisecond.
            long tmpCurPositionMillSec = (newLeftTime / 2) + (newRightTime / 2);
            limitMinPlayTime = Math.min(newLeftTime, tmpCurPositionMillSec - 12L * 3600L * 1000);
            limitMaxPlayTime = Math.max(newRightTime, tmpCurPositionMillSec + 12L * 3600L * 1000);
            limitsChanged = true;
        }
    }

    @Deprecated
    private void setTimeItemList(List<CloudRecordFileItem> timeItemList) {
        this.timeItemList.clear();
        if (timeItemList != null) {
            this.timeItemList.addAll(timeItemList);
        }
    }

    @Deprecated
    private boolean isWithinLimits(long timeMillSec) {
        // After any recompute of the window this reports false; otherwise both bounds are
        // exclusive.
        if (limitsChanged) {
            return false;
        }

        if (timeMillSec > limitMinPlayTime && timeMillSec < limitMaxPlayTime) {
            return true;
        }
        return false;
    }

    /**
     * Renames the recording to its base name plus "_" plus the duration and ".mp4", beside the
     * original, so clip.mp4 recorded for 65000 ms becomes clip_65000.mp4. If the move throws, it
     * returns null. It relies on recordFile being set, which stopRecord ensures by checking
     * streamRecording first.
     */
    private File saveRecordFile(long duration) {
        String dstName = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + duration + ".mp4";
        try {
            File dst = new File(dstName);
            FileUtils.moveFile(recordFile, dst);
            return dst;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void resetRecordState() {
        setRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    /**
     * Restarts the selected segment at the pending start target. When no window is set, no segment
     * is selected, or the target lies outside the selected segment, it stops the player, marks the
     * selection and returns false instead.
     */
    @Deprecated
    private boolean restartToFixWrongPosition() {
        long timeMillSec = startTimeInfo.getSeekTime();

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            Log.w(TAG, "restartToFixWrongPosition failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillSec);
            player.stop();
            timeItemPlayInfo.setRecording();
            setImageLoadComplete(false);
            return false;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem == null) {
            Log.w(TAG, "restartToFixWrongPosition failed. curTimeItem: null");
            player.stop();
            timeItemPlayInfo.setRecording();
            setImageLoadComplete(false);
            return false;
        }

        if (!curTimeItem.containsTime(timeMillSec)) {
            player.stop();
            timeItemPlayInfo.setRecording();
            setImageLoadComplete(false);
            return false;
        }

        setForcedPlayPosition(timeMillSec);

        // Only a player in state 2 or 3 is stopped first; in other states the source is replaced
        // directly.
        if (3 == player.getPlayState() || 2 == player.getPlayState()) {
            player.stop();
            player.stopRecordingContent();
            setImageLoadComplete(false);
            timeItemPlayInfo.setRecording();
        }
        playerOnErrorHelper.reset();

        // Listeners are attached again because stop detaches all of them.
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnPlayerStateChangedListener(internalPlayerStateListener);
        player.setOnRenderedFirstFrameListener(internalRenderedFirstFrameListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        player.setOnVideoSizeChangedListener(internalVideoSizeListener);
        setDataSourceAt(cameraInfo.getAliDeviceId(), curTimeItem, timeMillSec, "restartToFixWrongPosition()");
        player.prepare();
        timeItemPlayInfo.setSelectedItem(curTimeItem);
        timeItemPlayInfo.setLoaded();
        startTimeInfo.setPlaying(timeMillSec);
        setLastStartPosition(timeMillSec);
        setImageLoadComplete(false);
        return true;
    }

    /**
     * Converts an epoch target into an offset within the segment's file. The segment start is
     * rounded up to whole seconds and the end down, and the offset is measured from the rounded
     * start. Example: segment start 1000500 ms and target 1060000 ms give beginTimeInS 1001 and an
     * offset of 59000 ms. endTimeInS is only logged.
     */
    private void setDataSourceAt(@NonNull String aliDeviceId, @NonNull CloudRecordFileItem curTimeItem, long timeMillSec, @NonNull String invokeMethod) {
        int beginTimeInS = (int) ((curTimeItem.getStartTime() + 999) / 1000); // 向上取整
        int endTimeInS = (int) (curTimeItem.getEndTime() / 1000);//向下取整
        long seekToPositionInMs = timeMillSec - beginTimeInS * 1000L;
        AppLog.debug(TAG,
                "setDataSource" +
                        ", invokeMethod: " + invokeMethod +
                        ", timeMillSec: " + timeMillSec +
                        ", beginTimeInS: " + beginTimeInS +
                        ", endTimeInS: " + endTimeInS +
                        ", seekToPositionInMs: " + seekToPositionInMs +
                        ", fileName: " + curTimeItem.getValue().getFileName());
        player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByIPCRecordFileName(aliDeviceId, curTimeItem.getValue().getFileName(), seekToPositionInMs);
    }

    @Deprecated
    private void setLimitMaxPlayTime(long limitMaxPlayTime) {
        // Caps the bound at two hours past the current clock, so a request a day ahead becomes now
        // + 7200000 ms; a forced position beyond the requested bound is dropped to -1.
        this.limitMaxPlayTime = Math.min(limitMaxPlayTime, System.currentTimeMillis() + (60L * 1000L * 2L * 60L)); // 最多允许超过2小时
        long forcedPlayPosition = getForcedPlayPosition();
        if (forcedPlayPosition > limitMaxPlayTime) {
            setForcedPlayPosition(-1);
        }
    }

    @Deprecated
    private void setLimitMinPlayTime(long limitMinPlayTime) {
        this.limitMinPlayTime = limitMinPlayTime;
        if (getForcedPlayPosition() < limitMinPlayTime) {
            setForcedPlayPosition(-1);
        }
    }

    @Deprecated
    private void clearTimeItemList() {
        timeItemList.clear();
    }

    /**
     * Formats in calendarFormat's default zone, unlike formatTime, which follows the camera zone
     * set on dateFormat.
     */
    public String formatCalendarTime(long timeMillis) {
        synchronized (calendarFormat) {
            Date date = calendarPool.acquire();
            date.setTime(timeMillis);
            String result = calendarFormat.format(date);
            calendarPool.release(date);
            return result;
        }
    }

    /**
     * Clamps the speed to 0.0625..16, so 32 becomes 16 and 0 becomes 0.0625. It applies the speed
     * only in state 3; otherwise nothing is stored and it returns false, so a speed asked for
     * while loading is lost.
     */
    public boolean setSpeed(float speed) {
        float realSpeed = Math.max(0.0625f, Math.min(16, speed));

        AppLog.debug(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayState());
        if (player.getPlayState() == 3) {
            playSpeed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        }
        return false;
    }

    @Override
    public CloudRecordFileItem getCurrentSegment() {
        return timeItemPlayInfo.getSelectedItem();
    }
    /**
     * 获取当前播放时间，时间从1970起，毫秒为单位
     */
    public long getCurrentPosition() {
        // Returns -1 whenever the position cannot be mapped: no player, no selected segment, a
        // state other than 3, or a start target still pending.
        if (player == null) {
            Log.w(TAG, "getCurrentPosition player: null");
            return -1;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem == null) {
            Log.w(TAG, "getCurrentPosition curTimeItem: null");
            return -1;
        }
        if (3 != player.getPlayState()) {
            Log.w(TAG, "getCurrentPosition playState: " + player.getPlayState());
            return -1;
        }

        if (!startTimeInfo.isNone() && startTimeInfo.isPlaying()) {
            Log.w(TAG, "getCurrentPosition statTimeInfo consume: false. startTimeInfo: " + startTimeInfo);
            return -1;
        }

        // The player reports milliseconds into the segment, so adding the segment start makes it
        // an epoch time. The seek target acts as a floor: with a target of S+300000 and the player
        // still at S+298000, this reports S+300000.
        long playerTimeMillSec = curTimeItem.getStartTime() + player.getCurrentPosition();
        long currentPosition = Math.max(startTimeInfo.getSeekTime(), playerTimeMillSec);

        AppLog.debug(TAG,
                "player.getCurrentPosition(): " + player.getCurrentPosition() +
                        ", playerTimeMillSec: " + playerTimeMillSec +
                        ", currentPosition: " + currentPosition);
        return currentPosition;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    /**
     * Returns the reported bitRate divided by 8, so 2000000 gives 250000. It returns -1 outside
     * state 3, or when no play info or a negative rate is reported.
     */
    public int getBitRate() {
        if (player.getPlayState() != 3) {
            return -1;
        }
        PlayInfo playInfo = player.getCurrentPlayInfo();
        if (playInfo != null && playInfo.bitRate >= 0) {
            int bytesPerSecond = playInfo.bitRate / 8;
            return bytesPerSecond;
        }
        return -1;
    }

    public void setLastStartPosition(long timeMillSec) {
        lastSeekPosition = timeMillSec;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Bitmap getLastSnapshot() {
        return lastSnapshot;
    }

    public void setPlayIndex(int index) {
        playIndex = index;
    }

    /**
     * Unlike updateLastSnapshotBitmap, this captures in any state and does not touch lastSnapshot.
     */
    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    /**
     * 将当前播放的视频录制到手机本地文件
     */
    public boolean startRecord(Context context) {
        AppLog.debug(TAG, "startRecord()");
        boolean ret = false;
        // A second start while recording is refused rather than restarting the file.
        if (isStreamRecording()) {
            Log.e(TAG, "startRecord() start record failed. conflict state: isStreamRecording: true");
            return false;
        }
        // Any leftover file reference or duration from an earlier session is dropped before the
        // state checks.
        resetRecordState();

        if (player.getPlayState() != 3) {
            Log.w(TAG, "startRecord Illegal state. current player state is not PlayerState.STATE_READY, playState: " + player.getPlayState());
            return false;
        }

        PhoneRecordManager prm = new PhoneRecordManager(context);
        // PhoneRecordManager names the file from the camera's display name, and a null result
        // aborts before the player is touched.
        File outputFile = prm.getVideoFile(getCurrentVideo().getDisplayName());
        if(outputFile==null) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;
        }

        try {
            // An IOException leaves ret false, so it is reported the same way as a refusal.
            ret = player.startRecordingContent(outputFile);
        }
        catch (IOException ex){
            AppLog.info(TAG,ex.toString());
            ex.printStackTrace();
        }

        if (ret) {
            setRecording(true);
            recordFile = outputFile;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }
        return ret;
    }

    public long getForcedPlayPosition() {
        return forcedPlayPosition;
    }

    /**
     * 停止直播流录像，会保存录像文件
     */
    public File stopRecord() {
        AppLog.debug(TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        // Returns null when no recording is running.
        if (!isStreamRecording()) {
            return null;
        }
        // The duration is read before stopping, while the player still reports it.
        long duration = getStreamRecordingDuration();
        player.stopRecordingContent();
        // The result may be null if the rename failed; the recording state is cleared either way.
        File newFile = saveRecordFile(duration);
        resetRecordState();
        return newFile;
    }

    public float getPlaySpeed() {
        AppLog.debug(TAG, "current speed:" + playSpeed);
        return playSpeed;
    }

    public long getStreamRecordingDuration() {
        AppLog.debug(TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayState());
        // Keeps the largest duration seen, so the value never goes down between calls; readings of
        // 5000 and then 0 return 5000 both times. The warning fires whenever the player's value
        // falls behind.
        long duration = player.getCurrentRecordingContentDuration();
        AppLog.debug(TAG, "duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);
        if (streamRecordingDuration > duration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration " +
                    ", streamRecordingDuration: " + streamRecordingDuration +
                    ", duration: " + duration);
        }
        return streamRecordingDuration;
    }
    public String getStreamRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }

        long streamRecordingDuration = getStreamRecordingDuration();
        if (-1 == streamRecordingDuration) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.");
            return "";
        }

        // Splits milliseconds into hours, minutes and seconds and drops the remainder, so 3725999
        // ms gives 01:02:05. Hours are not wrapped, so 100 hours prints as 100.
        long hours = streamRecordingDuration / (60 * 60 * 1000);
        streamRecordingDuration = streamRecordingDuration % (60 * 60 * 1000);
        long minutes = streamRecordingDuration / (60 * 1000);
        streamRecordingDuration = streamRecordingDuration % (60 * 1000);
        long seconds = streamRecordingDuration / 1000;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    public File getRecordFile() {
        return recordFile;
    }

    public long getLastSeekPosition() {
        return lastSeekPosition;
    }

    @Deprecated
    public void reserved() {
    }

    public CloudRecordFileTimeItemType getTimeItems() {
        return timeItems;
    }

    public int getPlayIndex() {
        return playIndex;
    }
    /**
     * 创建播放器，不立即开始播放
     */
    public void createPlayer() {
        // Uses the application context, so the player is not tied to the caller's own context.
        player = new HlsPlayer(context.getApplicationContext());
        player.setVideoScalingMode(1);
        // From here on, player errors reach internalCameraListener.
        playerOnErrorHelper.setListener(internalCameraListener);
    }

    /**
     * Prefers the zone stored in the camera's properties. It falls back to the phone's raw offset
     * when the status is not DeviceProperties, the property is missing, its timestamp is zero or
     * less, or it has no value. Only a raw offset is used, so the zone built here has no
     * daylight-saving rules. The finally block hands whatever zone is set to dateFormat even if
     * reading the properties threw.
     */
    protected void initTimeZone(CameraInfo skyCamera) {
        try {
            BasePropertyValue value = skyCamera.getDeviceStatus();
            if (value != null && PropertyTypeChecks.isDeviceProperties(value)) {
                GenericProperty<RegionItem> timeZoneProperty = ((DeviceProperties) value).getNewTimeZone();
                if (timeZoneProperty == null || timeZoneProperty.getTimestamp() <= 0 || timeZoneProperty.getValue() == null) {
                    // 设备时区属性不可用时，使用手机默认时区
                    int zoneOffset = TimeZone.getDefault().getRawOffset();
                    timeZone = new SimpleTimeZone(zoneOffset, skyCamera.getAliDevice().getProductKey());
                    Log.w(TAG, "constructor get time zone from SkyIPCPropertyValue failed. using phone default time zone. time zone raw offset: " + zoneOffset);
                } else {
                    RegionItem regionItem = timeZoneProperty.getValue();
                    String productKey = skyCamera.getAliDevice().getProductKey();
                    timeZone = new SimpleTimeZone(regionItem.getOffset(), productKey);
                }
            } else {
                int zoneOffset = TimeZone.getDefault().getRawOffset();
                timeZone = new SimpleTimeZone(zoneOffset, skyCamera.getAliDevice().getProductKey());
                Log.w(TAG, "constructor get time zone from SkyIPCPropertyValue failed. using phone default time zone. time zone raw offset: " + zoneOffset);
            }
        } finally {
            synchronized (dateFormat) {
                dateFormat.setTimeZone(timeZone);
            }
        }
    }

    /**
     * Ignores its argument and uses the phone's full default zone, daylight-saving rules included.
     */
    protected void initDefaultTimeZone(CameraInfo skyCamera) {
        timeZone = TimeZone.getDefault();
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }

    /**
     * A volume below 1e-8 counts as muted in every state; setMute only ever writes 0 or 1.
     */
    public boolean isMuted() {
        if (null == player)
            return false;

        if (3 == player.getPlayState())
            return player.getVolume() < 0.00000001D;

        return player.getVolume() < 0.00000001D;
    }

    /**
     * True only when not playing, a retry is scheduled and the camera is an online device.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
            return false;
        }

        // Both a scheduled retry and an online camera are needed; cameraInfo has to be set by this
        // point.
        if (playerOnErrorHelper.isRetryScheduled()) {
            if (cameraInfo.isOnline()) {
                return true;
            } else {
                Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isOnline());
                return false;
            }
        } else {
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerOnErrorHelper.isRetryScheduled());
            return false;
        }
    }

    /**
     * Reports the paused phase, which only pause sets.
     */
    public boolean isPlayInfoReady() {
        return timeItemPlayInfo.isPaused();
    }

    /**
     * True once a source has been set for the selected segment, even before preparation finishes.
     */
    public boolean isCurrentItemReady() {
        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem == null) {
            return false;
        }
        return timeItemPlayInfo.isLoaded();
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean isPlayerCreated() {
        return null != player;
    }

    public boolean isImageLoadComplete() {
        return imageLoadComplete;
    }

    /**
     * Returns midnight of a yyyyMMdd day in dateFormat's current zone. Unparseable text yields 0,
     * the 1970 epoch, instead of an exception.
     */
    public long parseDateToMillis(String dateTime) {
        synchronized (dateFormat) {
            Date date;
            try {
                date = dateFormat.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return date.getTime();
        }
    }

    /**
     * Same as parseDateToMillis, but in calendarFormat's zone.
     */
    public long parseCalendarTimeToMillis(String dateTime) {
        synchronized (calendarFormat) {
            Date date;
            try {
                date = calendarFormat.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
            return date.getTime();
        }
    }
    /**
     * Saves the current epoch position as the forced position first, so restore can resume there;
     * when the position is unknown (-1), the earlier forced value stays. It also calls
     * stopRecordingContent before pausing.
     */
    public void pause() {
        AppLog.debug(TAG, "pause");
        long playPosition = getCurrentPosition();
        if (-1 != playPosition) {
            setForcedPlayPosition(playPosition);
        }

        player.stopRecordingContent();
        player.pause();
        timeItemPlayInfo.setPaused();
    }

    /**
     * Fetches a day's cloud records page by page, from noon of the previous day to the next
     * midnight, so segments that cross midnight are included. It keeps segments that start or end
     * within the day, drops exact duplicates and sorts by start time.
     */
    public BaseResponse<List<CloudRecordFileItem>> queryTimeItems(String aliDateTime, int videoType) {
        AppLog.debug(TAG, "dateTimeText: " + aliDateTime);
        BaseResponse<List<CloudRecordFileItem>> response = new BaseResponse<>();
        long curDayBefore0Hour = parseDateToMillis(aliDateTime);
        // With midnight M, the query spans M - 43200000 to M + 86400000.
        long curDayBefore24Hour = curDayBefore0Hour + 86400000L;
        long curDayBeforeP12Hour = curDayBefore0Hour - 43200000L;
        BaseIotDevice curDevice = DeviceFactory.createDevice(cameraInfo);

        List<CloudRecordFileItem> items = new ArrayList<>();
        int recordPageSize = 50;
        int recordPageStart = 0;
        int recordCount = 0;
        // 逐页查询，直到某页没有记录
        do {
            AppLog.debug(TAG, "dateText: " + aliDateTime + ", pageStart: " + recordPageStart + ", pageSize: " + recordPageSize);
            // Each page overwrites the response's status fields, so the result carries the status
            // of the page that ended the loop.
            BaseResponse<RecordListPage> recordResponse = curDevice.queryRecordListPage(curDayBeforeP12Hour, curDayBefore24Hour, videoType, recordPageStart, recordPageSize);
            response.setSuccess(recordResponse.isSuccess());
            response.setCode(recordResponse.getCode());
            response.setMessage(recordResponse.getMessage());
            response.setLocalizedMsg(recordResponse.getLocalizedMsg());
            // The loop ends on the first page with no records, including a failed page with no
            // data, so an error part-way returns the records gathered so far. recordPageStart
            // counts pages, not records.
            recordCount = 0;
            if (recordResponse.getData() != null) {
                RecordListPage recordListPage = recordResponse.getData();
                if (recordListPage.getRecordFiles() != null) {
                    for (CloudRecordTimeRange record : recordListPage.getRecordFiles()) {
                        recordCount++;
                        items.add(new CloudRecordFileItem(record));
                    }
                }
            }
            recordPageStart++;
        } while (recordCount > 0);

        List<CloudRecordFileItem> finalItems = new ArrayList<>();
        for (CloudRecordFileItem item : items) {
            // A segment counts if its start is in [M, M+24h) or its end in (M, M+24h]; one that
            // spans the whole day with both ends outside is not kept.
            if (item.getStartTime() >= curDayBefore0Hour && item.getStartTime() < curDayBefore24Hour
                    || item.getEndTime() > curDayBefore0Hour && item.getEndTime() <= curDayBefore24Hour) {
                boolean exist = false;
                for (TimeRange tmp : finalItems) {
                    // Only an exact match on both start and end counts as a duplicate; overlapping
                    // segments are all kept.
                    if (item.getStartTime() == tmp.getStartTime() && item.getEndTime() == tmp.getEndTime()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    finalItems.add(item);
                }
            }
        }
        Collections.sort(finalItems, TimeRange.BY_START_TIME);
        response.setData(finalItems);

        return response;
    }

    /**
     * Detaches the listeners before release, so no callback runs against the nulled field.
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

    /**
     * Returns playback state to its initial values. The player, cameraInfo, time zone, listeners
     * and playIndex are left as they are, and startTimeInfo is replaced rather than reset.
     */
    public void reset() {
        imageLoadComplete = false;
        lastSeekPosition = -1;
        streamRecording = false;
        streamRecordingDuration = 0;
        recordFile = null;

        limitsChanged = false;

        limitMinPlayTime = -1;
        limitMaxPlayTime = -1;

        calendarTime = "";
        calendarTimeMillis = -1;

        forcedPlayPosition = -1;
        timeItems.clearAll();
        timeItemPlayInfo.resetStates();
        playerOnErrorHelper.reset();

        startTimeInfo = new SeekTarget();
        lastSnapshot = null;
        playSpeed = 1;
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }

        return player.getPlayState() == 3;
    }

    /**
     * Picks where restore should start: a positive forced position first; else the selected
     * segment's start clamped into the window; else the first listed segment's start raised to the
     * window minimum; else NO_VALUE. While the limits are still -1, the clamp in the second case
     * yields -1.
     */
    public long getRestorePosition() {
        if (forcedPlayPosition > 0) {
            return forcedPlayPosition;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem != null) {
            return Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, curTimeItem.getStartTime()));
        }

        if(timeItemList.size() > 0) {
            return Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
        }

        return NO_VALUE;
    }

    // 从当前片段的起始位置重新播放
    public void restart() {
        // Unlike seekBackward, this resets the player without reattaching listeners or resetting
        // the error helper, and it needs a selected segment.
        player.reset();
        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        long timeMillSec = curTimeItem.getStartTime();
        setForcedPlayPosition(timeMillSec);
        setDataSourceAt(cameraInfo.getAliDeviceId(), curTimeItem, timeMillSec, "restart()");
        player.prepare();
        timeItemPlayInfo.setLoaded();
        startTimeInfo.setPlaying(timeMillSec);
        setLastStartPosition(timeMillSec);
        setImageLoadComplete(false);
    }

    @Override
    public CameraInfo getCurrentVideo() {
        return cameraInfo;
    }

    /**
     * In state 2 or 3 it simply resumes the selected segment. In any other state it starts again
     * from getRestorePosition through seekBackward, which still checks the window and the segment
     * list.
     */
    public void restore() {
        AppLog.debug(TAG, "restore()");

        int playerState = player.getPlayState();
        if (3 == playerState || 2 == playerState) {
            CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
            if (curTimeItem != null) {
                player.start();
                timeItemPlayInfo.setPlaying();
            } else {
                AppLog.warn(TAG, "restore failed. curTimeItem: null");
            }
        } else {
            long newStartPosition = getRestorePosition();
            if (newStartPosition > 0) {
                AppLog.error(TAG, "restore player start. playerState: " + playerState);
                seekBackward(newStartPosition);
            } else {
                AppLog.warn(TAG, "restore failed. invalid restorePlayPosition: " + newStartPosition);
            }
        }
    }

    /**
     * Does not move the player; it only reports whether the position lies in the selected segment
     * while that segment is in the playing phase.
     */
    @Override
    public boolean seekForward(long position) {
        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem == null) {
            return false;
        }
        if (!timeItemPlayInfo.isPlaying()) {
            Log.w(TAG, "timeItemPlayInfo.isPlayStart: false");
            return false;
        }
        return curTimeItem.containsTime(position);
    }

    /**
     * Rebinds to a new camera, relinks timeItemList to timeItems and returns to the phone zone,
     * then clears playback state with reset.
     */
    public void resetWithCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;

        this.timeItemList = this.timeItems.getAllItems();
        initDefaultTimeZone(cameraInfo);
        reset();
    }

    /**
     * Starts playback from scratch at an epoch time. It validates the time against the window and
     * the segment list, stops a player in state 2 or 3, reattaches the internal listeners, points
     * the player at the segment file with the right offset, and prepares it; onPrepared then
     * starts playback.
     */
    @Override
    public boolean seekBackward(long timeMillSec) {
        AppLog.debug(TAG, "timeMillSec: " + timeMillSec);
        if (timeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillSec);
            return false;
        }

        if (timeMillSec < limitMinPlayTime) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }
        if (timeMillSec > limitMaxPlayTime) {
            Log.w(TAG, "start failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        // The second containment check below rejects any result that does not hold the time.
        CloudRecordFileItem newTimeItem = TimeRange.findItemContaining(timeItemList, timeMillSec);
        if (newTimeItem == null) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }

        if (!newTimeItem.containsTime(timeMillSec)) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + " which is not contain in [" + newTimeItem.getStartTime() + ", " + newTimeItem.getEndTime() + "]");
            return false;
        }

        setForcedPlayPosition(timeMillSec);

        if (3 == player.getPlayState() || 2 == player.getPlayState()) {
            player.stop();
            player.stopRecordingContent();
            timeItemPlayInfo.setRecording();
            setImageLoadComplete(false);
        }
        // The error helper starts over for each new source.
        playerOnErrorHelper.reset();

        player.setOnPreparedListener(internalPreparedListener);
        player.setOnPlayerStateChangedListener(internalPlayerStateListener);
        player.setOnRenderedFirstFrameListener(internalRenderedFirstFrameListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        player.setOnVideoSizeChangedListener(internalVideoSizeListener);
        setDataSourceAt(cameraInfo.getAliDeviceId(), newTimeItem, timeMillSec, "start()");
        player.prepare();
        timeItemPlayInfo.setSelectedItem(newTimeItem);
        timeItemPlayInfo.setLoaded();
        // Setting a start target keeps getCurrentPosition at -1 and holds back state callbacks
        // until the first state 3.
        startTimeInfo.setPlaying(timeMillSec);
        setLastStartPosition(timeMillSec);
        setImageLoadComplete(false);
        return true;
    }

    @Override
    public void bindTimeRuler(@NonNull PVRTimeRulerView pvrTimeRulerView) {
        updateLimitationTime(pvrTimeRulerView.getLeftTime(), pvrTimeRulerView.getRightTime());
    }

    /**
     * Field and formatter are updated under the same lock that formatTime and parseDateToMillis
     * take.
     */
    public void setTimeZone(SimpleTimeZone timeZone) {
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
            this.timeZone = timeZone;
        }
    }

    @Override
    public List<CloudRecordFileItem> getSegments() {
        return this.timeItemList;
    }

    /**
     * Returns the selected day's midnight in epoch milliseconds, or -1 before play; the playback
     * position comes from getCurrentPosition.
     */
    @Override
    public long getPosition() {
        return calendarTimeMillis;
    }

    /**
     * 当前选中的日历时间
     * @param colendarTime 格式为：yyyyMMdd
     */
    @Override
    public void play(String colendarTime) {
        AppLog.debug(TAG, "calendarTime: " + colendarTime);
        // Repeating the current day leaves the day and the forced position unchanged.
        if (TextUtils.equals(calendarTime, colendarTime)) {
            return;
        }
        // a position forced on another day is dropped with it
        setForcedPlayPosition(-1);
        calendarTime = colendarTime;
        calendarTimeMillis = parseDateToMillis(colendarTime);
    }

    public void setMute(boolean mute) {
        if (null == player) {
            Log.w(TAG, "setMute player is null");
            return;
        }

        player.setVolume(mute ? 0.0f : 1.0f);
    }

    /**
     * 跳转到指定位置
     * @param position 播放时间，从1970年算，单位：毫秒
     */
    @Override
    public boolean seekTo(long position) {
        AppLog.debug(TAG, "position: " + position);
        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", position: " + position);
            return false;
        }

        if (position > limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but position: " + position);
            return false;
        }

        if (position < limitMinPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", but position: " + position);
            return false;
        }

        // Only a player in state 2 or 3 can seek within its current source; any other state falls
        // back to a full start.
        if (3 != player.getPlayState() && 2 != player.getPlayState()) {
            // 播放器未启动时，通过 start(long) 启动播放
            AppLog.error(TAG, "seekTo current playerState is " + player.getPlayState() + ", we have to start player as invoke start(long)");
            return seekBackward(position);
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getSelectedItem();
        if (curTimeItem == null) {
            Log.w(TAG, "seekTo failed. position: " + position + " which curTimeItem is null. try using start(timeMillSec)");
            return seekBackward(position);
        }

        if (3 == player.getPlayState() || 2 == player.getPlayState()) {
            if (!curTimeItem.containsTime(position)) {
                // 位置不在当前片段内，切换到包含该位置的片段重新播放
                CloudRecordFileItem newTimeItem = TimeRange.findItemContaining(timeItemList, position);
                if (newTimeItem != null) {
                    Log.w(TAG, "seekTo Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]" +
                            ", new cloudTimeItem[" + newTimeItem.getStartTime() + ", " + newTimeItem.getEndTime() + "], "
                            + " position it not contain oldTimeItem. start with newTimeItem");

                    // The new segment is selected first, and seekBackward then reloads the player
                    // from scratch on it.
                    timeItemPlayInfo.setSelectedItem(newTimeItem);
                    seekBackward(position);
                    return true;
                } else {
                    Log.w(TAG, "seekTo failed. Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
                    return false;
                }
            }

            setForcedPlayPosition(position);
            AppLog.debug(TAG, "seekTo, curTimeItem.getStartTime(): " + curTimeItem.getStartTime()
                    + ", curTimeItem.getEndTime(): " + curTimeItem.getEndTime() + " offset: " + (position - curTimeItem.getStartTime()));
            // An in-segment seek uses the exact segment start in milliseconds, with no rounding to
            // whole seconds: for segment start S, position S+90000 seeks to 90000.
            player.seekTo(position - curTimeItem.getStartTime());
            // Marks a pending seek, so state callbacks are held until the next state 3;
            // lastSeekPosition is cleared because this is not a new start.
            startTimeInfo.setSeeking(position);
            setLastStartPosition(NO_VALUE);
            return true;
        } else {
            // 播放器未启动时，通过 start(long) 启动播放
            AppLog.error(TAG, "seekTo current playerState is " + player.getPlayState() +  ", we have to start player as invoke start(long)");
            return seekBackward(position);
        }
    }

    /**
     * Detaches the listeners first, so the stop's own state changes are not reported, and captures
     * the snapshot before stopping. A later seekBackward reattaches the listeners; restart and
     * restore's resume branch do not.
     */
    @Override
    public void stop() {
        AppLog.debug(TAG, "stop");

        player.setOnPreparedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnVideoSizeChangedListener(null);
        updateLastSnapshotBitmap();
        player.stopRecordingContent();
        player.stop();
        timeItemPlayInfo.setRecording();
        setLastStartPosition(NO_VALUE);
        setImageLoadComplete(false);
    }

    /**
     * Returns the selected day string, which is empty before play.
     */
    @Override
    public String getSource() {
        return calendarTime;
    }

    public void setCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /*设置播放器监听器*/
    public void setPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        playerStateListener = listener;
    }

    @Override
    public boolean isPrepared() {
        return player != null && player.getPlayState() == 2;
    }

    public void setPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        renderedFirstFrameListener = listener;
    }

    /**
     * 设置分辨率变化回调
     * @param listener 分辨率变化回调
     */
    public void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void clearTextureView() {
        player.clearTextureView();
    }

    public void setCameraListener(PlayerEventListener listener) {
        cameraListener = listener;
    }

    /**
     * Formats a time as yyyyMMdd in whatever zone dateFormat currently has.
     */
    public String formatTime(long timeMillis) {
        synchronized (dateFormat) {
            Date date = calendarPool.acquire();
            date.setTime(timeMillis);
            String result = dateFormat.format(date);
            calendarPool.release(date);
            return result;
        }
    }

    /**
     * Returns its argument. -1 clears the position, and getRestorePosition ignores any value of
     * zero or less.
     */
    public long setForcedPlayPosition(long forcedPlayPosition) {
        this.forcedPlayPosition = forcedPlayPosition;
        return forcedPlayPosition;
    }
}
