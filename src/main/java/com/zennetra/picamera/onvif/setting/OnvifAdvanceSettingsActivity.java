/*
 * Shows the advanced settings for a LAN camera: a status-light switch and a sound entry, both
 * served through the same camera's cloud account entry when the camera is bound. onPrepare finds
 * that entry and builds a cloud device from it. Tapping the light switch sends the switch state
 * through that device and, on success, copies the new value into the cached device properties.
 * Tapping the sound row reports an analytics event and opens the sound screen with the cloud
 * entry. The switch is set checked when the screen is prepared, on every resume and after each
 * reply.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class OnvifAdvanceSettingsActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {
    /**
     * 10 * 1000 milliseconds, that is 10 seconds.
     */
    public static final int TIMEOUT_MS = 10 * 1000;
    private static final String TAG = OnvifAdvanceSettingsActivity.class.getSimpleName();
    /**
     * Null when the camera has no cloud entry; applyStatusLight checks this before sending
     * anything.
     */
    private BaseIotDevice cloudDevice = null;
    private CameraInfo deviceInfo;
    private OnvifDevice device;
    private TurnOnOffSettingItemView lightSwitch;
    private CommonSettingItemView2 soundVolumeItem;
    private CommonSettingItemView2 apPasswordItem;
    private LoadingView loadingView = null;

    /**
     * Stores the device in TimedObjectCache and passes only its key in the intent;
     * OnvifBaseActivity.onPrepare reads the device back with that key.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent starter = new Intent(context, OnvifAdvanceSettingsActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        starter.putExtra("extra_data_key", key);
        context.startActivity(starter);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The same camera bound to the account (cloud device name = serial number) gives the
        // cloud device used for the status light and the sound screen.
        deviceInfo = App.getInstance().getAppState().getCameraByDeviceName(onvifDevice.getName());
        cloudDevice = deviceInfo != null ? DeviceFactory.createDevice(deviceInfo) : null;
        // The calls below use lightSwitch and the other view fields, so updateControls must
        // already have assigned them.
        if (getIntent() != null) {
            showError();
            refreshUi();
            initViews();
            refreshLightState();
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

    /**
     * 绑定点击事件
     */
    @Override
    public void hideError() {
        // Registers this activity as click listener for the rows found in updateControls.
        lightSwitch.setOnClickListener(this);
        soundVolumeItem.setOnClickListener(this);
        apPasswordItem.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_status_light:
                applyStatusLight();
                break;
            case R.id.view_sound_volume:
                // Reports the tap to analytics before opening the sound screen; deviceInfo may be
                // null when the camera is not bound.
                UmengEventReporter.reportIpcSettingSoundClick(this);
                SettingSoundActivity.start(this, deviceInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting_advance);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLightState();
    }

    private void refreshLightState() {
        // Sets the switch to checked without reading any stored or device value.
        lightSwitch.setChecked(true);
    }

    @Override
    public void updateControls() {
        lightSwitch = findViewById(R.id.view_status_light);
        soundVolumeItem = findViewById(R.id.view_sound_volume);
        apPasswordItem = findViewById(R.id.view_change_ap_password);
        loadingView = findViewById(R.id.view_loading);
    }


    private void applyStatusLight() {
        // A LAN camera not bound to the cloud has no cloud device to send the switch to.
        if (cloudDevice == null) {
            ToastHelper2.showToast(getString(R.string.setting_failed));
            return;
        }
        // The loading view stays visible until dispatchResponse hides it.
        loadingView.setVisibility(View.VISIBLE);
        // The value sent is the switch state at the moment of the tap: checked sends 1 and
        // unchecked sends 0.
        int onOff = lightSwitch.isChecked() ? 1 : 0;
        ((CameraSettingsClient) cloudDevice).setStatusLightSwitch(onOff, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                // Returning true asks for dispatchResponse to run on the UI thread, where it
                // changes views.
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // The reply must report success and also carry code 200; if either is missing, it
                // falls through to the failure toast.
                if (response.isSuccess() && response.getCode() == 200) {
                    // deviceInfo is non-null here because cloudDevice is only built from a
                    // non-null deviceInfo. The new value is copied into its cached status so other
                    // readers of deviceInfo see it without a new query.
                    DeviceProperties deviceProperties = (DeviceProperties) deviceInfo.getDeviceStatus();
                    if (deviceProperties == null) {
                        // Returning here also skips the refreshLightState call below.
                        return;
                    }
                    IntProperty currentValue = deviceProperties.getStatusLightSwitch();
                    if (currentValue != null) {
                        deviceProperties.getStatusLightSwitch().setValue(onOff);
                    } else {
                        // Creates the property when the cached status does not hold one yet.
                        IntProperty newIntProperty = new IntProperty();
                        newIntProperty.setValue(onOff);
                        deviceProperties.setStatusLightSwitch(newIntProperty);
                    }
                } else {
                    //显示错误提示
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
                //刷新显示
                refreshLightState();
            }
        });
    }
}
