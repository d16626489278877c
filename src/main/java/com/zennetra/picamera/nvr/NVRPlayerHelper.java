/*
 * Wraps one LivePlayer showing a camera's live stream and adds recording to a file, temporary
 * mute, resolution changes and a rendering flag on top. The constructor builds the player. Callers
 * then set the camera info, stream type and a TextureView before start(), which attaches the
 * internal listeners, sets the data source and prepares the player. Each internal listener first
 * updates local state and then forwards the event to the matching user listener: rendering turns
 * on at the first frame and off on states 1 or 4 and on errors. Player errors go through
 * errorHelper and come back through callback. stop() keeps the player, while release() frees it
 * and nulls the field.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.lvdo;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.camera.AliPlayerErrorHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.PhoneRecordManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

@Deprecated
public class NVRPlayerHelper {
    private static final String TAG = "AliNVRPlayerHelper";

    /**
     * Duration value for which getStreamRecordingDurationText returns an empty string.
     */
    public static final long NO_DURATION = -1;

    private LivePlayer player = null;
    private CameraInfo cameraInfo = null;

    /**
     * Set by selectResolution only when an entry of resolutions has the given id.
     * getResolutionIndex returns -1 while it is null or not in the list.
     */
    private IdNameItem resolution = null;
    private List<IdNameItem> resolutions = new ArrayList<IdNameItem>();

    private int sourceMode = 0;

    // 播放器相关
    private boolean rendering = false;

    private boolean recording = false;

    /**
     * Largest recording duration seen so far. getStreamRecordingDuration never lets it go down,
     * resetRecordState sets it back to 0, and getStreamRecordingDurationText treats it as
     * milliseconds.
     */
    private long streamRecordingDuration = 0;

    private File recordFile = null;

    /**
     * tempMuted marks that a temporary mute or unmute is in force. wasMuted records whether the
     * volume was exactly 0 before it, so that a restore can put that state back.
     */
    private boolean tempMuted = false;
    private boolean wasMuted = false;
    /**
     * Passed to setIPCLiveDataSource on every start or restart, so it must be set before those
     * calls to take effect.
     */
    private int streamType = 0;

    /**
     * Receives every player error. initPlayer sets callback as its listener, so errors reach
     * userCallback through callback. Its state is reset on start but kept on restart.
     */
    private AliPlayerErrorHelper errorHelper = new AliPlayerErrorHelper("AliLivePlayerHelper");

    /**
     * Created from the camera in setCameraInfo and used only by changeResolution to send the new
     * quality.
     */
    private BaseIotDevice streamController = null;

    // this is for external listener so that we can also handle the event
    private OnPreparedListener userPreparedListener = null;
    /**
     * Starts playback as soon as preparation ends, before the user listener runs, so the user
     * listener sees a player that has already started.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared");
            player.start(); // 开始加载数据,将文件数据传递给渲染器，并将画面和声音渲染出来
            AppLog.debug(TAG, "volume: " + player.getVolume());

            if (null != userPreparedListener) {
                userPreparedListener.onPrepared();
            }
        }
    };

    // 第一帧渲染
    private OnRenderedFirstFrameListener userFirstFrameListener = null;
    //这里为了方便所有的监听函数都在内部做一下回调
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {

        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");
            // The flag is set before the user listener runs, so that listener can already read
            // isRendering() as true.
            setRendering(true);
            if (null != userFirstFrameListener) {
                userFirstFrameListener.onRenderedFirstFrame();
            }
            if (player == null) {
                return;
            }
            // Statistics are only logged, indented by 4 spaces. A JSONException is printed and
            // then ignored.
            if (player.getStatisticsInfo() != null) {
                try {
                    // 业务处理 不处理直接扔到日志
                    AppLog.debug(TAG,"state: PlayerState.STATE_READY"
                            + ", player.getStatisticsInfo(): " + player.getStatisticsInfo().toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private OnPlayerStateChangedListener userStateListener = null;
    private OnPlayerStateChangedListener stateListener = new OnPlayerStateChangedListener() {

        @Override
        public void onPlayerStateChange(int state) {
            // Events that arrive after release() nulls the player are dropped and never reach the
            // user listener.
            if (player == null) {
                return;
            }
            // Only states 1 and 4 clear the rendering flag; any other state leaves it as it is.
            if (1 ==  state || 4 ==  state) {
                setRendering(false);
            }
            if (null != userStateListener) {
                userStateListener.onPlayerStateChange(state);
            }
        }
    };

    /**
     * Errors do not go to the user here. They go to errorHelper, which reports back through
     * callback.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(PlayerException e) {
            AppLog.info(TAG, "onError code: " + e.getCode() + ", subCode: " + e.getSubCode());
            errorHelper.onError(e);
        }
    };

    private OnVideoSizeChangedListener userSizeListener = null;
    private OnVideoSizeChangedListener sizeListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (null != userSizeListener) {
                userSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private PlayerEventListener userCallback = null;
    /**
     * Target of errorHelper. Both error paths clear the rendering flag before forwarding, while
     * onPlayStopped only forwards.
     */
    private PlayerEventListener callback = new PlayerEventListener() {

        @Override
        public void onPlayError(PlayerException e) {
            setRendering(false);

            if (null != userCallback) {
                userCallback.onPlayError(e);
            }
        }

        @Override
        public void onRetryFailed(PlayerException e, long errorResetTime) {
            setRendering(false);

            if (null != userCallback) {
                userCallback.onRetryFailed(e, errorResetTime);
            }
        }

        @Override
        public void onPlayStopped() {
            if (null != userCallback) {
                userCallback.onPlayStopped();
            }
        }
    };

    /**
     * The player exists from construction on, so setTextureView and the mute methods can be used
     * before start().
     */
    public NVRPlayerHelper() {
        initPlayer();
    }

    /**
     * Renames the recording to its path without extension plus "_" + duration + ".mp4". For
     * example, /x/cam.mp4 with 65000 becomes /x/cam_65000.mp4. Returns null if the move throws. It
     * needs recordFile to be non-null, which holds while recording is true.
     */
    private File finalizeRecordFile(long duration) {
        String filePathWithoutExt = FilenameUtils.removeExtension(recordFile.getAbsolutePath());
        File r = null;
        try {
            File newFile = new File(filePathWithoutExt + "_" + duration + ".mp4");
            FileUtils.moveFile(recordFile, newFile);
            r = newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Clears the flag, the file and the duration together. startRecord calls it before a new
     * session and stopRecord calls it after the file is renamed.
     */
    private void resetRecordState() {
        setRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The first log line dereferences cameraInfo and its device before the null-player check, so
     * setCameraInfo must come first. isRestart keeps errorHelper's state instead of resetting it.
     */
    private boolean startPlayer(boolean isRestart) {
        AppLog.debug(TAG, "start() iotId: " + this.cameraInfo.getAliDevice().getIotId());

        if (player == null) {
            return false;
        }

        //清空状态信息
        if (isRestart == false) {
            errorHelper.reset();
        }

        // 设置准备监听器
        player.setOnPreparedListener(preparedListener);
        // 设置首帧渲染监听器
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        // 设置视频流解析到宽高变更监听
        player.setOnVideoSizeChangedListener(sizeListener);
        // 设置播放状态变更监听
        player.setOnPlayerStateChangedListener(stateListener);
        // 设置出错监听
        player.setOnErrorListener(errorListener);

        // 设置播放器停止后的绘制模式
        player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);
        lvdo playerBase = player;
        playerBase.setIPCLiveDataSource(cameraInfo.getAliDeviceId(), streamType, true, 0, true);

        AppLog.debug(TAG, "streamType:" + streamType);
        player.setBufferedFrameCount(2);
        //prepare
        player.prepare();
        // Cleared here and set again only by firstFrameListener, so isRendering() stays false
        // until video from this start appears.
        setRendering(false);

        return true;
    }

    public boolean isRendering() {
        return rendering;
    }

    /**
     * Calls getVolume without a null check, so it needs a live player. It records whether the
     * volume was exactly 0, unmutes, and leaves restoreTempMute to put the old state back.
     */
    public void unmuteTemporarily() {
        tempMuted = true;
        wasMuted = player.getVolume() == 0.0F;
        setMute(false);
    }

    /**
     * Does nothing unless a temporary change is in force, so repeated calls restore only once.
     */
    public void restoreTempMute() {
        if (tempMuted) {
            setMute(wasMuted);
            tempMuted = false;
        }
    }

    /**
     * Mirror of unmuteTemporarily. It saves the current mute state, then forces the volume to 0.
     */
    public void muteTemporarily() {
        tempMuted = true;
        wasMuted = player.getVolume() == 0.0F;
        setMute(true);
    }

    public void restoreTempMuteAgain() {
        if (tempMuted) {
            setMute(wasMuted);
            tempMuted = false;
        }
    }

    /**
     * Detaches the listeners and the texture before freeing the player. Afterwards player is null
     * until initPlayer builds a new one, and isPlaying, isPaused and isMute report false.
     */
    public void release() {
        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnErrorListener(null);
        player.clearTextureView();
        // 释放播放器
        player.release();
        player = null;
    }

    /**
     * Goes through startPlayer with isRestart set, so errorHelper keeps its state and all
     * listeners are attached again.
     */
    public void restart() {
        AppLog.debug("AliNVRPlayerHelper", "##restart");
        //重新开启播放
        startPlayer(true);
    }

    /**
     * A null camera leaves streamController from the previous camera in place.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        if (cameraInfo != null) {
            streamController = DeviceFactory.createDevice(cameraInfo);
        }
    }

    /**
     * Volume is set to exactly 0 or 1. With no player it only logs a warning.
     */
    public void setMute(boolean mute) {
        AppLog.debug("AliNVRPlayerHelper", "setMute mute: " + mute);
        lvdo playerBase = player;
        if (null != playerBase) {
            playerBase.setVolume(mute ? (float) 0.0 : (float) 1.0);
        } else {
            Log.w(TAG, "setMute player is null");
        }
    }

    public void setStateListener(OnPlayerStateChangedListener stateChangedListener) {
        userStateListener = stateChangedListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        userPreparedListener = preparedListener;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener renderedListener) {
        userFirstFrameListener = renderedListener;
    }

    public void setSizeListener(OnVideoSizeChangedListener sizeChangedListener) {
        userSizeListener = sizeChangedListener;
    }

    public void setPlayerCallback(PlayerEventListener callback) {
        userCallback = callback;
    }

    /**
     * The first entry whose id matches wins. With no match the current resolution stays unchanged.
     */
    public void selectResolution(int resolution) {
        for (IdNameItem item : this.resolutions) {
            if (item.getId() == resolution) {
                this.resolution = item;
                return;
            }
        }

        Log.w(TAG, "setResolution failed. not match resolution id: " + resolution);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public Bitmap snapshot() {
        return player.snapShot();
    }

    public boolean start() {
        return startPlayer(false);
    }

    /**
     * Refuses while already recording, or unless the play state is 3, which the log calls
     * STATE_READY. resetRecordState runs before the state check, so a refused attempt still clears
     * the old file and duration. The file is named from the camera's display name. An IOException
     * counts as a false result, and only a true result marks recording and stores the file.
     */
    public boolean startRecord(Context ctx) {
        AppLog.debug(TAG, "startRecord()");
        boolean isStreamRecording = isRecording();
        if (isStreamRecording) {
            Log.e(TAG, "startRecord() start record failed. conflict state: isStreamRecording: " + isStreamRecording);
            return false;
        } else {
            resetRecordState();
        }

        int state = player.getPlayState();
        if (state != 3) {
            Log.w(TAG, "startRecord Illegal state. current player state is not PlayerState.STATE_READY, playState: " + state);
            return false;
        }

        File file = new PhoneRecordManager(ctx).getVideoFile(getCameraInfo().getDisplayName());
        if (file == null) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;
        }

        boolean ret = false;
        try {
            ret = player.startRecordingContent(file);
        } catch (IOException e) {
            AppLog.info(TAG, e.toString());
            e.printStackTrace();
        }
        if (ret) {
            setRecording(true);
            recordFile = file;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }
        return ret;
    }

    /**
     * Listeners are removed first, so stopping sends no events to this helper.
     * stopRecordingContent is called on the player, but recording, recordFile and the duration are
     * left untouched here.
     */
    public void stop() {
        AppLog.debug(TAG, "stop() iotId: " + (cameraInfo == null ? "null" : cameraInfo.getAliDevice().getIotId()));

        // 销毁前，清理监听器
        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnErrorListener(null);

        // 停止录制
        player.stopRecordingContent();
        // 关闭播放器
        player.stop();
        setRendering(false);
    }

    /**
     * Reads the duration before stopping, while the recording is still live, and uses it in the
     * new file name. Returns null when not recording or when the rename fails.
     */
    public File stopRecord() {
        AppLog.debug(TAG, "stopRecord isStreamRecording: " + isRecording());
        File r = null;
        if (!isRecording()) {
            return r;
        }

        long duration = getStreamRecordingDuration();

        player.stopRecordingContent();
        r = finalizeRecordFile(duration);
        resetRecordState();
        return r;
    }

    @Deprecated
    public void legacyNoop() {
    }

    /**
     * Skipped when there is no player, or when a device status exists but is not an IPC value. A
     * null status goes ahead. After the quality is sent, any response triggers a fresh read of the
     * device properties, which is used only to log the resulting quality. Failure is only logged.
     */
    public void changeResolution(IdNameItem item) {
        if (player == null) {
            return;
        }

        BasePropertyValue status =  cameraInfo.getDeviceStatus();
        if (status != null) {
            if (PropertyTypeChecks.isIpcPropertyValue(status) == false) {
                ValidationLog.logPropertyMismatch(TAG, status, "changeResolution");
                return;
            }
        }

        AppLog.debug(TAG, "resolution id: " + item.getId());
        streamController.setStreamVideoQuality(
                item.getId(),
                new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                                cameraInfo, new DevicePropertyRequestDispatcher.DeviceListener() {
                                    @Override
                                    public void onSucceeded(@NonNull BasePropertyValue propVal) {
                                        // Checked before the cast below, so the cast cannot throw.
                                        if (PropertyTypeChecks.isIpcPropertyValue(propVal) == false) {
                                            ValidationLog.logInvalidProperty(TAG, propVal, "");
                                            return;
                                        }

                                        IPCPropertyValue val = (IPCPropertyValue) propVal;
                                        AppLog.debug(TAG, "changeResolution onSuccess. resolution: "
                                                +  ((val == null || val.getStreamVideoQuality() == null)
                                                ? -1
                                                : val.getStreamVideoQuality().getValue()));
                                    }

                                    @Override
                                    public void onFailed() {
                                        Log.w(TAG, "changeResolution onFailed. resolution: " + item.getId());
                                    }
                                });
                    }
                }
        );
    }

    public void clearTextureView() {
        player.clearTextureView();
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Returns -1 unless the play state is 3 and the play info has a bitRate of 0 or more.
     * Otherwise it divides by 8, e.g. 800000 gives 100000.
     */
    public int getBitRate() {
        if (player.getPlayState() != 3) {
            return -1;
        }
        PlayInfo playInfo = player.getCurrentPlayInfo();
        if (null == playInfo || playInfo.bitRate < 0) {
            return -1;
        }
        return playInfo.bitRate / 8;
    }

    /**
     * @return 当前分辨率。
     */
    public IdNameItem getResolution() {
        return resolution;
    }


    /**
     * @return 所有支持的分辨率。
     */
    public List<IdNameItem> getResolutions() {
        return resolutions;
    }

    /**
     * Returns -1 while resolution is null or not in the list.
     */
    public int getResolutionIndex() {
        return resolutions.indexOf(resolution);
    }

    /**
     * Null unless the play state is 3.
     */
    public StreamConnectType getStreamConnectType() {
        return (3 != player.getPlayState()) ? null : player.getStreamConnectType();
    }

    /**
     * @return 获取视频录制时长，取当前录制文件时长与已记录时长中的较大值。
     */
    public long getStreamRecordingDuration() {
        // Also updates the stored maximum. For example, if the player reports 4000 after an
        // earlier 5000, it returns 5000 and logs a warning.
        AppLog.debug(TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayState());
        long duration = player.getCurrentRecordingContentDuration();
        AppLog.debug(TAG, "duration:" + duration);

        streamRecordingDuration = Math.max(duration, streamRecordingDuration);

        if (streamRecordingDuration > duration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration " + ", streamRecordingDuration: " + streamRecordingDuration
                    + ", duration: " + duration);
        }

        return streamRecordingDuration;
    }

    /**
     * Empty when not recording or when the duration equals NO_DURATION. Otherwise it splits
     * milliseconds into hours, minutes and seconds. For example, 3725000 is 3725 s, which gives 1
     * h, 125 s left, so 2 min 5 s, shown as 01:02:05.
     */
    public String getStreamRecordingDurationText() {
        String ret = "";

        String tag = "getStreamRecordingDurationTimeText ";
        if (!isRecording()) {
            Log.w(TAG, tag + "isStreamRecording: " + isRecording() + ". Please start phone record.");
            return ret;
        }
        long duration = getStreamRecordingDuration();
        if (NO_DURATION == duration) {
            Log.w(TAG, tag + "streamRecordingDuration: " + duration + ". Please start phone record.");
            return ret;
        }

        long hours = (duration / 1000) / 3600;
        long minutes = ((duration / 1000) % 3600) / 60;
        long seconds = ((duration / 1000) % 3600) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    public File getRecordFile() {
        return recordFile;
    }

    public int getSourceMode() {
        return sourceMode;
    }

    /**
     * Builds a new player on the application context with scaling mode 1 and hardware-first
     * decoding. It also points errorHelper at callback, which is how player errors reach the user.
     */
    public void initPlayer() {
        // 初始化播放器
        player = new LivePlayer(App.getInstance().getApplicationContext());
        // 设置显示模式
        player.setVideoScalingMode(1);
        // 设置出错监听
        errorHelper.setListener(callback);
        // 设置解码模式，优先使用硬解码
        player.setDecoderStrategy(HardwareDecoderable.DecoderStrategy.HARDWARE_FIRST);
    }

    /**
     * True only for play state 2. A missing player gives false.
     */
    public boolean isPaused() {
        lvdo playerBase = player;
        return null != playerBase && 2 == playerBase.getPlayState();
    }

    /**
     * Muted means the volume is exactly 0. A missing player logs a warning and returns false.
     */
    public boolean isMute() {
        lvdo playerBase = player;
        if (null != playerBase) {
            return (float) 0.0 == playerBase.getVolume();
        } else {
            Log.w(TAG, "isMute player is null");
        }
        return false;
    }


    /**
     * True only when not playing, errorHelper has a retry scheduled, and the camera is an online
     * device. Requires camera info once the first two checks pass.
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

    /**
     * Play state 3 is the same state that startRecord, getBitRate and getStreamConnectType
     * require.
     */
    public boolean isPlaying() {
        return player != null &&
                (player.getPlayState() == 3);
    }

    public boolean isRecording() {
        return recording;
    }
}
