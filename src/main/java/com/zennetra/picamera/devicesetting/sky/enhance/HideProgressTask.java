/*
 * A UI-thread task that hides the preview progress bar and resets it to zero; PlayProgressListener
 * posts it when playback fails.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.view.View;

class HideProgressTask implements Runnable {
    final PlayProgressListener listener;

    HideProgressTask(PlayProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.progressBar.setVisibility(View.GONE);
        this.listener.activity.progressBar.setProgress(0);
    }
}
