/*
 * Mirrors the connection state onto a view's enabled flag. onNetworkLost and onStart both turn it
 * off, and onStateChanged is deliberately a no-op, so video availability has no effect.
 */
package com.zennetra.picamera.pvr.control;

import android.view.View;

import com.zennetra.picamera.delegate.CameraStateListener;

public class PlayerStartedViewEnabler implements CameraStateListener {
    private View view;
    private boolean playerStarted;

    public PlayerStartedViewEnabler(View view) {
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
        // After onStart the view stays disabled until a later onNetworkChanged(true).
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
