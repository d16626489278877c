/*
 * Coordinates the panorama image, empty, loading and plain image views from flags set by
 * callbacks. Capacity gates everything: without it all four views are hidden. With capacity, the
 * making-panorama flag shows the loading view and hides the empty and image views. Otherwise the
 * empty view or the image view is shown, depending on whether an image exists and whether any
 * image result has arrived. Each callback stores its flag and reruns updateViews, so the last call
 * decides the layout.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;
import android.widget.ImageView;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.HdrListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.view.PanoramaEmptyView;
import com.zennetra.picamera.view.PanoramaImageView;
import com.zennetra.picamera.view.PanoramaLoadingView;

public class PanoramaViewsController implements StateListener, HdrListener, RecordingListener, ConnectionListener {
	private PanoramaImageView panoramaImageView = null;
	private PanoramaEmptyView panoramaEmptyView = null;
	private PanoramaLoadingView panoramaLoadingView = null;
	private ImageView imageView = null;

	private boolean isOnMakingPanorama = false;
	private boolean hasPanoramaImage = false;
	/**
	 * Starts false by default and becomes true on the first onHdrChanged, so the empty view stays
	 * hidden until an image result has been reported at least once.
	 */
	private boolean hasLoadedImage;
	private boolean hasCapacity = false;
	/**
	 * Set by onNetworkChanged and cleared by onNetworkLost; it feeds the enabled state of the
	 * image and empty views, not their visibility.
	 */
	private boolean isEnabled = false;

	/**
	 * 构造函数
	 *
	 * @param imageView
	 */
	public PanoramaViewsController(PanoramaImageView panoramaImageView,
								   PanoramaEmptyView panoramaEmptyView, PanoramaLoadingView panoramaLoadingView,
								   ImageView imageView) {
		this.panoramaImageView = panoramaImageView;
		this.panoramaEmptyView = panoramaEmptyView;
		this.panoramaLoadingView = panoramaLoadingView;
		this.imageView = imageView;
	}

	private void updateViews() {
		if (this.hasCapacity) {
			// Make sure views visible
			this.panoramaImageView.setVisibility(View.VISIBLE);
			this.panoramaEmptyView.setVisibility(View.VISIBLE);
			this.panoramaLoadingView.setVisibility(View.VISIBLE);

			boolean isEnabled = this.isEnabled;
			this.panoramaImageView.setEnabled(isEnabled);

			if (isOnMakingPanorama) { // Making panorama
				panoramaLoadingView.setVisibility(View.VISIBLE);

				panoramaEmptyView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			} else {
				panoramaLoadingView.setVisibility(View.GONE);

				if (hasPanoramaImage) { // Has panorama image
					panoramaEmptyView.setVisibility(View.GONE);
					panoramaEmptyView.setEnabled(isEnabled);

					imageView.setVisibility(View.VISIBLE);
				} else { // No panorama image
					// Example: capacity true, not making, no image and hasLoadedImage true shows
					// the empty view with the current enabled state; before any onHdrChanged it
					// stays GONE.
					if (hasLoadedImage) {
						panoramaEmptyView.setVisibility(View.VISIBLE);
						panoramaEmptyView.setEnabled(isEnabled);
					} else {
						panoramaEmptyView.setVisibility(View.GONE);
					}

					imageView.setVisibility(View.GONE);
				}
			}

			// Mark icons are disabled during making, and the mark is reset on every update that
			// runs while making is true, not only on the transition.
			panoramaImageView.setEnableMarkIcon(!isOnMakingPanorama);

			if (isOnMakingPanorama) {
				panoramaImageView.resetMark();
			}
		} else {
			this.panoramaImageView.setVisibility(View.GONE);
			this.panoramaEmptyView.setVisibility(View.GONE);
			this.panoramaLoadingView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNetworkChanged(boolean isEnabled) {
		this.isEnabled = isEnabled;

		updateViews();
	}

	@Override
	public void onNetworkLost() {
		this.isEnabled = false;

		updateViews();
	}

	@Override
	public void onHdrChanged(boolean hasPanoramaImage) {
		this.hasPanoramaImage = hasPanoramaImage;
		// Any report counts as loaded, even one with no image.
		this.hasLoadedImage = true;

		updateViews();
	}

	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;

		updateViews();
	}

	@Override
	public void onRecordingChanged(boolean hasCapacity) {
		this.hasCapacity = hasCapacity;
		updateViews();
	}

	@Override
	public String toString() {
		return "isOnMakingPanorama: " + isOnMakingPanorama + ", hasCapacity: "
				+ hasCapacity + ", hasPanoramaImage: " + hasPanoramaImage;
	}
}
