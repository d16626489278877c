/*
 * A centered dialog that shows a single hint text. The hint can be set before or after the view
 * exists: setHint stores it and applies it at once only if the TextView is already bound, and
 * initContentView applies the stored value when the content view is built.
 */
package com.zennetra.picamera.nvrsetting;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class HintDialogFragment extends BaseDialogFragment {

    private static final String TAG = "HintDialogFragment";

    private CharSequence hint;
    private TextView hintView;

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

    public void setHint(CharSequence hint) {
        AppLog.debug(TAG, "setHint: " + hintView);
        this.hint = hint;
        if (null != hintView) {
            hintView.setText(hint);
        }
    }
}
