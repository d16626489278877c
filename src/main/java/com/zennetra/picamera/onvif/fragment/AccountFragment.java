/*
 * Modal dialog that asks for a password for the account text it shows and reports the outcome
 * through AccountListener. Cancel dismisses and calls onCancel. Confirm requires both the account
 * text and the password to be non-empty; otherwise it shows a toast and keeps the dialog open.
 * Once both are filled in, it dismisses and then calls onConfirm with both strings.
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

public class AccountFragment extends DialogFragment {

    private static final String TAG = "AccountFragment";

    private TextView titleView;
    private TextView accountView;
    private EditText passwordInput;
    private TextView leftButton;
    private TextView rightButton;

    private AccountListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Back press and outside taps cannot close the dialog, leaving the two buttons as the only
        // way out.
        setCancelable(false);
        return view;
    }

    /**
     * The returned layout must contain every id looked up in initViews; a missing button id leaves
     * its field null and setOnClickListener then throws.
     */
    public int getLayoutId() {
        return R.layout.dialog_account;
    }

    /**
     * Called from onCreateView, so the view fields are null until the dialog's view has been
     * created.
     */
    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        accountView = view.findViewById(R.id.view_account);
        passwordInput = view.findViewById(R.id.view_input_pwd);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the listener is told only after the
                // dialog has started closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel(AccountFragment.this);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is read from the displayed text view, so an empty label blocks
                // confirmation just as an empty password does.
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
                // The early returns above keep the dialog open, so the listener only hears about a
                // confirm when both strings are non-empty.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(AccountFragment.this, account, password);
                }
            }
        });
    }

    /**
     * With no listener set, both buttons still work but only dismiss.
     */
    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    public interface AccountListener {
        public void onConfirm(AccountFragment dialog, String account, String password);

        public void onCancel(AccountFragment dialog);
    }
}
