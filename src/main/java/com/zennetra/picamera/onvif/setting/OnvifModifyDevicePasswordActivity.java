/*
 * Changes a camera's login password once the user supplies the current one. Text watchers on the
 * three fields enable the confirm button when all of them are non-empty, and the new-password
 * watcher also drives a strength meter from passwordChecker. submitPassword then checks, in order:
 * a non-empty old password, no forbidden characters, a length of 6 to 16, the checker's strength
 * rule and a matching confirmation. Each failed check ends in a toast. Both passwords go through
 * PasswordUtil.encryptBy3des into an SK_SETTING_SET_PASSWORD command sent with requestResult, and
 * on success the new password is stored on onvifDevice and the screen finishes.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.PasswordStrengthChecker;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.functions.Consumer;

public class OnvifModifyDevicePasswordActivity extends OnvifBaseActivity {
    /**
     * The bounds are inclusive and are used by submitPassword and by the strength meter. A
     * 6-character password passes the length check, and a 17-character one fails it.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;

    private PasswordEditTextView3 oldPasswordView;
    private PasswordEditTextView3 newPasswordView;
    private PasswordEditTextView3 confirmPasswordView;
    private PasswordStrengthView strengthView;
    private TextView confirmButton;
    private TextView notMatchView;
    private LoadingView loadingView;

    /**
     * isPasswordFormatValid and getPasswordStrength both use this one checker instance.
     */
    private PasswordStrengthChecker passwordChecker = new PasswordStrengthChecker();

    private void submitPassword() {
        if (TextUtils.isEmpty(oldPasswordView.getPassword())) {
            // The toast reuses the field's hint text as its prompt.
            ToastHelper2.showToast(oldPasswordView.getHint());
            return;
        }

        // This runs before the length check, so "ab<" gets the forbidden-characters prompt rather
        // than the length prompt. An empty password passes here and is caught by the next check.
        if (containsForbiddenChars(newPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_forbid_chars_prompt));
            return;
        }

        if (TextUtils.isEmpty(newPasswordView.getPassword())
                || newPasswordView.getPassword().length() < MIN_PASSWORD_LENGTH || newPasswordView.getPassword().length() > MAX_PASSWORD_LENGTH) {
            ToastHelper2.showToast(getString(R.string.input_password_hint3_format, MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH));
            return;
        }

        // The result comes from passwordChecker.isStrongPassword, apart from the level the meter
        // shows.
        if (!isPasswordFormatValid(newPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_format_require));
            return;
        }

        if (!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastHelper2.showToast(getString(R.string.password_not_same));
            return;
        }

        notMatchView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        JsonObject jsonObject = CommandBuilder.build("SK_SETTING_SET_PASSWORD");
        jsonObject.addProperty("password", PasswordUtil.encryptBy3des(oldPasswordView.getPassword()));
        // The plain new password is kept so that onvifDevice receives it unencrypted on success,
        // while the command carries only the encrypted values.
        final String newPassword = newPasswordView.getPassword();
        jsonObject.addProperty("newpassword", PasswordUtil.encryptBy3des(newPassword));

        requestResult(
                onvifDevice,
                jsonObject.toString(),
                BaseResponse.class,
                new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse o) throws Exception {
                        loadingView.setVisibility(View.INVISIBLE);
                        // Any response that is not isSuccess gets the same verify-error toast as a
                        // thrown error does, and the device's code and message are not shown.
                        if (o.isSuccess()) {
                            onvifDevice.setPassword(newPassword);
                            ToastHelper2.showToast(getString(R.string.modify_password_success));
                            finish();
                        } else {
                            ToastHelper2.showToast(getString(R.string.password_verify_error));
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.INVISIBLE);
                        ToastHelper2.showToast(getString(R.string.password_verify_error));
                    }
                }
        );
    }

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifModifyDevicePasswordActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        oldPasswordView = (PasswordEditTextView3) findViewById(R.id.view_old_password);
        newPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_1);
        confirmPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_2);
        strengthView = (PasswordStrengthView) findViewById(R.id.view_pwd_strength);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        notMatchView = (TextView) findViewById(R.id.view_pwd_not_match);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        oldPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher reads its own field from s and the other two through getPassword,
                // so the button is enabled only when all three are non-empty. Length and content
                // are checked only on submit.
                boolean pwdValid = !TextUtils.isEmpty(s);
                if (pwdValid
                        && !TextUtils.isEmpty(newPasswordView.getPassword())
                        && !TextUtils.isEmpty(confirmPasswordView.getPassword())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        newPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(oldPasswordView.getPassword())
                        && !TextUtils.isEmpty(confirmPasswordView.getPassword())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

                // For the strength meter, an empty field hides it at low, and under 6 characters
                // shows low. From 6 characters up, countCharacterTypes picks the level: 2 gives
                // middle, 3 or more gives high, and anything else gives low. A 5-character
                // password therefore always shows low.
                String password = s == null ? "" : s.toString();
                if (TextUtils.isEmpty(password)) {
                    strengthView.showLowStrength();
                    strengthView.setVisibility(View.INVISIBLE);
                } else if (password.length() < MIN_PASSWORD_LENGTH) {
                    strengthView.showLowStrength();
                    strengthView.setVisibility(View.VISIBLE);
                } else {
                    strengthView.setVisibility(View.VISIBLE);
                    int level = getPasswordStrength(password);
                    if (level == 2) {
                        strengthView.showMiddleStrength();
                    } else if (level >= 3) {
                        strengthView.showHighStrength();
                    } else {
                        strengthView.showLowStrength();
                    }
                }
            }
        });
        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean pwdValid = !TextUtils.isEmpty(s);
                if (pwdValid
                        && !TextUtils.isEmpty(oldPasswordView.getPassword())
                        && !TextUtils.isEmpty(newPasswordView.getPassword())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_password_update_by_old);

        onPrepare();
    }

    /**
     * Flags <, >, & or a backslash anywhere in the password, and null or empty input counts as
     * containing none of them.
     */
    protected boolean containsForbiddenChars(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        return password.contains("<")
                || password.contains(">")
                || password.contains("&")
                || password.contains("\\");
    }

    protected boolean isPasswordFormatValid(String password) {
        return passwordChecker.isStrongPassword(password);
    }

    /**
     * Returns countCharacterTypes unchanged, and the new-password watcher reads 2 as middle and 3
     * or more as high.
     */
    protected int getPasswordStrength(String password) {
        return passwordChecker.countCharacterTypes(password);
    }
}
