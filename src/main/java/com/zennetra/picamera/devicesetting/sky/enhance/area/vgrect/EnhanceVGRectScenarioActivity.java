/*
 * Lets the user choose indoor or outdoor scenario mode for a camera's rectangle-area alarm config
 * and sends the choice to the device. The config object arrives through TimedObjectCache under a
 * key in the intent, and the camera is found by its IoT id. Creation requests the device capacity
 * on an IO thread, and once that succeeds on the main thread an inner controller is started and
 * marks the current mode. Stopping cancels any pending request and sets a flag, so the next start
 * asks again if the controller was never built.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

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
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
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

public class EnhanceVGRectScenarioActivity extends BaseActivity
        implements PlayerActions, View.OnClickListener {
    private static final String TAG = "EnhanceVGRectScenarioActivity";

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private CameraSettingsClient devicePresenter = null;
    private ScenarioModeController scenarioPresenter = null;
    /**
     * Shared model that the controller edits and the check views show; it stays null when the
     * cache gave nothing back.
     */
    private RegionAlarmConfig settings = null;
    /**
     * Set by onStop so that onStart knows a capacity request may have been cancelled before the
     * controller existed.
     */
    private boolean capacityStopped = false;

    public static void launch(Context context, CameraInfo cameraInfo, RegionAlarmConfig settings) {
        Intent intent = new Intent(context, EnhanceVGRectScenarioActivity.class);
        String iotId = cameraInfo.getAliDeviceId();
        intent.putExtra("extra_iot_id", iotId);
        // The config object goes through an in-memory cache, and only its key travels in the
        // intent.
        intent.putExtra("extra_data_key",
                TimedObjectCache.getInstance().put(settings));
        context.startActivity(intent);
    }

    private ScenarioModeController createScenarioPresenter(CommonDeviceCapacity source) {
        return new ScenarioModeController(source);
    }

    private void requestDeviceCapacity() {
        // loadingView must already have been found by updateControls.
        loadingView.setVisibility(View.VISIBLE);

        // Capacity is fetched on an IO thread and the result handled on the main thread, where
        // views can be changed.
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives while the activity is not started is dropped, and
                        // the loading view is left as it is.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // On success the capacity is read from cameraInfo's cloud state, which
                            // must be a CommonDeviceCapacity for the cast to pass.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            // Kept so onStop can cancel the request through disposables.clear.
            disposables.add(disposable);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent != null) {
            intent = getIntent();
            String dataKey = getIntent().getStringExtra("extra_data_key");
            settings = (RegionAlarmConfig) TimedObjectCache.getInstance().pop(dataKey);

            String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId);

            // devicePresenter is built from this cameraInfo, and setIndoorMode later sends its
            // request through it.
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            devicePresenter = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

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
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        // This starts the capacity request, so it runs once from onPrepare during onCreate.
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        if (scenarioPresenter != null) {
            scenarioPresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);

        onPrepare();
    }

    private void startPresenter(CommonDeviceCapacity source) {
        scenarioPresenter = createScenarioPresenter(source);
        // onFinish2 does nothing; onStart4 marks the current mode from settings, if there is one.
        scenarioPresenter.onFinish2();
        scenarioPresenter.onStart4();
    }

    // indoor: 0 = outdoor, 1 = indoor
    private void updateIndoorViews(int indoor) {
        CheckSettingItemView2 view;
        // Any value other than 0 or 1 logs a warning, shows a toast and leaves the current
        // selection unchanged.
        switch (indoor) {
            case 0: {
                view = outdoorView;
                break;
            }
            case 1: {
                view = indoorView;
            }
            break;
            default: {
                AppLog.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                return;
            }
        }

        // Clearing both first keeps exactly one option selected; for indoor 1, the indoor view
        // ends up selected and the outdoor view cleared.
        outdoorView.setSelected(false);
        indoorView.setSelected(false);
        view.setSelected(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With a controller, the views are redrawn from settings, which a response may have
        // changed while stopped; without one, the request is repeated only if onStop cancelled it.
        // The first onStart does neither, because onCreate has already sent the request.
        if (scenarioPresenter != null) {
            scenarioPresenter.syncIndoorViews();
        } else if (capacityStopped) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels any capacity request still pending.
        disposables.clear();
        capacityStopped = true;
    }

    @Override
    public void updateControls() {
        outdoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_vgrect);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    private class ScenarioModeController implements TaskCallback, View.OnClickListener {
        /**
         * activity and owner both point at the enclosing activity.
         */
        final EnhanceVGRectScenarioActivity activity = EnhanceVGRectScenarioActivity.this;
        protected final EnhanceVGRectScenarioActivity owner = EnhanceVGRectScenarioActivity.this;
        protected CameraSettingsClient devicePresenter = null;
        private CommonDeviceCapacity source = null;

        public ScenarioModeController(CommonDeviceCapacity source) {
            this.source = source;

            devicePresenter = (CameraSettingsClient) DeviceFactory.createDevice(activity.cameraInfo);
        }


        @Override
        public void onStart4() {
            if (activity.settings != null) {
                activity.updateIndoorViews(activity.settings.getIndoor());
            }
        }

        @Override
        public void onFinish2() {
        }

        public void syncIndoorViews() {
            if (activity.settings != null) {
                activity.updateIndoorViews(activity.settings.getIndoor());
            }
        }

        /**
         * Sets the new value before sending it and restores it if the device rejects it. Does
         * nothing if settings is null, which happens if no object was stored under the intent's key.
         */
        private void setIndoorMode(final int indoor) {
            if (activity.settings == null) {
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);

            final int indoorBefore = activity.settings.getIndoor();
            activity.settings.setIndoor(indoor);

            // The request goes through the activity's devicePresenter, not the controller's, and
            // it must be an IpcDetectDevice for the cast to pass.
            IpcDetectDevice detectDevice = (IpcDetectDevice) activity.devicePresenter;
            detectDevice.setVGRectDetectSimple(activity.settings,
                    new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG, "setAreaIndoor:" + response);
                            activity.loadingView.setVisibility(View.INVISIBLE);

                            // When not resumed, the new value stays in settings only if the device
                            // took it. syncIndoorViews shows it on the next onStart.
                            if (activity.isResumed()) {

                                // The check views change only after the device accepts the value,
                                // so after a failure the previous choice is still shown.
                                if (response.isSuccess() && response.getCode() == 200) {
                                    activity.updateIndoorViews(indoor);
                                } else {
                                    activity.settings.setIndoor(indoorBefore);

                                    ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                                }
                            } else {
                                AppLog.warn(TAG, "setAreaIndoor onResponse ignore, activity is not resume");
                                if (!(response.isSuccess() && response.getCode() == 200)) {
                                    activity.settings.setIndoor(indoorBefore);
                                }
                            }
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            // Indoor sends 1 and outdoor 0, matching updateIndoorViews; any other id is logged by
            // its resource name.
            switch (v.getId()) {
                case R.id.view_scenario_indoor_vgrect: {
                    setIndoorMode(1);
                    break;
                }
                case R.id.view_scenario_outdoor_vgrect: {
                    setIndoorMode(0);
                    break;
                }
                default: {
                    AppLog.warn(TAG,
                            "CommonCapacityPresenter onClick not match view id:" +
                                    ViewUtils.findIdName(R.id.class, v.getId()));
                }
            }
        }
    }
}
