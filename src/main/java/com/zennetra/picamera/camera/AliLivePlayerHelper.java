/*
 * Wraps a LinkVisual LivePlayer to stream live video from one IPC camera, record it to a phone
 * file, switch mute and report playback state. start3 and restart attach internal listeners that
 * update the shared flags (running, firstFrameRendered) and then forward to the listeners the
 * caller set. Player errors go to errorHelper, whose events come back through
 * internalPlayerEventListener. Recording needs the player in state 3, and stopRecord keeps the
 * file (renamed with its duration) only past one second. The player is created in the constructor,
 * kept by stop2 for reuse and freed and nulled by release2.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.HardwareDecoderable;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoQualityListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.CommonIpcDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.utils.PhoneRecordManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class AliLivePlayerHelper {
    private static final String TAG = "AliLivePlayerHelper";

    /**
     * Sentinel that getStreamRecordingDurationText compares against; a duration equal to it yields
     * empty text.
     */
    public static final long INVALID_DURATION = -1L;

    /**
     * Recordings must last longer than this many milliseconds to be kept; exactly 1000 ms is still
     * deleted.
     */
    private static final int MIN_RECORD_DURATION_MS = 1000;

    private LivePlayer player = null;
    private CameraInfo cameraInfo = null;

    // resolution
    private IdNameItem selectedResolution = null;
    private List<IdNameItem> resolutionList = new ArrayList<>();

    // state
    private int retryCount = 0;
    private boolean firstFrameRendered = false;
    /**
     * True from startPlayer until the prepared callback or an error clears it, so it marks the
     * connecting phase rather than playback.
     */
    private boolean running = false;

    // record
    private boolean recording = false;
    /**
     * Highest recording duration seen so far, so the reported duration never goes backwards within
     * one recording.
     */
    private long recordingDuration = 0;
    private File recordFile = null;

    // mute
    private boolean muteSuspended = false;
    /**
     * Volume state saved by the temporary mute and unmute calls; both restore methods read these
     * same two fields.
     */
    private boolean wasMuted = false;

    // listener and helper
    private AliPlayerErrorHelper errorHelper = new AliPlayerErrorHelper(TAG);
    /**
     * Read by initPlayer, so the two-argument constructor assigns it before calling initPlayer.
     */
    private HardwareDecoderable.DecoderStrategy decoderStrategy = HardwareDecoderable.DecoderStrategy.HARDWARE_FIRST;
    private CompletionCallback playTimeLimitListener = null;
    private Disposable playTimeLimitTask = null;
    private OnPreparedListener preparedListener = null;
    /**
     * Starts playback as soon as preparation finishes, ends the running phase, then notifies the
     * caller's prepared listener.
     */
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared");

            player.start();

            setRunning(false);

            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = null;
    /**
     * Sets firstFrameRendered before forwarding, so a caller's listener that calls
     * isFirstFrameRendered already sees true.
     */
    private OnRenderedFirstFrameListener internalFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");

            setFirstFrameRendered(true);

            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }

            // getStatisticsInfo is called twice, once to check for null and once to print it with
            // an indent of 4.
            if (player != null && player.getStatisticsInfo() != null) {
                try {
                    AppLog.debug(TAG, "state: PlayerState.STATE_READY, player.getStatisticsInfo(): " + player.getStatisticsInfo().toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private OnPlayerStateChangedListener stateChangedListener = null;
    private OnPlayerStateChangedListener internalStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (player == null) {
                return;
            }

            // States 1 and 4 reset the first-frame flag, so the next frame rendered after them
            // counts as a first frame again.
            if (1 == state || 4 == state) {
                setFirstFrameRendered(false);
            }

            if (stateChangedListener != null) {
                stateChangedListener.onPlayerStateChange(state);
            }
        }
    };

    private OnErrorListener internalErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException error) {
            AppLog.warn(TAG, "onError code: " + error.getCode() + ", subCode: " + error.getSubCode());

            // errorHelper receives the error, and its follow-up events arrive through
            // internalPlayerEventListener. Running stops and the time-limit timer is cancelled so
            // it cannot fire after a failure.
            errorHelper.onError(error);
            setRunning(false);
            cancelPlayTimeLimit();
        }
    };

    private OnVideoSizeChangedListener videoSizeListener = null;
    private OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private PlayerEventListener playerEventListener = null;
    /**
     * Bridge registered on errorHelper in initPlayer; on a failed retry or play error it clears
     * the first-frame flag, then forwards to the caller's listener.
     */
    private PlayerEventListener internalPlayerEventListener = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {
            if (playerEventListener != null) {
                playerEventListener.onPlayStopped();
            }
        }

        @Override
        public void onRetryFailed(PlayerException error, long retryCount) {
            setFirstFrameRendered(false);

            if (playerEventListener != null) {
                playerEventListener.onRetryFailed(error, retryCount);
            }
        }

        @Override
        public void onPlayError(PlayerException error) {
            setFirstFrameRendered(false);

            if (playerEventListener != null) {
                playerEventListener.onPlayError(error);
            }
        }
    };

    public AliLivePlayerHelper(CameraInfo cameraInfo) {
        AppLog.error(TAG, "AliLivePlayerHelper create");
        this.cameraInfo = cameraInfo;

        initPlayer();
    }

    public AliLivePlayerHelper(CameraInfo cameraInfo, HardwareDecoderable.DecoderStrategy decoderStrategy) {
        AppLog.error(TAG, "AliLivePlayerHelper create");
        this.cameraInfo = cameraInfo;
        this.decoderStrategy = decoderStrategy;

        initPlayer();
    }

    /**
     * Leaves cameraInfo null, so setDevice must run before start3, because startPlayer reads the
     * device id without a null check.
     */
    public AliLivePlayerHelper() {
        initPlayer();
    }

    private File renameRecordFile(long duration) {
        // Appends the duration to the base name, e.g. /x/rec.mp4 with 4200 becomes
        // /x/rec_4200.mp4. Returns null when the move throws IOException, and the original file
        // then stays in place.
        String fileNamePath = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + duration + ".mp4";
        try {
            File newFile = new File(fileNamePath);
            FileUtils.moveFile(recordFile, newFile);
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void resetRecordState() {
        setRecording(false);

        recordFile = null;
        recordingDuration = 0L;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Returns false only when no player exists; otherwise it wires the listeners, sets the camera
     * source and calls prepare, and playback actually starts in internalPreparedListener.
     */
    private boolean startPlayer(boolean isRestart) {
        AppLog.debug(TAG, "start() " + ",isRestart:" + isRestart + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName() + ", iotId:" + cameraInfo.getAliDeviceId())));

        if (player == null) {
            return false;
        }

        // A fresh start clears errorHelper's state, while restart keeps it so its retry handling
        // carries on.
        if (!isRestart) {
            errorHelper.reset();
        }

        // Listeners are attached on every start because stop2 detaches them all.
        player.setOnPreparedListener(internalPreparedListener);

        /**
         * 设置视频帧（首帧）渲染监听器
         */
        player.setOnRenderedFirstFrameListener(internalFirstFrameListener);
        player.setOnVideoSizeChangedListener(internalVideoSizeListener);
        player.setOnPlayerStateChangedListener(internalStateListener);

        /**
         * 设置播放器错误事件监听器
         */
        player.setOnErrorListener(internalErrorListener);

        player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);

        player.setIPCLiveDataSource(cameraInfo.getAliDeviceId(), 0, true, 0, true);

        // The first-frame flag is cleared and running is set before prepare, so an error during
        // prepare is not overwritten by running = true.
        setFirstFrameRendered(false);
        setRunning(true);

        startPlayTimeLimit();

        player.prepare();

        return true;
    }

    /**
     * Cancels any earlier timer first so only one is ever pending. Returns false when no positive
     * limit is configured.
     */
    private boolean startPlayTimeLimit() {
        cancelPlayTimeLimit();
        AppLog.error(TAG, "startPlayTimeLimitTask:");

        // The limit comes from the camera's cloud state only when that state is a
        // CommonDeviceCapacity; any other or missing state means no limit.
        int limitMinutes = 0;
        if (cameraInfo != null && cameraInfo.getCloudState() != null) {
            if (cameraInfo.getCloudState() instanceof CommonDeviceCapacity) {
                CommonDeviceCapacity state = (CommonDeviceCapacity) cameraInfo.getCloudState();
                limitMinutes = state.getP2pPlayTimeLimit();
            }
        }

        if (limitMinutes <= 0) {
            AppLog.warn(TAG, "not need limit play time!");
            return false;
        }

        // For a limit of 10 the timer fires once after 10 minutes on the main thread. It notifies
        // only if the stream is still in state 3 and a listener is set.
        playTimeLimitTask = Observable.timer(limitMinutes, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        AppLog.error(TAG, "startPlayTimeLimitTask play time limit");
                        if (isPlaying() && playTimeLimitListener != null) {
                            playTimeLimitListener.onComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error(TAG, "startPlayTimeLimitTask error:" + throwable);
                    }
                });

        return true;
    }

    /**
     * Does nothing when no timer was started or it already fired or was disposed.
     */
    private void cancelPlayTimeLimit() {
        AppLog.error(TAG, "cancelPlayTimeLimitTask");
        if (playTimeLimitTask != null && !playTimeLimitTask.isDisposed()) {
            playTimeLimitTask.dispose();
        }
    }

    public boolean isMuted() {
        if (player == null) {
            Log.w(TAG, "isMute player is null");
            return false;
        }
        // Volume 0 counts as muted; setMute writes only 0 or 1.
        return 0 == player.getVolume();
    }

    /**
     * True only when nothing is playing, errorHelper has a retry scheduled, and the camera reports
     * online; cameraInfo must be non-null here.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            AppLog.debug(TAG, "isPlaying: " + isPlaying());
            return false;
        }
        if (!errorHelper.isRetryScheduled()) {
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + errorHelper.isRetryScheduled());
            return false;
        }
        if (!cameraInfo.isOnline()) {
            Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isOnline());
            return false;
        }

        return true;
    }

    public boolean isPlaying() {
        // play state 3: ready
        return player != null && player.getPlayState() == 3;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean hasPlayer() {
        return (player != null);
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    /**
     * Each temporary call overwrites the saved state, so pair it with a restore before the next
     * temporary call; the player must exist.
     */
    public void unmuteTemporarily() {
        muteSuspended = true;
        wasMuted = (0 == player.getVolume());

        setMute(false);
    }

    /**
     * Does nothing unless a temporary mute or unmute is pending, so repeated calls restore only
     * once.
     */
    public void restoreMuteAfterUnmute() {
        if (muteSuspended) {
            setMute(wasMuted);
            muteSuspended = false;
        }
    }

    public void muteTemporarily() {
        muteSuspended = true;
        wasMuted = (0 == player.getVolume());

        setMute(true);
    }

    public void restoreMuteAfterMute() {
        if (muteSuspended) {
            setMute(wasMuted);
            muteSuspended = false;
        }
    }

    /**
     * Detaches listeners before releasing so no callback reaches a released player; afterwards
     * hasPlayer is false and a new helper or initPlayer is needed.
     */
    public void release2() {
        AppLog.debug(TAG, "release()" + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName())));

        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnErrorListener(null);

        player.clearTextureView();
        player.release();

        player = null;
    }

    /**
     * Calls startPlayer with isRestart true, which re-prepares the same source without resetting
     * errorHelper.
     */
    public void restart() {
        AppLog.debug(TAG, "##restart");
        startPlayer(true);
    }

    public void setDevice(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setMute(boolean isMute) {
        AppLog.debug(TAG, "setMute mute: " + isMute);

        if (player == null) {
            Log.w(TAG, "setMute player is null");
            return;
        }

        // Maps mute to volume 0 and unmute to volume 1.
        player.setVolume(isMute ? 0 : 1);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    public void setPlayTimeLimitListener(CompletionCallback listener) {
        this.playTimeLimitListener = listener;
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    /**
     * Takes the first list entry with a matching id; with no match the previous selection stays
     * unchanged.
     */
    public void setResolution(int resolutionId) {
        for (IdNameItem resolutionItem : resolutionList) {
            if (resolutionItem.getId() == resolutionId) {
                // change selected resolution
                selectedResolution = resolutionItem;
                return;
            }
        }

        Log.w(TAG, "setResolution failed. not match resolution id: " + resolutionId);
    }

    public void setTextureView(TextureView view) {
        player.setTextureView(view);
    }

    public void setFirstFrameRendered(boolean firstFrameRendered) {
        this.firstFrameRendered = firstFrameRendered;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Bitmap snapshot() {
        return player.snapShot();
    }

    public boolean start3() {
        return startPlayer(false);
    }

    /**
     * Returns false when already recording, when the player is not in state 3, when no file can be
     * created or when the player refuses to record.
     */
    public boolean startRecord2(Context context) {
        AppLog.debug(TAG, "startRecord()");

        if (isRecording()) {
            Log.e(TAG, "startRecord() start record failed. conflict state: " + "isStreamRecording: " + isRecording());
            return false;
        }

        // Clears any previous record file and duration before the state check, so a refused start
        // still leaves no stale record state.
        resetRecordState();

        if (player.getPlayState() != 3) {
            Log.w(TAG, "startRecord Illegal state. current player state is not PlayerState.STATE_READY, playState: " + player.getPlayState());
            return false;
        }

        PhoneRecordManager phoneRecordManager = new PhoneRecordManager(context);
        // File name is derived from the device display name, so cameraInfo must be set.
        File recordFile = phoneRecordManager.getVideoFile(getDevice().getDisplayName());
        if (null == recordFile) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;
        }

        boolean ret = false;
        try {
            ret = player.startRecordingContent(recordFile);
        } catch (IOException e) {
            AppLog.warn(TAG, e.toString());
            e.printStackTrace();
        }
        // The file is remembered only on success; stopRecord later renames or deletes this file.
        if (ret) {
            setRecording(true);

            this.recordFile = recordFile;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }

        return ret;
    }

    /**
     * Detaches listeners so stopping produces no callbacks, and ends a recording (saved or deleted
     * as stopRecord does) before stopping the stream. The player is kept, so start3 or restart can
     * reuse it.
     */
    public void stop2() {
        AppLog.debug(TAG, "stop()" + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName())));

        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnErrorListener(null);

        stopRecord();
        player.stopRecordingContent();
        player.stop();

        setFirstFrameRendered(false);
        setRunning(false);
        // Cancels the play-time timer so it cannot report a limit for a stopped stream.
        cancelPlayTimeLimit();
    }

    /**
     * Returns the renamed file when the recording lasted over MIN_RECORD_DURATION_MS, otherwise
     * deletes the file and returns null; returns null immediately if not recording.
     */
    public File stopRecord() {
        AppLog.debug(TAG, "stopRecord " + "isStreamRecording: " + isRecording());

        if (!isRecording()) {
            return null;
        }

        // Duration is read while the recording is still active, before stopRecordingContent ends
        // it.
        long streamRecordingDuration = getStreamRecordingDuration();
        /**
         * 停止播放器录制视频
         */
        player.stopRecordingContent();

        long duration = streamRecordingDuration;
        AppLog.debug(TAG,"Stream Recording Duration:" + duration);

        File file = null;
        // E.g. 1500 ms keeps the file as name_1500.mp4, while 800 ms deletes it.
        if (streamRecordingDuration > MIN_RECORD_DURATION_MS) {
            file = renameRecordFile(duration);
        } else {
            AppLog.debug(TAG,"delete record file, return:" + recordFile.delete());
        }

        resetRecordState();

        return file;
    }

    @Deprecated
    public void legacyNoOp() {

    }

    /**
     * Only sends the quality id to the device and logs the result; it does not touch
     * selectedResolution or the player's stream.
     */
    public void changeResolution(final IdNameItem resolution) {
        if (player == null) {
            return;
        }

        /**
         *　设置IOT码流属性
         *
         */
        BaseIotDevice device = (CommonIpcDevice) DeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            AppLog.error(TAG,  "device not found, return");
            return;
        }

        AppLog.debug(TAG,  "resolution id: " + resolution.getId());
        // After the device answers, the property request re-reads the device state and logs the
        // stream video quality now reported, or -1 when absent.
        device.setStreamVideoQuality(resolution.getId(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.DeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "changeResolution onFailed. resolution: " + resolution.getId());
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                        // Values that are not IPC property values are logged as invalid and
                        // ignored.
                        if (!(PropertyTypeChecks.isIpcPropertyValue(basePropertyValue))) {
                            ValidationLog.logInvalidProperty(TAG, basePropertyValue, "setData");
                            return;
                        }

                        IPCPropertyValue data = (IPCPropertyValue) basePropertyValue;
                        AppLog.debug(TAG,  "changeResolution onSuccess. resolution: " + (data == null || data.getStreamVideoQuality() == null ? -1 : data.getStreamVideoQuality().getValue()));
                    }
                });
            }
        });
    }

    public void clearTextureView() {
        player.clearTextureView();
    }

    public CameraInfo getDevice() {
        return cameraInfo;
    }

    /**
     * Returns -1 unless the player is in state 3 and reports a non-negative bit rate.
     */
    public int getBitRate(){
        if (player.getPlayState() != 3) {
            return -1;
        }

        PlayInfo info = player.getCurrentPlayInfo();
        if (info != null && info.bitRate >= 0) {
            // The reported value is divided by 8, e.g. 16000 becomes 2000.
            return info.bitRate / 8;
        }

        return -1;
    }

    public IdNameItem getSelectedResolution() {
        return this.selectedResolution;
    }

    public List<IdNameItem> getResolutionList() {
        return this.resolutionList;
    }

    /**
     * Returns -1 when nothing is selected or the selection is not in the list.
     */
    public int getSelectedResolutionIndex() {
        return resolutionList.indexOf(this.selectedResolution);
    }

    /**
     * Returns null unless the player is in state 3.
     */
    public StreamConnectType getStreamConnectType(){
        if (3 != player.getPlayState()) {
            return null;
        }

        return player.getStreamConnectType();
    }

    public long getStreamRecordingDuration() {
        AppLog.debug(TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayState());

        long duration = player.getCurrentRecordingContentDuration();

        AppLog.debug(TAG, "duration:" + duration);

        // Keeps the maximum, e.g. a stored 5000 with a new reading of 4800 returns 5000 and logs a
        // warning.
        recordingDuration = Math.max(duration,recordingDuration);
        if (recordingDuration > duration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration , streamRecordingDuration: " + recordingDuration + ", duration: " + duration);
        }

        return recordingDuration;
    }

    /**
     * Formats the duration as HH:MM:SS, e.g. 3723500 ms gives 01:02:03; returns empty text when
     * not recording or the duration is INVALID_DURATION.
     */
    public String getStreamRecordingDurationText() {
        String streamRecordingDurationText = new String();

        if (!isRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return streamRecordingDurationText;
        }

        long millis = getStreamRecordingDuration();
        if (INVALID_DURATION == millis) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: " + INVALID_DURATION + ". Please start phone record.");
            return streamRecordingDurationText;
        }

        // Hours are not wrapped, so 100 hours prints as 100.
        long absoluteHours = millis / (1000 * 60 * 60);
        long absoluteMinutes = millis % (1000 * 60 * 60) / (1000 * 60);
        long absoluteSeconds = millis % (1000 * 60 * 60) % (1000 * 60) / 1000;
        streamRecordingDurationText = String.format("%02d:%02d:%02d", absoluteHours, absoluteMinutes, absoluteSeconds);

        return streamRecordingDurationText;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Creates a new player with the application context and registers the error bridge; cameraInfo
     * and decoderStrategy must already be set for the configuration below to use them.
     */
    public void initPlayer() {
        player = new LivePlayer(App.getInstance().getApplicationContext());

        /**
         * 设置视频渲染方式
         */
        player.setVideoScalingMode(1);

        errorHelper.setListener(internalPlayerEventListener);

        /**
         * 设置解码方式
         */
        player.setDecoderStrategy(decoderStrategy);

        // Only for this product key does the player buffer 50 frames; the log labels such cameras
        // as 4G devices.
        if (cameraInfo != null && TextUtils.equals(cameraInfo.getProductKey(), "YOUR_4G_PRODUCT_KEY")) {
            AppLog.error(TAG, "4G device， setBufferedFrameCount 50");
            player.setBufferedFrameCount(50);
        }

        player.setOnVideoQualityListener(new OnVideoQualityListener() {
            @Override
            public void onVideoJitterBufferEmpty() {
                AppLog.error(TAG, "onVideoJitterBufferEmpty");
            }
        });
    }

    /**
     * Same null-safe check as isPlaying, but for state 2.
     */
    public boolean isPaused() {
        // play state 2: paused
        return player != null && player.getPlayState() == 2;
    }
}
