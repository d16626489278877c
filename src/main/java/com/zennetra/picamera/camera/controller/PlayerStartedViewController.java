/*
 * Enables a single view only after the network callback reports true, and disables it when that
 * callback reports false or onNetworkLost runs. setEnabled records the panorama flag for
 * isEnabled2 and reruns the update.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.StateListener;

public class PlayerStartedViewController implements ConnectionListener, StateListener {
	private boolean isOnMakingPanorama = false;
	private boolean isPlayerStarted = false;

	private View view;

	/**
	 * Constructor
	 *
	 * @param itemLayout
	 */
	public PlayerStartedViewController(View itemLayout) {
		this.view = itemLayout;
	}

	/**
	 * Update view enabled state
	 */
	private void updateEnabled() {
		// The enabled state depends on isPlayerStarted alone, so calling setEnabled just reapplies
		// the current value.
		boolean isEnabled = isPlayerStarted;

		view.setEnabled(isEnabled);
	}

	@Override
	public void onNetworkChanged(boolean isExist) {
		this.isPlayerStarted = isExist;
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
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;
		updateEnabled();
	}

	@Override
	public String toString() {
		return "isPlayerStarted: " + isPlayerStarted
				+ ", isOnMakingPanorama: " + isOnMakingPanorama;
	}
}
