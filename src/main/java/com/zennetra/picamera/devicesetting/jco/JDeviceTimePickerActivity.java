/*
 * Screen that lets the user pick a date and time and writes them to a camera's clock. onPrepare
 * resolves the device id passed by start to a camera and its CommonDevice. updateControls then
 * binds the pickers and the loading view, and hideError switches the time picker to 24-hour mode
 * and wires the save button. Saving turns the picked local date and time into epoch seconds and
 * sends them, and the screen closes only when the device reports success.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Calendar;

/**
 * JCO设备设置时间
 */
public class JDeviceTimePickerActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = JDeviceTimePickerActivity.class.getSimpleName();
    private CameraInfo deviceInfo;
    private LoadingView loadingView;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private CommonDevice deviceService;

    /**
     * The Calendar starts at the current instant in the default time zone, and only year, month,
     * day, hour and minute are replaced, so seconds and milliseconds keep their current values.
     * For example, picking 10:30 while the clock reads 09:15:42.500 gives 10:30:42.500 local time
     * on the chosen day.
     */
    private void saveTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        // DatePicker and Calendar both count months from 0, so the value passes through unchanged.
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        long timestamp = calendar.getTimeInMillis();

        // Without a device service nothing is sent, and the loading view is never shown.
        if (deviceService == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // Integer division turns milliseconds into whole seconds and drops the remainder: 12345678
        // ms becomes 12345.
        deviceService.setTimeValue(timestamp / 1000, new ResultBeanBase() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // The reply can arrive after the screen is gone, and returning early keeps the
                // callback from touching the views of a destroyed activity.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                JcpResult v;

                // Success needs all three conditions: the transport succeeded, a body is present
                // and the body reports success.
                if (response.isSuccess()
                        && (null != (v = response.getData()))
                        && v.isSuccess()) {
                    finish();
                } else {
                    // On failure the screen stays open with the chosen values, so the user can
                    // save again.
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, JDeviceTimePickerActivity.class);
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
            AppLog.debug(TAG, "iotId: " + iotId);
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
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Hours are shown as 0–23, the same range that getCurrentHour returns and that HOUR_OF_DAY
        // expects.
        timePicker.setIs24HourView(true);
        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTime();
            }
        });
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before onPrepare so that later view lookups find their ids.
        setContentView(R.layout.activity_jco_setting_device_time_picker);
        onPrepare();
    }

    @Override
    public void updateControls() {
        timePicker = (TimePicker) findViewById(R.id.view_time_picker);
        datePicker = (DatePicker) findViewById(R.id.view_date_picker);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }
}
