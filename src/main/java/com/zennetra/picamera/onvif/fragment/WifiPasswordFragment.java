/*
 * Dialog that shows an SSID and collects a Wi-Fi password, reporting the outcome to an
 * InputListener. The caller sets the SSID and listener before showing it; initViews reads the SSID
 * when the view is built, so setting it afterwards does not change the label. Cancel always
 * dismisses and calls onCancel, while confirm dismisses and calls onConfirm only when the password
 * is long enough.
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
import com.zennetra.picamera.view.ToastHelper2;

/**
 * input wifi pwd
 */
public class WifiPasswordFragment extends DialogFragment {

    /**
     * May stay null; both buttons then just dismiss, or show the toast, without any callback.
     */
    private InputListener listener;
    private TextView ssidView;
    private EditText passwordInput;
    private TextView cancelButton;
    private TextView confirmButton;
    private String ssid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Public and non-final, so a subclass can supply another layout that keeps the same view ids
     * used in initViews.
     */
    public int getLayoutId() {
        return R.layout.dialog_wifi_password;
    }

    protected void initViews(View rootView) {
        ssidView = rootView.findViewById(R.id.view_ssid);
        passwordInput = rootView.findViewById(R.id.view_input_pwd);
        cancelButton = rootView.findViewById(R.id.view_left);
        confirmButton = rootView.findViewById(R.id.view_right);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onCancel(WifiPasswordFragment.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts raw characters without trimming, so for example a 7-character entry shows
                // the toast and keeps the dialog open while 8 characters, spaces included, are
                // accepted.
                if (passwordInput.getText().toString().length() < 8) {
                    ToastHelper2.showToast(getString(R.string.input_valid_wifi_pwd));
                } else {
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm(WifiPasswordFragment.this, passwordInput.getText().toString());
                    }
                }
            }
        });

        // A null or empty SSID leaves the label with whatever text the layout defines.
        if (!TextUtils.isEmpty(ssid)) {
            ssidView.setText(ssid);
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this so the call can be chained when building the dialog.
     */
    public WifiPasswordFragment setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public interface InputListener {

        void onCancel(WifiPasswordFragment dialog);

        void onConfirm(WifiPasswordFragment dialog, String password);
    }
}
