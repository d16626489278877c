/*
 * PVR playback control: play by device name, seek to a position or by an offset, and stop. It can
 * be asked for position, source, prepared state and its segments. Seeks return a boolean, and the
 * segment getters return TimeRange subtypes chosen by the caller.
 */
package com.zennetra.picamera.base;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

/**
 * PVR 播放控制
 */
public interface PvrPlaybackController {
    boolean isPlaying();

    CameraInfo getCurrentVideo();

    boolean seekForward(long ms);

    boolean seekBackward(long ms);

    void bindTimeRuler(@NonNull PVRTimeRulerView timeRuler);

    <T extends TimeRange> List<T> getSegments();

    <T extends TimeRange> T getCurrentSegment();

    long getPosition();

    void play(String deviceName);

    boolean isPrepared();

    boolean seekTo(long position);

    void stop();

    String getSource();
}
