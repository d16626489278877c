/*
 * Shows a cover view only when capacity is present, enables it once the player has started, and
 * marks it selected from the cover flag set by setCoverState. Every change reapplies all three
 * properties. The panorama flag is stored for isEnabled2 and only triggers a refresh.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.StateListener;

/**
 * 用来控制播放画面覆盖的view是否可见
 */
public class VisibleCoverState implements RecordingListener, ConnectionListener,StateListener {
    private boolean playerStarted = false; //网络是否已经连接并可以播放媒体文件
    private boolean hasCapacity = false;
    private boolean coverState = false;
    private boolean onMakingPanorama = false; //是否在拼接全景
    private View view = null;

    public VisibleCoverState(View view) {
        this.view = view;
    }

    private void updateView() {
        // Uses GONE rather than INVISIBLE, so without capacity the view also takes no layout
        // space.
        view.setVisibility(hasCapacity ? View.VISIBLE : View.GONE);
        view.setEnabled(playerStarted);
        view.setSelected(coverState);
    }

    /**
     * Returns the last value passed to setCoverState, or false until it is first called.
     */
    public boolean isCoverState() {
        return coverState;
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

    @Override
    public boolean isEnabled2() {
        return onMakingPanorama;
    }

    @Override
    public void setEnabled(boolean isOnPanorama) { //对应切换全景拼接状态
        onMakingPanorama = isOnPanorama;
        updateView();
    }

    public void setCoverState(boolean coverState) {
        this.coverState = coverState;
        updateView();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateView();
    }

    @Override
    public String toString() {
        return "hasCapacity: " + hasCapacity + ", isPlayerStarted: " + playerStarted
                + ", isCoverState: " + coverState + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
