/*
 * Enables a view exactly while the last connection report was true. onNetworkLost and onStart
 * force it disabled, and onStateChanged is ignored, so no-video changes never touch the view.
 */
package com.zennetra.picamera.pvr.control;

import android.view.View;

import com.zennetra.picamera.delegate.CameraStateListener;

public class PlayerStartedButtonEnabler implements CameraStateListener {
    private View view;
    private boolean playerStarted;

    public PlayerStartedButtonEnabler(View view) {
        this.playerStarted = false;
        this.view = view;
    }

    private void updateEnabled() {
        this.view.setEnabled(this.playerStarted);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        this.playerStarted = isConnected;
        updateEnabled();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    @Override
    public void onStart() {
        // A new start disables the view until onNetworkChanged(true) arrives again.
        onNetworkChanged(false);
    }

    @Override
    public void onStateChanged(boolean isNoVideo) {
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted;
    }
}
