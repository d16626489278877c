/*
 * Lets the user turn password login for an ONVIF device on or off, and opens the password-change
 * screen. On prepare it asks the device for its login mode and sets needAuthFlag and the switch
 * from the answer. If that request fails, it falls back to the device's own auth state. Tapping
 * the switch opens a password dialog. Confirming sends a set-login-mode command that flips the
 * current needAuthFlag value and carries the password passed through PasswordUtil.encryptBy3des.
 * On success it updates the credentials stored on the device object; on cancel, a false answer or
 * an error, the switch is reset to the device's auth state.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.PasswordVerificationDialog;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.functions.Consumer;

public class OnvifPasswordVerificationActivity extends OnvifBaseActivity implements View.OnClickListener {

    /**
     * Whether password login is treated as on; setLoginMode reads it to pick the direction of the
     * flip, and loadLoginMode and a successful set write it.
     */
    private boolean needAuthFlag = false;
    private TurnOnOffSettingItemView enableSwitch;
    private CommonSettingItemView2 modifyPasswordItem;

    private void refreshLoginMode() {
        loadLoginMode();

    }

    private void loadLoginMode() {
        JsonElement json = CommandBuilder.build("SK_SETTING_GET_LOGINMODE");
        requestResult(onvifDevice, json.toString(), LoginModeResponse.class, response -> {
            // Only the exact string "1" counts as enabled; any other value, including null, gives
            // false.
            boolean loginModeEnabled = TextUtils.equals("1", response.getLoginMode());
            // The flag also becomes true when the local device object already needs auth, while
            // the switch shows only the device's answer. Example: answer "0" with isNeedAuth true
            // gives flag true and switch off, so the next confirm sends "0".
            needAuthFlag = loginModeEnabled || onvifDevice.isNeedAuth();
            enableSwitch.setChecked(loginModeEnabled);
        }, throwable -> {
            AppLog.debug(tag, "loadLoginMode: SK_SETTING_GET_LOGINMODE failed " + throwable);
            needAuthFlag = onvifDevice.isNeedAuth();
            enableSwitch.setChecked(needAuthFlag);
            ToastHelper2.showToast(getString(R.string.get_info_failed));
        });
    }

    private void syncState() {

    }

    private void showVerificationDialog() {
        PasswordVerificationDialog dialog = new PasswordVerificationDialog();
        dialog.setCallback(new PasswordVerificationDialog.Callback2() {
            @Override
            public void onCancel(PasswordVerificationDialog dialog) {
                // Puts the switch back to the stored auth state so a cancelled dialog shows no
                // change.
                enableSwitch.setChecked(onvifDevice.isNeedAuth());
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PasswordVerificationDialog dialog, String account, String password) {
                // Only the password is sent; the account typed in the dialog is not used.
                setLoginMode(password);
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "PasswordVerificationDialog");
    }

    public static void launch(Context context, OnvifDevice device) {
        Intent intent = new Intent(context, OnvifPasswordVerificationActivity.class);
        // The device travels through TimedObjectCache, and the extra holds whatever put returns
        // rather than the device itself.
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(device));
        context.startActivity(intent);
    }

    private void setLoginMode(String password) {
        JsonObject json = CommandBuilder.build("SK_SETTING_SET_LOGINMODE");
        // Captured before the request so the callback judges success against the mode that was
        // actually sent, even if needAuthFlag changes in the meantime.
        boolean enable = needAuthFlag;
        // toggles the current mode: "1" turns password login on, "0" turns it off
        json.addProperty("login_mode", enable ? "0" : "1");
        String pwd = PasswordUtil.encryptBy3des(password);
        json.addProperty("password", pwd);

        requestBooleanResult(onvifDevice, json.toString(), success -> {
            AppLog.debug(tag, "accept: SK_SETTING_SET_LOGINMODE success = " + success);
            if (success) {
                // Example: enable false means "1" was sent, so on success the flag becomes true
                // and the device stores "admin" with the password as typed in the dialog.
                needAuthFlag = !enable;
                if(!enable) {
                    onvifDevice.enableAuth("admin", password);
                } else {
                    onvifDevice.disableAuth();
                }
            } else {
                // A false answer shows a fixed toast and resets the switch; the flag and
                // credentials are left unchanged.
                ToastHelper2.showToast("密码校验失败");
                enableSwitch.setChecked(onvifDevice.isNeedAuth());

            }
        }, throwable -> {
            // On an error the switch is reset silently, with no toast.
            enableSwitch.setChecked(onvifDevice.isNeedAuth());
        });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Each request reads onvifDevice, so without it nothing is loaded.
        if (onvifDevice != null) {
            refreshLoginMode();
            syncState();
        }
    }

    @Override
    protected void initViews2() {
        enableSwitch = findViewById(R.id.view_enable_password);
        enableSwitch.setOnClickListener(this);
        modifyPasswordItem = findViewById(R.id.view_modify_password);
        modifyPasswordItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_enable_password) {
            showVerificationDialog();
        } else if (id == R.id.view_modify_password) {
            OnvifModifyDevicePasswordActivity.start(this, onvifDevice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_password_verification);
        onPrepare();
    }
}
