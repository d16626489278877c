/*
 * Shows or hides the share view in a portrait title layout, based on the owner flag and a
 * force-hide flag. updateShareView checks the runtime type of the title view and calls the
 * matching layout's setter. For any other view type it does nothing. Each setter and callback
 * reruns the update.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.FlashListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;

public class ShareViewController implements FlashListener, StateListener {
	private View titleView;

	private boolean isOnMakingPanorama = false;
	private boolean isOwner = false;
	private boolean forceHide = false;


	/**
	 * Constructor
	 *
	 * @param titleView
	 */
	public ShareViewController(View titleView) {
		this.titleView = titleView;
	}

	/**
	 * Update share view
	 */
	private void updateShareView() {
		if (titleView instanceof CameraPortraitTitleLayout) {
			// Hidden states use INVISIBLE, not GONE, so the share view keeps its space; e.g.
			// isOwner=true with forceHide=true gives INVISIBLE.
			boolean visible = isOwner && !forceHide;
			((CameraPortraitTitleLayout)titleView).setShareViewVisible(visible
					? View.VISIBLE : View.INVISIBLE);
		} else if (titleView instanceof NVRPortraitTitleLayout) {
			boolean visible = isOwner && !forceHide;
			((NVRPortraitTitleLayout)titleView).setShareViewVisible(visible
					? View.VISIBLE : View.INVISIBLE);
        }
	}

	/**
	 * Set hide property
	 *
	 * @param forceHide
	 */
	public void setForceHide(boolean forceHide) {
		this.forceHide = forceHide;

		updateShareView();
	}


	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;

		// The panorama flag is stored for isEnabled2; visibility still depends only on owner and
		// force-hide.
		updateShareView();
	}

	@Override
	public void onFlashChanged(boolean isOwner) {
		this.isOwner = isOwner;
		updateShareView();
	}

	/**
	 * The toString method
	 */
	@Override
	public String toString() {
		return "isOwner: " + isOwner + ", isOnMakingPanorama: "
				+ isOnMakingPanorama;
	}
}
