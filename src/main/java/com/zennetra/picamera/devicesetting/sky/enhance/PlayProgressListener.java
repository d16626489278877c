/*
 * Passes text-to-speech preview playback events to the activity's progressBar. Each callback is
 * posted through runOnUiThread: start shows the bar at zero, progress goes to UpdateProgressTask,
 * and an error hides the bar. lastUpdateTime is shared with UpdateProgressTask, which uses it to
 * limit updates.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import com.zennetra.picamera.utils.AudioPlayer;

class PlayProgressListener implements AudioPlayer.PlayerListener {
    final CustomAlarmSoundActivity activity;
    long lastUpdateTime;

    PlayProgressListener(CustomAlarmSoundActivity activity) {
        this.activity = activity;
        this.lastUpdateTime = 0L;
    }

    @Override
    public void onStart(double duration) {
        // Setting the time at start means progress updates in the first 100 ms are skipped.
        this.lastUpdateTime = System.currentTimeMillis();
        this.activity.runOnUiThread(new ShowProgressTask(this));
    }

    @Override
    public void onProgress(double current, double total, boolean isFinished) {
        this.activity.runOnUiThread(new UpdateProgressTask(this, isFinished, current, total));
    }

    @Override
    public void onError(Exception e) {
        this.activity.runOnUiThread(new HideProgressTask(this));
    }
}
