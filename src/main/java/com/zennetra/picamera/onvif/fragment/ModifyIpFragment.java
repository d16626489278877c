/*
 * Modal dialog showing a device address with editable netmask and gateway fields, which hands all
 * three strings to ModifyIpListener on confirm. Cancel dismisses before calling onCancel. Confirm
 * neither validates nor dismisses, so the listener decides whether to close the dialog and must
 * handle empty fields.
 */
package com.zennetra.picamera.onvif.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class ModifyIpFragment extends DialogFragment {

    private static final String TAG = "ModifyIpFragment";

    private TextView titleView;
    private TextView ipView;
    private EditText netMaskInput;
    private EditText gatewayInput;
    private TextView leftButton;
    private TextView rightButton;

    private ModifyIpListener listener;

    /**
     * Writes into views found in initViews, so it works only after onCreateView has run; before
     * that the fields are null. A null or empty argument leaves the field's current text
     * unchanged, because TextUtils.isEmpty is true for both.
     */
    public void setInputs(String ip, String netMask, String gateway) {
        if (!TextUtils.isEmpty(ip)) {
            ipView.setText(ip);
        }
        if (!TextUtils.isEmpty(netMask)) {
            netMaskInput.setText(netMask);
        }
        if (!TextUtils.isEmpty(gateway)) {
            gatewayInput.setText(gateway);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Back press and outside taps cannot close the dialog; only the buttons, or the listener,
        // end it.
        setCancelable(false);
        return view;
    }

    /**
     * The returned layout must hold every id looked up in initViews, otherwise the button fields
     * stay null and setting their listeners throws.
     */
    public int getLayoutId() {
        return R.layout.dialog_modify_ip;
    }

    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        ipView = view.findViewById(R.id.view_ip);
        netMaskInput = view.findViewById(R.id.view_input_net_mask);
        gatewayInput = view.findViewById(R.id.view_input_gateway);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(ModifyIpFragment.this);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three values are read as typed, so any of them can be an empty string or a
                // malformed address.
                String ip = ipView.getText().toString();
                String netMask = netMaskInput.getText().toString();
                String gateway = gatewayInput.getText().toString();

                // The dialog stays open here; with no listener set, this button does nothing.
                if (listener != null) {
                    listener.onConfirm(ModifyIpFragment.this, ip, netMask, gateway);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; clicks made before a listener is set only dismiss on cancel
     * and are ignored on confirm.
     */
    public void setListener(ModifyIpListener listener) {
        this.listener = listener;
    }

    public interface ModifyIpListener {
        public void onConfirm(ModifyIpFragment dialog, String ip, String netMask, String gateway);

        public void onCancel(ModifyIpFragment dialog);
    }
}
