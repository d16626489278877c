/*
 * Lets the user pick one of three detection scenario modes for a camera and sends the choice to
 * the device. start() passes the camera id and a cached DetectConfig through the intent, and
 * onPrepare reads them back before asking for the device capacity on an IO thread. Only when the
 * capacity reply succeeds is the inner presenter created; from then on the activity forwards item
 * clicks to it. The presenter calls the device API, and on a 200 reply it writes the mode into the
 * shared DetectConfig and moves the selection to the matching item.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.DetectConfig;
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

/**
 * 人形侦测 - 场景模式设置
 */
public class JHumanScenarioModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = "JHumanScenarioModeActivity";

    /**
     * The three selectable items and the spinner stay null until updateControls looks them up in
     * the layout.
     */
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanAndCarView = null;
    private LoadingView loadingView = null;

    /**
     * Comes from TimedObjectCache in onPrepare; the presenter checks it for null before each read
     * or write.
     */
    private DetectConfig detectSettings = null;
    private CameraInfo cameraInfo = null;

    private ScenarioModePresenter scenarioModePresenter = null;

    /**
     * Set by onStop and never reset, so onStart can tell that a capacity request may have been
     * cancelled before any presenter existed.
     */
    private boolean capacityStopped = false;

    private ScenarioModePresenter createPresenter(CommonDeviceCapacity model)
    {
        return new ScenarioModePresenter(model);
    }

    /**
     * Shows the spinner, runs the capacity request on an IO thread and handles the Boolean result
     * on the main thread; the subscription goes into disposables so onStop can cancel it.
     */
    private void requestCapacity()
    {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx
                .singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // The failure is still logged when the screen is no longer started, but
                        // the UI is then left untouched.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (!result) {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                            return;
                        }

                        // A successful request leaves the capacity in the camera's cloud state,
                        // which is cast and handed to a new presenter.
                        startPresenter((CommonDeviceCapacity)cameraInfo.getCloudState());
                    }
                });

        if (null != disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * The camera travels as its id and the DetectConfig as the key returned by
     * TimedObjectCache.put; onPrepare pops the object with that key.
     */
    public static void start(Context context, final CameraInfo cameraInfo, final DetectConfig detectConfig)
    {
        Intent intent = new Intent(context, JHumanScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(detectConfig));
        context.startActivity(intent);
    }

    /**
     * A new presenter is built for each successful capacity reply; its onStart4 selects the item
     * for the stored outdoor mode.
     */
    private void startPresenter(CommonDeviceCapacity model)
    {
        scenarioModePresenter = createPresenter(model);
        scenarioModePresenter.onFinish2();
        scenarioModePresenter.onStart4();
    }

    private class ScenarioModePresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity model;

        /**
         * Both this field and owner refer to the enclosing activity.
         */
        final JHumanScenarioModeActivity activity = JHumanScenarioModeActivity.this;
        protected final JHumanScenarioModeActivity owner = JHumanScenarioModeActivity.this;

        protected final CommonDevice api;

        public ScenarioModePresenter(CommonDeviceCapacity model)
        {
            this.model = model;
            // The device API is built once per presenter from the activity's camera and reused for
            // every tap.
            api = (CommonDevice) DeviceFactory.createDevice(activity.cameraInfo);
        }

        @Override
        public void onStart4() {
            // 更新界面
            if (null != activity.detectSettings) {
                updateScenarioViews(activity.detectSettings.getOutdoor());
            }
        }

        @Override
        public void onFinish2() {
        }

        public void onActivityStart() {
            if (null != activity.detectSettings) {
                updateScenarioViews(activity.detectSettings.getOutdoor());
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Item to mode sent to the device: indoor human 0, outdoor human 1, outdoor human and
            // car 2; any other view is logged and ignored.
            int mode = -1;
            switch (viewId) {
                case R.id.view_scenario_indoor_human:
                    mode = 0;
                    break;
                case R.id.view_scenario_outdoor_human:
                    mode = 1;
                    break;
                case R.id.view_scenario_outdoor_human_and_car:
                    mode = 2;
                    break;
                default:
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, viewId));
                    return;
            }

            setScenarioMode(mode);
        }

        /**
         * Example: tapping the outdoor human item sends 1. A 200 reply stores 1 in detectSettings
         * and selects outdoorHumanView alone. Any other code shows a failure toast and leaves both
         * the selection and the stored mode unchanged.
         */
        private void setScenarioMode(final int mode) {
            activity.loadingView.setVisibility(View.VISIBLE);

            api.setHumanDetectOutdoor(mode, new ObjectPanelCallback<JcpResult>() {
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
                    if (200 != response.getCode()) {
                        Log.w(TAG, "setScenarioMode onResponse failed. ");
                    }

                    // If the screen stopped before the reply, the mode is not stored either, so
                    // onActivityStart on return still shows the previous mode.
                    if (!activity.isStarted()) {
                        return;
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    if (200 == response.getCode()) {
                        if (null != activity.detectSettings) {
                            activity.detectSettings.setOutdoor(mode);
                        }
                        updateScenarioViews(mode);
                    }
                    else {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Marks only the item for mode as selected and clears the other items. An
         * unknown mode is logged and changes nothing.
         */
        private void updateScenarioViews(int mode) {
            CheckSettingItemView2 view;
            switch (mode) {
                case 0:
                    view = activity.indoorHumanView;
                    break;
                case 1:
                    view = activity.outdoorHumanView;
                    break;
                case 2:
                    view = activity.outdoorHumanAndCarView;
                    break;
                default:
                    AppLog.warn(TAG, "updateScenarioViews not match outdoor: " + mode);
                    return;
            }

            activity.indoorHumanView.setSelected(false);
            activity.outdoorHumanView.setSelected(false);
            activity.outdoorHumanAndCarView.setSelected(false);
            view.setSelected(true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void initViews() {
    }

    /**
     * Pops the cached settings, finds the camera by its id and starts the capacity request through
     * refreshUi; showError and initViews do nothing here.
     */
    @Override
    protected void onPrepare()
    {
        super.onPrepare();

        String data_key = getIntent().getStringExtra("extra_data_key");
        // The key is the one start() got from put; pop takes the object out of the cache.
        detectSettings = (DetectConfig) TimedObjectCache.getInstance().pop(data_key);

        // intent extra.
        String iot_id = getIntent().getStringExtra("extra_iot_id");
        AppLog.debug(TAG, "iotId: " + iot_id);

        cameraInfo = App.getInstance().getAppState().getCameraById(iot_id);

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

    /**
     * Attaches this activity as click listener to the three items; it forwards clicks to the
     * presenter once one exists.
     */
    @Override
    public void hideError() {
        // 点击事件监听
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
        outdoorHumanAndCarView.setOnClickListener(this);
    }

    @Override
    public void refreshUi()
    {
        requestCapacity();
    }

    /**
     * Taps made before the capacity reply arrives are dropped, because no presenter exists yet.
     */
    @Override
    public void onClick(View v) {
        if (null != scenarioModePresenter) {
            scenarioModePresenter.onClick(v);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        onPrepare();
    }

    /**
     * When a presenter exists, the selection is redrawn from detectSettings. Otherwise the
     * capacity request is sent again only if onStop ran, so the request from onPrepare is not
     * repeated on the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (null != scenarioModePresenter) {
            scenarioModePresenter.onActivityStart();
        } else if (capacityStopped) {
            requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing disposables cancels a pending capacity request; a pending mode change is not in
        // it and is kept from touching the UI only by its isStarted check.
        disposables.clear();
        capacityStopped = true;
    }

    /**
     * Reads the items and spinner from the layout set in onCreate; the click wiring in hideError
     * needs these fields filled first.
     */
    @Override
    public void updateControls()
    {
        outdoorHumanView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_human);
        outdoorHumanAndCarView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_human_and_car);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }
}
