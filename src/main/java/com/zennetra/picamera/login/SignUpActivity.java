/*
 * A sign-up screen that collects a phone number, a message code, a password typed twice and
 * agreement to the user terms. onCreate inflates activity_signup, and initViews2 then looks up the
 * input views and wires their listeners, so every view field stays null until it has run. Pressing
 * the send-code control on the message code view checks the phone number and, if it is accepted,
 * starts a countdown on that view. checkSignUpInput runs a fixed order of checks before doSignUp
 * and stops at the first failure with a toast.
 */
package com.zennetra.picamera.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    private ProtocolView protocolView;
    private PasswordEditTextView passwordView;
    private PasswordEditTextView passwordConfirmView;
    private LoginPhoneInputView phoneInputView;
    private LoginMessageCodeInputView messageCodeInputView;
    private TextView signUpView;

    /**
     * The checks run in this order: phone, code, both passwords, match, agreement. Only the first
     * failure is shown, and doSignUp is reached only when all five pass. TextUtils.isEmpty treats
     * null and "" alike, so a null phone shows the toast "Invalid phoneNo: null".
     */
    private void checkSignUpInput(String phoneNo, String message, String password, String passwordConfirm) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastHelper2.showToast("Invalid phoneNo: " + phoneNo);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            ToastHelper2.showToast("Invalid message: " + message);
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            ToastHelper2.showToast("Password can not be empty: ");
            return;
        }
        // TextUtils.equals compares by content and tolerates null, though both passwords are
        // already known to be non-empty here.
        if (!TextUtils.equals(password, passwordConfirm)) {
            ToastHelper2.showToast("The two passwords did not match ");
            return;
        }
        if (!protocolView.isProtocolChecked()) {
            ToastHelper2.showToast("Need to agree to the user agreement to register");
            return;
        }
        doSignUp(phoneNo, message, password);
    }

    /**
     * This listener is built when the field is initialized, before initViews2 hands it to
     * messageCodeInputView. It reads phoneInputView only at click time, after that field has been
     * set.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phoneNo = phoneInputView.getPhoneNo();
            if (!TextUtils.isEmpty(phoneNo)) {
                // An empty number and a number that CommonUtils.isValidAccount rejects get
                // different toasts. Only an accepted number starts the countdown and is logged.
                if (CommonUtils.isValidAccount(phoneNo)) {
                    // 60 * 1000L evaluates to the long value 60000. The L suffix makes the
                    // multiplication happen in long arithmetic.
                    messageCodeInputView.startCountDown(60 * 1000L);
                    logPhoneNumber(phoneNo);
                } else {
                    ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
                }
            } else {
                ToastHelper2.showToast(getString(R.string.please_input_phone_number));
            }
        }
    };

    private void logPhoneNumber(String phoneNo) {
        AppLog.debug(TAG, "phoneNo: " + phoneNo);
    }

    private void doSignUp(String phoneNo, String message, String password) {}

    /**
     * findViewById searches the layout set in onCreate, so this must run after setContentView or
     * every lookup returns null.
     */
    @Override
    protected void initViews2() {
        protocolView = findViewById(R.id.view_user_protocol);
        // The user-agreement link and the policy link both show the same click_user_protocol
        // toast.
        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolTextListener() {
            @Override
            public void onProtocolClick() {
                ToastHelper2.showToast(getString(R.string.click_user_protocol));
            }

            @Override
            public void onPolicyClick() {
                ToastHelper2.showToast(getString(R.string.click_user_protocol));
            }
        });

        passwordView = findViewById(R.id.view_password);
        passwordConfirmView = findViewById(R.id.view_password_confirm);
        phoneInputView = findViewById(R.id.view_phone_no_input);
        messageCodeInputView = findViewById(R.id.view_message_code_input);
        messageCodeInputView.setSendMessageCodeClickListener(sendCodeClickListener);

        signUpView = findViewById(R.id.view_signup);
        signUpView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the disposables collection inherited from BaseActivity each time the screen
        // stops.
        disposables.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {}
    }
}
