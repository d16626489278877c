/*
 * Confirmation dialog for cancelling a panorama that is in progress. show() opens it only while
 * PanoramaProcessor reports a running run; otherwise it calls the listener at once. Confirming
 * with the right button restores the device through resetState, stops the processor, then notifies
 * the listener.
 */
package com.zennetra.picamera.panorama;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.dialog.CenterDialog;

public class PanoramaSuspendDialog {
    private static final String TAG = "PanoramaSuspendDialog";
    /**
     * One CenterDialog is built per instance and reused on every show.
     */
    private CenterDialog dialog = new CenterDialog();
    private FragmentManager fragmentManager;
    private OnStopListener stopListener;

    public interface OnStopListener {
        void onStop();
    }

    public PanoramaSuspendDialog(CameraActivity activity) {
        dialog.setHintText(activity.getString(R.string.panorama_making_cancel_hint))
                .setLeftText(activity.getString(R.string.cancel), false)
                .setRightText(activity.getString(R.string.stop), true);
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog fragment) {
                fragment.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog fragment) {
                fragment.dismiss();
                // The processor is taken from the activity at click time, so it reflects whatever
                // the activity currently holds.
                PanoramaProcessor processor = activity.getPanoramaProcessor();
                if(processor!= null) {
                    processor.resetState();
                    processor.stop();
                } else {
                    AppLog.warn(TAG, "PanoramaSuspendDialog onRightButtonClick but PanoramaProcessor is null");
                }

                if(stopListener != null) {
                    stopListener.onStop();
                }
            }
        });

        fragmentManager = activity.getSupportFragmentManager();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        // Showing is judged by whether the dialog fragment is attached to a fragment manager.
        return dialog.isAdded();
    }

    public void show(@Nullable OnStopListener listener) {
        if(PanoramaProcessor.isRunning()) {
            // The listener is kept only for this showing and is called after a confirmed stop.
            this.stopListener = listener;
            dialog.show(fragmentManager, null);
        } else {
            if(listener != null) {
                listener.onStop();
            }
        }
    }
}
