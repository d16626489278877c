/*
 * Shows a centered dialog with a hint text that can be set before or after the dialog's view
 * exists.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class HintDialogFragment extends BaseDialogFragment {
    private static final String TAG = "HintDialogFragment";
    private TextView hintView;
    private CharSequence hint;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_center_hint;
    }

    @Override
    protected void initContentView(View contentView) {
        AppLog.debug(TAG, "initUI: " + contentView);
        hintView = contentView.findViewById(R.id.view_hint);
        hintView.setText(hint);
    }

    /**
     * Stores the text so initContentView can apply it later, and updates the view at once when it
     * already exists.
     */
    public void setHint(CharSequence hint) {
        AppLog.debug(TAG, "setHint: " + hintView);
        this.hint = hint;
        if (null != hintView) {
            hintView.setText(hint);
        }
    }
}
