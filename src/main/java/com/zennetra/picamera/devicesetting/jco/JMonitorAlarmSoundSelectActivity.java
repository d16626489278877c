/*
 * Screen for choosing which of three alarm sounds a camera plays. Setup is a chain. initViews
 * requests the device capacity off the main thread, and on success onCapacityLoaded creates the
 * SoundSelectPresenter, which attaches click listeners to the three rows. Device properties are
 * requested next, and once they arrive the presenter reads the current sound from the device and
 * marks its row. If the capacity reply arrives while the screen is not started, the UI work is
 * deferred and the request is repeated in onResume. Clicking a row sends the new sound code, and
 * the selection moves only after the device accepts it.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.api.encoder.AlarmInfo;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 报警提示音
 */
public class JMonitorAlarmSoundSelectActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = "JMonitorAlarmSoundSelectActivity";
    private CameraInfo deviceInfo;
    private CheckSettingItemView2 warningView;
    private CheckSettingItemView2 dogView;
    private CheckSettingItemView2 noPromptView;
    private LoadingView loadingView = null;
    private SoundSelectPresenter soundSelectPresenter = null;
    /**
     * Set when a capacity reply is set aside because the screen was not started. onResume clears
     * it and requests again.
     */
    private boolean capacityRequestPending = false;

    /**
     * 创建presenter的实例
     */
    private SoundSelectPresenter createPresenter(CommonDeviceCapacity commonDeviceCapacity) {
        return new SoundSelectPresenter(commonDeviceCapacity);
    }

    /**
     * 请求设备能力
     */
    private void checkDeviceCapacity() {
        // The loading view stays visible until a started screen handles a reply, so a deferred
        // reply leaves it showing until the repeated request completes.
        loadingView.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler and its result is observed on the main thread, so
        // the consumer can touch views directly.
        DeviceRx.singleOfDeviceCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged even when the screen is no longer started. Only
                        // the UI work below is skipped then, and the request is repeated on resume.
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }

                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // After a successful request, the capacity is read from the camera's
                            // cloud state and cast to CommonDeviceCapacity.
                            onCapacityLoaded((CommonDeviceCapacity) deviceInfo.getCloudState());
                        } else {
                            // On failure no presenter is created, so the rows get no click
                            // listeners and no sound is loaded.
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * 加载设备信息
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);

        // Properties are requested only after soundSelectPresenter exists, because onSucceeded calls
        // soundSelectPresenter.onStart4().
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(deviceInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                // onStart4 only starts the alarm-sound read, so the loading view is hidden here
                // before that reply arrives.
                soundSelectPresenter.onStart4();

                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                // On failure the rows keep their click listeners, but no row is marked selected.
                AppLog.warn(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));

                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, JMonitorAlarmSoundSelectActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());

        context.startActivity(intent);
    }

    /**
     * The presenter must exist and onFinish2 must wire the row clicks before the property request
     * starts, because the property callback calls into the presenter.
     */
    private void onCapacityLoaded(CommonDeviceCapacity capacity) {
        soundSelectPresenter = createPresenter(capacity);
        soundSelectPresenter.onFinish2();

        loadDeviceProperties();

    }

    @Override
    public void initViews() {
        checkDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        // Only deviceInfo is resolved here. The device service is created later, inside the
        // presenter.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        deviceInfo = App.getInstance().getAppState().getCameraById(iotId);
        showError();
        refreshUi();
        initViews();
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

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_monitor_alarm_sound_select);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a reply that is deferred again sets it anew.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            checkDeviceCapacity();
        }
    }

    @Override
    public void updateControls() {
        // checkDeviceCapacity and the presenter read these fields, so they must be bound before
        // either of them runs.
        warningView = (CheckSettingItemView2) findViewById(R.id.view_warning);
        dogView = (CheckSettingItemView2) findViewById(R.id.view_dog);
        noPromptView = (CheckSettingItemView2) findViewById(R.id.view_no_prompt);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Owns this screen's device service and handles row clicks. It is created only after the
     * capacity request succeeds. Both activity and hostActivity refer to the enclosing instance.
     */
    private class SoundSelectPresenter implements TaskCallback, View.OnClickListener {
        final JMonitorAlarmSoundSelectActivity activity = JMonitorAlarmSoundSelectActivity.this;
        protected CommonDevice service = null;
        protected JMonitorAlarmSoundSelectActivity hostActivity;
        /**
         * 设备能力。
         */
        protected CommonDeviceCapacity capacity;

        /**
         * @param capacity 设备能力实例，不做非空判断。
         */
        public SoundSelectPresenter(CommonDeviceCapacity capacity) {
            this.hostActivity = JMonitorAlarmSoundSelectActivity.this;
            this.capacity = capacity;
            // Each presenter builds its own device service from the shared deviceInfo.
            service = (CommonDevice) DeviceFactory.createDevice(deviceInfo);
        }

        private void loadAlarmSound() {
            service.getAlarmAudioCfg(new ObjectPanelCallback<AlarmInfo>() {
                @Override
                public Class<AlarmInfo> getType() {
                    return AlarmInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<AlarmInfo> response) {
                    AlarmInfo v;

                    // A failed or empty read leaves every row unselected, and only a log line
                    // records it.
                    if (!response.isSuccess()
                            || (null == (v = response.getData()))) {
                        AppLog.warn(TAG, "switch infrared mode failure.");
                        return;
                    }

                    selectSound(v.getAlarmType());
                }
            });
        }

        @Override
        public void onStart4() {
            loadAlarmSound();
        }

        @Override
        public void onFinish2() {
            activity.warningView.setOnClickListener(this);
            activity.dogView.setOnClickListener(this);
            activity.noPromptView.setOnClickListener(this);
        }

        /**
         * Marks the target row as selected and clears the others. Codes outside 1–3 are logged and
         * change nothing.
         */
        public void selectSound(int soundType) {
            CheckSettingItemView2 targetView;

            // For example, selectSound(2) clears all three rows and then selects the dog row.
            switch (soundType) {
                case 1:
                    targetView = activity.warningView;
                    break;

                case 2:
                    targetView = activity.dogView;
                    break;

                case 3:
                    targetView = activity.noPromptView;
                    break;

                default:
                    AppLog.warn(TAG, "wrong sounden value from device, check please:" + soundType);
                    return;
            }

            // Clearing all three rows first keeps exactly one row selected, whatever the earlier
            // state was.
            activity.warningView.setSelected(false);
            activity.dogView.setSelected(false);
            activity.noPromptView.setSelected(false);
            targetView.setSelected(true);
        }

        @Override
        public void onClick(View view) {
            final int soundType;

            // Row ids map to the device codes 1, 2 and 3, the same codes that selectSound reads
            // back.
            switch (view.getId()) {
                case R.id.view_warning:
                    soundType = 1;
                    break;

                case R.id.view_dog:
                    soundType = 2;
                    break;

                case R.id.view_no_prompt:
                    soundType = 3;
                    break;

                default:
                    // An unknown id still sends code 1 after the warning is logged.
                    soundType = 1;
                    AppLog.warn(TAG, "onClick: unHandle click event, please check!");
                    break;
            }

            // The loading view is shown while the write is pending and hidden at the start of
            // onResult, whatever the outcome.
            activity.loadingView.setVisibility(View.VISIBLE);
            service.setAlarmAudioType(soundType, new ObjectPanelCallback<JcpResult>() {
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
                    JcpResult v;

                    activity.loadingView.setVisibility(View.GONE);

                    // A transport failure or an empty body gets the generic failure toast.
                    if (!response.isSuccess()
                            || (null == (v = response.getData()))) {
                        AppLog.warn(TAG, "setVolumeMicConfig: failure:" + response);
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        return;
                    }

                    if (!v.isSuccess()) {
                        String toastMessage;

                        // When the device rejects the write as an unknown command, the user sees a
                        // not-supported message instead of the generic one.
                        if (v.isNoSuchCommand()) {
                            AppLog.warn(TAG, "setVolumeMicConfig: failure:" + v);
                            toastMessage = activity.getString(R.string.setting_no_support_device);
                        } else {
                            AppLog.warn(TAG, "setVolumeMicConfig: failure:" + v);
                            toastMessage = activity.getString(R.string.setting_failed);
                        }

                        ToastHelper2.showToast(toastMessage);
                        return;
                    }

                    // The selection moves only after the device accepts the code, so a failed
                    // write leaves the previously marked row in place.
                    selectSound(soundType);
                }
            });
        }
    }
}
