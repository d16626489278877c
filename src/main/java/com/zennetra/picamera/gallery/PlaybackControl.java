package com.zennetra.picamera.gallery;

/**
 * Minimal player control: prepare, query and toggle playback, release.
 */
public interface PlaybackControl {

    void prepare();

    boolean isPlaying();

    void pause();

    void start();

    void release();
}
