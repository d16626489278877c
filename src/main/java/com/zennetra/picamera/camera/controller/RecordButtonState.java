/*
 * Ties a record button's enabled state to whether the player has started, and its selected state
 * to the recording flag set by setRecordState. Both are reapplied on every change. The panorama
 * flag is stored for isEnabled2 and only triggers a refresh.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.StateListener;

public class RecordButtonState implements ConnectionListener,StateListener {
    private boolean playerStarted = false;
    private boolean recordState = false; //是否是在录制状态
    private boolean onMakingPanorama = false; //是否在拼接全景
    private View view = null;

    public RecordButtonState(View view) {
        this.view = view;
    }

    private void updateView() {
        view.setEnabled(playerStarted);
        // Selected ignores playerStarted, so a recording state set while the player is stopped
        // still shows as selected on a disabled button.
        view.setSelected(recordState);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        playerStarted = connected;
        updateView();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
        updateView();
    }

    @Override
    public boolean isEnabled2() {
        return onMakingPanorama;
    }

    @Override
    public void setEnabled(boolean isOnPanorama) { //对应切换全景拼接状态
        onMakingPanorama = isOnPanorama;
        updateView();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted + ", isRecordState: " + recordState
                + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
