/*
 * Shows and toggles the image flip setting for one channel of an NVR. The NVR is looked up from
 * the id in the intent, and its child cameras fill a spinner with channel numbers starting at 1.
 * Choosing a channel reads that channel's video config through a CommonDevice client and sets the
 * switch from it. Tapping the switch writes the new state with setViReverse and turns the switch
 * back if the write fails. hideError uses both the device resolved by onPrepare and the views
 * found by updateControls, so it must run after both.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.settings.device.VideoConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

public class NvrImageFlipActivity extends BaseActivity implements PlayerActions, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = "NvrImageFlipActivity";

    private CameraInfo device;

    private String[] channelNames;

    private SparseArray<CameraInfo> devices;

    private ArrayAdapter<String> channelAdapter;

    private TurnOnOffSettingItemView2 rotateSwitch;

    private SpinnerSettingItemView channelSpinner;

    /**
     * A channel number, not a spinner position; it is also the key used to look the channel up in
     * devices.
     */
    private int selectedChannel = 1;

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NvrImageFlipActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        String deviceId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(deviceId);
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
        // This is where the spinner and the switch get their data and listeners, so it needs
        // device and both views to be set already.
        devices = device.getChildCameras();
        channelNames = new String[devices.size()];
        // Names are 1-based: three child cameras give "1", "2" and "3".
        for (int i = 1; i <= channelNames.length; i++) {
            channelNames[i - 1] = String.valueOf(i);
        }
        channelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channelNames);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(this);
        rotateSwitch.setOnClickListener(this);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to channel 1, and the new channel's config is loaded right away.
        selectedChannel = Integer.parseInt(channelNames[position]);
        loadVideoConfig();

    }

    private void loadVideoConfig() {
        BaseIotDevice baseDevice = DeviceFactory.createDevice(devices.get(selectedChannel));
        CommonDevice commonDevice = baseDevice instanceof CommonDevice ? (CommonDevice) baseDevice : null;
        // commonDevice is null when the factory result is null or not a CommonDevice; this check
        // covers both cases.
        if (commonDevice != null) {
            commonDevice.getViCfgDetail(new ObjectPanelCallback<VideoConfig>() {
                @Override
                public Class<?> getType() {
                    return VideoConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<VideoConfig> resp) {
                    if (resp.isSuccess()) {
                        if (resp.isParseSuccess()) {
                            VideoConfig videoConfig = resp.getData();
                            // A reverse value of 2 shows the switch on; any other value shows it
                            // off.
                            setRotateChecked(videoConfig.getReverse() == 2);
                            rotateSwitch.setEnabled(true);
                        } else {
                            AppLog.d(TAG, "videoConfig = " + resp.getParseDataMessage());
                            ToastHelper2.showToast(getString(R.string.there_is_not_any_device_in_channel));
                            rotateSwitch.setEnabled(false);
                            setRotateChecked(false);
                        }
                    } else {
                        // On a transport failure the switch keeps its earlier state and
                        // enablement.
                        ToastHelper2.showToast(getString(R.string.network_error));
                    }
                }
            });
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first channel when the spinner reports no selection.
        channelSpinner.setSelection(0);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void updateControls() {
        rotateSwitch = findViewById(R.id.view_setting_rotate);
        channelSpinner = findViewById(R.id.view_setting_nvr_channel);
    }

    private void setRotateChecked(boolean checked) {
        rotateSwitch.setChecked(checked);
    }

    /**
     * Reads the switch state at the moment of the tap and writes 2 for on or 0 for off, which
     * matches how loadVideoConfig reads reverse. If the write fails, the switch is set back to the
     * opposite of the state that was sent.
     */
    public void saveRotateSetting() {
        BaseIotDevice baseDevice = DeviceFactory.createDevice(devices.get(selectedChannel));
        if (baseDevice instanceof CommonDevice) {
            CommonDevice commonDevice = (CommonDevice) baseDevice;
            boolean checked = rotateSwitch.isChecked();
            commonDevice.setViReverse(checked ? 2 : 0, new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    boolean success = false;
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result != null && result.isSuccess()) {
                            success = true;
                        }
                    }
                    if (success) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        rotateSwitch.setChecked(!checked);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_setting_rotate) {
            saveRotateSetting();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare runs before setContentView, so device is already set when view setup reads it.
        onPrepare();
        setContentView(R.layout.activity_nvr_image_flip);
    }
}
