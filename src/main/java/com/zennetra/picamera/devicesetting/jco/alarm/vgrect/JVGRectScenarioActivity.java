/*
 * Lets the user pick indoor or outdoor scenario mode for rectangle detection and saves the choice
 * to the camera. The caller hands over the current `MotionConfig` through a timed cache key and
 * the camera through its id, both read in onPrepare. Device capacity is then fetched
 * asynchronously. Only after that succeeds is the presenter created, so clicks are ignored until
 * then. The presenter sends the chosen mode and, on success, updates the shared `scenarioInfo` and
 * the highlighted option.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.MotionConfig;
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

public class JVGRectScenarioActivity extends BaseActivity
        implements PlayerActions, View.OnClickListener {
    
    private static final String TAG = "JVGRectScenarioActivity";

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private CommonDevice deviceApi = null;

    private ScenarioPresenter scenarioPresenter = null;

    private MotionConfig scenarioInfo = null;

    /**
     * Set on every onStop. onStart uses it to retry the capacity request only when no presenter
     * exists yet, for example after the request was cancelled or failed.
     */
    private boolean capacityRequestStopped = false;

    /**
     * Uses `loadingView`, so the views must already be bound. The subscription is kept in
     * `disposables`, which onStop clears, and that cancels a pending request.
     */
    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())//分配到io线程
                .observeOn(AndroidSchedulers.mainThread())//分配到主线程更新UI
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean capacityReady) throws Exception {
                        if (!capacityReady) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result arriving after the activity stopped is dropped. With no
                        // presenter created, the next onStart retries because
                        // `capacityRequestStopped` is true.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (capacityReady) {//用cloudState能力集初始化presenter
                            initPresenter(((CommonDeviceCapacity) cameraInfo.getCloudState()));
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public static void start(Context context, CameraInfo cameraInfo, MotionConfig scenarioInfo) {
        Intent intent = new Intent(context, JVGRectScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        // The config goes through the timed cache instead of the intent, and only the returned key
        // is put into the extras.
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(scenarioInfo));
        context.startActivity(intent);
    }



    private void initPresenter(CommonDeviceCapacity model) {
        scenarioPresenter = createPresenter(model);

        // onFinish2 does nothing; onStart4 highlights the option saved in `scenarioInfo` as soon
        // as the presenter exists.
        scenarioPresenter.onFinish2();
        scenarioPresenter.onStart4();
    }

    private void updateModeViews(int indoor) {
        // This local shadows the field of the same name, so the field is named through `this.`
        // below.
        CheckSettingItemView2 indoorView = null;

        switch (indoor) {

            case 0://户外
                indoorView = outdoorView;
                break;
            case 1://户内
                indoorView = this.indoorView;
                break;
            // Any value other than 0 or 1 gives a toast and returns before the current highlight
            // is cleared.
            default:
                AppLog.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                return;
        }

        // Both options are cleared before one is set, so at most one stays highlighted.
        outdoorView.setSelected(false);
        this.indoorView.setSelected(false);
        indoorView.setSelected(true);
    }

    @Override
    public void updateControls() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = findViewById(R.id.view_loading);

    }

    @Override
    public void hideError() {
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void showError() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    //获取意图
        if (getIntent() != null) {
            //将意图对象赋值给intent
            Intent intent = getIntent();
            //获取缓存键
            String key = getIntent().getStringExtra("extra_data_key");
            //通过缓存键取出MotionConfig对象
            scenarioInfo = (MotionConfig) TimedObjectCache.getInstance().pop(key);
            //获取设备ID并取出设备Camera类
            String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            deviceApi = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        if (scenarioPresenter != null) {
            scenarioPresenter.onClick(view);
        }
    }

    @Override
    public void refreshUi() {
        //请求设备能力集
        requestCapacity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once a presenter exists, restarts only redraw from `scenarioInfo` and do not fetch
        // capacity again.
        if (scenarioPresenter != null) scenarioPresenter.refresh();
        else if (capacityRequestStopped) requestCapacity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
        capacityRequestStopped = true;
    }

    private class ScenarioPresenter implements TaskCallback, View.OnClickListener {

        /**
         * Both `activity` and `hostActivity` point to the same outer activity.
         */
        final JVGRectScenarioActivity activity = JVGRectScenarioActivity.this;

        protected CommonDevice api;

        protected final JVGRectScenarioActivity hostActivity;
        private CommonDeviceCapacity model;

        public ScenarioPresenter(CommonDeviceCapacity model) {
            this.hostActivity = JVGRectScenarioActivity.this;
            this.model = model;
            // Builds its own device API from `cameraInfo` rather than using the activity's
            // `deviceApi`.
            api = ((CommonDevice) DeviceFactory.createDevice(cameraInfo));
        }

        @Override
        public void onStart4() {
            if (hostActivity.scenarioInfo == null) {
                return;
            }

            hostActivity.updateModeViews(hostActivity.scenarioInfo.getIndoor());

        }

        @Override
        public void onFinish2() {
        }

        public void refresh() {
            if (hostActivity.scenarioInfo == null) {
                return;
            }
            hostActivity.updateModeViews(activity.scenarioInfo.getIndoor());
        }

        @Override
        public void onClick(View view) {
            // View ids map to 0 for outdoor and 1 for indoor, the same values updateModeViews
            // reads. Any other view is logged by its id name and not saved.
            int indoorMode = -1;
            switch (view.getId()) {
                case R.id.view_scenario_outdoor_vgrect:
                    indoorMode = 0;
                    break;
                case R.id.view_scenario_indoor_vgrect:
                    indoorMode = 1;
                    break;
                default:
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findIdName(R.id.class, view.getId()));
                    return;
            }
            saveIndoorMode(indoorMode);
        }

        private void saveIndoorMode(int indoorMode) {
            activity.loadingView.setVisibility(View.VISIBLE);
            

            api.setVgRectIndoor(indoorMode, new ObjectPanelCallback<JcpResult>() {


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
                    // Success is judged only by a response code of 200.
                    if (200 != response.getCode()) {
                        AppLog.warn(TAG, "setAreaIndoor onResponse failed. ");
                    }
                    // When the activity has stopped, the response is dropped before the spinner is
                    // hidden and before `scenarioInfo` is updated.
                    if (!activity.isStarted()) {
                        return;
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    if (200 != response.getCode()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    } else {
                        // The highlight changes only after the device confirms, so a failed save
                        // keeps the previous choice.
                        if (activity.scenarioInfo != null) activity.scenarioInfo.setIndoor(indoorMode);
                        updateModeViews(indoorMode);
                    }
                }
            }
                    );
        }
    }

    private ScenarioPresenter createPresenter(CommonDeviceCapacity model) {
            return new ScenarioPresenter(model);
    }
}
