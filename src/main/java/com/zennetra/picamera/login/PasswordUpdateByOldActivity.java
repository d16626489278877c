/*
 * Lets a signed-in user change the password by entering the old one, then logs the user out
 * everywhere and sends them to the login screen. The confirm button is enabled only when all three
 * fields are non-empty, and submitNewPassword checks the input locally before one background call
 * to the main API. When the server replies with code 200, logout() runs the SDK logout first and
 * then skyLogout(). createPostLogoutAction clears app state, unread counters and the local token,
 * and createLogoutObserver then opens login and finishes the screen.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CryptoUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Response;

public class PasswordUpdateByOldActivity extends PasswordActivity implements View.OnClickListener {
    private static final String TAG = PasswordUpdateByOldActivity.class.getSimpleName();

    /**
     * Old, new and confirmation inputs; only their getPassword() values are read, in the watchers
     * and in submitNewPassword.
     */
    private PasswordEditTextView3 oldPasswordView, newPasswordView, confirmPasswordView;
    private PasswordStrengthView passwordStrengthView;
    /**
     * Starts disabled in initViews2 and is re-enabled by the text watchers only while all three
     * password fields hold text.
     */
    private TextView confirmButton = null;
    private TextView notMatchView;
    private boolean fromHome = false; // 返回时是否回到首页
    /**
     * Shown from submission until the logout chain ends; logout() does not show it again if it is
     * already visible, so it stays up from a successful change through logout.
     */
    private LoadingView loadingView;

    /**
     * Shared by both logout paths, so the user reaches the login screen and this activity finishes
     * whether the server logout completes or fails after its retries.
     */
    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Adds the subscription to the disposables collection inherited from the base
                // activity.
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                AppLog.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(PasswordUpdateByOldActivity.this);
                ToastUtils.logOperation(getString(R.string.log_logout));
                // The isFinishing guard avoids calling finish() a second time if the activity is
                // already closing.
                if (!isFinishing()) finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(PasswordUpdateByOldActivity.this);
                if (!isFinishing()) finish();
            }
        };
    }

    /**
     * Logs out of the SDK first and calls the app's own server logout only when that succeeds or
     * fails with 10011. Any other SDK failure hides the loading view and shows a toast, leaving
     * the user on this screen.
     */
    private void logout() {
        if (loadingView.getVisibility() != View.VISIBLE) loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                AppLog.debug(TAG, "onLogoutSuccess: ");
                // retry(3) resubscribes up to three times after an error, so skyLogout can make up
                // to four requests. doFinally then clears the local session on the io thread
                // whether the chain completes or errors.
                skyLogout().retry(3)
                        .doFinally(createPostLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }

            @Override
            public void onLogoutFailed(int errorCode, String errorMessage) {
                AppLog.warn(TAG, "onLogoutFailed: code = " + errorCode + " msg = " + errorMessage);
                // 10011 时仍继续服务端登出，并清理本地数据
                if (errorCode == 10011) {
                    // Runs the same chain as the success path; because of the extra observeOn(io)
                    // before doFinally, the cleanup still runs on an io thread.
                    skyLogout().retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createPostLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }
        });
    }
    /**
     * Opens the screen with the from-home flag off, so the back key only closes it.
     */
    public static void start(Context context) {
        startWithFlag(context, false);
    }

    /**
     * The flag travels as "extra_data_key" and is read back into fromHome in onPrepare.
     */
    public static void startWithFlag(Context context, boolean flag) {
        Intent intent = new Intent(context, PasswordUpdateByOldActivity.class);
        intent.putExtra("extra_data_key", flag);
        context.startActivity(intent);
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. The checks are: old
     * password non-empty, no forbidden characters in the new one, length between 8 and 64, the
     * format rule, then new equal to confirmation. For example, "abc1234" (7 characters) stops at
     * the length check.
     */
    private void submitNewPassword() {
        if (TextUtils.isEmpty(oldPasswordView.getPassword())) {
            ToastHelper2.showToast(oldPasswordView.getHint());
            return;
        }
        if (hasInjectionChars(newPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_forbid_chars_prompt));
            return;
        }

        if (TextUtils.isEmpty(newPasswordView.getPassword()) || newPasswordView.getPassword().length() < 8 || newPasswordView.getPassword().length() > 64) {
            ToastHelper2.showToast(getString(R.string.input_password_hint3));
            return;
        }
        if (!isPasswordValid(newPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_format_require));
            return;
        }
        if (!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_not_same));
            return;
        }
        notMatchView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on an io thread and the result is handled on the main thread. An
        // exception thrown by execute() inside subscribe reaches the Throwable consumer below.
        Single.create(new SingleOnSubscribe<BaseResponse>() {
                    @Override
                    public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                        final SkyworthApi api = RetrofitClients.getMainApi();
                        final JsonObject requestJson = new JsonObject();
                        // Both passwords are hashed and then encoded with CryptoUtils before they
                        // leave the device; the plain text is never put in the request.
                        requestJson.addProperty("newPassword", CryptoUtils.encode(CryptoUtils.hash(newPasswordView.getPassword())));
                        requestJson.addProperty("oldPassword", CryptoUtils.encode(CryptoUtils.hash(oldPasswordView.getPassword())));
                        requestJson.addProperty("clientId", AppPreferences.getPrefixClientId(PasswordUpdateByOldActivity.this));

                        final Response<BaseResponse> response = api.updateUserPassword(RequestBodyUtils.jsonObjectBody(requestJson)).execute();
                        // A missing response or body is replaced by a new BaseResponse, so
                        // accept() never receives null and handles it as a non-200 result.
                        final BaseResponse responseBody = (response != null && response.body() != null) ? response.body() : new BaseResponse();

                        emitter.onSuccess(responseBody);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse result) throws Exception {
                        AppLog.debug(TAG, "resetPassword:" + result);
                        // Skips the UI work when the activity was destroyed while the request was
                        // in flight.
                        if (isDestroyed()) return;
                        // Only code 200 counts as success. The loading view is left visible here
                        // because logout() keeps it up until the logout observer hides it.
                        if (200 == result.getCode()) {
                            ToastHelper2.showToast(getString(R.string.setting_success));
                            // 退出登录
                            logout();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            // Any other code is turned into a message by ErrorMessages, falling
                            // back to setting_failed when the server sent no msg.
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(result.getCode(), TextUtils.isEmpty(result.getMsg()) ? getString(R.string.setting_failed) : result.getMsg()));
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
     * Clears the app state, the unread-message counter and the locally stored token, in that
     * order. It is attached with doFinally, so it runs after the server logout succeeds, fails or
     * is disposed.
     */
    public Action createPostLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearUserSession();
                resetHomeState();
                com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().clearLocalToken();
            }
        };
    }
    /**
     * Creates a Completable that makes the server logout call on the subscribing thread each time
     * it is subscribed, which is what lets retry(3) repeat the request.
     */
    public Completable skyLogout() {
        AppLog.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {

            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    final Response<BaseResponse> response = RetrofitClients.getMainApi().logout().execute();
                    // Completes only if the HTTP status is successful, a body is present and that
                    // body reports success. Anything else becomes an IOException carrying the
                    // response text, which triggers a retry.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        AppLog.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are not emitted after the subscriber has disposed.
                    if (!emitter.isDisposed()) emitter.onError(e);
                }
            }
        });
    }
    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Reads the flag written by startWithFlag; it defaults to false when the extra is missing.
        fromHome = getIntent().getBooleanExtra("extra_data_key", false);
    }

    @Override
    protected void initViews2() {
        oldPasswordView = findViewById(R.id.view_old_password);
        newPasswordView = findViewById(R.id.view_password_1);
        confirmPasswordView = findViewById(R.id.view_password_2);
        passwordStrengthView = findViewById(R.id.view_pwd_strength);
        confirmButton = findViewById(R.id.view_confirm);
        notMatchView = findViewById(R.id.view_pwd_not_match);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_forgot_password).setOnClickListener(this);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNewPassword();
            }
        });

        oldPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each of the three watchers checks its own new text plus the other two fields, so
                // the button state is correct whichever field changed last.
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(newPasswordView.getPassword()) || TextUtils.isEmpty(confirmPasswordView.getPassword()))
                    confirmButton.setEnabled(false);
                else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        newPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)|| TextUtils.isEmpty(oldPasswordView.getPassword()) || TextUtils.isEmpty(confirmPasswordView.getPassword()))
                    confirmButton.setEnabled(false);
                else {
                    confirmButton.setEnabled(true);
                }
                // The strength bar is hidden when the field is empty and shows low while the text
                // is shorter than 8. From 8 characters on it follows getPasswordStrength: 2 shows
                // middle, 3 or more shows high, and anything lower shows low.
                String password = editable == null ? "" : editable.toString();
                if (TextUtils.isEmpty(password)) {
                    passwordStrengthView.showLowStrength();
                    passwordStrengthView.setVisibility(View.INVISIBLE);
                } else if (password.length() < 8) {
                    passwordStrengthView.showLowStrength();
                    passwordStrengthView.setVisibility(View.VISIBLE);
                } else {
                    passwordStrengthView.setVisibility(View.VISIBLE);
                    final int strength = getPasswordStrength(password);
                    if (strength == 2)
                        passwordStrengthView.showMiddleStrength();
                    else if (strength >= 3)
                        passwordStrengthView.showHighStrength();
                    else
                        passwordStrengthView.showLowStrength();
                }
            }
        });

        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(oldPasswordView.getPassword()) || TextUtils.isEmpty(newPasswordView.getPassword()))
                    confirmButton.setEnabled(false);
                else {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When opened with the flag set, going back also opens the home screen with its banner.
        if(fromHome) HomeActivity.startHomeWithBanner(this, true, null);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_forgot_password:
                // Moves to the captcha flow with type 2 and closes this screen, so going back from
                // there does not return here.
                CaptchaObtainActivity.start(this, 2);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update_by_old);
        // onPrepare runs after the layout is set, and fromHome is read from the intent there.
        onPrepare();
    }
    // 退出登录时需要清除
    public void clearUserSession() {
        App.getInstance().getAppState().clear();
    }

    /**
     * Empties the shared unread-message counter; called from the post-logout action.
     */
    public void resetHomeState() {
        MessageUnreadCounter.getInstance().clear();
    }
}
