/*
 * Shows and changes a camera's microphone and speaker volume with two seek bars. onPrepare
 * resolves the camera from the intent's device id, and refreshUi starts a background capacity
 * request. On success a SoundController is made and the audio config is fetched into the camera's
 * settings queues; the controller then copies the input and output volumes into the seek bars.
 * Each seek bar sends its progress to the device only when the user lifts the finger, as the
 * involume or outvolume argument of the same audio setter.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.api.encoder.AudioConfigInfo;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.CommandQueues;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 声音控制界面
 */
public class JSettingSoundActivity extends BaseActivity implements PlayerActions{

    private static final String TAG = JSettingSoundActivity.class.getSimpleName();
    private SoundSettingItemView micVolumeView;
    private SoundSettingItemView speakerVolumeView;
    /**
     * Typed as TaskCallback and null until the capacity request succeeds. loadVolumeInfo's
     * callback calls onStart4 on it to fill the seek bars.
     */
    private TaskCallback controller;
    private CameraInfo cameraInfo = null;
    private CommonDevice cameraApi = null;
    private LoadingView loadingView;

    private SoundController createController(CommonDeviceCapacity device) {
        return new SoundController(device);
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        // Here the capacity request starts from refreshUi, and initViews has an empty body. This
        // is the reverse of the sensitivity screen.
        if(getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + deviceId);
            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            cameraApi = (CommonDevice) DeviceFactory.createDevice(cameraInfo);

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

    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    /**
     * Needs loadingView already assigned by updateControls. Capacity is fetched on an io thread
     * and the Boolean is handled on the main thread, and a result that arrives after the activity
     * stopped is dropped. On failure a toast is shown and no controller is made, so the volumes
     * are never loaded.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. "
                                    + "cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if(result) {
                            setupController((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Fetches the current audio config, caches it in the settings queues, then has the controller
     * push both volumes into the seek bars. The loading view is hidden after either outcome. A
     * failed or empty response shows a toast and leaves the seek bars where they were.
     */
    private void loadVolumeInfo() {
        loadingView.setVisibility(View.VISIBLE);
        cameraApi.getAudioCfg(new ObjectPanelCallback<AudioConfigInfo>() {
            @Override
            public Class<AudioConfigInfo> getType() {
                return AudioConfigInfo.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<AudioConfigInfo> response) {
                if (response.isSuccess() && response.getData() != null) {
                    cameraInfo.getSettingsConfig().getAudioConfigInfo().setValue(response.getData());
                    controller.onStart4();
                } else {
                    ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    AppLog.warn(TAG, "initDevicePropertyValue: getVolumeMicInfo failure:" + response);
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only the device id goes into the intent; onPrepare looks the camera up again by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingSoundActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sound);
        onPrepare();
    }

    @Override
    public void updateControls() {
        micVolumeView = (SoundSettingItemView) findViewById(R.id.view_mic_volume);
        speakerVolumeView = (SoundSettingItemView) findViewById(R.id.view_speaker_volume);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // Only onStopTrackingTouch acts, so a drag sends one request with the final progress
        // rather than one request per step.
        micVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateMicVolume(seekBar.getProgress());
            }
        });
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A speaker drag also reports an analytics event with the new progress before the
                // request is sent.
                UmengEventReporter.reportIpcSettingSpeakVolumeClick(JSettingSoundActivity.this, seekBar.getProgress());
                updateSpeakerVolume(seekBar.getProgress());
            }
        });
    }

    /**
     * onFinish2 has an empty body in SoundController. The seek bars are wired in updateControls
     * instead, and loadVolumeInfo fills them.
     */
    private void setupController(CommonDeviceCapacity device) {
        controller = createController(device);
        controller.onFinish2();
        loadVolumeInfo();
    }

    /**
     * Sends only the involume key. Failures and empty data are only logged, and the seek bar keeps
     * the dragged value.
     */
    private void updateMicVolume(int progress) {
        CommandArgs args = new CommandArgs();
        args.putInt("involume",progress);

        cameraApi.setAudioFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                if (!response.isSuccess() || response.getData() == null) {
                    AppLog.warn(TAG, "updateMicVolume: setVolumeMicConfig failure:" + response);
                }
            }
        });
    }

    /**
     * Same request as updateMicVolume, but with the outvolume key.
     */
    private void updateSpeakerVolume(int progress) {
        CommandArgs args = new CommandArgs();
        args.putInt("outvolume",progress);

        cameraApi.setAudioFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                if (!response.isSuccess() || response.getData() == null) {
                    AppLog.warn(TAG, "updateSpeakerVolume: setVolumeMicConfig failure:" + response);
                }
            }
        });
    }

    /**
     * Copies the cached volumes into the seek bars. It reads only cameraInfo's settings queues and
     * never calls the device itself.
     */
    private class SoundController implements TaskCallback {
        private CommonDeviceCapacity device;

        public SoundController(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void onStart4() {
            refreshMicProgress();
            refreshSpeakerProgress();
        }

        @Override
        public void onFinish2() {
        }

        protected void refreshMicProgress() {
            CommandQueues queues = cameraInfo.getSettingsConfig();

            // Guards against a missing queue set or cached audio value. In that case the bar keeps
            // its position and only a warning is logged.
            if (queues != null
                    && queues.getAudioConfigInfo().getValue() != null) {
                AudioConfigInfo propertyValue = (AudioConfigInfo) queues.getAudioConfigInfo().getValue();
                micVolumeView.setProgress(propertyValue.getInVolume());
            } else {
                AppLog.warn(TAG, "propertyValue is null");
            }
        }

        protected void refreshSpeakerProgress() {
            CommandQueues queues = cameraInfo.getSettingsConfig();

            // Same guard as in refreshMicProgress, here for the output volume.
            if (queues != null
                    && queues.getAudioConfigInfo().getValue() != null) {
                AudioConfigInfo propertyValue = (AudioConfigInfo)queues.getAudioConfigInfo().getValue();
                speakerVolumeView.setProgress(propertyValue.getOutVolume());
            } else {
                AppLog.warn(TAG, "propertyValue is null");
            }
        }
    }


}
