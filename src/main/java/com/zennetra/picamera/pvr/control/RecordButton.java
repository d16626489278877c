/*
 * Keeps an EntryView in step with two independent inputs. The connection callbacks set
 * playerStarted, which enables the entry, and setRecordState sets recordState, which selects it
 * and switches the title to stop-record. Both paths redraw all three properties.
 */
package com.zennetra.picamera.pvr.control;

import com.zennetra.picamera.R;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.view.EntryView;

public class RecordButton implements ConnectionListener {
    private EntryView view;
    private boolean recordState;
    private boolean playerStarted;

    public RecordButton(EntryView view) {
        this.playerStarted = false;
        this.recordState = false;
        this.view = view;
    }

    private void updateView() {
        this.view.setEnabled(this.playerStarted);
        this.view.setSelected(this.recordState);
        int titleId = R.string.video_record;
        if (this.recordState) {
            titleId = R.string.video_stop_record;
        }
        this.view.setTitle(titleId);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        this.playerStarted = isConnected;
        updateView();
    }

    @Override
    public void onNetworkLost() {
        // Loss disables the entry but keeps recordState, so a disabled entry can still read
        // stop-record.
        onNetworkChanged(false);
    }

    public void setRecordState(boolean state) {
        this.recordState = state;
        updateView();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted + ", isRecordState: " + this.recordState;
    }
}
