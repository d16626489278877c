/*
 * Inflates dialog_network_setting and forwards its confirm and cancel taps to the listener held by
 * BaseDialogFragment, passing the dialog itself so the listener can dismiss it.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

/**
 * A confirm/cancel dialog. Neither button closes it; the listener must.
 */
public class NetworkSettingDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_network_setting;
    }

    @Override
    protected void initContentView(View view) {
        view.findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on either button does nothing at all.
                if (listener != null) {
                    listener.onConfirm(NetworkSettingDialogFragment.this);
                }
            }
        });

        view.findViewById(R.id.view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(NetworkSettingDialogFragment.this);
                }
            }
        });
    }
}
