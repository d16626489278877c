/*
 * Live PVR player view built on PlayerView2. It exposes the portrait layout, the message helper
 * player and the time ruler. It adds numbered variants such as setProgress2 and showControls2 next
 * to the PlayerView2 methods of similar name, plus status, message and reset operations.
 */
package com.zennetra.picamera.base;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.MessageItemHelper;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

/**
 * PVR 直播播放器view
 */
public interface PvrLivePlayerView extends PlayerView2 {
    /**
     * Playback states from idle through preparing and playing to paused; PvrReplayPlayerView
     * declares its own constants with the same values.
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

    void setProgress2(long currentTimeMs);

    void togglePlay();

    void updateTime(long currentTimeMs, long totalTimeMs);

    void showCover(String url);

    void setSource(String src, int position);

    void showControls2();

    void hideControls2();

    void showLoading2();

    void hideLoading2();

    void showStatus(String status, int retryCount);

    void showMessage(String message);

    void onPlayEnded();

    void addListener(PVRMessageDataManager.DayMessageInfo dayMessageInfo, int seconds);

    boolean isPlaying();

    void releasePlayer();

    void resetPlayer();
}
