/*
 * Drives one view's enabled state from three flags stored by the zoom, flash and shutter
 * callbacks. It recomputes after each callback, so their order does not matter, and until the
 * first callback the view keeps its own state.
 */
package com.zennetra.picamera.pvr.control;

import android.view.View;

import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.ZoomListener;

public class OnlineOwnerEnabler implements ZoomListener, ShutterListener {
    private View view;
    private boolean online;
    private boolean owner;
    private boolean privilege;

    public OnlineOwnerEnabler(View view) {
        this.online = false;
        this.owner = false;
        this.privilege = false;
        this.view = null;
        this.view = view;
    }

    private void updateEnabled() {
        // Needs online plus either owner or privilege: online true with privilege true enables the
        // view even when owner is false.
        this.view.setEnabled((this.owner || this.privilege) && this.online);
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
    public void onShutterChanged(boolean online) {
        this.online = online;
        updateEnabled();
    }

    @Override
    public String toString() {
        return "isOnline: " + this.online + ", isOwner: " + this.owner + ", hasPrivilege: " + this.privilege;
    }
}
