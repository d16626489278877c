/*
 * Enables a view while the last onNetworkChanged reported true and disables it on onNetworkLost;
 * the view keeps its own state until the first callback.
 */
package com.zennetra.picamera.pvr.control;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;

public class PlayerStartedEnabler implements ConnectionListener {
    private View view;
    private boolean playerStarted;

    public PlayerStartedEnabler(View view) {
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
        // A loss is handled as a false connection report.
        onNetworkChanged(false);
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted;
    }
}
