/*
 * Enables a view when owner or privilege is set, the device is online and capacity is present,
 * recomputing the rule after each listener callback. It applies the same rule as
 * EnabledOnlineCapacityState. The panorama flag is only stored for isEnabled2, and the selected
 * state is never touched.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;

public class EnabledOwnerState implements ShutterListener,StateListener,ZoomListener,RecordingListener {
    /**
     * Flags start false; the view is untouched until the first callback.
     */
    private boolean owner = false;
    private boolean privilege = false;
    private boolean online = false; //设备是否在线
    private boolean onMakingPanorama = false; //是否在拼接全景
    private boolean hasCapacity = false;
    private View view = null;

    public EnabledOwnerState(View view) {
        this.view = view;
    }

    private void updateEnabled() {
        // Example: online and hasCapacity true with both owner and privilege false keeps the view
        // disabled; either onFlashChanged(true) or onZoomChanged(true) then enables it.
        boolean enabled = (owner || privilege) && online && hasCapacity;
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
        return "isOwner: " + owner + ", hasPrivilege: " + privilege + ", isOnline: " + online + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
