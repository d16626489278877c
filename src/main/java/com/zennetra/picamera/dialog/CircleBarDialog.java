/*
 * A dialog with a circular progress bar and a text label. onProgressChanged shows the value as a
 * formatted percentage string, then a finish message, and then closes the dialog. Callers drive it
 * through updateStep, which animates the bar between two steps.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.SkyCircleBar;

import java.util.Locale;

public class CircleBarDialog extends BaseDialogFragment implements SkyCircleBar.ProgressChangedListener {
    private SkyCircleBar progressBar;
    private TextView progressText;

    @Override
    public void onProgressChanged(View view, float value) {
        // The value is rounded first. For example, 99.4 rounds to 99 and shows the progress
        // string, 99.6 rounds to 100 and shows the finish text, and anything rounding above 100
        // dismisses the dialog.
        if (Math.round(value) <= 99) {
            progressText.setText(String.format(Locale.getDefault(), getString(R.string.running_progress), value));
        } else if (Math.round(value) <= 100) {
            progressText.setText(R.string.finish);
        } else {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_circle_bar;
    }

    @Override
    protected void initContentView(View view) {
        progressBar = (SkyCircleBar) view.findViewById(R.id.view_progress);
        progressBar.animateToStep(0, 0);
        // The bar's maximum is set to 101 steps.
        progressBar.setMaxStepNumber(101);
        progressBar.setProgressChangedListener(this);
        progressText = (TextView) view.findViewById(R.id.view_progress_text);
    }

    /**
     * progressBar is assigned in initContentView, so this must not be called before the content
     * view has been bound.
     */
    public void updateStep(int oldStep, int newStep) {
        AppLog.debug("SettingStorageActivity", "update: step = " + oldStep + "," + newStep);
        progressBar.animateToStep(oldStep, newStep);
    }
}
