package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;

public class UpdatePwdMessageCodeActivity
        extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpdatePwdMessageCodeActivity.class.getSimpleName();
    private LoginMessageCodeInputView codeInput = null;              // 验证码输入框
    private LoginPhoneInputView phoneInput = null;                   // 手机号码输入框
    private PasswordEditTextView passwordInput = null;               // 密码输入框

    /**
     * Empty input asks for a phone number, and input that fails isValidAccount shows an error.
     * Only valid input starts the 60*1000 ms (60 s) countdown.
     */
    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = phoneInput.getPhoneNo();
            if (!TextUtils.isEmpty(phoneNo)) {
                if (CommonUtils.isValidAccount(phoneNo)) {
                    codeInput.startCountDown(60*1000);
                    logPhoneNo(phoneNo);
                } else {
                    ToastHelper2.showToast(UpdatePwdMessageCodeActivity.this.getString(R.string.phone_number_incorrect));
                }
            } else {
                ToastHelper2.showToast(UpdatePwdMessageCodeActivity.this.getString(R.string.please_input_phone_number));
            }
        }
    };

    private void logPhoneNo(String phoneNo) {
        AppLog.debug(TAG, "phoneNo: " + phoneNo);
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, UpdatePwdMessageCodeActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        codeInput = findViewById(R.id.view_message_code_input);
        phoneInput = findViewById(R.id.view_phone_no_input);
        passwordInput = findViewById(R.id.view_password);
        // The phone field is prefilled only when this returns a non-empty value. Otherwise it is
        // left as inflated.
        String phoneNum = LoginBusiness2.getInstance().getRefreshToken();
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneInput.setPhoneNo(phoneNum);
        }
        findViewById(R.id.view_confirm).setOnClickListener(this);

        // Replaces the send-code handling of the code input with the validation above.
        codeInput.setSendMessageCodeClickListener(sendCodeListener);

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_message_code);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
