/*
 * Lets the user pick one of three person-detection scenarios for a camera, kept in
 * config.getIndoor as 0 for the indoor-human view, 1 for outdoor-human and 2 for
 * outdoor-human-and-car. start passes the DetectHumanConfig through TimedObjectCache by key, and
 * onPrepare reads it back along with the camera. onPrepare then requests the device's capacity. On
 * success a ScenarioModePresenter is bound, marks the current scenario and from then on handles
 * taps forwarded by the activity. A tap writes the new value into config, sends the whole config
 * to the device, and keeps the value only if the device accepts it.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * description:场景模式
 */
public class EnhanceHumanScenarioModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = "EnhanceHumanScenarioModeActivity";
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanCarView = null;
    private LoadingView loadingView = null;

    private DetectHumanConfig config = null;

    private CameraInfo cameraInfo = null;
    private ScenarioModePresenter presenter = null;
    /**
     * Set by every onStop and never cleared. onStart uses it to tell a restart, which may need a
     * new capacity request, from the first start, whose request onPrepare has already issued.
     */
    private boolean capacityStopped = false;


    /**
     * Created only after a successful capacity request. It owns the device wrapper used to push
     * config changes and the mapping between views and scenario values.
     */
    private class ScenarioModePresenter implements TaskCallback, View.OnClickListener {
        final EnhanceHumanScenarioModeActivity activity = EnhanceHumanScenarioModeActivity.this;
        private CommonDeviceCapacity model;
        protected final EnhanceHumanScenarioModeActivity outerActivity = EnhanceHumanScenarioModeActivity.this;
        protected final IpcDetectDevice deviceModel;

        public ScenarioModePresenter(CommonDeviceCapacity capacity) {
            this.model = capacity;
            // The cast requires the device built for this camera to be an IpcDetectDevice; any
            // other type throws ClassCastException here, inside bindPresenter.
            this.deviceModel = (IpcDetectDevice) DeviceFactory.createDevice(cameraInfo);
        }

        private void applyScenarioMode(final int indoorType) {
            if (config == null) {
                AppLog.error(TAG, "setScenarioMode ignore, config is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Kept so the optimistic change below can be undone if the device rejects it.
            final int oldConfigValue = config.getIndoor();
            // 执行操作
            config.setIndoor(indoorType);
            // The whole config is sent with only indoor changed. runOnUiThread returns true to ask
            // for the reply on the UI thread, where the views below are touched.
            deviceModel.setHumanDetectSimple(config, new JsonPanelCallback() {

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setScenarioMode:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // If the activity is no longer resumed, the local value is reverted only if
                    // the device refused it, and the views are left unchanged.
                    if (!activity.isResumed()) {
                        AppLog.warn(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            config.setIndoor(oldConfigValue);
                        }
                        return;
                    }

                    // Success needs both isSuccess and code 200. For example, a success flag with
                    // code 500 counts as a failure, reverts the value and shows a toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateScenarioViews(indoorType);
                    } else {
                        config.setIndoor(oldConfigValue);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Only the matching view is marked selected and the other views are cleared. Unknown
         * values are logged and mark nothing.
         */
        private void updateScenarioViews(int scenarioType) {
            // For example, an indoor value of 2 selects outdoorHumanCarView and clears the other
            // two.
            CheckSettingItemView2 selectedView = null;
            switch (scenarioType) {
                case 0:
                    selectedView = indoorHumanView;
                    break;

                case 1:
                    selectedView = outdoorHumanView;
                    break;

                case 2:
                    selectedView = outdoorHumanCarView;
                    break;

                default: {
                    AppLog.warn(TAG, "updateScenarioViews not match outdoor: " + scenarioType);
                }
                break;
            }

            if (selectedView != null) {
                indoorHumanView.setSelected(false);
                outdoorHumanView.setSelected(false);
                outdoorHumanCarView.setSelected(false);
                selectedView.setSelected(true);
            }
        }

        @Override
        public void onStart4() {
            // Does the same work as refreshSelection: it redraws the selection from config. A null
            // config leaves the views as they are.
            if (config != null) {
                updateScenarioViews(config.getIndoor());
            }
        }

        @Override
        public void onFinish2() {
            // nothing
        }

        public void refreshSelection() {
            if (config != null) {
                updateScenarioViews(config.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            // These values must match the cases in updateScenarioViews so that a successful change
            // marks the tapped view.
            int selectedItem;
            final int viewId = v.getId();
            switch (viewId) {
                case R.id.view_scenario_indoor_human:
                    selectedItem = 0;
                    break;

                case R.id.view_scenario_outdoor_human:
                    selectedItem = 1;
                    break;

                case R.id.view_scenario_outdoor_human_and_car:
                    selectedItem = 2;
                    break;

                default: {
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, viewId));
                    // An unknown id returns before the loading view is shown or any request is
                    // sent.
                    return;
                }
            }

            applyScenarioMode(selectedItem);
        }
    }

    private ScenarioModePresenter createPresenter(CommonDeviceCapacity capacity) {
        return new ScenarioModePresenter(capacity);
    }

    @Override
    public void initViews() {
    }

    /**
     * The presenter is bound only when the capacity request succeeds. Until then, clicks are
     * dropped in onClick. If the activity is not started when the result arrives, the result is
     * discarded and the loading view stays visible until onStart asks again.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity check runs on an IO thread, and its result is handled on the main thread.
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStarted()) {
                            return;
                        }

                        // 刷新界面
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // The cast requires the camera's cloud state to be a
                            // CommonDeviceCapacity once the request succeeds.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

        // The subscription goes into disposables, which onStop clears. That cancels an unfinished
        // capacity request, and onStart then issues a new one.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    private void bindPresenter(CommonDeviceCapacity model) {
        presenter = createPresenter(model);
        // onFinish2 does nothing; onStart4 marks the scenario stored in config.
        presenter.onFinish2();
        presenter.onStart4();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        final String configKey = getIntent().getStringExtra("extra_data_key");
        // Read through the key that start put into the intent. config may be null, and
        // applyScenarioMode and the selection refresh both check for that.
        config = (DetectHumanConfig) TimedObjectCache.getInstance().pop(configKey);

        String iotId = getIntent().getStringExtra("extra_iot_id");
        AppLog.debug(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        // showError does nothing here. refreshUi starts the capacity request, which needs
        // loadingView to have been found already by updateControls through initViews2.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
        // nothing
    }

    @Override
    protected void initViews2() {
        // The views must be found before hideError attaches click listeners to them.
        updateControls();

        hideError();
    }

    public static void start(Context context, CameraInfo cameraInfo, DetectHumanConfig config) {
        Intent intent = new Intent(context, EnhanceHumanScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        // Only the key that TimedObjectCache returns goes into the intent, not the config itself.
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(config));
        context.startActivity(intent);
    }

    @Override
    public void hideError() {
        // The activity is the listener because the presenter may not exist yet; onClick forwards
        // taps only once it does.
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
        outdoorHumanCarView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        // 请求设备能力
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        // onPrepare runs once here, after setContentView, so the capacity request is issued once
        // per creation; onStart repeats it only after a stop.
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a stop, a bound presenter just redraws the selection from config. A presenter that
        // is still unbound requests capacity again, because onStop cancelled the earlier request.
        if (presenter != null) {
            presenter.refreshSelection();
        } else if (capacityStopped) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
        // This flag is what lets onStart tell a restart from the first start.
        capacityStopped = true;
    }

    @Override
    public void updateControls() {
        outdoorHumanView = findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = findViewById(R.id.view_scenario_indoor_human);
        outdoorHumanCarView = findViewById(R.id.view_scenario_outdoor_human_and_car);

        loadingView = findViewById(R.id.view_loading);
    }
}
