/*
 * A UI-thread task, posted from PlayProgressListener.onStart, that shows the preview progress bar
 * starting at zero.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.view.View;

class ShowProgressTask implements Runnable {
    final PlayProgressListener listener;

    ShowProgressTask(PlayProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.progressBar.setVisibility(View.VISIBLE);
        this.listener.activity.progressBar.setProgress(0);
    }
}
