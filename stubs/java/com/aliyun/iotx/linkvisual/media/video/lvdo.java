// Stand-in for the LinkVisual media SDK's player base (its published name is this obfuscated
// one). No stream is decoded here: a player walks through the states its listeners expect on
// the main thread (buffering, prepared, video size, first frame, ready, completion) for a source
// the platform stand-in (standin.iot.IotCloud) knows, and reports an error for one it doesn't or
// whose camera is offline.
// Frames are blank; states: 1 idle, 2 buffering, 3 ready, 4 ended.
package com.aliyun.iotx.linkvisual.media.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import standin.iot.IotCloud;

public abstract class lvdo {
    /** Error code for a source the platform cannot serve. */
    public static final int SOURCE_ERROR = 1;

    protected final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnPlayerStateChangedListener stateListener;
    private OnRenderedFirstFrameListener firstFrameListener;
    private OnVideoSizeChangedListener sizeListener;

    private int state = 1;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameShown;
    private float volume = 1f;
    private float speed = 1f;
    private int generation;
    private long positionMs;
    private long playingSince;
    private long recordingSince = -1;
    /**
     * Every source reports this 1280×720 size here; the SDK's player reports the decoded stream's
     * own size.
     */
    protected final int width = 1280;
    protected final int height = 720;

    /** The device whose stream is played. */
    protected String iotId;

    /** The source's length in ms, or -1 for a live stream. */
    protected long durationMs = -1;

    /** Checks the source set; returns the error to report, or null when it can be played. */
    protected abstract PlayerException checkSource();

    protected static PlayerException checkDevice(String iotId) {
        if (iotId == null || iotId.isEmpty()) {
            return new PlayerException(SOURCE_ERROR, 0, "iotId is empty");
        }
        if (IotCloud.get().device(iotId) == null) {
            return new PlayerException(SOURCE_ERROR, 1, "device not found: " + iotId);
        }
        // a stream source error (code 6) while the camera is offline on the platform
        return IotCloud.get().device(iotId).status != 1 ? new PlayerException(6, 0, "device offline: " + iotId) : null;
    }

    protected void sourceChanged(long startMs) {
        stop();
        positionMs = Math.max(0, startMs);
    }

    /** A camera's live stream. */
    public void setIPCLiveDataSource(String iotId, int streamType, boolean encrypted, int cacheDuration, boolean forceIFrame) {
        sourceChanged(0);
        this.iotId = iotId;
        durationMs = -1;
    }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) { stateListener = l; }
    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener l) { firstFrameListener = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { sizeListener = l; }

    /**
     * Does nothing here; the SDK's player renders the decoded video into this view.
     */
    public void setTextureView(TextureView view) {
    }

    public void clearTextureView() {
    }

    /**
     * Ignored here, as nothing is drawn; the SDK's player scales the video in its view by this
     * mode.
     */
    public void setVideoScalingMode(int mode) {
    }

    public void setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode mode) {
    }

    public int getPlayState() {
        return state;
    }

    public void prepare() {
        final int gen = ++generation;
        setState(2);
        main.post(() -> {
            if (gen != generation) {
                return;
            }
            PlayerException e = checkSource();
            if (e != null) {
                setState(1);
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                return;
            }
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(width, height);
            }
            if (playing) {
                play(gen);
            }
        });
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        if (prepared) {
            play(generation);
        }
    }

    private void play(final int gen) {
        playingSince = SystemClock.uptimeMillis();
        setState(3);
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
        }
        scheduleCompletion(gen);
    }

    private void scheduleCompletion(final int gen) {
        if (durationMs < 0) {
            return;
        }
        long left = (long) ((durationMs - getCurrentPosition()) / speed);
        main.postDelayed(() -> {
            if (gen != generation || !playing) {
                return;
            }
            positionMs = durationMs;
            playing = false;
            setState(4);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }, Math.max(0, left));
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        generation++;
    }

    public void stop() {
        generation++;
        playing = false;
        prepared = false;
        firstFrameShown = false;
        stopRecordingContent();
        setState(1);
    }

    public void reset() {
        stop();
        positionMs = 0;
    }

    public void release() {
        stop();
        preparedListener = null;
        errorListener = null;
        completionListener = null;
        stateListener = null;
        firstFrameListener = null;
        sizeListener = null;
    }

    public void seekTo(long ms) {
        positionMs = durationMs >= 0 ? Math.min(Math.max(0, ms), durationMs) : Math.max(0, ms);
        playingSince = SystemClock.uptimeMillis();
        if (playing && prepared) {
            scheduleCompletion(++generation);
        }
    }

    public long getCurrentPosition() {
        long p = positionMs;
        if (playing && prepared && state == 3) {
            p += (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        }
        return durationMs >= 0 ? Math.min(p, durationMs) : p;
    }

    public void setPlaybackSpeed(float speed) {
        positionMs = getCurrentPosition();
        playingSince = SystemClock.uptimeMillis();
        this.speed = speed <= 0 ? 1f : speed;
        if (playing && prepared) {
            scheduleCompletion(++generation);
        }
    }

    /**
     * Only stored here, since no audio is played; the SDK's player applies it to the stream's
     * sound.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** A blank frame of the video's size while a picture is shown, else null. */
    public Bitmap snapShot() {
        return state == 3 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }

    /** Starts writing the stream to the file; the file can't be made: IOException. */
    public boolean startRecordingContent(File file) throws IOException {
        if (state != 3 || recordingSince >= 0) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Only an empty file is made here and no stream data is ever written to it, unlike the
        // SDK's player, which records the stream into the file.
        file.createNewFile();
        recordingSince = SystemClock.uptimeMillis();
        return true;
    }

    public boolean stopRecordingContent() {
        boolean was = recordingSince >= 0;
        recordingSince = -1;
        return was;
    }

    public long getCurrentRecordingContentDuration() {
        return recordingSince < 0 ? 0 : SystemClock.uptimeMillis() - recordingSince;
    }

    public PlayInfo getCurrentPlayInfo() {
        // A bitRate of 0 here, whereas the SDK's player reports the figures of the stream being
        // played.
        return new PlayInfo();
    }

    public JSONObject getStatisticsInfo() {
        JSONObject o = new JSONObject();
        try {
            o.put("playState", state);
            o.put("width", width);
            o.put("height", height);
            o.put("position", getCurrentPosition());
        } catch (JSONException e) {
            return null;
        }
        return o;
    }

    private void setState(int s) {
        if (state == s) {
            return;
        }
        state = s;
        if (stateListener != null) {
            stateListener.onPlayerStateChange(s);
        }
    }
}
