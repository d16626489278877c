/*
 * Player screen contract built on ActivityLifecycle. It covers controls, loading and error views,
 * time and progress updates, and user actions such as play, pause, seek, full screen and speed. It
 * also includes playback start and stop notices and access to a recording callback.
 */
package com.zennetra.picamera.base;

public interface PlayerView2 extends ActivityLifecycle {
    void showControls();
    void hideControls();
    void showLoading();
    void hideLoading();
    void showError();
    void hideError();
    void updateTime();
    void setProgress(long currentTimeMs);
    void onPlayClicked();
    void onPauseClicked();
    void onPlayPauseClicked();
    void onFullScreenToggled();
    void onSeekStart();
    void onSeekEnd();
    void onPlayStarted();
    void onPlayStopped();
    void setSpeed(int speed);
    RecordingCallback getRecordingCallback();
}
