/*
 * First step of a phone-number change: shows the current number passed in the Intent, sends an SMS
 * code to it, checks the typed code with the server, and on success opens
 * ChangePhoneNewNumberActivity with the old number and that code. When that screen returns
 * RESULT_OK, its new number is copied into this activity's own result and this activity finishes.
 * initViews2 calls onPrepare to read the extras and then fills in the title and the old number.
 */
package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys: title and old number are read in onPrepare, and the new number is written into
     * the result Intent.
     */
    public final static String extraTitle = "extra_title";
    public final static String extraOldValue = "extra_old_value";
    public final static String extraNewValue = "extra_new_value";

    private static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();

    private CommonTitleView titleView;
    private TextView oldPhoneText;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;

    /**
     * Replaced on each startCountDown call; only the latest timer is referenced.
     */
    private IntervalTimer countDownTimer;
    private String oldPhone;//原手机号
    private String title;


    @Override
    protected void onDestroy() {
        // Clears the inherited container that the send and check requests add their Disposables
        // to.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Same lock-and-count behaviour as the new-number screen: 60000 ms starts at "60s" and the
     * button is re-enabled only in onFinish.
     */
    public void startCountDown(long millisInFuture)
    {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setClickable(false);
        sendCodeButton.setText(millisInFuture/1000 +"s");

        countDownTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
            @Override
            public void onTick(IntervalTimer timer, long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish(IntervalTimer timer) {
                sendCodeButton.setText(R.string.send_message_code);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }
        });

        countDownTimer.start(millisInFuture);
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        // Old number and title come only from the Intent; either is null if its extra is missing.
        oldPhone = intent.getStringExtra(extraOldValue);
        title = intent.getStringExtra(extraTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_change_phone_number);
    }

    @Override
    protected void initViews2() {
        onPrepare();

        titleView = findViewById(R.id.view_title);
        // The title text is supplied by the caller rather than fixed in the layout.
        titleView.setTitle(title);

        oldPhoneText = findViewById(R.id.view_old_phone);
        // The old number is shown read-only; the user cannot edit what gets the SMS.
        oldPhoneText.setText(oldPhone);
        verifyCodeInput = findViewById(R.id.view_verify_code);

        sendCodeButton = findViewById(R.id.view_send_message_code);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.view_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        // Validates the Intent-supplied number, not user input: empty and badly formatted numbers
        // each get their own toast.
        case R.id.view_send_message_code:
            int stringId;

            if(TextUtils.isEmpty(oldPhone)) {
                stringId = R.string.current_phone_empty;
            }
            else if(!CommonUtils.isValidAccount(oldPhone)){
                stringId = R.string.current_phone_not_correct;
            }
            else {
                startCountDown(60000);
                requestOldPhoneSmsCode(oldPhone);
                // This break skips the toast below, so a valid number only starts the countdown
                // and the request.
                break;
            }

            ToastHelper2.showToast(getString(stringId));
            break;

        case R.id.view_confirm:
            if(!isVerifyCodeFilled()){
                return;
            }
            checkVerifyCode();
            break;
        }
    }

    /**
     * Only checks that the code is non-empty; length and format are left to the server check.
     */
    private boolean isVerifyCodeFilled(){
        boolean ret = false;
        if(TextUtils.isEmpty(verifyCodeInput.getText().toString()))
        {
            ToastHelper2.showToast(getString(R.string.input_verify_code_please));
        }
        else {
            ret = true;
        }

        return ret;
    }

    /**
     * Sends the same JSON body as the new-number screen: phone, optional phoneCode, and
     * devTenantId.
     */
    private void requestOldPhoneSmsCode(String phoneNo)
    {
        AppLog.debug(TAG, "phoneNo: " + phoneNo);
        UserApi api = RetrofitClients.getDnsApi();
        JsonObject sendBody = new JsonObject();

        final String localCode = getPhoneCode();
        if(!TextUtils.isEmpty(localCode)) {
            sendBody.addProperty("phoneCode", localCode);
        }
        sendBody.addProperty("phone", phoneNo);
        sendBody.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        api.sendCaptcha(RequestBodyUtils.jsonObjectBody(sendBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse baseResponse) {
                        String msg;
                        // 11204 is mapped through ErrorMessages with a busy fallback, any other
                        // non-200 code gets the generic send failure, and 200 returns silently.
                        if(11204 == baseResponse.getCode()) {
                            msg = ErrorMessages.getErrorMessage(baseResponse.getCode(),
                                    getString(R.string.failure_business_busy));
                        }
                        else if(200 != baseResponse.getCode()) {
                            msg = getString(R.string.failure_send_message_code);
                        }
                        else {
                            return;
                        }

                        ToastHelper2.showToast(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows a toast but leaves the countdown running.
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.failure_send_message_code));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //检查验证码
    private void checkVerifyCode() {
        // Sends the typed code with the old number to the server; the next screen opens only if
        // the response code is 200.
        AppLog.debug(TAG, "checkCaptcha");
        RetrofitClients.getDnsApi()
                .checkCaptcha(verifyCodeInput.getText().toString(), oldPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {

                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        AppLog.debug(TAG, "smsResponse: " + DebugUtils.objectToString(smsResponse));
                        if (200 == smsResponse.getCode()) {
                            Intent intent = new Intent(ChangePhoneNumberActivity.this, ChangePhoneNewNumberActivity.class);
                            intent.putExtra(ChangePhoneNewNumberActivity.extraOldValue, oldPhone);
                            // The accepted code is forwarded so the next screen can send it with
                            // the change request.
                            intent.putExtra(ChangePhoneNewNumberActivity.extraOldVerifyCode, verifyCodeInput.getText().toString());
                            // Request code 0; the result comes back through onActivityResult2
                            // below.
                            startActivityForResult(intent, 0);
                        }
                        else{
                            ToastHelper2.showToast(getString(R.string.verify_code_error));
                        }

                        // The subscription is removed after its single item, whichever branch ran.
                        disposables.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.check_failure));
                        disposables.remove(disposable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);

        // Only RESULT_OK closes this screen; a cancelled second step leaves the user here to
        // retry.
        if(resultCode == RESULT_OK){
            Intent returnIntent = new Intent();
            // Copies the new number across under this activity's extraNewValue key.
            returnIntent.putExtra(extraNewValue, data.getStringExtra(ChangePhoneNewNumberActivity.extraNewValue));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
