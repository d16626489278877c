/*
 * Controls reboot of an NVR: an immediate reboot behind a confirm dialog, and a scheduled reboot
 * with an on/off switch and day and hour pickers. onPrepare resolves the camera and one
 * NvrIotDevice controller, which every command here shares. initViews2 binds the views, hideError
 * sets the picker ranges, listeners and dialog, and initViews then loads the current schedule into
 * those views. Toggling the switch sends the enable flag. Changing either picker sends the full
 * day and hour pair.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.settings.device.AutoRebootConfig;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

public class NvrSettingRebootActivity extends BaseActivity implements PlayerActions,
        View.OnClickListener, NumberPicker.OnValueChangeListener
{

    private static final String TAG = "CameraSettingShutdownA";

    private View rebootButton;
    private TurnOnOffSettingItemView2 timingRebootSwitch;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private CameraInfo device;

    private NvrIotDevice controller;


    private ConfirmDialog confirmDialog;

    public static void start(Context context, CameraInfo device) {
        Intent intent =
            new Intent(context, NvrSettingRebootActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }


    @Override
    protected void onPrepare() {
        if (null != getIntent()) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
            // The cast requires the factory to return an NvrIotDevice for this camera; any other
            // type throws ClassCastException.
            controller = (NvrIotDevice) DeviceFactory.createDevice(device);
        }
    }

    @Override
    public void updateControls() {
        rebootButton = findViewById(R.id.view_reboot);
        timingRebootSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_timing_reboot);
        dayPicker = findViewById(R.id.view_day);
        hourPicker = findViewById(R.id.view_hour);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        // Sets the picker ranges before initViews loads the device's schedule into them.
        hideError();
        initViews();
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        rebootButton.setOnClickListener(this);
        timingRebootSwitch.setOnClickListener(this);
        // Day runs from 1 to 31 and hour from 0 to 23, matching a day of the month and an hour of
        // the day.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(this);

        confirmDialog = new ConfirmDialog();
        confirmDialog
            .setTitle(getString(R.string.reminder))
            .setHintText(getString(R.string.make_sure_to_reboot_device))
            .setConfirmText(getString(R.string.confirm))
            .setCancelText(getString(R.string.cancel))
            .setGravity(Gravity.CENTER);

        // Only confirming sends the reboot. Cancelling just closes the dialog.
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment handler) {
                handler.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment handler) {
                sendReboot();
                handler.dismiss();
            }
        });

    }

    @Override
    public void initViews() {
        loadTimingConfig();
    }


    private void showRebootDialog() {
        confirmDialog.showDialog(getSupportFragmentManager(),
            R.id.dialog_fragment,
            "rebootDialog");
    }

    private void sendReboot() {
        // The reply is discarded, so the user gets no success or failure message.
        controller.reboot(noopCallback);
    }

    /**
     * Shared by reboot and schedule updates. It ignores every reply, and because it touches no
     * views it does not ask for the UI thread.
     */
    private ResultBeanBase noopCallback = new ResultBeanBase() {
        @Override
        public boolean runOnUiThread() {
            return false;
        }

        @Override
        public void onResult(TypedPanelResponse<JcpResult> t) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_reboot:
            showRebootDialog();
            break;
        case R.id.view_timing_reboot:
            setTimingReboot();
            break;
        default:
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_nvr_setting_shutdown);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setTimingReboot() {

        // 启动/关闭定时重启
        boolean shouldTiming = timingRebootSwitch.isChecked();
        // Sends the switch's checked state as read after the click. A failure only shows a toast;
        // the switch is not turned back.
        controller.setAutoRebootEnabled(shouldTiming,
            new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> t) {
                    if (t.isSuccess() &&
                        t.getData().isSuccess()) {

                        ToastHelper2.showToast(
                            getString(R.string.setting_success));
                    }
                    else
                    {
                        ToastHelper2.showToast(
                            getString(R.string.setting_failed));
                    }
                }
            });
    }

    public void loadTimingConfig() {
        controller.getAutoReboot(new ObjectPanelCallback<AutoRebootConfig>() {
            @Override
            public Class<?> getType() {
                return AutoRebootConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<AutoRebootConfig> t) {
                // Only a parsed reply updates the views; otherwise they keep their defaults and
                // the user sees nothing.
                if (t.isParseSuccess()) {
                    AutoRebootConfig config = t.getData();
                    AppLog.debug(TAG, "onResponse: " + config);

                    // An enable value of 1 checks the switch; any other value unchecks it.
                    timingRebootSwitch.setChecked(config.getEnable() == 1 ? true : false);
                    dayPicker.setValue(config.getDay());
                    hourPicker.setValue(config.getHour());
                }
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Either picker lands here, so both are read and the full pair is sent. For example, day
        // 15 with the hour moved from 3 to 4 sends (15, 4). setValue in loadTimingConfig does not
        // trigger this listener.
        int day = dayPicker.getValue();
        int hour = hourPicker.getValue();

        controller.setAutoRebootSchedule(day, hour, noopCallback);
    }
}
