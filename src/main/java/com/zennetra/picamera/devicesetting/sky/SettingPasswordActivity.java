/*
 * Shows a camera's password settings: a switch for its auth mode and two entries that open the
 * password-change screens. The camera is looked up from the app state by the id passed in the
 * start intent. initViews2 calls onPrepare itself, so the device is known before it asks a
 * CommonDevice for the current mode. Clicking the switch sends the new mode to the device and puts
 * the switch back if the device refuses. The other two entries pass the camera on to the change
 * screens, and devices that are not a CommonDevice get no mode query and no mode change.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingPasswordActivity.class.getSimpleName();

    TurnOnOffSettingItemView passwordSwitch;
    CommonSettingItemView2 changePhoneNumberView;
    CommonSettingItemView2 changeOldPasswordView;
    private CameraInfo device;

    /**
     * The id from getAliDeviceId is the only extra; the other settings screens here use the same
     * key and resolve it through the app state in the same way.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent()!=null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
    }

    @Override
    protected void initViews2() {
        passwordSwitch = findViewById(R.id.view_turn_on_password);
        passwordSwitch.setOnClickListener(this);

        changePhoneNumberView = findViewById(R.id.view_change_password_use_phone_number);
        changePhoneNumberView.setOnClickListener(this);

        changeOldPasswordView = findViewById(R.id.view_change_password_use_old_password);
        changeOldPasswordView.setOnClickListener(this);

        // Called here rather than in onCreate, which in this activity does not call it, so device
        // is set before createDevice below.
        onPrepare();
        // a JCO camera's switch shows the auth mode it holds
        BaseIotDevice api = DeviceFactory.createDevice(device);
        if (api instanceof CommonDevice) {
            ((CommonDevice) api).getAuthMode(new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Both the transport result and the device result must succeed; a mode param
                    // of "1" turns the switch on, and any other or missing value turns it off,
                    // while a failed query leaves the switch as laid out.
                    if (response.isSuccess() && response.getData().isSuccess()) {
                        passwordSwitch.setChecked("1".equals(response.getData().getParams().get("mode")));
                    }
                }
            });
        }
    }

    /**
     * Only the JCO family's device names what it is sent (its auth mode: a password asked for on
     * access, or not); for the other families the switch does nothing (README, "Parts the first
     * commit left unfinished").
     */
    private void onPasswordSwitchClick() {
        BaseIotDevice api = DeviceFactory.createDevice(device);
        if (!(api instanceof CommonDevice)) {
            return;
        }
        // Whatever state the switch reports at click time is what gets sent, and it is kept so the
        // failure path can set the opposite.
        final boolean on = passwordSwitch.isChecked();
        ((CommonDevice) api).setAuthMode(on, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<?> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // A null data object counts as a failure too; a success leaves the switch as the
                // user set it and shows no message.
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    passwordSwitch.setChecked(!on);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.view_turn_on_password:
                onPasswordSwitchClick();
                break;
            case R.id.view_change_password_use_phone_number:
                // Reuses this activity's own intent with only its target class changed, so the
                // extra_iot_id extra travels along to the message-code screen.
                intent.setClass(this, UpdatePwdMessageCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.view_change_password_use_old_password:
                // The old-password screen instead gets the resolved CameraInfo through its own
                // start method.
                UpdatePwdByOldActivity.start(this, device);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_camera_setting_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
