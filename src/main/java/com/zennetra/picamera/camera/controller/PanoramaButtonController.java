/*
 * Keeps one button disabled while the panorama-making flag is set and enabled otherwise, driven by
 * setEnabled.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.StateListener;

public class PanoramaButtonController implements StateListener {
	private View button = null;

	private boolean isOnMakingPanorama = false;

	/**
	 * Constructor
	 *
	 * @param panoramaButton
	 */
	public PanoramaButtonController(View panoramaButton) {
		this.button = panoramaButton;
	}

	/**
	 * Update enabled
	 */
	private void updateEnabled() {
		// Inverted on purpose: setEnabled(true) marks making in progress and therefore disables
		// the button, and isEnabled2 returns the stored flag rather than the button state.
		this.button.setEnabled(!isOnMakingPanorama);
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
		return "isOnMakingPanorama: " + isOnMakingPanorama;
	}
}
