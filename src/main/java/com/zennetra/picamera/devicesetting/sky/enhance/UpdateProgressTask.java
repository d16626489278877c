/*
 * Applies one playback progress event to the preview progressBar on the UI thread. A finished
 * event sets the bar to 100 and hides it. Other events update it at most once per 100 ms, checked
 * against the listener's shared lastUpdateTime.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.view.View;

class UpdateProgressTask implements Runnable {
    final PlayProgressListener listener;
    final boolean isFinished;
    final double current;
    final double total;

    UpdateProgressTask(PlayProgressListener listener, boolean isFinished, double current, double total) {
        this.listener = listener;
        this.isFinished = isFinished;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        if (this.isFinished) {
            this.listener.activity.progressBar.setProgress(100);
            this.listener.activity.progressBar.setVisibility(View.GONE);
        } else if (currentTime - this.listener.lastUpdateTime > 100) {
            this.listener.lastUpdateTime = currentTime;
            // For example, current 3.2 and total 8 give 40. With total 0 the division gives NaN or
            // infinity, and the int cast turns that into 0 or Integer.MAX_VALUE.
            int progress = (int) ((this.current / this.total) * 100);
            this.listener.activity.progressBar.setProgress(progress);
        }
    }
}
