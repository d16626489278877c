/*
 * Lets the user change a camera's local password. As the user types, a text watcher enables the
 * confirm button and drives a strength meter. A click on confirm checks the length and the
 * checker's strength rule, then opens a PasswordValidateDialog; confirming that dialog sends the
 * new password to the device as an SK command. onPrepare resolves the camera from the
 * "extra_iot_id" intent extra and builds baseIotDevice, which submitPassword later uses. On
 * success a toast is shown and the screen closes; on failure a toast is shown and the screen stays
 * open.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordStrengthChecker;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastHelper2;

/**
 * 修改本地密码
 */
public class SettingAlterLocalPasswordActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    /**
     * Looked up in the app state by the iot id from the intent; stays null when the activity has
     * no intent.
     */
    private CameraInfo device;
    /**
     * Device handle built from device by DeviceFactory in onPrepare; submitPassword sends the
     * set-password command through it.
     */
    private BaseIotDevice baseIotDevice;

    /**
     * Used in two places: isStrongPassword gates the dialog in validatePassword, and
     * countCharacterTypes feeds the strength meter.
     */
    private PasswordStrengthChecker checker = new PasswordStrengthChecker();
    /**
     * Inclusive bounds: validatePassword accepts lengths 6 through 16, and the meter shows a real
     * rating only from 6 characters on.
     */
    public static final int PASSWORD_LENGTH_MIN = 6;
    public static final int PASSWORD_LENGTH_MAX = 16;

    /**
     * Created in hideError; its confirm callback is the only caller of submitPassword.
     */
    private PasswordValidateDialog dialog;

    private TextView button_confirm;
    private PasswordEditTextView3 password_editText;

    private PasswordStrengthView pwd_level;
    private View loadingView;

    /**
     * 提交密码.
     */
    private void submitPassword() {
        // The spinner is shown before the request and hidden again in onResult.
        loadingView.setVisibility(View.VISIBLE);
        // 传输指令
        JsonObject skModePayload = CommandBuilder.build("SK_SETTING_SET_PASSWORD");
        // The password is read from the field again here, at submit time, not taken from the value
        // that was validated.
        String newPassword = password_editText.getPassword();
        if (!TextUtils.isEmpty(newPassword)) {
            skModePayload.addProperty("newpassword", newPassword);
            // Because runOnUiThread returns true, onResult runs on the UI thread, so it can hide
            // the spinner, show toasts and call finish.
            baseIotDevice.invokeSkCommand(skModePayload.toString(), new ObjectPanelCallback<BaseResponse>() {
                @Override
                public Class<?> getType() {
                    return BaseResponse.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<BaseResponse> response) {
                    loadingView.setVisibility(View.GONE);
                    // The checks short-circuit in order: transport success, then parse success,
                    // then the body's own flag. getData is only read once parsing has succeeded.
                    if (!response.isSuccess() || !response.isParseSuccess() || !response.getData().isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.modify_password_failed));
                        return;
                    }
                    ToastHelper2.showToast(getString(R.string.modify_password_success));
                    // The screen closes only after the device reports success.
                    finish();
                }
            });
        }
    }

    /**
     * 检查密码.
     */
    private void validatePassword() {
        String errorMsg = null;
        // Example: a 5-character "abc12" or a 17-character password both get the same range
        // message, filled with 6 and 16.
        if (TextUtils.isEmpty(password_editText.getPassword())
                || password_editText.getPassword().length() < PASSWORD_LENGTH_MIN
                || password_editText.getPassword().length() > PASSWORD_LENGTH_MAX) {
            errorMsg = getString(R.string.input_password_hint3_format, PASSWORD_LENGTH_MIN, PASSWORD_LENGTH_MAX);
        } else {
            // The confirmation dialog opens only when the length is valid and the checker accepts
            // the password. Submission itself starts once the dialog has verified the code.
            if (checker.isStrongPassword(password_editText.getPassword())) {
                showSecurityDialog();
            } else {
                errorMsg = getString(R.string.password_format_require);
            }
        }
        // errorMsg stays null when the dialog was opened, so no toast is shown in that case.
        if (errorMsg != null) {
            ToastHelper2.showToast(errorMsg);
        }
    }

    /**
     * 显示安全弹框.
     */
    private void showSecurityDialog() {
        // Shows the dialog in the R.id.fragment_dialog container with the tag "SecurityDialog".
        dialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "SecurityDialog");
    }

    /**
     * Only the device id travels in the intent; the new activity finds the CameraInfo again
     * through the app state.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingAlterLocalPasswordActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    public void loadData() {

    }

    @Override
    protected void onPrepare() {
        // With no intent, device and baseIotDevice stay null.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(tag, "iotId: " + iotId);
            device = App.getInstance().getAppState().getCameraById(iotId);
            baseIotDevice = DeviceFactory.createDevice(device);
            showError();
            refreshUi();
            loadData();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        initViews();
    }

    @Override
    public void initViews() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Registers the confirm click, the text watcher and the dialog listener, and creates the
        // dialog.
        button_confirm.setOnClickListener(this);
        password_editText.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled as soon as there is any text; the length and strength
                // rules are checked only on click.
                if (!TextUtils.isEmpty(editable)) {
                    button_confirm.setEnabled(true);
                } else {
                    button_confirm.setEnabled(false);
                }
                String password = "";
                if (editable != null) {
                    password = editable.toString();
                }
                // 调用密码等级
                if (TextUtils.isEmpty(password)) {
                    // An empty field resets the meter to low and hides it, so the next input
                    // starts from low.
                    pwd_level.showLowStrength();
                    pwd_level.setVisibility(View.INVISIBLE);
                } else if (password.length() >= PASSWORD_LENGTH_MIN) {
                    pwd_level.setVisibility(View.VISIBLE);
                    // A level of 2 shows middle, 3 or more shows high, and anything lower shows
                    // low.
                    int passwordLevel = calcPasswordStrength(password);
                    if (passwordLevel == 2) {
                        pwd_level.showMiddleStrength();
                    } else if (passwordLevel >= 3) {
                        pwd_level.showHighStrength();
                    } else {
                        pwd_level.showLowStrength();
                    }
                } else {
                    // Fewer than 6 characters always shows a visible low rating, whatever the
                    // characters are.
                    pwd_level.showLowStrength();
                    pwd_level.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog = new PasswordValidateDialog();
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                dialog.dismiss();
                // Every verified code submits the password.
                submitPassword();
            }
        });
    }

    @Override
    public void refreshUi() {

    }

    /**
     * The level is the checker's character-type count; the method is protected, so subclasses can
     * change the rating.
     */
    protected int calcPasswordStrength(String pwd) {
        return checker.countCharacterTypes(pwd);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button id is handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.view_confirm_button:
                validatePassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alter_local_password);
        // onPrepare runs after setContentView, so the layout is in place when it starts.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateControls() {
        password_editText = (PasswordEditTextView3) findViewById(R.id.view_password_1);
        button_confirm = (TextView) findViewById(R.id.view_confirm_button);
        pwd_level = (PasswordStrengthView) findViewById(R.id.view_pwd_strength);
        loadingView = findViewById(R.id.view_loading);
    }

}
