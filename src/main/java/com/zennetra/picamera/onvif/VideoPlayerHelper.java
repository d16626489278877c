/*
 * Plays a camera's RTSP stream in an IjkVideoView and exposes the player's state. The constructor
 * loads the native player and picks the stream URL from the device's first profile. startPlayer
 * attaches internal listeners and hands the URL to the view, and the prepared callback starts
 * playback. Internal listeners update the prepared and first-frame flags before forwarding to the
 * optional listeners set by callers. Player errors go to PlayerErrorHandler, which reports back
 * through internalPlayerCallback. stopPlayback detaches the listeners, and switchResolution stops
 * and restarts on another URL.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.ExtraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerHelper {


    /**
     * When getRecordingDuration returns this, getRecordingDurationText returns an empty string.
     */
    public static final long UNKNOWN_DURATION = -1;
    private static final String TAG = "IjkPlayerHelper";
    private IdNameItem currentResolution = null;
    private List<IdNameItem> resolutions = new ArrayList<>();
    private int sessionIndex = 0;
    private boolean firstFrameRendered = false;
    private boolean prepared = false;
    private boolean streamRecording = false;
    private long recordingStartTime = 0;
    private File recordingFile = null;
    private IjkVideoView videoView;
    private OnvifDevice device;
    private String streamUrl;
    private PlayerErrorHandler errorHandler = new PlayerErrorHandler(TAG);
    private boolean muted = false;
    /**
     * Returns false for every code and logs only the listed ones; unknown codes return early
     * without a log. MEDIA_INFO_VIDEO_RENDERING_START is where the first-frame event comes from,
     * routed through internalRenderedFirstFrameListener.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            AppLog.debug(TAG, "onInfo what:" + what + ", extra:" + extra);
            String msg;
            switch (what) {
                case IjkMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    msg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    msg = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    msg = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
                    break;
                case IjkMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    msg = "MEDIA_INFO_AUDIO_RENDERING_START:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    internalRenderedFirstFrameListener.onRenderedFirstFrame();
                    msg = "MEDIA_INFO_VIDEO_RENDERING_START:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    msg = "MEDIA_INFO_BUFFERING_START:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    msg = "MEDIA_INFO_BUFFERING_END:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    msg = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    msg = "MEDIA_INFO_BAD_INTERLEAVING:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    msg = "MEDIA_INFO_NOT_SEEKABLE:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    msg = "MEDIA_INFO_METADATA_UPDATE:";
                    break;
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    msg = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
                    break;
                default:
                    return false;
            }
            Log.d(TAG, msg);
            return false;
        }
    };
    private OnPreparedListener preparedListener = null;
    /**
     * Marks the helper prepared and starts the view before telling the caller, so isPrepared
     * already returns true inside the caller's callback.
     */
    private IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            AppLog.debug(TAG, "onPrepared");
            setPrepared(true);
            videoView.start();
            if (preparedListener != null)
                preparedListener.onPrepared();
        }
    };
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    /**
     * The flag is set before notifying, so isFirstFrameRendered returns true inside the caller's
     * callback.
     */
    private OnRenderedFirstFrameListener internalRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onRenderedFirstFrame");
            setFirstFrameRendered(true);
            if (renderedFirstFrameListener != null)
                renderedFirstFrameListener.onRenderedFirstFrame();
        }
    };
    private OnPlayerStateChangedListener playerStateListener = null;
    private OnPlayerStateChangedListener defaultStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int i) {
        }
    };
    /**
     * A player error bypasses PlayerErrorHandler.onError and goes straight to notifyFatalError, so
     * there is no retry path. The caller gets onPlayError through internalPlayerCallback, and the
     * error history is cleared. Returning true reports the error as handled to the view.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            AppLog.info(TAG, "onError code: " + what
                            + ", extra: " + extra
            );
            setPrepared(false);
            PlayerException exception = new PlayerException(what, extra, "onError");
            errorHandler.notifyFatalError(exception);
            return true;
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
    private PlayerEventListener playerCallback = null;
    /**
     * Sits between PlayerErrorHandler and the caller's callback. A failed retry or a play error
     * clears firstFrameRendered, so the next rendered frame sets it again.
     */
    private PlayerEventListener internalPlayerCallback = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {
            if (playerCallback != null) {
                playerCallback.onPlayStopped();
            }
        }

        @Override
        public void onRetryFailed(PlayerException e, long delay) {
            setFirstFrameRendered(false);
            if (playerCallback != null) {
                playerCallback.onRetryFailed(e, delay);
            }
        }

        @Override
        public void onPlayError(PlayerException exception) {
            setFirstFrameRendered(false);
            if (playerCallback != null) {
                playerCallback.onPlayError(exception);
            }
        }
    };


    /**
     * Native loading is wrapped in a catch of Throwable, so a link error is only logged and
     * construction continues. The profiling begun here is ended in releasePlayer.
     */
    public VideoPlayerHelper(Context context, IjkVideoView player, OnvifDevice onvifDevice) {
        videoView = player;
        device = onvifDevice;
        updateStreamUrl();
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        } catch (Throwable e) {
            AppLog.info(TAG, "loadLibraries error:" + e);
        }
        errorHandler.setCallback(internalPlayerCallback);

    }

    /**
     * Requires recordingFile to be set. The extension is stripped and an underscore, endTime and
     * .mp4 are appended: /rec/clip.tmp with endTime 5000 becomes /rec/clip_5000.mp4. Any
     * IOException from the move, including an existing destination, is printed and null is
     * returned.
     */
    private File saveRecordingWithTimestamp(long endTime) {
        String saveName = FilenameUtils.removeExtension(recordingFile.getAbsolutePath()) + "_" + endTime + ".mp4";
        try {
            File outFile = new File(saveName);
            FileUtils.moveFile(recordingFile, outFile);
            return outFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void resetRecordingState() {
        setStreamRecording(false);
        recordingFile = null;
        recordingStartTime = 0;
    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private void setStreamRecording(boolean recording) {
        this.streamRecording = recording;
    }

    private void setFirstFrameRendered(boolean firstFrameRendered) {
        this.firstFrameRendered = firstFrameRendered;
    }


    /**
     * Looks up the RTSP URL keyed by the first profile's name. Without profiles, streamUrl keeps
     * its previous value; a name missing from the map sets it to null.
     */
    private void updateStreamUrl() {
        if (device != null && device.getProfileList() != null && !device.getProfileList().isEmpty()) {
            streamUrl = device.getRtspMap().get(device.getProfileList().get(0).getName());
        }
    }

    public void pausePlayback() {
        videoView.pause();
    }

    public void releasePlayer() {
        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * The error history is reset first so the new session's errors count from zero.
     */
    public void restart() {
        AppLog.debug(TAG, "##restart");
        errorHandler.reset();
        startPlayer();
    }

    public void setMuted(boolean muted) {
        // The flag changes only when the view reports success, so isMuted reflects the last mute
        // change that took effect.
        boolean success = videoView.setMute(muted);
        AppLog.debug(TAG, "set mute:" + muted + "success:" + success);
        if (success) {
            this.muted = muted;
        }
    }

    public void setPlayerStateListener(OnPlayerStateChangedListener stateListener) {
        this.playerStateListener = stateListener;
    }

    public void setPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.renderedFirstFrameListener = listener;
    }

    public void setVideoSizeListener(OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }


    public void setPlayerCallback(PlayerEventListener callback) {
        this.playerCallback = callback;
    }

    /**
     * Linear search by id; the first match becomes current. With no match, the current resolution
     * is left unchanged.
     */
    public void selectResolution(int id) {
        for (IdNameItem resolution : resolutions) {
            if (resolution.getId() == id) {
                currentResolution = resolution;
                return;
            }
        }
        Log.w(TAG, "setResolution failed. not match resolution id: " + id);
    }

    public void setSessionIndex(int sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    public Bitmap getSnapshot() {
        return null;
    }

    /**
     * Listeners are attached on every call because stopPlayback removes them. Returning true only
     * means the URL reached the view; readiness arrives later through internalPreparedListener and
     * failures through internalErrorListener.
     */
    public boolean startPlayer() {
        videoView.setOnPreparedListener(internalPreparedListener);
        videoView.setOnErrorListener(internalErrorListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
            }
        });
        String finalUrl = device.getPlayUrl(streamUrl);
        AppLog.debug(TAG, "finalUrl:" + finalUrl);
        // An empty result and the literal text "null" are both treated as no URL.
        if (!TextUtils.isEmpty(finalUrl) && !TextUtils.equals(finalUrl, "null")) {
            videoView.setVideoURI(Uri.parse(finalUrl));
            return true;
        }
        // This goes through the internal callback, so the first-frame flag is reset first.
        internalPlayerCallback.onPlayError(new PlayerException(-1, "url is empty"));
        return false;

    }


    public boolean startRecording(Context context) {
        return false;
    }

    /**
     * Listeners are cleared after the stop so the stopped session cannot reach the internal
     * listeners; startPlayer attaches them again.
     */
    public void stopPlayback() {
        AppLog.debug(TAG, "stop()");
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
    }

    public File getRecordedFile() {
        return null;
    }

    @Deprecated
    public void stopRecording() {
    }

    /**
     * Does nothing when the id matches the current resolution. Otherwise it resets errors, stops,
     * takes the URL from the item's extra field and starts again. The item must be an ExtraInfo or
     * the cast throws. The URL is switched even if selectResolution finds no matching id.
     */
    public void switchResolution(IdNameItem newResResolution) {
        if (currentResolution == null || newResResolution.getId() != currentResolution.getId()) {
            selectResolution(newResResolution.getId());
            errorHandler.reset();
            stopPlayback();
            streamUrl = ((ExtraInfo) newResResolution).getExtra();
            startPlayer();
            AppLog.debug(TAG, "url:" + ((ExtraInfo) newResResolution).getExtra());
        }
    }

    public int getPlaybackPosition() {
        return -1;
    }


    public IdNameItem getCurrentResolution() {
        return currentResolution;
    }

    /**
     * Returns the internal list itself, so a caller's changes are what selectResolution searches.
     */
    public List<IdNameItem> getResolutions() {
        return resolutions;
    }

    /**
     * Returns -1 when nothing is selected or the current resolution is not in the list.
     */
    public int getResolutionIndex() {
        return resolutions.indexOf(currentResolution);
    }

    public long getRecordingDuration() {
        return 0;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 1 hour, the remaining
     * 125000 gives 2 minutes, and the remaining 5000 gives 5 seconds, formatted as 01:02:05.
     * Returns an empty string when not recording or when the duration is UNKNOWN_DURATION.
     */
    public String getRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false" + ". Please start phone record.");
        } else {
            long duration = getRecordingDuration();
            if (UNKNOWN_DURATION != duration) {
                long hours = duration / (60 * 60 * 1000);
                duration %= (60 * 60 * 1000);
                long minutes = duration / (60 * 1000);
                duration %= (60 * 1000);
                long seconds = duration / 1000;
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: " + duration + ". Please start phone record.");
            }
        }
        return "";
    }

    public File getRecordingFile() {
        return recordingFile;
    }


    public int getSessionIndex() {
        return sessionIndex;
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        } else {
            AppLog.debug(TAG, "isPlaying:false");
            return false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean hasVideoView() {
        return videoView != null;
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }
}
