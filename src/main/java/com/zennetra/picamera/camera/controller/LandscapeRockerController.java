/*
 * Decides whether the rocker view takes part in the landscape player layout, recomputing the
 * decision after each callback that changes a stored flag. When owner-or-privilege and capacity
 * hold and the orientation flag is not portrait, the rocker is registered with the player layout.
 * Otherwise it is unregistered and hidden outright. The player layout and the rocker are both
 * looked up once in the constructor from the same parent.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.FocusListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.view.BasePlayerLayout;

public class LandscapeRockerController implements ZoomListener, RecordingListener, ShutterListener,
        StateListener, FocusListener {
	private boolean isOwner = false;
	private boolean hasCapacity = false;
	private boolean hasPrivilege = false;
	private boolean isOnline = false;
	private boolean isOnMakingPanorama = false;
	private boolean isPortrait = false;

	private BasePlayerLayout playerLayout = null;
	private View rockerView = null;

	/**
	 * Constructor
	 *
	 * @param castLayout
	 */
	public LandscapeRockerController(ViewGroup castLayout) {
		// The cast assumes the view with this id is a BasePlayerLayout; any other view type throws
		// ClassCastException here.
		playerLayout = (BasePlayerLayout) castLayout.findViewById(R.id.layout_landscape_player);
		rockerView = castLayout.findViewById(R.id.view_rocker);
	}

	/**
	 * Update visibility
	 */
	private void updateRockerVisibility() {
		// Example: isOwner=true, hasCapacity=true, isPortrait=true gives false, so switching to
		// portrait removes the rocker even for an owner.
		boolean success = (isOwner || hasPrivilege) && hasCapacity && !isPortrait;

		if (success) {
			playerLayout.registerControllerView(rockerView);
		} else {
			playerLayout.unregisterControllerView(rockerView);
			// Unregistering is followed by an explicit GONE; the registered branch sets no
			// visibility itself.
			rockerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFocusChanged(boolean isPortrait) {
		// In this class onFocusChanged carries the portrait flag.
		this.isPortrait = isPortrait;

		updateRockerVisibility();
	}

	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void onZoomChanged(boolean hasPrivilege) {
		this.hasPrivilege = hasPrivilege;
		updateRockerVisibility();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;
		updateRockerVisibility();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateRockerVisibility();
	}

	@Override
	public void onRecordingChanged(boolean hasCapacity) {
		this.hasCapacity = hasCapacity;
		updateRockerVisibility();
	}

	@Override
	public void onShutterChanged(boolean isOnline) {
		this.isOnline = isOnline;
		updateRockerVisibility();
	}

	@Override
	public String toString() {
		return "isOwner: " + isOwner + ", hasCapacity: " + hasCapacity
				+ ", hasPrivilege: " + hasPrivilege+ ", isOnline: " + isOnline
				+ ", isOnMakingPanorama: " + isOnMakingPanorama +", isPortrait: " +isPortrait;
	}
}
