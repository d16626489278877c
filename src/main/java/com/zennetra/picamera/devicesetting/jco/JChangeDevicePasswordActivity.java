/*
 * Screen that replaces a camera's admin password. The static start method passes only the device
 * id, and onPrepare uses it to look the camera up in the app state and build the CommonDevice that
 * sends requests. initViews2 binds the two password fields and the confirm button in
 * updateControls before hideError attaches the click listener, and that order matters because
 * hideError uses confirmButton. A confirm click runs checkPasswordValid and sends the new password
 * only if it passes. The screen closes on a successful reply and stays open with a toast
 * otherwise.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.devicesetting.jco.view.PasswordEditTextView;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.ToastHelper2;

//修改设备密码
public class JChangeDevicePasswordActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = JChangeDevicePasswordActivity.class.getSimpleName();
    private CameraInfo deviceInfo = null;
    private PasswordEditTextView newPasswordView;
    private PasswordEditTextView confirmPasswordView;
    private TextView confirmButton;
    private CommonDevice deviceService = null;
    private TaskCallback taskCallback = null;

    /**
     * Checks run in a fixed order, and the first one that fails picks the single toast, so the
     * user sees one problem at a time. For example, with a minimum length of 6, "abc" stops at the
     * length check, while "abc12!" typed twice passes length and equality and fails only the
     * character rule. Returns true only when every check passes.
     */
    private boolean checkPasswordValid() {
        final String newPassword = newPasswordView.getPassword();
        final String reNewPassword = confirmPasswordView.getPassword();
        int toastId;

        if (TextUtils.isEmpty(newPassword)) {
            toastId = R.string.please_input_password;
        } else if (newPassword.length() < newPasswordView.getMinLength()) {
            toastId = R.string.please_input_legal;
        } else if (TextUtils.isEmpty(reNewPassword)) {
            toastId = R.string.please_input_password_again;
        } else if (!newPassword.equals(reNewPassword)) {
            toastId = R.string.password_not_same;
        } else if (!newPassword.matches("[0-9a-zA-Z]+")) {
            toastId = R.string.password_alpha_and_number;
        } else {
            return true;
        }

        ToastHelper2.showToast(getString(toastId));

        return false;
    }

    /**
     * 设置Auth验证
     */
    private void changePassword() {
        // Sends a request to enable auth mode, not a password, and closes the screen on a good
        // reply.
        deviceService.setAuthMode(true, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // A reply counts as success only when the transport succeeded, a body was parsed
                // and the body itself reports success. Every other case shows a toast and leaves
                // the screen open.
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    AppLog.warn(TAG, "setChangePassword failure:" + response);
                    ToastHelper2.showToast(getString(R.string.change_failed));
                    return;
                }

                finish();
            }
        });
    }

    /**
     * Only the device id travels in the intent, so the opened screen depends on that camera still
     * being present in the app state.
     */
    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, JChangeDevicePasswordActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());

        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        if (null != getIntent()) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + iotId);
            deviceInfo = App.getInstance().getAppState().getCameraById(iotId);
            deviceService = (CommonDevice) DeviceFactory.createDevice(deviceInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // Views must be bound before hideError, which sets the listener on confirmButton.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled, and clicks from any other id fall through and do
        // nothing.
        int viewId = v.getId();
        if (viewId == R.id.view_confirm) {
            if (!checkPasswordValid()) {
                AppLog.error(TAG, "checkInputValid: input value is invalid.");
                return;
            }
            //change JCO password
            final String newPassword = newPasswordView.getPassword();
            deviceService.setAdminPassword(newPassword, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    // Requests that onResult be delivered on the UI thread, where finish and the
                    // toast are called.
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                        AppLog.warn(TAG, "setChangePassword failure:" + response);
                        ToastHelper2.showToast(getString(R.string.change_failed));
                        return;
                    }

                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before onPrepare so that later view lookups find their ids.
        setContentView(R.layout.activity_jco_camera_setting_change_device_password);
        onPrepare();
    }

    @Override
    public void updateControls() {
        newPasswordView = (PasswordEditTextView) findViewById(R.id.view_change_password_new);
        confirmPasswordView = (PasswordEditTextView) findViewById(R.id.view_change_password_again);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
    }
}
