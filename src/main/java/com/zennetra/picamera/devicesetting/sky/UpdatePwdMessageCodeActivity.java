package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.captcha.PhoneCaptchaService;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdatePwdMessageCodeActivity
        extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpdatePwdMessageCodeActivity.class.getSimpleName();
    private LoginMessageCodeInputView codeInput = null;              // 验证码输入框
    private LoginPhoneInputView phoneInput = null;                   // 手机号码输入框
    private PasswordEditTextView passwordInput = null;               // 密码输入框
    private final PhoneCaptchaService captchaService = new PhoneCaptchaService();
    /** The device whose password this changes, passed on by the password menu. */
    private CameraInfo device;

    /**
     * Empty input asks for a phone number, and input that fails isValidAccount shows an error.
     * Only valid input starts the 60*1000 ms (60 s) countdown and requests the code.
     */
    private View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = phoneInput.getPhoneNo();
            if (!TextUtils.isEmpty(phoneNo)) {
                if (CommonUtils.isValidAccount(phoneNo)) {
                    codeInput.startCountDown(60*1000);
                    logPhoneNo(phoneNo);
                    disposables.add(sendCode(captchaService, phoneNo, codeInput));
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

    /**
     * Asks the cloud to text a code to the number, as the sign-up screen does; a refusal unlocks
     * the send button again. The NVR's code screen asks the same way.
     */
    public static Disposable sendCode(PhoneCaptchaService captchaService, String phoneNo, LoginMessageCodeInputView codeInput) {
        String failure = codeInput.getContext().getString(R.string.failure_send_message_code);
        return captchaService.sendCode(phoneNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (200 != response.getCode()) {
                        codeInput.stopCountDown();
                        ToastHelper2.showToast(ErrorMessages.getErrorMessage(response.getCode(), failure));
                    }
                }, e -> {
                    codeInput.stopCountDown();
                    ToastHelper2.showToast(failure);
                });
    }

    /**
     * Checks the texted code with the cloud, as the sign-up screen does, and only then sends the
     * new password to the device with the command the by-old-password screen uses; the checked
     * code stands in for the old password. The NVR's code screen confirms the same way.
     */
    public static Disposable setPasswordByCode(Activity activity, PhoneCaptchaService captchaService, CameraInfo device,
                                               String phoneNo, String code, String password) {
        String failure = activity.getString(R.string.check_failure);
        return captchaService.loginWithCode(phoneNo, code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (200 == response.getCode()) {
                        UpdatePwdByOldActivity.setDevicePassword(activity, device, null, password);
                    } else {
                        ToastHelper2.showToast(ErrorMessages.getErrorMessage(response.getCode(), failure));
                    }
                }, e -> ToastHelper2.showToast(failure));
    }

    public static void start(Context ctx, CameraInfo device) {
        Intent intent = new Intent(ctx, UpdatePwdMessageCodeActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        ctx.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        codeInput = findViewById(R.id.view_message_code_input);
        phoneInput = findViewById(R.id.view_phone_no_input);
        passwordInput = findViewById(R.id.view_password);
        // The phone field is prefilled only when this returns a non-empty value. Otherwise it is
        // left as inflated.
        String phoneNum = AppPreferences.getLoginPhoneNumber(this);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneInput.setPhoneNo(phoneNum);
        }
        findViewById(R.id.view_confirm).setOnClickListener(this);

        // Replaces the send-code handling of the code input with the validation above.
        codeInput.setSendMessageCodeClickListener(sendCodeListener);

    }

    /** Confirm checks the texted code, and only then sends the new password. */
    @Override
    public void onClick(View v) {
        final String password = passwordInput.getPassword();
        String code = codeInput.getMessageCode();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            ToastHelper2.showToast(getString(R.string.input_not_allow_empty));
            return;
        }
        disposables.add(setPasswordByCode(this, captchaService, device, phoneInput.getPhoneNo(), code, password));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_message_code);
        device = App.getInstance().getAppState().getCameraById(getIntent().getStringExtra("extra_iot_id"));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
