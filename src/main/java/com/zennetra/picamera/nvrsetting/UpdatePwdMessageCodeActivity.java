/*
 * Screen for changing an NVR's password with a texted code. The phone field starts with the number
 * stored at login; the send button checks it, starts a 60-second countdown and requests the code,
 * and confirm submits the phone, code and new password for the device. Both requests run through
 * helpers on the camera's version of this screen, share one PhoneCaptchaService, and add their
 * subscriptions to disposables, which onStop clears.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;


/**
 *  短信修改密码
 */
public class UpdatePwdMessageCodeActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = UpdatePwdMessageCodeActivity.class.getSimpleName();

    private LoginMessageCodeInputView messageCodeView = null;

    private LoginPhoneInputView phoneInputView = null;

    private PasswordEditTextView passwordView = null;

    private final PhoneCaptchaService captchaService = new PhoneCaptchaService();

    /** The NVR whose password this changes, passed on by the password menu. */
    private CameraInfo device;

    /**
     * Checks for an empty number first, then the format, returning after each toast. The countdown
     * starts, and the code is requested, only for a number that passes both.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the field as currently typed, not the number stored at login.
            String phoneNo = phoneInputView.getPhoneNo();
            if(TextUtils.isEmpty(phoneNo)){
                ToastHelper2.showToast(getString(R.string.please_input_phone_number));
                return;
            }
            if(!CommonUtils.isValidAccount(phoneNo)){
                ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
                return;
            }
            // 60000 ms is 60 seconds; the countdown starts before the request is made.
            messageCodeView.startCountDown(60000L);
            logPhoneNumber(phoneNo);
            disposables.add(com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity.sendCode(captchaService, phoneNo, messageCodeView));
        }
    };

    private void logPhoneNumber(String phoneNo) {
        AppLog.debug(TAG, "phoneNo: " + phoneNo);
    }

    /**
     * Passes the NVR's Ali id, which onCreate resolves to the device again from app state.
     */
    public static void startUpdatePwdMessageCode(Context context, CameraInfo device) {
        Intent starter = new Intent(context, UpdatePwdMessageCodeActivity.class);
        starter.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(starter);
    }

    @Override
    protected void initViews2() {
        messageCodeView = findViewById(R.id.view_message_code_input);
        phoneInputView = findViewById(R.id.view_phone_no_input);
        passwordView = findViewById(R.id.view_password);
        // Prefills the field from the login number; the user can still edit it before sending.
        String phoneNo = AppPreferences.getLoginPhoneNumber(this);
        phoneInputView.setPhoneNo(phoneNo);
        findViewById(R.id.view_confirm).setOnClickListener(this);
        messageCodeView.setSendMessageCodeClickListener(sendCodeClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_message_code);
        // The device is looked up by the id in the intent extra, so it is the app state's current
        // object for that id.
        device = App.getInstance().getAppState().getCameraById(getIntent().getStringExtra("extra_iot_id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the subscriptions added by the send and confirm steps each time the screen stops.
        disposables.clear();
    }

    /** Confirm checks the texted code, and only then sends the new password. */
    @Override
    public void onClick(View v) {
        final String password = passwordView.getPassword();
        String code = messageCodeView.getMessageCode();
        // Only emptiness is checked here; the phone number is read from the field as it stands
        // now, so editing it after sending a code changes what is submitted.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            ToastHelper2.showToast(getString(R.string.input_not_allow_empty));
            return;
        }
        // Passes the same captchaService that sent the code.
        disposables.add(com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity.setPasswordByCode(
                this, captchaService, device, phoneInputView.getPhoneNo(), code, password));
    }
}
