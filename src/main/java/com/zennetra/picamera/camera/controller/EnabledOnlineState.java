/*
 * Enables a view when owner or privilege is set and capacity is present, recomputing after each
 * listener callback. The online and panorama flags are recorded, online for toString and panorama
 * for isEnabled2, but neither enters the rule.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;

public class EnabledOnlineState implements ZoomListener,ShutterListener,StateListener,RecordingListener {
    /**
     * Flags start false; nothing is applied to the view until a callback fires.
     */
    private boolean online = false; //设备是否在线
    private boolean owner = false;
    private boolean privilege = false;
    private boolean onMakingPanorama = false; //是否在拼接全景
    private boolean hasCapacity = false;
    private View view = null;

    public EnabledOnlineState(View view) {
        this.view = view;
    }

    private void updateEnabled() {
        // Example: onFlashChanged(true) followed by onRecordingChanged(true) enables the view,
        // whatever onShutterChanged reported.
        boolean enabled = (owner || privilege) && hasCapacity;
        view.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled2() {
        return onMakingPanorama;
    }

    @Override
    public void onZoomChanged(boolean privilege) {
        this.privilege = privilege;
        updateEnabled();
    }

    @Override
    public void setEnabled(boolean isOnPanorama) { //对应切换全景拼接状态
        onMakingPanorama = isOnPanorama;
        updateEnabled();
    }

    @Override
    public void onFlashChanged(boolean owner) {
        this.owner = owner;
        updateEnabled();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateEnabled();
    }

    @Override
    public void onShutterChanged(boolean isOnline) {
        online = isOnline;
        updateEnabled();
    }

    @Override
    public String toString() {
        return "isOnline: " + online + ", isOwner: " + owner
                + ", hasPrivilege: " + privilege + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
