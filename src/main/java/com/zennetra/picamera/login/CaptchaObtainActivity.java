/*
 * Collects an account (phone number or email) and a one-time code, and asks the server whether
 * that account is registered before it sends or verifies the code. activityType, read from the
 * intent in initData, picks the flow: 1 needs an unregistered account and a checked agreement, and
 * 2 needs a registered one. Tapping send code runs checkAccountAndSendCode and then
 * sendMessageCode. Tapping confirm runs validateAndCheckAccount, handleAccountCheck and
 * verifyMessageCode, and on success gotoPasswordUpdate. loginManager holds the current phone or
 * email mode; the switch button, onResume and updateSwitchMode change it, and the input views
 * follow it.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.login.captcha.SwitchableCaptchaService;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView3;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.RegionView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the click listener for the confirm, switch-account-type and login-by-account views,
 * all dispatched in onClick.
 */
public class CaptchaObtainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CaptchaObtainActivity.class.getSimpleName();
    private CommonTitleView titleView;
    private RegionView regionView;
    private TextView confirmView = null;
    private LoginPhoneInputView3 phoneInputView = null;
    private TextView switchAccountTypeView = null;
    private LoginMessageCodeInputView codeInputView = null;
    private ProtocolView protocolView = null;
    private LoadingView loadingView = null;
    private Animation shakeAnimation;
    /**
     * Flow selector, 1 when the intent has no extra. Only the values 1 and 2 match any branch
     * below, so other values fall through every flow check.
     */
    private int activityType = 1;
    /**
     * Created in initData. It tracks phone or email mode and issues the check, send and login
     * requests.
     */
    private SwitchableCaptchaService loginManager;
    private TextView loginByAccountView;
    private LoginLimitView loginLimitView;
    private CommonSettingLayout settingLayout;

    /**
     * Confirm path. It validates input locally, then asks the server whether the account exists
     * and passes the answer to handleAccountCheck. Each failed local check shows a toast and
     * returns before any request is made. The agreement check applies only when activityType is 1,
     * and there it also shakes the protocol view.
     */
    private void validateAndCheckAccount(String account, String code) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper2.showToast(getString(R.string.please_input_phone_number));
            return;
        }
        if (!CommonUtils.isValidAccount(account)) {
            ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper2.showToast(getString(R.string.invalid_message_code, code));
            return;
        }
        if (activityType == 1 && !protocolView.isProtocolChecked()) {
            protocolView.startAnimation(shakeAnimation);
            ToastHelper2.showToast(getString(R.string.login_after_agree));
            return;
        }
        // Focus is cleared and the loading view shown while the request runs. Each callback branch
        // hides the loading view again, except when the activity is already destroyed.
        phoneInputView.clearFocus();
        codeInputView.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        // The request is subscribed on the io scheduler and its results arrive on the main thread,
        // so the callbacks can touch views.
        loginManager.checkAccount(account).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse r) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Code 200 means the account exists and 400 means it does not; any other
                        // code is treated as an error and never reaches verifyMessageCode. For
                        // example, registering (type 1) a new number that gets 400 goes on to
                        // verify the code.
                        if (r.getCode() == 200) {
                            handleAccountCheck(true, account, code);
                        } else if (r.getCode() == 400) {
                            handleAccountCheck(false, account, code);
                        } else {
                            //校验账号异常
                            String msg = TextUtils.isEmpty(r.getMsg()) ? getString(R.string.check_account_failed) : r.getMsg();
                            // Uses the generic check-failed text when the server message is empty,
                            // then lets ErrorMessages map it by code.
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(r.getCode(), msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.check_account_failed));
                    }
                });

    }


    /**
     * Send-code path. It checks registration first, so a code is sent only when the account state
     * fits the flow. Only a 200 response that also reports success counts as registered; any other
     * response, including error codes, counts as unregistered.
     */
    private void checkAccountAndSendCode(final String account) {
        loadingView.setVisibility(View.VISIBLE);
        loginManager.checkAccount(account).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse r) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        boolean isRegister;
                        if (r.getCode() == 200 && r.isSuccess()) {
                            isRegister = true;
                        } else {
                            isRegister = false;
                        }
                        // Type 1 needs an unregistered account and type 2 a registered one. For
                        // example, type 2 with a successful 200 starts a 60 000 ms countdown and
                        // sends the code, while type 1 with the same response only shows the
                        // account-exists toast.
                        if ((isRegister && activityType == 2) || (!isRegister && activityType == 1)) {
                            // The countdown starts before the send request so the button locks at
                            // once. sendMessageCode stops it again on every outcome except 200.
                            codeInputView.startCountDown(60 * 1000);
                            sendMessageCode(account);
                        } else if (isRegister && activityType == 1) {
                            ToastHelper2.showToast(getString(R.string.account_exist));
                        } else if (!isRegister && activityType == 2) {
                            ToastHelper2.showToast(getString(R.string.account_unregister));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        //校验账号异常
                        ToastHelper2.showToast(getString(R.string.check_account_failed));
                    }
                });
    }


    /**
     * Reads the flow type from the intent and builds loginManager with CommonUtils.isEnabled() as
     * its flag. initViews2 reads both fields, which is why onCreate calls this first.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getIntExtra("extra_activity_type", 1);
        }
        loginManager = new SwitchableCaptchaService(CommonUtils.isEnabled());
    }

    /**
     * Passes the verified account and code, the flow type and whether phone mode is active to the
     * next screen. It then finishes, so pressing back does not return here.
     */
    private void gotoPasswordUpdate(String phoneNo, String code) {
        PasswordUpdateActivity.launch(this, phoneNo, code, activityType, loginManager.isPhoneMode());
        finish();
    }

    /**
     * Same rule as in checkAccountAndSendCode: type 1 goes on only for an unregistered account and
     * type 2 only for a registered one. Otherwise a toast explains why.
     */
    private void handleAccountCheck(boolean isRegister, String account, String code) {
        AppLog.debug(TAG, "activityType:" + activityType + " ,isRegister:" + isRegister);
        if (activityType == 1) {
            if (!isRegister)
                verifyMessageCode(account, code);
            else
                ToastHelper2.showToast(getString(R.string.account_exist));
        } else if (activityType == 2) {
            if (isRegister)
                verifyMessageCode(account, code);
            else
                ToastHelper2.showToast(getString(R.string.account_unregister));
        }
    }

    /**
     * Unlike start, this clears the existing task, so this screen becomes its only activity.
     */
    public static void startWithFlags(Context context, int activityType) {
        Intent intent = new Intent(context, CaptchaObtainActivity.class);
        intent.putExtra("extra_activity_type", activityType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Re-applies the input views for loginManager's current mode. Both branches clear the typed
     * account, then reset and disable the send-code view, so text typed for one mode is never kept
     * for the other. The account text watcher re-enables sending once something is typed.
     */
    private void updateSwitchMode() {
        if (loginManager.isEmailMode()) {
            phoneInputView.clearInput();
            phoneInputView.setEmailInputMode();
            phoneInputView.setHint(getString(R.string.input_email));
            codeInputView.resetSendCodeView();
            codeInputView.setSendCaptchaViewEnable(false);
            switchAccountTypeView.setText(R.string.register_by_phone);
        } else {
            phoneInputView.clearInput();
            phoneInputView.setPhoneInputMode();
            phoneInputView.setHint(getString(R.string.input_phone_number));
            codeInputView.resetSendCodeView();
            codeInputView.setSendCaptchaViewEnable(false);
            switchAccountTypeView.setText(R.string.register_by_email);
        }
    }

    /**
     * Sends the code and reacts by server code. The caller has already started the 60 s countdown.
     * The subscription is added to the shared disposables.
     */
    private void sendMessageCode(String account) {
        loginManager.sendCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        String msg = getString(R.string.failure_send_message_code);
                        // 11204 shows a busy-service fallback text and stops the countdown so the
                        // user can try again.
                        if (11204 == smsResponse.getCode()) {
                            msg = ErrorMessages.getErrorMessage(smsResponse.getCode(), getString(R.string.failure_business_busy));
                            ToastHelper2.showToast(msg);
                            codeInputView.stopCountDown();
                        } else if (11144 == smsResponse.getCode()) {
                            // For 11144 the screen shows the limit countdown. The wait is the
                            // response's expireTime in seconds, or 60 when data is missing or not
                            // an integer. For example, "90" gives a 90 000 ms limit countdown.
                            int expireTime = 60;
                            if (smsResponse.getData() != null) {
                                try {
                                    expireTime = Integer.valueOf(smsResponse.getData().getExpireTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            codeInputView.stopCountDown();
                            loginLimitView.startCountDown(expireTime * 1000);
                        } else if (200 == smsResponse.getCode()) {

                        } else {
                            // Any other code shows the server message when present, else the
                            // send-failure text, mapped through ErrorMessages.
                            msg = ErrorMessages.getErrorMessage(smsResponse.getCode(), TextUtils.isEmpty(smsResponse.getMsg()) ? msg : smsResponse.getMsg());
                            ToastHelper2.showToast(msg);
                            codeInputView.stopCountDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.failure_send_message_code));
                        codeInputView.stopCountDown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public static void start(Context context, int activityType) {
        Intent intent = new Intent(context, CaptchaObtainActivity.class);
        intent.putExtra("extra_activity_type", activityType);
        context.startActivity(intent);
    }

    /**
     * Repeats the local checks of validateAndCheckAccount, then submits account and code to
     * loginWithCode. A 200 reply opens the password screen.
     */
    private void verifyMessageCode(String account, String code) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper2.showToast(getString(R.string.please_input_phone_number));
            return;
        }
        if (!CommonUtils.isValidAccount(account)) {
            ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper2.showToast(getString(R.string.invalid_message_code, code));
            return;
        }
        if (activityType == 1 && !protocolView.isProtocolChecked()) {
            protocolView.startAnimation(shakeAnimation);
            ToastHelper2.showToast(getString(R.string.login_after_agree));
            return;
        }
        phoneInputView.clearFocus();
        codeInputView.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        loginManager.loginWithCode(account, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    // Kept so onNext and onError can remove this subscription from the shared
                    // disposables once it has produced a result.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse smsResponse) {
                        AppLog.debug(TAG, "smsResponse: " + DebugUtils.objectToString(smsResponse));
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (200 == smsResponse.getCode()) {
                            //验证码正确进入密码设置页面
                            gotoPasswordUpdate(account, code);
                        } else if (11144 == smsResponse.getCode()) {
                            // Same 11144 handling as in sendMessageCode: expireTime is in seconds,
                            // 60 by default, and is multiplied by 1000 for the limit countdown.
                            int expireTime = 60;
                            if (smsResponse.getData() != null) {
                                try {
                                    expireTime = Integer.valueOf(smsResponse.getData().getExpireTime());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.startCountDown(expireTime * 1000);
                        } else {
                            String msg = TextUtils.isEmpty(smsResponse.getMsg()) ? getString(R.string.check_failure) : smsResponse.getMsg();
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(smsResponse.getCode(), msg));
                        }
                        // Removal runs after every branch, including the one that has already
                        // finished the activity.
                        disposables.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.check_failure));
                        disposables.remove(disposable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Binds the views and wires their listeners, relying on activityType and loginManager set by
     * initData. The email/phone switch is shown only when loginManager reports that email was
     * requested. The last stored phone number is prefilled only in flow 2.
     */
    @Override
    protected void initViews2() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        regionView = (RegionView) findViewById(R.id.view_region);
        regionView.setaClass(getClass());
        regionView.setType(activityType);
        confirmView = (TextView) findViewById(R.id.view_confirm);
        settingLayout = (CommonSettingLayout) findViewById(R.id.layout_input);
        phoneInputView = (LoginPhoneInputView3) findViewById(R.id.view_phone_no_input);
        codeInputView = (LoginMessageCodeInputView) findViewById(R.id.view_message_code_input);
        switchAccountTypeView = (TextView) findViewById(R.id.view_switch_account_type);

        protocolView = (ProtocolView) findViewById(R.id.view_user_protocol);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        loginLimitView = (LoginLimitView) findViewById(R.id.view_login_limit);
        loginByAccountView = (TextView) findViewById(R.id.view_login_by_account);

        // Confirm and send-code start disabled; the two text watchers below enable them as the
        // fields fill.
        confirmView.setEnabled(false);
        confirmView.setOnClickListener(this);
        codeInputView.setSendCaptchaViewEnable(false);
        switchAccountTypeView.setOnClickListener(this::onClick);
        loginByAccountView.setOnClickListener(this::onClick);

        if (loginManager.isEmailRequested()) {
            switchAccountTypeView.setVisibility(View.VISIBLE);
        } else {
            switchAccountTypeView.setVisibility(View.GONE);
        }

        codeInputView.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNo = phoneInputView.getPhoneNo();
                if (!TextUtils.isEmpty(phoneNo)) {
                    if (loginManager.isValidAccount(phoneNo)) {
                        checkAccountAndSendCode(phoneNo);
                    } else {
                        ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.please_input_phone_number));
                }
            }
        });

        //这个动画的效果就是来回晃动
        shakeAnimation = new TranslateAnimation(0, 15f, 0, 0);
        // The TranslateAnimation moves from 0 to 15 pixels along x, and CycleInterpolator(3) turns
        // that into three back-and-forth swings within the 500 ms duration.
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setDuration(500);

        // Each of the policy and terms links reports an analytics event and opens ProtocolActivity
        // with the matching policy type.
        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolTextListener() {
            @Override
            public void onPolicyClick() {
                UmengEventReporter.onLoginPagePrivacyProtocolClick(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, "https://privacy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private");
            }

            @Override
            public void onProtocolClick() {
                UmengEventReporter.onLoginPageUserServiceProtocolClick(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, "https://privacy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service");

            }
        });
        // Account field watcher. Send-code follows whether the account is non-empty, but is left
        // alone while a countdown runs, so typing cannot unlock it early. Confirm needs both
        // fields non-empty.
        phoneInputView.addInputTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean userNameEmpty = TextUtils.isEmpty(editable);
                boolean userNameValid = !userNameEmpty;
                boolean codeEmpty = TextUtils.isEmpty(codeInputView.getMessageCode());
                if (!codeInputView.isCounting()) {
                    codeInputView.setSendCaptchaViewEnable(userNameValid);
                }
                confirmView.setEnabled(userNameValid && !codeEmpty);
            }
        });
        // The code field watcher only updates confirm, which needs a non-empty account and code.
        codeInputView.addInputTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean userNameEmpty = TextUtils.isEmpty(phoneInputView.getPhoneNo());
                boolean userNameValid = !userNameEmpty;
                boolean codeEmpty = TextUtils.isEmpty(editable);
                confirmView.setEnabled(userNameValid && !codeEmpty);
            }
        });
        // Flow 1 is registration, with the agreement and login links shown. Flow 2 hides both,
        // which matches the checks that test the agreement only in flow 1.
        if (activityType == 1) {
            titleView.setTitle(getString(R.string.register_new_account));
            protocolView.setVisibility(View.VISIBLE);
            loginByAccountView.setVisibility(View.VISIBLE);
        } else if (activityType == 2) {
            titleView.setTitle(getString(R.string.phone_verify));
            protocolView.setVisibility(View.GONE);
            loginByAccountView.setVisibility(View.GONE);
        }
        // When enabled, the region picker is shown and the screen starts in email mode, whatever
        // loginManager's initial mode was.
        if (CommonUtils.isEnabled()) {
            regionView.setVisibility(View.VISIBLE);
            loginManager.switchToEmail();
            updateSwitchMode();
        }
        // The region prefix in the account field is visible only in phone mode.
        if (!loginManager.isPhoneMode()) {
            phoneInputView.setRegionVisible(View.GONE);
        } else {
            phoneInputView.setRegionVisible(View.VISIBLE);
        }
        String lastPhoneNo = AppPreferences.getLoginPhoneNumber(this);
        if (activityType == 2 && !TextUtils.isEmpty(lastPhoneNo)) {
            phoneInputView.setPhoneNo(lastPhoneNo);
        }

    }

    /**
     * Confirm reads both fields and starts validation. The switch view toggles phone and email
     * mode, shows the region prefix only for phone, and resets the inputs through
     * updateSwitchMode. Login-by-account opens the login screen and finishes this one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            String userName = phoneInputView.getPhoneNo();
            String code = codeInputView.getMessageCode();
            validateAndCheckAccount(userName, code);
        } else if (v.getId() == R.id.view_switch_account_type) {
            if (loginManager.isPhoneMode()) {
                loginManager.switchToEmail();
                phoneInputView.setRegionVisible(View.GONE);
            } else {
                loginManager.switchToPhone();
                phoneInputView.setRegionVisible(View.VISIBLE);
            }
            updateSwitchMode();
        } else if (v.getId() == R.id.view_login_by_account) {
            LoginTypeHelper.startLoginActivity(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView so activityType and loginManager are set when the
        // views are bound.
        initData();
        setContentView(R.layout.activity_captcha_obtain);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the region on each resume. When region info is null, both the country name and
        // the phone code become empty strings.
        String countrName = App.getInstance().getRegionInfo() == null ? "" : App.getInstance().getRegionInfo().getCountryName();
        String phoneCode = App.getInstance().getRegionInfo() == null ? "" : App.getInstance().getRegionInfo().getPhoneCode();
        AppLog.error(TAG, "phoneCode:" + phoneCode);
        regionView.setRegion(countrName);

        // When enabled, an invalid phone code hides the switch and forces email mode.
        // updateSwitchMode is called only when a switch actually happens, so an email already
        // typed is kept.
        if (CommonUtils.isEnabled()) {
            phoneInputView.setRegion(phoneCode);
            if (RegionUtils.isRegionValid(phoneCode)) {
                switchAccountTypeView.setVisibility(View.VISIBLE);
            } else {
                switchAccountTypeView.setVisibility(View.GONE);
                if (loginManager.isPhoneMode()) {
                    loginManager.switchToEmail();
                    updateSwitchMode();
                }
            }
        }
    }
}
