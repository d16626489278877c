/*
 * Runs a two-step code check for the account stored as the login phone number: one request sends a
 * code, and a second checks the code the user typed. initContentView reads the account and picks
 * the email service when it contains "@" and the phone service otherwise. With no stored account,
 * the strategy stays null and both requests only log an error. Each request runs on an io thread,
 * delivers on the main thread and adds its Disposable to a CompositeDisposable that lives from
 * onCreate to onDestroy. Failures show a toast and reset the countdown on the input view.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.captcha.CaptchaService;
import com.zennetra.picamera.login.captcha.EmailCaptchaService;
import com.zennetra.picamera.login.captcha.PhoneCaptchaService;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.view.PhoneCaptchaInputView;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.TimeFormatter;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Validates the logged-in account with a code sent by phone or email. Success is reported through
 * listener.onConfirm; the left (cancel) button reports through listener.onCancel.
 */
public class PasswordValidateDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "PasswordValidateDialog";
    private String account;
    private TextView phoneNumberView;
    private PhoneCaptchaInputView captchaInputView;
    private TextView cancelButton;
    private TextView confirmButton;
    private CompositeDisposable disposables;
    /**
     * Null until initContentView finds a non-empty account; sendMessageCode and verifyCode both
     * return early while it is null.
     */
    private CaptchaService captchaStrategy;

    @Override
    public void onClick(View v) {
        // Cancel is reported only when a listener is set, and the dialog is not dismissed here;
        // confirm starts a server check that reports through onConfirm only on success.
        int id = v.getId();
        if (id == R.id.view_left && this.listener != null) {
            this.listener.onCancel(this);
        }
        else if (id == R.id.view_right) {
            this.verifyCode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so every later subscription has a container to join.
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight; a Disposable added after this point is disposed at
        // once by the CompositeDisposable.
        this.disposables.dispose();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the typed code whenever the hidden state flips, in either direction.
        this.captchaInputView.setMessageCode("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_password_validate;
    }

    @Override
    protected void initContentView(View v) {
        this.phoneNumberView = v.findViewById(R.id.phone_number);
        this.captchaInputView = v.findViewById(R.id.verify_code_input);
        this.cancelButton = v.findViewById(R.id.view_left);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton = v.findViewById(R.id.view_right);
        this.confirmButton.setOnClickListener(this);
        this.captchaInputView.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordValidateDialog.this.sendMessageCode();
            }
        });
        this.account = AppPreferences.getLoginPhoneNumber(this.getContext());
        if (!TextUtils.isEmpty(this.account)) {
            // An account containing "@" goes to the email service, and any other account goes to
            // the phone service.
            this.captchaStrategy = (this.account.contains("@") ? new EmailCaptchaService() : new PhoneCaptchaService());
            this.phoneNumberView.setText(this.account);
        }
    }

    private void sendMessageCode() {

        CaptchaService strategy = this.captchaStrategy;
        if (strategy == null) {
            AppLog.error(PasswordValidateDialog.TAG, "captchaStrategy is null");
            return;
        }
        // subscribeOn puts the request on an io thread wherever it appears in the chain; observeOn
        // returns results to the main thread so the callbacks can touch views.
        strategy.sendCode(this.account).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ExpireTimeResponse>() {
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info(PasswordValidateDialog.TAG, "onError :" + e.getMessage());
                e.printStackTrace();
                ToastHelper2.showToast(PasswordValidateDialog.this.getString(R.string.failure_send_message_code));
                // After a transport error, the countdown is reset as well as the toast being
                // shown.
                captchaInputView.resetCountDown();
            }

            public void onNext(ExpireTimeResponse response) {
                Log.d("PasswordValidateDialog", "onNext: " + response.getCode());
                if (200 == response.getCode()) {
                    // Code 200 means the send was accepted; the countdown starts with 60000L and
                    // no toast is shown.
                    captchaInputView.startCountDown(60000L);
                    return;
                }
                String errorMessage = null;
                // For 11204, the busy-business string is only the fallback;
                // ErrorMessages.getErrorMessage picks the text shown for that code.
                if (11204 == response.getCode()) {
                    errorMessage = ErrorMessages.getErrorMessage(response.getCode(), getString(R.string.failure_business_busy));
                } else {
                    if (11144 == response.getCode()) {
                        // For 11144, the wait comes from the response's expire time and defaults
                        // to 60 when data is missing or the text does not parse; for example,
                        // "120" gives 120 and "abc" keeps 60. Only the wait toast is shown, and
                        // none at all when getContext is null because the fragment is detached.
                        int sleepTime = 60;
                        if (response.getData() != null) {
                            try {
                                sleepTime = Integer.parseInt(response.getData().getExpireTime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        captchaInputView.resetCountDown();
                        if (getContext() != null) {
                            ToastHelper2.showToast(String.format(getResources().getString(R.string.wait_for_time_retry), TimeFormatter.formatDuration(getContext(), sleepTime)));
                            return;
                        }
                        return;
                    }
                    if (200 == response.getCode()) {
                        return;
                    }
                    // Any other code uses the server message as the fallback handed to
                    // ErrorMessages, or the generic send-failure text when that message is empty.
                    String resMsg = response.getMsg();
                    if (TextUtils.isEmpty(resMsg)) {
                        errorMessage = getString(R.string.failure_send_message_code);
                    } else {
                        errorMessage = resMsg;
                    }
                    errorMessage = ErrorMessages.getErrorMessage(response.getCode(), errorMessage);
                }
                // Reached from the 11204 branch and the generic branch, which both end by
                // resetting the countdown.
                ToastHelper2.showToast(errorMessage);
                captchaInputView.resetCountDown();
            }

            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }
        });
    }

    private void verifyCode() {
        // The typed code is read once, at click time, and sent as it is, even when empty.
        String code = this.captchaInputView.getMessageCode();
        CaptchaService strategy = this.captchaStrategy;
        if (strategy == null) {
            AppLog.error(PasswordValidateDialog.TAG, "captchaStrategy is null");
            return;
        }
        strategy.loginWithCode(this.account, code).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ExpireTimeResponse>() {
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.info(PasswordValidateDialog.TAG, "onError :" + throwable.getMessage());
                throwable.printStackTrace();
                ToastHelper2.showToast(PasswordValidateDialog.this.getString(R.string.failure_send_message_code));
                captchaInputView.resetCountDown();
            }

            public void onNext(ExpireTimeResponse response) {
                // On 200 the listener decides what happens next; this method neither dismisses the
                // dialog nor clears the code.
                if (200 == response.getCode()) {
                    if (listener != null) {
                        listener.onConfirm(PasswordValidateDialog.this);
                    }
                    return;
                }
                String errorMessage = null;
                // The remaining codes are handled exactly as in sendMessageCode, including the
                // 11144 wait toast and the countdown reset.
                if (11204 == response.getCode()) {
                    errorMessage = ErrorMessages.getErrorMessage(response.getCode(), getString(R.string.failure_business_busy));
                } else {
                    if (11144 == response.getCode()) {
                        int sleepTime = 60;
                        if (response.getData() != null) {
                            try {
                                sleepTime = Integer.parseInt(response.getData().getExpireTime());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        captchaInputView.resetCountDown();
                        if (getContext() != null) {
                            ToastHelper2.showToast(String.format(getResources().getString(R.string.wait_for_time_retry), TimeFormatter.formatDuration(getContext(), sleepTime)));
                            return;
                        }
                        return;
                    }
                    if (200 == response.getCode()) {
                        return;
                    }
                    String resMsg = response.getMsg();
                    if (TextUtils.isEmpty(resMsg)) {
                        errorMessage = getString(R.string.failure_send_message_code);
                    } else {
                        errorMessage = resMsg;
                    }
                    errorMessage = ErrorMessages.getErrorMessage(response.getCode(), errorMessage);
                }
                ToastHelper2.showToast(errorMessage);
                captchaInputView.resetCountDown();
            }

            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }
        });
    }
}
