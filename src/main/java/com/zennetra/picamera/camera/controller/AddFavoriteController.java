/*
 * Tracks six boolean flags fed by listener callbacks and uses them to enable or disable both the
 * add-favorite-position view and the rocker view found in the camera layout. Each callback stores
 * its argument in one field and then calls updateButtons. The views therefore reflect the latest
 * combination of flags, whatever order the callbacks arrive in. Until the first callback runs,
 * both views keep whatever state the layout gave them.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.utils.ViewUtils;

public class AddFavoriteController implements ZoomListener, RecordingListener,
		ShutterListener, ConnectionListener, StateListener {
	/**
	 * All flags start false, so the condition in updateButtons stays false until
	 * owner-or-privilege, capacity, online and player-started have each been reported true.
	 */
	private boolean isOwner = false;
	private boolean hasCapacity = false;
	private boolean hasPrivilege = false;
	private boolean isOnline = false;
	private boolean isPlayerStarted = false;
	private boolean isOnMakingPanorama = false;

	private View favoritePositionView = null;
	private View rockerView = null;

	/**
	 * Constructor
	 *
	 * @param cameraLayout
	 */
	public AddFavoriteController(ViewGroup cameraLayout) {
		// Both lookups run once here; if an id is absent from cameraLayout, findViewById returns
		// null and that null is what later updates pass to ViewUtils.
		favoritePositionView = cameraLayout.findViewById(R.id.view_add_favorite_position);
		rockerView = cameraLayout.findViewById(R.id.view_rocker);
	}

	/**
	 * Update visibility
	 */
	private void updateButtons() {
		// Owner or privilege satisfies the first term, but capacity, online and player-started are
		// all required; e.g. isOwner=false, hasPrivilege=true, hasCapacity=true, isOnline=true,
		// isPlayerStarted=false gives false.
		boolean success = (isOwner || hasPrivilege) && hasCapacity && isOnline && isPlayerStarted;
		setViewsVisible(success);
	}

	/**
	 * Set views visibility
	 * @param visible
	 */
	private void setViewsVisible(boolean visible) {

		ViewUtils.setViewEnabled(favoritePositionView, visible);
		ViewUtils.setViewEnabled(rockerView, visible);
	}

	@Override
	public void onNetworkChanged(boolean isExist) {
		// The network callback is what sets isPlayerStarted; onNetworkLost routes here with false.
		this.isPlayerStarted = isExist;
		updateButtons();
	}

	@Override
	public void onNetworkLost() {
		onNetworkChanged(false);
	}

	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void onZoomChanged(boolean hasPrivilege) {
		this.hasPrivilege = hasPrivilege;
		updateButtons();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;
		updateButtons();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateButtons();
	}

	@Override
	public void onRecordingChanged(boolean hasCapacity) {
		this.hasCapacity = hasCapacity;
		updateButtons();
	}

	@Override
	public void onShutterChanged(boolean isOnline) {
		this.isOnline = isOnline;
		updateButtons();
	}

	@Override
	public String toString() {
		return "isOwner: " + isOwner + ", hasCapacity: " + hasCapacity
				+ ", hasPrivilege: " + hasPrivilege+ ", isOnline: " + isOnline
				+ ", isPlayerStarted: " + isPlayerStarted
				+ ", isOnMakingPanorama: " + isOnMakingPanorama;
	}
}
