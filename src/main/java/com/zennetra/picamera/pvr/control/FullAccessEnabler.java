/*
 * Drives one view's enabled state from four boolean flags, each stored by one listener callback.
 * Every callback saves its flag and recomputes at once, so callbacks may arrive in any order. The
 * flags start false, and the view keeps its own enabled state until the first callback.
 */
package com.zennetra.picamera.pvr.control;

import android.view.View;

import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.ZoomListener;

/**
 * Flags follow the parameter names rather than the callback names: zoom feeds privilege, flash
 * feeds owner, recording feeds capacity and shutter feeds online.
 */
public class FullAccessEnabler implements ZoomListener, ShutterListener, RecordingListener {

    private View view;
    private boolean online;
    private boolean owner;
    private boolean privilege;
    private boolean capacity;

    public FullAccessEnabler(View view) {
        this.online = false;
        this.owner = false;
        this.capacity = false;
        this.privilege = false;
        this.view = null;
        this.view = view;
    }

    private void updateEnabled() {
        // Owner and privilege are alternatives, while online and capacity are both required. For
        // example, owner false, privilege true, online true and capacity true enables the view,
        // and capacity false alone disables it.
        this.view.setEnabled((this.owner || this.privilege) && this.online && this.capacity);
    }

    @Override
    public void onZoomChanged(boolean hasPrivilege) {
        this.privilege = hasPrivilege;
        updateEnabled();
    }

    @Override
    public void onFlashChanged(boolean isOwner) {
        this.owner = isOwner;
        updateEnabled();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.capacity = hasCapacity;
        updateEnabled();
    }

    @Override
    public void onShutterChanged(boolean online) {
        this.online = online;
        updateEnabled();
    }

    @Override
    public String toString() {
        return "isOnline: " + this.online + ", isOwner: " + this.owner
                + ", hasCapacity: " + this.capacity
                + ", hasPrivilege: " + this.privilege;
    }
}
