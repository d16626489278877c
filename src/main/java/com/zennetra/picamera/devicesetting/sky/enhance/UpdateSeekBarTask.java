/*
 * Applies one progress event for the recorded file to seekBar on the UI thread, using the same 100
 * ms limit as the preview bar and PlaybackProgressListener's lastUpdateTime. A finished event sets
 * the bar back to zero.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

class UpdateSeekBarTask implements Runnable {
    final PlaybackProgressListener listener;
    final boolean isFinished;
    final double current;
    final double total;

    UpdateSeekBarTask(PlaybackProgressListener listener, boolean isFinished, double current, double total) {
        this.listener = listener;
        this.isFinished = isFinished;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        if (this.isFinished) {
            this.listener.activity.seekBar.setProgress(0);
        } else if (currentTime - this.listener.lastUpdateTime > 100) {
            this.listener.lastUpdateTime = currentTime;
            // For example, current 1.5 and total 6 give 25 percent; the cast truncates, so 2.99
            // percent shows as 2.
            int progress = (int) ((this.current / this.total) * 100);
            this.listener.activity.seekBar.setProgress(progress);
        }
    }
}
