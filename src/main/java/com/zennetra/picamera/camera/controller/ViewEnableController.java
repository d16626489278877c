/*
 * Enables one view only when all of its conditions hold: owner or privilege, started, online and
 * capacity. Each listener callback sets one flag and reruns updateEnabled, so the view stays
 * disabled until every required report has arrived with true. setEnabled records the panorama flag
 * for isEnabled2.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;

public class ViewEnableController implements ShutterListener, StateListener,
		ZoomListener, ConnectionListener, RecordingListener {
	private boolean isOwner = false;
	private boolean hasPrivilege = false;
	private boolean isOnline = false;
	private boolean isStart = false;
	private boolean isOnMakingPanorama = false;
	private boolean hasCapacity = false;

	private View view = null;

	/**
	 * Constructor
	 *
	 * @param view
	 */
	public ViewEnableController(View view) {
		this.view = view;
	}

	/**
	 * Update enabled
	 */
	private void updateEnabled() {
		// Example: isOwner=true, isStart=true, isOnline=true, hasCapacity=false gives false; a
		// later onRecordingChanged(true) then enables the view.
		boolean isEnabled = (isOwner || hasPrivilege) && isStart && isOnline
				&& hasCapacity;
		this.view.setEnabled(isEnabled);
	}

	@Override
	public void onNetworkChanged(boolean isExist) {
		// The network callback feeds isStart; onNetworkLost routes here with false and so disables
		// the view.
		this.isStart = isExist;
		updateEnabled();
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
		updateEnabled();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;
		updateEnabled();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateEnabled();
	}

	@Override
	public void onRecordingChanged(boolean hasCapacity) {
		this.hasCapacity = hasCapacity;
		updateEnabled();
	}

	@Override
	public void onShutterChanged(boolean isOnline) {
		this.isOnline = isOnline;
		updateEnabled();
	}

	@Override
	public String toString() {
		return "isOwner: " + isOwner + ", hasPrivilege: " + hasPrivilege
				+ ", isOnline: " + isOnline + ", isStart: " + isStart
				+ ", isOnMakingPanorama: " + isOnMakingPanorama;
	}
}
