/*
 * Lets the user pick a date and a 24-hour time and writes that moment to an NVR device as epoch
 * seconds. The device is looked up by the id that start puts in the intent. The pickers are bound
 * before their listener is set up, and tapping save builds a Calendar from the pickers and sends
 * it. The screen closes only when both the call and its result report success; otherwise a failure
 * toast is shown.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Calendar;

public class NvrSettingTimeActivity extends BaseActivity {

    private TimePicker timePicker;
    private DatePicker datePicker;
    private CameraInfo device;

    @Override
    protected void onPrepare() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(iotId);
    }

    @Override
    protected void initViews2() {
        // bindViews must come first, because setupListeners dereferences timePicker.
        bindViews();
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_nvr_setting_device_time);
    }

    private void setupListeners() {

        timePicker.setIs24HourView(true);

        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveTime();
            }
        });
    }

    private void saveTime() {

        NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);

        // Starts from the current moment in the phone's default zone, so seconds and milliseconds
        // keep their current values and only the fields set below are replaced. DatePicker months
        // are 0-based like Calendar.MONTH, so no adjustment is needed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        long epochMltSecs = calendar.getTimeInMillis();

        if (nvrDevice == null){
            return;
        }

        // Milliseconds are truncated to whole seconds, e.g. 1,700,000,000,999 ms becomes
        // 1,700,000,000.
        nvrDevice.setEpochTime((int) (epochMltSecs / 1000), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // Both the transport response and the JcpResult body must report success. Any
                // other outcome, including a null body, falls through to the toast.
                if (response.isSuccess()){
                    JcpResult result = response.getData();
                    if (result != null && result.isSuccess()) {
                        finish();
                        return;
                    }
                }
                ToastHelper2.showToast(getString(R.string.setting_failed));

            }
        });
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingTimeActivity.class);
        // onPrepare reads the id back under the same key.
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private void bindViews() {
        timePicker = findViewById(R.id.view_time_picker);
        datePicker = findViewById(R.id.view_date_picker);
    }

}
