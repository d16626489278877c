/*
 * Lets the user pick the vgline detection direction: A to B (0), B to A (1) or both (2), kept in
 * the config's region field. The flow matches the scenario screen. start parks the config in
 * TimedObjectCache, onPrepare pops it and starts a background device-capacity request, and a
 * successful result while started creates a TriggerModePresenter. That presenter marks the current
 * direction and handles clicks on the three views. Each click sends the whole config with the new
 * value, and the old value comes back on any failure, whether or not the activity is still
 * resumed.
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
public class EnhanceVGLineTriggerModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";
    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothView = null;

    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private CameraSettingsClient settingsPresenter = null;
    private TriggerModePresenter triggerModePresenter = null;
    /**
     * Set in every onStop so that onStart requests the capacity again only on a restart, not on
     * the first start that onPrepare already covered.
     */
    private boolean capacityStopped = false;
    /**
     * Popped from TimedObjectCache in onPrepare; its region field holds the direction, and
     * setDetectDirection edits it in place.
     */
    private DetectHumanConfig2 config = null;

    // 0: A to B, 1: B to A, 2: both directions
    private void updateDirectionViews(int detectDirection) {
        // Only the matching view is set selected; the others are cleared.
        CheckSettingItemView2 selectedView = null;
        switch (detectDirection) {
            case 0:
                selectedView = a2bView;
                break;

            case 1:
                selectedView = b2aView;
                break;

            case 2:
                selectedView = bothView;
                break;

            // An unknown value only logs; unlike the scenario screen there is no toast, and the
            // previous selection is left as it was.
            default:
                AppLog.error(TAG, "updateDirectionViews not match direction: " + detectDirection);
                return;
        }

        // Example: direction 2 clears a2bView and b2aView and selects bothView.
        a2bView.setSelected(false);
        b2aView.setSelected(false);
        bothView.setSelected(false);
        selectedView.setSelected(true);
    }

    private TriggerModePresenter createPresenter(CommonDeviceCapacity model) {
        return new TriggerModePresenter(model);
    }

    /**
     * Shows the spinner, runs the capacity request on the io scheduler and returns to the main
     * thread. The subscription is added to disposables, which onStop clears to cancel a request
     * that is still pending.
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
                            // The presenter is created only on success while started; otherwise
                            // the failure toast is shown and clicks stay ignored.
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
     * Only the cache key and the camera id travel in the intent; onPrepare uses the key to pop the
     * config back out of TimedObjectCache.
     */
    public static void start(Context context, CameraInfo cameraInfo , DetectHumanConfig2 config) {
        final Intent intent = new Intent(context, EnhanceVGLineTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(config));
        context.startActivity(intent);
    }

    private void startPresenter(CommonDeviceCapacity model) {
        this.triggerModePresenter = createPresenter(model);
        // onFinish2 does nothing here; onStart4 marks the stored direction.
        this.triggerModePresenter.onFinish2();
        this.triggerModePresenter.onStart4();
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        if (getIntent() != null) {
            Intent intent = getIntent();
            String key = intent.getStringExtra("extra_data_key");
            config = (DetectHumanConfig2) TimedObjectCache.getInstance().pop(key);

            // The camera is looked up in the app state by the id that start stored.
            final String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            settingsPresenter = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

            showError();
            // refreshUi is what starts the capacity request; showError and initViews are empty in
            // this class.
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // updateControls must come first, because hideError sets listeners on the three views it
        // finds, and requestDeviceCapacity uses the loadingView it finds.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        // Clicks before the presenter exists are dropped, so nothing can be saved until the
        // capacity request has succeeded.
        if (this.triggerModePresenter != null) {
            this.triggerModePresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);

        this.onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a presenter, the views are repainted from the config; without one, only a restart
        // after onStop sends a new capacity request.
        if (this.triggerModePresenter != null) {
            triggerModePresenter.onActivityStart();
        } else if (capacityStopped) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a capacity request still in flight, so its callback does not run after the
        // activity stops.
        disposables.clear();
        capacityStopped = true;
    }

    @Override
    public void updateControls() {
        a2bView = findViewById(R.id.view_detect_direction_a2b);
        b2aView = findViewById(R.id.view_detect_direction_b2a);
        bothView = findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Built only after a successful capacity request; it uses the outer activity's config,
     * loadingView and settingsPresenter.
     */
    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {
        final EnhanceVGLineTriggerModeActivity activity = EnhanceVGLineTriggerModeActivity.this;

        private CommonDeviceCapacity model;
        private CameraSettingsClient presenter = null;
        protected EnhanceVGLineTriggerModeActivity hostActivity = EnhanceVGLineTriggerModeActivity.this;

        public TriggerModePresenter(CommonDeviceCapacity model) {
            this.model = model;
            presenter = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        }

        /**
         * The direction is stored in the config through setRegion, and getRegion is read back to
         * pick the view. It is written before the request so that the request carries it, and it
         * is restored if the request fails.
         */
        private void setDetectDirection(final int direction) {
            // With no config, nothing is sent and the spinner is not shown.
            if (activity.config == null) {
                AppLog.error(TAG, "setDetectDirection config is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Example: with region 0 stored, a click on bothView sends the config with region 2; a
            // failed or non-200 reply puts 0 back.
            final int previousDirection = activity.config.getRegion();
            activity.config.setRegion(direction);
            ((IpcDetectDevice) settingsPresenter).setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    // Returning true asks for the response on the UI thread, where the spinner,
                    // views and toasts are updated.
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setDetectDirection:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Rollback runs before the resumed check, so the config is restored even when
                    // the response comes after the activity has left the resumed state; in that
                    // case only the views and the toast are skipped.
                    if (!(response.isSuccess() && response.getCode() == 200)) {
                        activity.config.setRegion(previousDirection);
                    }
                    if (!isResumed()) {
                        AppLog.error(TAG, "setDetectDirection onResponse ignore, activity is not resume");
                        return;
                    }

                    if (response.isSuccess() && response.getCode() == 200) {
                        // On success the selection moves to the new direction and the success
                        // toast is shown; a failure only shows a toast, because the selection was
                        // never changed.
                        updateDirectionViews(direction);
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onStart4() {
            if (activity.config != null) {
                // Marks the direction stored in the config; with a null config, no view is
                // selected.
                activity.updateDirectionViews(activity.config.getRegion());
            }
        }

        @Override
        public void onFinish2() {

        }

        /**
         * Runs on each later start, so a direction saved while the activity was not resumed is
         * shown when it starts again.
         */
        public void onActivityStart() {
            if (activity.config != null) {
                activity.updateDirectionViews(activity.config.getRegion());
            }
        }

        @Override
        public void onClick(View v) {
            int direction = 0;
            // Maps the tapped view to the value sent: a2b to 0, b2a to 1, both to 2. Any other id
            // is logged by its resource name and nothing is sent.
            switch (v.getId()) {
                case R.id.view_detect_direction_a2b:
                    direction = 0;
                    break;

                case R.id.view_detect_direction_b2a:
                    direction = 1;
                    break;

                case R.id.view_detect_direction_both_a_and_b:
                    direction = 2;
                    break;

                default:
                    AppLog.error(TAG, "CommonCapacityPresenter onClick not match view id: " +
                            ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }

            // Sent even when the tapped direction is already the selected one.
            setDetectDirection(direction);
        }
    }
}
