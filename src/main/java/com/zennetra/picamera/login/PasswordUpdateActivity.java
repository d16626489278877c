/*
 * Collects a new password twice and sends it to the server in one of three flows chosen by an int
 * extra: reset a forgotten password, set an initial password, or register a new account. The
 * launchers put the account, captcha, type and phone-or-email flag into the intent, and
 * readIntentExtras copies them into fields. initViews2 wires the two password fields, a strength
 * indicator and the confirm button, whose click runs the matching flow. Each flow validates in a
 * fixed order, shows a loading view, runs its request on the io scheduler and handles the result
 * on the main thread. Registration success then opens LoginPwdActivity.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CryptoUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class PasswordUpdateActivity extends PasswordActivity {

    private static final String TAG = PasswordUpdateActivity.class.getSimpleName();

    private CommonTitleView titleView;
    private PasswordEditTextView2 passwordView;
    private PasswordEditTextView2 confirmPasswordView;
    private PasswordStrengthView strengthView;
    private TextView confirmButton = null;
    private TextView notMatchView;
    private TextView userLoginHintView;
    private LoadingView loadingView;

    /**
     * Phone number or email address, depending on phoneMode. It comes from the extra named
     * extra_phone in both cases, and it is null when the activity is started through
     * launchInitPassword.
     */
    private String account;
    /**
     * Verification code sent with the registration and reset requests. The init flow does not use
     * it.
     */
    private String captcha;
    private String regionCode;
    // 1 = register, 2 = reset password, 3 = init password
    private int activityType = 1;
    /**
     * True selects the phone-number request bodies and endpoints, false the email ones. It
     * defaults to true both here and when the extra is absent.
     */
    private boolean phoneMode = true;


    /**
     * Starts the register or reset flow. data is the phone number or email, and isRegisterByphone
     * is stored under extra_data_key and becomes phoneMode. A type of 2 resets, 3 initializes, and
     * any other value registers.
     */
    public static void launch(Context context, String data, String captcha, int type,boolean isRegisterByphone) {
        Intent intent = new Intent(context, PasswordUpdateActivity.class);
        intent.putExtra("extra_activity_type", type);
        intent.putExtra("extra_phone", data);
        intent.putExtra("extra_captcha", captcha);
        intent.putExtra("extra_data_key", isRegisterByphone);
        context.startActivity(intent);
    }

    /**
     * Starts the init-password flow with only the type extra, so account and captcha stay null and
     * phoneMode falls back to true. The init request sends just the password, so it needs neither
     * value.
     */
    public static void launchInitPassword(Context context) {
        Intent intent = new Intent(context, PasswordUpdateActivity.class);
        intent.putExtra("extra_activity_type", 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews2 reads activityType to pick the title and hint, so the extras must already be
        // in the fields by the time it runs.
        readIntentExtras();
        setContentView(R.layout.activity_password_update);
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
        passwordView = findViewById(R.id.view_password_1);
        confirmPasswordView = findViewById(R.id.view_password_2);
        strengthView = findViewById(R.id.view_pwd_strength);
        confirmButton = findViewById(R.id.view_confirm);
        notMatchView = findViewById(R.id.view_pwd_not_match);
        userLoginHintView = findViewById(R.id.view_user_pwd_login_hint);
        loadingView = findViewById(R.id.view_loading);

        // Stays disabled until both fields hold text; the two watchers below turn it on and off.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing uses activityType alone: 2 and 3 are explicit, and every other value,
                // including the default 1, registers.
                if (activityType == 2) {
                    resetPassword();
                } else if (activityType == 3) {
                    initPassword();
                } else {
                    registerAccount();
                }
            }
        });

        passwordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher only receives this field's new text, so it reads the other field
                // through getPassword. Together with the twin watcher below, this keeps the button
                // enabled only while both fields are non-empty.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(confirmPasswordView.getPassword())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }

                String text = s == null ? "" : s.toString();

                // Strength is graded only from 8 characters up, so shorter non-empty input such as
                // "abc12" always shows low whatever its mix. Empty input resets the indicator to
                // low and makes it INVISIBLE, which keeps its layout space.
                if (TextUtils.isEmpty(text)) {
                    strengthView.showLowStrength();
                    strengthView.setVisibility(View.INVISIBLE);
                } else {
                    if (text.length() >= 8) {
                        strengthView.setVisibility(View.VISIBLE);
                        // Grades from the inherited check map as follows: 2 shows middle, 3 or
                        // more shows high, and anything below 2 shows low.
                        int strength = getPasswordStrength(text);
                        if (strength == 2) {
                            strengthView.showMiddleStrength();
                        } else if (strength >= 3) {
                            strengthView.showHighStrength();
                        } else {
                            strengthView.showLowStrength();
                        }
                    } else {
                        strengthView.showLowStrength();
                        strengthView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(passwordView.getPassword())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        // The hint is hidden by default and shown only for the init flow, type 3.
        userLoginHintView.setVisibility(View.GONE);
        if (activityType == 2) {
            titleView.setTitle(getString(R.string.reset_password));
        } else if (activityType == 3) {
            titleView.setTitle(getString(R.string.init_password));
            userLoginHintView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTitle(getString(R.string.set_password));
        }
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra leaves the activity in register mode.
            activityType = intent.getIntExtra("extra_activity_type", 1);
            account = intent.getStringExtra("extra_phone");
            captcha = intent.getStringExtra("extra_captcha");
            phoneMode = intent.getBooleanExtra("extra_data_key",true);
        }
        // Runs even when there is no intent, so the region info is read in every case.
        regionCode = App.getInstance().getRegionInfo().getPhoneCode();
    }

    private void resetPassword() {
        // The checks stop at the first failure, each with its own toast: forbidden characters,
        // then length from 8 to 64 inclusive, then format, then a match with the confirm field. A
        // 7-character password fails at the length check even if its format is also wrong.
        if (hasInjectionChars(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_forbid_chars_prompt));
            return;
        }
        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastHelper2.showToast(getString(R.string.input_password_hint3));
            return;
        }
        if (!isPasswordValid(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_format_require));
            return;
        }
        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_not_same));
            return;
        }

        // notMatchView is only hidden here, once every check has passed; the mismatch case reports
        // through a toast instead.
        notMatchView.setVisibility(View.INVISIBLE);
        // The loading view stays visible until a response or an error arrives.
        loadingView.setVisibility(View.VISIBLE);

        // resetPasswordRequest is called here on the main thread, so its request body, including
        // the password read from the field, is built before subscribeOn moves the network work to
        // the io scheduler.
        resetPasswordRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        AppLog.debug(TAG, "resetPassword:" + baseResponse);
                        // Once the activity is destroyed, all UI work is skipped, including hiding
                        // the loading view.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        int code = baseResponse.getCode();
                        // Only 200 counts as success. Any other code shows a text built by
                        // ErrorMessages from the code, with the server message as fallback, or
                        // setting_failed when that message is empty.
                        if (200 == code) {
                            ToastHelper2.showToast(getString(R.string.setting_success));
                            ToastUtils.logOperation(getString(R.string.log_modify_account_pwd));
                            finish();
                        } else {
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(code, TextUtils.isEmpty(baseResponse.getMsg()) ? getString(R.string.setting_failed) : baseResponse.getMsg()));
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport or parsing failures land here and always show the generic
                        // setting_failed text, without going through ErrorMessages.
                        AppLog.debug(TAG, "throwable:" + throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                });
    }

    /**
     * Uses the same validation order as resetPassword, but it builds and runs its request inline
     * instead of through a request builder.
     */
    private void initPassword() {
        if (hasInjectionChars(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_forbid_chars_prompt));
            return;
        }
        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastHelper2.showToast(getString(R.string.input_password_hint3));
            return;
        }
        if (!isPasswordValid(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_format_require));
            return;
        }
        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_not_same));
            return;
        }

        notMatchView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);


        // Read on the main thread, so the request sends the password that was checked above.
        final String password = passwordView.getPassword();

        // Single.create runs the blocking execute call on the io scheduler. An exception thrown
        // from subscribe, such as a network failure inside execute, goes to the error consumer
        // below.
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                SkyworthApi api = RetrofitClients.getMainApi();

                JsonObject para = new JsonObject();
                para.addProperty("password", CryptoUtils.encode(CryptoUtils.encrypt(password)));
                // Uses the main API client rather than the DNS client the other flows use, and the
                // body holds only the encrypted and encoded password.
                Response<BaseResponse> response = api.setUpPassword(RequestBodyUtils.jsonObjectBody(para)).execute();

                // Retrofit returns a null body for non-2xx replies. A null response or null body
                // becomes an empty BaseResponse, so the success handler still runs and checks
                // whatever code that object holds.
                emitter.onSuccess((response == null || response.body() == null) ? new BaseResponse() : response.body());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        AppLog.debug(TAG, "register:" + baseResponse);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        int code = baseResponse.getCode();
                        if (200 == code) {
                            ToastUtils.logOperation(getString(R.string.log_modify_account_pwd));
                            ToastHelper2.showToast(getString(R.string.setting_success));
                            finish();
                        } else {
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(code, TextUtils.isEmpty(baseResponse.getMsg()) ? getString(R.string.setting_failed) : baseResponse.getMsg()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug(TAG, "throwable:" + throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                });

    }

    /**
     * Runs the same checks as the other two flows. On success, the password captured below is
     * passed on to the login screen.
     */
    private void registerAccount() {
        if (hasInjectionChars(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_forbid_chars_prompt));
            return;
        }
        if (TextUtils.isEmpty(passwordView.getPassword())
                || passwordView.getPassword().length() < 8
                || passwordView.getPassword().length() > 64) {
            ToastHelper2.showToast(getString(R.string.input_password_hint3));
            return;
        }
        if (!isPasswordValid(passwordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_format_require));
            return;
        }
        if (!TextUtils.equals(passwordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_not_same));
            return;
        }

        notMatchView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // Captured once so the request and the later LoginPwdActivity call use the same value,
        // even if the field changes while the request is running.
        final String password = passwordView.getPassword();

        registerRequest(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        AppLog.debug(TAG, "register:" + baseResponse);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        int code = baseResponse.getCode();
                        if (200 == code) {
                            ToastHelper2.showToast(getString(R.string.register_success));
                            ToastUtils.logOperation(getString(R.string.log_create_account));
                            // Hands the account and the plain password just registered to the
                            // login screen, then finishes this activity.
                            LoginPwdActivity.startWithCredentials(PasswordUpdateActivity.this, account, password);
                            finish();
                        } else {
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(code, TextUtils.isEmpty(baseResponse.getMsg()) ? getString(R.string.register_failed) : baseResponse.getMsg()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug(TAG, "throwable:" + throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.register_failed));
                    }
                });

    }

    /**
     * Both branches use the DNS client and encrypt and then encode the password, but they differ
     * in keys and endpoint. Phone registration sends mobile and captchaCode to registerUser; email
     * registration sends userEmail and emailCaptcha to registerEmailUser.
     */
    private Observable<BaseResponse> registerRequest(String password) {
        if (phoneMode) {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject para = new JsonObject();
            String phoneCode = getPhoneCode();
            // phoneCode is added only when it is non-empty, so a blank value is left out of the
            // body rather than sent.
            if(!TextUtils.isEmpty(phoneCode)){
                para.addProperty("phoneCode", phoneCode);
            }
            para.addProperty("mobile", account);
            para.addProperty("captchaCode", captcha);
            para.addProperty("password", CryptoUtils.encode(CryptoUtils.encrypt(password)));
            para.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

            return userApi.registerUser(RequestBodyUtils.jsonObjectBody(para));
        } else {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject para = new JsonObject();
            // The email branch takes the phone code straight from the region info and guards
            // against that info being null, instead of calling getPhoneCode.
            if(App.getInstance().getRegionInfo()!=null && !TextUtils.isEmpty(App.getInstance().getRegionInfo().getPhoneCode())){
                para.addProperty("phoneCode", App.getInstance().getRegionInfo().getPhoneCode());
            }
            para.addProperty("userEmail", account);
            para.addProperty("emailCaptcha", captcha);
            para.addProperty("password", CryptoUtils.encode(CryptoUtils.encrypt(password)));
            para.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

            return userApi.registerEmailUser(RequestBodyUtils.jsonObjectBody(para));
        }
    }

    /**
     * Builds the reset request at call time, reading the password field directly. The phone branch
     * sends phone, captcha, an optional phoneCode and a client id to foundPassword. The email
     * branch sends email and captchaCode, with no phoneCode or client id, to resetEmailPassword.
     */
    private Observable<BaseResponse> resetPasswordRequest() {
        if (phoneMode) {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject para = new JsonObject();
            String phoneCode = getPhoneCode();
            if(!TextUtils.isEmpty(phoneCode)){
                para.addProperty("phoneCode", phoneCode);
            }
            para.addProperty("phone", account);
            para.addProperty("captcha", captcha);
            para.addProperty("newPassword", CryptoUtils.encode(CryptoUtils.encrypt(passwordView.getPassword())));
            para.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
            // Only the phone reset adds a client id, read from preferences with this activity as
            // the context.
            para.addProperty("clientId", AppPreferences.getPrefixClientId(this));
            return userApi.foundPassword(RequestBodyUtils.jsonObjectBody(para));
        } else {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject para = new JsonObject();
            para.addProperty("email", account);
            para.addProperty("captchaCode", captcha);
            para.addProperty("newPassword", CryptoUtils.encode(CryptoUtils.encrypt(passwordView.getPassword())));
            para.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
            return userApi.resetEmailPassword(RequestBodyUtils.jsonObjectBody(para));
        }

    }

}
