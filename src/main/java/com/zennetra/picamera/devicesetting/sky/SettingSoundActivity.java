/*
 * Shows and edits a camera's microphone switch and speaker volume. On creation it looks up the
 * camera by the id in the intent and requests its capacity on an IO thread. On success it hides
 * the controls the device lacks, then fetches property values and copies the cached microphone and
 * volume values into the views. A switch tap or a finished volume drag sends the new value through
 * the settings client. Only when the device answers with a success does the new value go into the
 * cached device status.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 支持属性如下：
 * （1）mic_switch
 * （2）speaker_volume
 */
public class SettingSoundActivity extends BaseActivity implements PlayerActions {

    private static final String TAG = SettingSoundActivity.class.getSimpleName();

    private TurnOnOffSettingItemView micSwitchView;
    private SoundSettingItemView speakerVolumeView;

    private LoadingView loadingView;

    /**
     * Resolved in onPrepare from app state by the intent's device id; every binder method and
     * response callback reads its getDeviceStatus cache, so it must be set before any of them run.
     */
    private CameraInfo cameraInfo = null;
    private CameraSettingsClient deviceController = null;
    /**
     * Stays null until the capacity request succeeds; the mic failure path checks for null because
     * a tap can come before that.
     */
    private TaskCallback viewBinder;

    private PropertyViewBinder createBinder(CommonDeviceCapacity currentDevice) {
        return new PropertyViewBinder(currentDevice);
    }

    /**
     * Splits binding into two steps: onFinish2 sets visibility from the capacity object and runs
     * first, while onStart4 copies values from the cached device status once properties have
     * loaded, and again when a mic change fails.
     */
    private class PropertyViewBinder implements TaskCallback {

        private CommonDeviceCapacity device;

        public PropertyViewBinder(CommonDeviceCapacity currentDevice) {

            this.device = currentDevice;
        }

        @Override
        public void onStart4() {
            bindMicSwitch();
            bindSpeakerVolume();
        }

        @Override
        public void onFinish2() {
            // Each control is shown only when the capacity reports that hardware, so a device
            // without a speaker never shows the volume bar.
            speakerVolumeView.setVisibility(device.hasSpeaker()? View.VISIBLE: View.GONE);
            micSwitchView.setVisibility(device.hasMicrophone()? View.VISIBLE: View.GONE);

        }

        /**
         * Reads the cached device status, not a fresh response; if the status has no mic property,
         * the switch keeps whatever state it already shows.
         */
        protected void bindMicSwitch() {

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            if (null != deviceProperties) {
                IntProperty micSwitch = deviceProperties.getMicSwitch();
                if (micSwitch != null) {

                    // Only 1 counts as on; 0, 2 or any other value leaves the switch unchecked.
                    boolean checked = micSwitch.getValue() == 1;
                    micSwitchView.setChecked(checked);
                }
            } else {

                AppLog.warn(TAG, "propertyValue is null");
            }
        }

        protected void bindSpeakerVolume() {

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            if (null != deviceProperties) {

                IntProperty speakerVolume = deviceProperties.getSpeakerVolume();
                if (speakerVolume != null) {

                    speakerVolumeView.setProgress(speakerVolume.getValue());
                }
            } else {

                AppLog.warn(TAG, "propertyValue is null");
            }

        }
    }

    /**
     * Only the device id goes into the intent; onPrepare looks the CameraInfo up again by that id,
     * so the passed instance itself is not kept.
     */
    public static void start(Context context, CameraInfo cameraInfo) {

        Intent intent = new Intent(context, SettingSoundActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());

        context.startActivity(intent);
    }

    /**
     * loadingView is set only in updateControls, so the views must be bound before this runs; the
     * capacity result comes back on the main thread as a Boolean.
     */
    private void requestDeviceCapacity() {

        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {

                        if (!success) {

                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When the screen is no longer started, the result is dropped after the
                        // failure log and the loading view is left visible.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {

                            applyProperty((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {

                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

    }

    /**
     * The binder is created before loadDeviceProperties because that request's success callback
     * calls viewBinder.onStart4.
     */
    private void applyProperty(CommonDeviceCapacity currentDevice) {

        viewBinder = createBinder(currentDevice);
        viewBinder.onFinish2();
        loadDeviceProperties();
    }

    private void loadDeviceProperties() {

        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {

            @Override
            public void onFailed() {

                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {

                // Ignores the propertyValue argument; the binder reads the values from
                // cameraInfo's cached device status.
                viewBinder.onStart4();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_sound);

        onPrepare();
    }

    /**
     * Runs from onCreate: resolves the camera and the settings client, then starts the capacity
     * request through refreshUi; showError and initViews have empty bodies here.
     */
    @Override
    protected void onPrepare() {

        if (getIntent() != null) {

            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + deviceId);

            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            deviceController = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Binds the views and their listeners in updateControls; hideError does nothing here.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    /**
     * Needs the cached device status; without it the tap is logged and nothing is sent. The value
     * sent is read from the switch's checked state at tap time.
     */
    public void onMicSwitchClick() {

        DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
        if (deviceProperties == null) {

            AppLog.error(TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        final int toValue = micSwitchView.isChecked()? 1: 0;
        deviceController.setMicSwitch(toValue, new JsonPanelCallback(){

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {

                AppLog.error(TAG, "onMicSwitchViewClick, response:" + response);
                loadingView.setVisibility(View.GONE);
                // Only code 200 counts as success here, while the volume path also checks
                // isSuccess.
                if (200 == response.getCode()) {
                    IntProperty micSwitch = deviceProperties.getMicSwitch();
                    if (micSwitch != null) {
                        micSwitch.setValue(toValue);
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    // On failure the binder rewrites the switch from the cached value, which was
                    // not changed, so the switch shows the last stored state again.
                    if (viewBinder != null) {
                        viewBinder.onStart4();
                    }
                }
            }
        });
    }

    /**
     * Sends one volume value per finished drag; on failure the cache is left unchanged and the bar
     * stays where the user released it.
     */
    private void updateSpeakerVolume(final int progress) {

        deviceController.setSpeakerVolume(progress, new JsonPanelCallback(){

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {

                AppLog.error(TAG, "updateSpeakerVolume, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());

                // Needs both isSuccess and code 200; any other answer only leaves the log line.
                if(response.isSuccess() && response.getCode() == 200) {

                    DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
                    if (deviceProperties == null) {
                        AppLog.warn(TAG, "propertyValue is null");
                        return;
                    }

                    IntProperty speakerVolume = deviceProperties.getSpeakerVolume();

                    if (speakerVolume != null) {
                        speakerVolume.setValue(progress);
                    } else {

                        // When the cache had no volume entry, one is created and stored so later
                        // bindings can show the new value.
                        speakerVolume = new IntProperty();
                        speakerVolume.setValue(progress);
                        deviceProperties.setSpeakerVolume(speakerVolume);
                    }
                }
            }
        });
    }

    @Override
    public void updateControls() {

        micSwitchView = findViewById(R.id.view_mic_switch);
        speakerVolumeView = findViewById(R.id.view_speaker_volume);
        loadingView = findViewById(R.id.view_loading);

        micSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventReporter.reportIpcSettingMicVolumeClick(SettingSoundActivity.this, !micSwitchView.isChecked());
                onMicSwitchClick();
            }
        });

        // Only onStopTrackingTouch sends a request, so a drag from 20 to 60 makes one call with 60
        // rather than one call per step.
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UmengEventReporter.reportIpcSettingSpeakVolumeClick(SettingSoundActivity.this, seekBar.getProgress());
                updateSpeakerVolume(seekBar.getProgress());
            }
        });
    }

}
