/*
 * Shows a serial number and a password passed in through the fragment arguments under the keys
 * "sn" and "password", with one button that only dismisses the dialog.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class OriginPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "OriginPasswordDialog";
    private TextView snView;
    private TextView passwordView;
    private TextView confirmButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the button with id view_right reacts, and it dismisses the dialog without any
        // callback.
        if (id == R.id.view_right) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_origin_password;
    }

    @Override
    protected void initContentView(View v) {
        snView = v.findViewById(R.id.tv_sn_number);
        passwordView = v.findViewById(R.id.tv_password);
        confirmButton = v.findViewById(R.id.view_right);
        confirmButton.setOnClickListener(this);

        // Without arguments, both text views keep their layout text; a missing key yields null
        // from getString.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String sn = bundle.getString("sn");
            snView.setText(sn);

            String password = bundle.getString("password");
            passwordView.setText(password);
        }
    }

    @Override
    public void setListener(DialogListener listener) {
        // Any call throws UnsupportedOperationException, so no listener can be attached to this
        // dialog.
        throw new UnsupportedOperationException();
    }
}
