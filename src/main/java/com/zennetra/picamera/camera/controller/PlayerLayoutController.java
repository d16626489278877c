/*
 * Registers a control view with the player layout when the user is owner or privileged and the
 * view is not force-hidden; otherwise it unregisters and hides the view. It also disables the view
 * while a panorama is being made. Each of the four flags is set through a callback or
 * setForceHide, and each change reruns updateVisibility.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.view.BasePlayerLayout;

public class PlayerLayoutController implements ZoomListener, StateListener {
	private boolean isOwner = false;
	private boolean hasPrivilege = false;
	private boolean isOnMakingPanorama = false;
	private boolean forceHide = false;

	private BasePlayerLayout playerLayout = null;
	private View controlView = null;


	public PlayerLayoutController(BasePlayerLayout playerLayout, View controlView) {
		super();
		this.playerLayout = playerLayout;
		this.controlView = controlView;
	}

	/**
	 * Update visibility
	 */
	private void updateVisibility() {
		// Example: isOwner=false, hasPrivilege=true, forceHide=false registers the view; setting
		// forceHide=true then unregisters it and sets it GONE.
		boolean success = (isOwner || hasPrivilege) && !forceHide;

		if (success) {
			playerLayout.registerControllerView(controlView);
		} else {
			playerLayout.unregisterControllerView(controlView);

			controlView.setVisibility(View.GONE);
		}

		// Update enable
		controlView.setEnabled(!isOnMakingPanorama);
	}

	/**
	 * Return force hide flag
	 * @return
	 */
	public boolean isForceHide() {
		return forceHide;
	}

	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void onZoomChanged(boolean hasPrivilege) {
		this.hasPrivilege = hasPrivilege;
		updateVisibility();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// true here means making is in progress, which disables the control view.
		this.isOnMakingPanorama = isEnabled;
		updateVisibility();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateVisibility();
	}

	/**
	 * Set force hide flag
	 * @param forceHide
	 */
	public void setForceHide(boolean forceHide) {
		this.forceHide = forceHide;

		updateVisibility();
	}

	/**
	 * The toString method
	 */
	@Override
	public String toString() {
		return "isOwner: " +isOwner+ ", hasPrivilege: " +hasPrivilege+ ", isOnMakingPanorama: " +isOnMakingPanorama+ ", forceHide: " +forceHide;
	}
}
