/*
 * Switches an EntryView between a play look and a pause look using three flags: online from the
 * shutter callback, noVideo from onStateChanged and playerStarted from the connection callbacks.
 * Each callback recomputes the enabled state, icon and title, and onNetworkLost and onStart both
 * reset playerStarted to false.
 */
package com.zennetra.picamera.pvr.control;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.CameraStateListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.view.EntryView;

public class PlayOrPauseButton implements CameraStateListener, ShutterListener {
    private EntryView view;
    private boolean noVideo;
    private boolean playerStarted;
    private boolean online;

    public PlayOrPauseButton(EntryView view) {
        this.online = false;
        this.noVideo = false;
        this.playerStarted = false;
        this.view = view;
    }

    private void updateState() {
        // Being enabled needs online and video present; playerStarted only picks the look.
        boolean canPlay = this.online && !this.noVideo;
        this.view.setEnabled(canPlay);
        int titleId = R.string.play;
        // Pause shows only when the entry is playable and started. For example, if online drops
        // while started, the entry is disabled and shows play.
        if (canPlay && this.playerStarted) {
            this.view.setIcon(R.drawable.pvr_portrait_pause_selector);
            titleId = R.string.pause;
        } else {
            this.view.setIcon(R.drawable.pvr_portrait_play_selector);
        }
        this.view.setTitle(titleId);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // The connection state is used as the player-started flag.
        this.playerStarted = isConnected;
        updateState();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    @Override
    public void onStart() {
        onNetworkChanged(false);
    }

    @Override
    public void onStateChanged(boolean isNoVideo) {
        this.noVideo = isNoVideo;
        updateState();
    }

    @Override
    public void onShutterChanged(boolean online) {
        this.online = online;
        updateState();
    }

    @Override
    public String toString() {
        return "isOnline: " + this.online + ", isNoVideo: "
                + this.noVideo + ", isPlayerStarted: " + this.playerStarted;
    }
}
