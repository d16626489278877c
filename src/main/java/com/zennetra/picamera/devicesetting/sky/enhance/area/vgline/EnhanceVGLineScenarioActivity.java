/*
 * Lets the user set the vgline detection config's indoor value to outdoor (0) or indoor (1). start
 * parks the config in TimedObjectCache and sends its key along with the camera id. onPrepare takes
 * the config back, finds the camera, builds a settings client and starts a background
 * device-capacity request. Only when that request succeeds while the activity is started is a
 * ScenarioPresenter created; it marks the current choice and handles clicks on the two views. Each
 * click sends the whole config with the new value and changes the selection only after a 200
 * success.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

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
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.capacity.DeviceRx;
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
 * disposables, isStarted and isResumed are not declared here, so they come from BaseActivity.
 */
public class EnhanceVGLineScenarioActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = EnhanceVGLineScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private ScenarioPresenter scenarioPresenter = null;
    /**
     * Set in every onStop; lets onStart tell a restart apart from the first start, whose capacity
     * request onPrepare already made.
     */
    private boolean capacityStopped = false;
    /**
     * Popped from TimedObjectCache in onPrepare and edited in place by setCrossBorderIndoor; when
     * it is null, the code neither marks a selection nor sends a save.
     */
    private DetectHumanConfig2 vglineConfig = null;
    /**
     * The save request casts this to IpcDetectDevice, so the object DeviceFactory returns must
     * implement both types.
     */
    private CameraSettingsClient settingsPresenter = null;

    private ScenarioPresenter createPresenter(CommonDeviceCapacity model) {
        return new ScenarioPresenter(model);
    }


    // 0: outdoor, 1: indoor
    private void updateIndoorViews(int indoor) {
        // Only the matching view is set selected; the other view is cleared.
        CheckSettingItemView2 selectedView = null;
        switch (indoor) {
            case 0:
                selectedView = outdoorView;
                break;

            case 1:
                selectedView = indoorView;
                break;

            // A value other than 0 or 1 logs, shows the unknown-indoor toast and returns before
            // anything is cleared, so the previous selection stays.
            default:
                AppLog.error(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                return;
        }

        // Both views are cleared before one is set; for indoor 1, outdoorView ends unselected and
        // indoorView selected, whatever was selected before.
        outdoorView.setSelected(false);
        indoorView.setSelected(false);
        selectedView.setSelected(true);
    }

    /**
     * Shows the spinner, fetches the device capacity on the io scheduler and handles the result on
     * the main thread. The subscription is kept in disposables, which onStop clears, so a fetch
     * still running when the activity stops is cancelled.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable subscribe = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // If the activity stopped in the meantime, the spinner stays up and no
                        // presenter is created; onStart asks again.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSuccess) {
                            // startPresenter replaces any earlier presenter and then marks the
                            // config's current indoor value.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

        if (subscribe != null) {
            disposables.add(subscribe);
        }
    }

    /**
     * The config is stored in TimedObjectCache and only the returned key travels in the intent;
     * onPrepare pops the config with that key.
     */
    public static void start(Context context, CameraInfo cameraInfo , DetectHumanConfig2 config) {
        final Intent intent = new Intent(context, EnhanceVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(config));

        context.startActivity(intent);
    }

    private void startPresenter(CommonDeviceCapacity model) {
        this.scenarioPresenter = createPresenter(model);
        // onFinish2 is empty here, so the visible effect is onStart4 marking the stored indoor
        // value.
        this.scenarioPresenter.onFinish2();
        this.scenarioPresenter.onStart4();
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Everything below depends on the intent; without one, cameraInfo stays null and no
        // capacity request is made.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String key = intent.getStringExtra("extra_data_key");
            vglineConfig = (DetectHumanConfig2) TimedObjectCache.getInstance().pop(key);

            final String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId);
            // Finds the camera by the id that start put in extra_iot_id.
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            settingsPresenter = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

            // refreshUi starts the capacity request; showError and initViews are empty in this
            // class.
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
        // updateControls must run before hideError, which sets click listeners on the views that
        // updateControls finds.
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
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a capacity request has succeeded, and so before any presenter
        // exists, are dropped.
        if (this.scenarioPresenter != null) {
            this.scenarioPresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);

        this.onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a presenter, the selection is repainted from the config. Without one, only a
        // restart sends a new capacity request; the first start relies on the one made in
        // onPrepare.
        if (this.scenarioPresenter != null) {
            scenarioPresenter.onActivityStart();
        } else if (capacityStopped) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes a pending capacity request, so its result is not handled after the activity
        // stops.
        disposables.clear();
        capacityStopped = true;
    }

    @Override
    public void updateControls() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgline);
        indoorView = findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Created only after a successful capacity request; it reads vglineConfig, loadingView and
     * settingsPresenter from the outer activity.
     */
    private class ScenarioPresenter implements TaskCallback, View.OnClickListener {
        final EnhanceVGLineScenarioActivity activity = EnhanceVGLineScenarioActivity.this;
        private CommonDeviceCapacity model;
        private CameraSettingsClient presenter = null;

        protected EnhanceVGLineScenarioActivity hostActivity = EnhanceVGLineScenarioActivity.this;

        public ScenarioPresenter(CommonDeviceCapacity model) {
            this.model = model;
            presenter = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        }

        /**
         * Writes the new value into vglineConfig before sending, keeps the old one for rollback
         * and shows the spinner until a response arrives. Example: with 0 stored, a click on
         * indoorView sends the config with 1. A 200 success selects indoorView; any other result
         * puts 0 back and shows the failure toast.
         */
        private void setCrossBorderIndoor(final int indoor) {
            if (vglineConfig == null) {
                AppLog.error(TAG, "setCrossBorderIndoor ignore, vglineConfig is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            final int oldIndoor = vglineConfig.getIndoor();
            vglineConfig.setIndoor(indoor);

            ((IpcDetectDevice) settingsPresenter).setVGLineDetectSimple(vglineConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    // Returning true asks for the response on the UI thread, where the spinner and
                    // views are touched.
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setCrossBorderIndoor:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response after the activity has left the resumed state returns early and
                    // only restores the old value in vglineConfig on failure.
                    if (!isResumed()) {
                        AppLog.error(TAG, "setCrossBorderIndoor onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            vglineConfig.setIndoor(oldIndoor);
                        }
                        return;
                    }

                    // Success needs both the flag and code 200. On success the views change
                    // without a toast, unlike the trigger-mode screen.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateIndoorViews(indoor);
                    } else {
                        vglineConfig.setIndoor(oldIndoor);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onStart4() {
            // Marks the stored indoor value; with a null config, nothing is marked.
            if (activity.vglineConfig != null) {
                activity.updateIndoorViews(activity.vglineConfig.getIndoor());
            }
        }

        @Override
        public void onFinish2() {

        }

        /**
         * Repeats onStart4's repaint on each later start, so the views match the config after a
         * save whose response arrived while the activity was not resumed.
         */
        public void onActivityStart() {
            if (activity.vglineConfig != null) {
                activity.updateIndoorViews(activity.vglineConfig.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            int indoor = 0;
            // Maps the tapped view to the value sent: outdoorView to 0 and indoorView to 1. Any
            // other id is logged by its resource name and nothing is sent.
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline:
                    indoor = 0;
                    break;

                case R.id.view_scenario_indoor_vgline:
                    indoor = 1;
                    break;

                default:
                    AppLog.error(TAG, "CommonCapacityPresenter onClick not match view id:" +
                            ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }

            // Sent even when the tapped option is already selected.
            setCrossBorderIndoor(indoor);
        }
    }
}
