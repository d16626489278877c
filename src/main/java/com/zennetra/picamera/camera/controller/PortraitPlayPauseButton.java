/*
 * Switches a play/pause ImageView between pause and play icons according to whether the player has
 * started, as reported through onNetworkChanged. The panorama flag is stored for isEnabled2 and
 * triggers an icon refresh. This base class leaves the enabled state alone;
 * LandscapePlayPauseButton overrides updateIcon to also disable the button.
 */
package com.zennetra.picamera.camera.controller;

import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.StateListener;

public class PortraitPlayPauseButton implements ConnectionListener, StateListener, BaseListener {
    /**
     * Protected so the landscape subclass can read it; the panorama flag stays private and is
     * reached through isEnabled2.
     */
    protected boolean playerStarted = false;
    private boolean onMakingPanorama = false; //是否在拼接全景
    protected ImageView button = null;

    public PortraitPlayPauseButton(ImageView button) {
        this.button = button;
    }

    protected void updateIcon() {
        button.setImageResource(playerStarted
                ? R.drawable.camera_live_portrait_player_pause_selector
                : R.drawable.camera_live_portrait_player_play_selector);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        playerStarted = connected;
        updateIcon();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    @Override
    public boolean isEnabled2() {
        return onMakingPanorama;
    }

    @Override
    public void setEnabled(boolean isOnPanorama) { //对应切换全景拼接状态
        onMakingPanorama = isOnPanorama;
        updateIcon();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
