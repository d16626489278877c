/*
 * Lets the user pick whether a camera's virtual line detection runs in an outdoor or an indoor
 * scenario, and sends that choice to the device. The caller passes a MotionAreaConfig through
 * launch, which parks it in TimedObjectCache. onPrepare pops it, finds the camera by its id and
 * starts loading the device capacity off the main thread. Only once that load reports success is a
 * ScenarioPresenter built, which paints the current indoor value and turns clicks into
 * setVgLineIndoor requests. Until then clicks are ignored, and a load cut short by onStop runs
 * again on the next onStart.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JVGLineScenarioActivity extends BaseActivity implements PlayerActions, View.OnClickListener{
    private static final String TAG = JVGLineScenarioActivity.class.getSimpleName();
    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    private ScenarioPresenter scenarioPresenter = null;
    private MotionAreaConfig motionConfig = null;
    private CommonDevice device = null;
    /**
     * Set in onStop when the capacity request was still pending (no presenter and the loading view
     * still showing), since disposables.clear() cancelled it. onStart reads it, resets it and
     * requests the capacity again.
     */
    private boolean reloadCapacity = false;

    private ScenarioPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new ScenarioPresenter(capacity);
    }

    /**
     * Shows the loading view, so loadingView must already be bound by updateControls. The
     * subscription runs on an io thread and delivers on the main thread, and ok tells whether the
     * capacity request succeeded.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        if (!ok) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A failure is logged first even when the screen is no longer started.
                        // Past this check the views are touched, so nothing is updated while
                        // stopped.
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ok) {
                            // On success the capacity is read back from cameraInfo.getCloudState()
                            // and the presenter is created from it.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        // Kept in disposables so that onStop can cancel a request still in flight.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * cameraInfo is used only for its device id, which onPrepare uses to find the camera again.
     */
    public static void launch(Context context, final CameraInfo cameraInfo, final MotionAreaConfig config) {
        Intent intent = new Intent(context, JVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        // the config itself stays in the cache; only its key goes into the intent
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(config));
        context.startActivity(intent);
    }

    /**
     * onFinish2 is called before onStart4, and onStart4 shows the selection held in motionConfig.
     */
    private void startPresenter(CommonDeviceCapacity capacity) {
        scenarioPresenter = createPresenter(capacity);
        scenarioPresenter.onFinish2();
        scenarioPresenter.onStart4();
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if(intent != null){
            intent = getIntent();
            final String key = getIntent().getStringExtra("extra_data_key");
            // pop returns the config stored by launch, or null; onStart4, refresh and applyIndoor
            // each check for null.
            motionConfig = (MotionAreaConfig)TimedObjectCache.getInstance().pop(key);

            String iot = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iot);
            // The camera is looked up from the app state by id rather than carried in the intent;
            // refreshUi then starts the capacity load.
            cameraInfo = App.getInstance().getAppState().getCameraById(iot);
            device = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Binds the views first, because hideError sets click listeners on outdoorView and indoorView
     * and needs them bound.
     */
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
        loadDeviceCapacity();
    }

    /**
     * Taps that arrive before the capacity has loaded find no presenter and do nothing.
     */
    @Override
    public void onClick(View view) {
        if(scenarioPresenter != null) {
            scenarioPresenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        onPrepare();
    }

    /**
     * With a presenter, coming back only repaints the selection from motionConfig. Without one,
     * the capacity is requested again only when onStop cancelled the last request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(scenarioPresenter != null) {
            scenarioPresenter.refresh();
        } else if (reloadCapacity) {
            reloadCapacity = false;
            loadDeviceCapacity();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
        // Example: the user leaves while the loading view is visible, so the request is disposed,
        // the flag becomes true and the next onStart reloads. After a failed load the loading view
        // is already hidden, so no reload happens.
        reloadCapacity = scenarioPresenter == null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 0 selects outdoorView and 1 selects indoorView, and the other one is deselected. Any other
     * value is logged and shown in a toast, and the selection stays as it was.
     */
    private void updateIndoorViews(int indoor) {
        CheckSettingItemView2 view;
        switch (indoor) {
            case 0:
                view = outdoorView;
                break;
            case 1:
                view = indoorView;
                break;
            default:
                AppLog.error(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                return;
        }
        outdoorView.setSelected(view == outdoorView);
        indoorView.setSelected(view == indoorView);
    }

    @Override
    public void updateControls() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgline);
        indoorView = findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Exists only after a successful capacity load, and drives the indoor setting through its own
     * device instance built from cameraInfo.
     */
    private class ScenarioPresenter implements TaskCallback, View.OnClickListener {
        final JVGLineScenarioActivity activity = JVGLineScenarioActivity.this;
        private CommonDeviceCapacity capacity;
        private CommonDevice device = null;
        protected JVGLineScenarioActivity ownerActivity = JVGLineScenarioActivity.this;

        public ScenarioPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            this.device = (CommonDevice)DeviceFactory.createDevice(cameraInfo);
        }

        /**
         * The loading view stays visible until the reply arrives, which runOnUiThread asks to be
         * delivered on the main thread.
         */
        private void applyIndoor(final int indoor) {
            activity.loadingView.setVisibility(View.VISIBLE);
            device.setVgLineIndoor(indoor, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Any code other than 200 counts as failure. It is logged even if the screen
                    // has stopped, but the toast and the view updates happen only while started.
                    if (200 != response.getCode()) {
                        AppLog.error(TAG, "setCrossBorderIndoor onResponse failed. response: " + response);
                    }
                    if (!activity.isStarted()) {
                        return;
                    }
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    } else {
                        // The shared config is changed only after the device accepted the value,
                        // so a failed request leaves motionConfig and the selection unchanged.
                        if (activity.motionConfig != null) {
                            activity.motionConfig.setIndoor(indoor);
                        }
                        updateIndoorViews(indoor);
                    }
                }
            });
        }

        /**
         * Runs once when the presenter starts; with no config the views are left unchanged.
         */
        @Override
        public void onStart4() {
            if (activity.motionConfig != null) {
                updateIndoorViews(activity.motionConfig.getIndoor());
            }
        }

        @Override
        public void onFinish2() {

        }

        public void refresh() {
            if (activity.motionConfig != null) {
                updateIndoorViews(activity.motionConfig.getIndoor());
            }
        }

        @Override
        public void onClick(View view) {
            // The indoor tile maps to 1 and the outdoor tile to 0, matching updateIndoorViews. An
            // unknown id is logged by its resource name and nothing is sent.
            int indoor = 0;
            switch (view.getId()) {
                case R.id.view_scenario_indoor_vgline:
                    indoor = 1;
                    break;
                case R.id.view_scenario_outdoor_vgline:
                    indoor = 0;
                    break;
                default:
                    AppLog.error(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findIdName(R.id.class, view.getId()));
                    return;
            }
            applyIndoor(indoor);
        }
    }

}
