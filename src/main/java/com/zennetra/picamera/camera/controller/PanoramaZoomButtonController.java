/*
 * Shows or hides a zoom button based on capacity. When shown, the button is enabled only if an
 * image exists, the device is online and the user is owner or privileged. Each of the five flags
 * is set by one callback, and every callback reruns updateVisibility. The network callbacks feed
 * the image flag, so losing the network disables the button but leaves it visible.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.view.ZoomButton;

public class PanoramaZoomButtonController implements ShutterListener,
        RecordingListener, ConnectionListener, ZoomListener {
    private ZoomButton zoomButton = null;

    private boolean hasCapacity = false;
    private boolean hasPanoramaImage = false;
    private boolean isOwner = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;


    /**
     * Constructor
     *
     * @param view
     */
    public PanoramaZoomButtonController(ZoomButton view) {
        this.zoomButton = view;
    }

    /**
     * Update visibility
     */
    private void updateVisibility() {
        // Example: hasCapacity=true, hasPanoramaImage=true, isOnline=false, isOwner=true leaves
        // the button visible but disabled.
        boolean success = hasCapacity
                && hasPanoramaImage
                && isOnline
                && (isOwner || hasPrivilege);

        if (hasCapacity) {
            zoomButton.setVisibility(View.VISIBLE);
            zoomButton.setEnabled(success);
        } else {
            // Without capacity only visibility changes; the enabled state stays as last set.
            zoomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkChanged(boolean isExist) {
        // The network flag is stored as hasPanoramaImage here.
        this.hasPanoramaImage = isExist;
        updateVisibility();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    @Override
    public void onZoomChanged(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
        updateVisibility();
    }

    @Override
    public void onFlashChanged(boolean isOwner) {
        this.isOwner = isOwner;
        updateVisibility();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateVisibility();
    }

    @Override
    public void onShutterChanged(boolean isOnline) {
        this.isOnline = isOnline;
        updateVisibility();
    }

    @Override
    public String toString() {
        return ", hasCapacity: " + hasCapacity
                + ", hasPanoramaImage: " + hasPanoramaImage;
    }
}
