/*
 * Keeps a record entry's enabled state, selection and title in step with two flags. Player
 * readiness comes from the network callbacks and record state comes from setRecordState. Each
 * change reruns updateView, which rewrites all three properties together.
 */
package com.zennetra.picamera.camera.controller;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.view.EntryView;

public class RecordButtonController implements ConnectionListener, StateListener {
	private EntryView recordEntry = null;

	private boolean isPlayerReady = false;
	private boolean isRecordState = false;
	private boolean isOnMakingPanorama = false;

	/**
	 * Constructor
	 *
	 * @param recordEntry
	 */
	public RecordButtonController(EntryView recordEntry) {
		this.recordEntry = recordEntry;
	}

	/**
	 * Update recordEntry view
	 */
	private void updateView() {
		// Enabled follows readiness alone; e.g. isPlayerReady=false with isRecordState=true gives
		// a disabled, selected entry titled with the stop-record string.
		boolean isEnabled = isPlayerReady;

		recordEntry.setEnabled(isEnabled);
		recordEntry.setSelected(isRecordState);
		// The title is picked from string resources on every update, so it switches whenever
		// setRecordState is called.
		recordEntry.setTitle(isRecordState ? R.string.video_stop_record : R.string.video_record);
	}

	@Override
	public void onNetworkChanged(boolean isExist) {
		this.isPlayerReady = isExist;
		updateView();
	}

	@Override
	public void onNetworkLost() {
		onNetworkChanged(false);
	}

	/**
	 * Set record state of the view
	 *
	 * @param isRecording
	 */
	public void setRecordState(boolean isRecording) {
		this.isRecordState = isRecording;
		updateView();
	}

	@Override
	public boolean isEnabled2() {
		return isOnMakingPanorama;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.isOnMakingPanorama = isEnabled;
		updateView();
	}

	@Override
	public String toString() {
		return "isPlayerReady: " + isPlayerReady + ", isRecordState: "
				+ isRecordState + ", isOnMakingPanorama: " + isOnMakingPanorama;
	}
}
