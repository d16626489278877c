/*
 * Replay counterpart of PvrLivePlayerView with the same layout, player, ruler and state values. It
 * adds seekTo and the numbered variants setProgress3, hideControls3 and showLoading3, and it has
 * no resetPlayer.
 */
package com.zennetra.picamera.base;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.MessageItemHelper;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

/**
 * PVR 回放播放器view
 */
public interface PvrReplayPlayerView extends PlayerView2 {
    /**
     * These are separate constants from PvrLivePlayerView's states, so code that treats the two
     * sets as interchangeable relies on their values staying equal.
     */
    int STATE_IDLE = 0;            // 初始状态
    int STATE_PREPARING = 1;       // 准备中
    int STATE_PLAYING = 2;         // 播放中
    int STATE_PAUSED = 3;          // 已暂停

    CameraPortraitPlayerLayout getPlayerLayout();

    MessageItemHelper getPlayer();

    PVRTimeRulerView getTimeRuler();

    boolean isFullScreen();

    void setTitle(String title);

    void setProgress3(long currentTimeMs);

    void togglePlay();

    void updateTime(long currentTimeMs, long totalTimeMs);

    void showCover(String url);

    void setSource(String src, int position);

    void hideControls3();

    void showLoading3();

    void showStatus(String status, int retryCount);

    void showMessage(String message);

    void onPlayEnded();

    void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int seconds);

    void seekTo(long position);

    boolean isPlaying();

    void releasePlayer();
}
