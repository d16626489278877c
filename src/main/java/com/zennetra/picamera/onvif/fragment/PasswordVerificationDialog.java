/*
 * Dialog that asks for a password. The account field is fixed to "admin" and cannot be edited. The
 * dialog cannot be cancelled by back or outside touches, so it ends only through its two buttons.
 * Each button dismisses the dialog before calling the optional callback, and confirm does so only
 * when both fields are non-empty.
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

public class PasswordVerificationDialog extends DialogFragment {
    private static final String TAG = "PasswordVerificationDialog";
    public static final String DEFAULT_ACCOUNT = "admin";
    private Callback2 callback;
    private TextView titleView;
    private TextView accountView;
    private EditText passwordInput;
    private TextView leftButton;
    private TextView rightButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View containerView = inflater.inflate(getLayoutId(), container, false);

        bindViews(containerView);
        // With cancel disabled, the left button is the only way to close the dialog without
        // confirming.
        setCancelable(false);

        return containerView;
    }

    /**
     * A subclass may return another layout, but bindViews still needs all five view ids in it.
     */
    public int getLayoutId() {
        return R.layout.dialog_account;
    }

    protected void bindViews(View containerView) {
        titleView = containerView.findViewById(R.id.view_title);
        accountView = containerView.findViewById(R.id.view_account);
        passwordInput = containerView.findViewById(R.id.view_input_pwd);
        leftButton = containerView.findViewById(R.id.view_left);
        rightButton = containerView.findViewById(R.id.view_right);

        // 下面是默认将account栏禁用，不可编辑
        accountView.setEnabled(false);
        accountView.setText(DEFAULT_ACCOUNT);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel(PasswordVerificationDialog.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastHelper2.showToast(getString(R.string.please_input_account));
                    return;
                }

                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastHelper2.showToast(getString(R.string.please_input_password));
                    return;
                }

                // Dismisses first and then reports the entered values. A null callback still
                // closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onConfirm(PasswordVerificationDialog.this, account, password);
                }
            }
        });
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Both methods get the dialog itself, so one listener can serve several dialogs.
     */
    public interface Callback2 {
        void onCancel(PasswordVerificationDialog dialog);

        void onConfirm(PasswordVerificationDialog dialog, String account, String password);
    }
}
