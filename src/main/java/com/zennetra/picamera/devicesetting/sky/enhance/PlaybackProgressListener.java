/*
 * Passes playback events for the recorded file to the activity's seekBar through
 * UpdateSeekBarTask. onStart only sets the time used to limit updates, and errors are ignored, so
 * the seek bar is never hidden.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import com.zennetra.picamera.utils.AudioPlayer;

class PlaybackProgressListener implements AudioPlayer.PlayerListener {
    final CustomAlarmSoundActivity activity;
    long lastUpdateTime;

    PlaybackProgressListener(CustomAlarmSoundActivity activity) {
        this.activity = activity;
        lastUpdateTime = 0;
    }

    @Override
    public void onStart(double duration) {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onProgress(double current, double total, boolean isFinished) {
        this.activity.runOnUiThread(new UpdateSeekBarTask(this, isFinished, current, total));
    }

    @Override
    public void onError(Exception e) {
    }
}
