/*
 * Screen where the user changes a device's password by typing the old password, the new one and
 * the new one again. The device is found from the id that start puts in the intent, looked up in
 * the app state by onPrepare. The confirm button validates the three fields and, if they pass,
 * calls setDevicePassword, which picks the request by device type. passwordSet reports the outcome
 * and closes the given screen only on success.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.google.gson.JsonObject;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.ToastHelper2;

public class UpdatePwdByOldActivity extends BaseActivity {

    private static final String TAG = UpdatePwdByOldActivity.class.getSimpleName();
    private PasswordEditTextView oldPasswordInput;
    private PasswordEditTextView newPasswordInput;
    private PasswordEditTextView confirmPasswordInput;
    /**
     * Set in onPrepare from the camera id carried in the intent.
     */
    private CameraInfo device;

    /**
     * Both checks always run, so an empty field and a mismatch can each show a toast.
     * TextUtils.equals counts two nulls as equal. Input passing both goes to the device.
     */
    private void validateInput() {
        boolean valid = true;
        if (TextUtils.isEmpty(oldPasswordInput.getPassword())
                || TextUtils.isEmpty(newPasswordInput.getPassword())
                || TextUtils.isEmpty(confirmPasswordInput.getPassword())) {
            ToastHelper2.showToast(getString(R.string.input_not_allow_empty));
            valid = false;
        }

        if (!TextUtils.equals(newPasswordInput.getPassword(), confirmPasswordInput.getPassword())) {
            ToastHelper2.showToast(getString(R.string.entered_passwords_differ));
            valid = false;
        }

        if (valid) {
            submitPassword();
        }
    }

    private void submitPassword() {
        // The old password is always passed from this screen, so the SK command carries both
        // password fields.
        setDevicePassword(this, device, oldPasswordInput.getPassword(), newPasswordInput.getPassword());
    }

    /**
     * Sends the device password command (SK_SETTING_SET_PASSWORD) with the new password, and the old
     * one where the screen has it, as the LAN password screen does; a JCO camera takes its admin
     * password instead, as its advanced settings set it. The screen closes once the device accepts
     * it. The NVR's and the texted-code screens send theirs through here too.
     */
    public static void setDevicePassword(android.app.Activity screen, CameraInfo device, String oldPassword, String newPassword) {
        // A CommonDevice receives only the new password through setAdminPassword, and the old one
        // is not sent.
        BaseIotDevice api = DeviceFactory.createDevice(device);
        if (api instanceof CommonDevice) {
            ((CommonDevice) api).setAdminPassword(newPassword, new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    // Answers true, as the other callback here does, because passwordSet shows
                    // toasts and may finish the screen.
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Success needs both the call and its returned result to succeed; && stops
                    // before getData when the call failed.
                    passwordSet(screen, response.isSuccess() && response.getData().isSuccess());
                }
            });
            // This return keeps a CommonDevice from also being sent the SK command below.
            return;
        }
        JsonObject command = CommandBuilder.build("SK_SETTING_SET_PASSWORD");
        // A null old password, as the code screen passes, leaves out the password field so only
        // newpassword is sent.
        if (oldPassword != null) {
            command.addProperty("password", oldPassword);
        }
        command.addProperty("newpassword", newPassword);
        api.invokeSkCommand(command.toString(), new ObjectPanelCallback<BaseResponse>() {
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
                // Parse success is checked before getData, so a reply that did not parse counts as
                // a failure without its data being read.
                passwordSet(screen, response.isSuccess() && response.isParseSuccess() && response.getData().isSuccess());
            }
        });
    }

    private static void passwordSet(android.app.Activity screen, boolean accepted) {
        // On failure the screen stays open, so the user can try again.
        if (!accepted) {
            ToastHelper2.showToast(screen.getString(R.string.modify_password_failed));
            return;
        }
        ToastHelper2.showToast(screen.getString(R.string.modify_password_success));
        // Finishes the screen that was passed in, which is the caller's activity and not
        // necessarily this one.
        screen.finish();
    }

    public static void start(Context ctx, CameraInfo device) {
        Intent intent = new Intent(ctx, UpdatePwdByOldActivity.class);
        // Only the device id travels in the intent, and onPrepare looks the CameraInfo up again.
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        ctx.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
    }

    @Override
    protected void initViews2() {
        oldPasswordInput = findViewById(R.id.view_old_password);
        newPasswordInput = findViewById(R.id.view_new_password);
        confirmPasswordInput = findViewById(R.id.view_confirm_password);
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateInput();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_by_old);
        // Looks up the device once the layout is set.
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
