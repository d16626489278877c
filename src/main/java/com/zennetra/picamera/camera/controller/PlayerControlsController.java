/*
 * Manages one control view inside a player layout. A force-hide flag decides whether the view is
 * registered with the layout or removed and hidden. The player-started flag and the external
 * enable flag together decide whether the view is enabled. Each state-changing callback and setter
 * reruns updateVisibility, while the selection helpers talk to the view directly without
 * recomputing. Because isEnable starts true, only a player-started report is needed before the
 * view becomes enabled.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.view.BasePlayerLayout;

public class PlayerControlsController implements ZoomListener, ConnectionListener, StateListener {
	/**
	 * Defaults to true, unlike the other flags, so setEnable(false) is needed to disable the view
	 * regardless of the player state.
	 */
	private boolean isEnable = true;
	private boolean isPlayerStarted = false;
	private boolean hasPrivilege = false;
	private boolean isOwner = false;
	private boolean isOnMakingPanorama = false;
	private boolean forceHide = false;

	private BasePlayerLayout playerLayout = null;
	private View controlView = null;

	/**
	 * 构造函数
	 * @param playerLayout
	 * @param controlView
	 */
	public PlayerControlsController (BasePlayerLayout playerLayout, View controlView) {
		this.playerLayout = playerLayout;
		this.controlView = controlView;
	}

	/**
	 * 更新可视性
	 */
	private void updateVisibility() {
		// Registration depends on forceHide alone; e.g. forceHide=false registers the view even
		// before the player has started.
		boolean success =  !forceHide;

		if (success) {
			playerLayout.registerControllerView(controlView);
		} else {
			playerLayout.unregisterControllerView(controlView);

			controlView.setVisibility(View.GONE);
		}

		// The local shadows the field of the same name; e.g. isPlayerStarted=true with
		// isEnable=false leaves the view disabled. The enabled state is set in both branches,
		// including while the view is hidden.
		boolean isEnable = isPlayerStarted && this.isEnable;
		controlView.setEnabled(isEnable);
	}

	/**
	 * Return force hide flag
	 * @return
	 */
	public boolean isForceHide() {
		return forceHide;
	}

	@Override
	public void onNetworkChanged(boolean isExist) {
		this.isPlayerStarted = isExist;
		updateVisibility();
	}

	@Override
	public void onNetworkLost() {
		onNetworkChanged(false);
	}

	/**
	 * Return view selected state
	 * @return
	 */
	public boolean isViewSelected() {
		// Reads the selection straight from the view, so it reflects calls to setViewSelected and
		// setViewHighlighted alike.
		return controlView.isSelected();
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
		this.isOnMakingPanorama = isEnabled;
		updateVisibility();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateVisibility();
	}

	/**
	 * Set enable flag
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		this.isEnable = enable;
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
	 * Set view selected state
	 * @param selected
	 */
	public void setViewSelected(boolean selected) {
		// Selection changes go straight to the view and do not trigger updateVisibility.
		controlView.setSelected(selected);
	}

	/**
	 * Set view selected state
	 * @param highlighted
	 */
	public void setViewHighlighted(boolean highlighted) {
		controlView.setSelected(highlighted);
	}

	/**
	 * The toString method
	 */
	@Override
	public String toString() {
		return "isPlayerStarted: " + isPlayerStarted + ", isEnable: " +isEnable+ ", hasPrivilege: " +hasPrivilege+ ", isOwner: " +isOwner+ ", isOnMakingPanorama: " +isOnMakingPanorama+ ", forceHide: " +forceHide;
	}
}
