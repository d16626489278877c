/*
 * Lets the user pick a human detection sensitivity level, high, medium, low or off, and sends it
 * to the camera. start() passes the camera id and a DetectConfig key through the intent. onPrepare
 * restores the config from the cache unless onCreate already rebuilt it from saved state, then
 * requests the device capacity on an IO thread. When capacity arrives, an inner presenter selects
 * the item for the stored level and handles the item clicks the activity forwards. A 200 reply to
 * setHumanDetectLevel writes the level into the shared DetectConfig and moves the selection.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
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
 * 人形侦测 - 灵敏度设置
 */
public class JHumanSensitiveActivity extends BaseActivity  implements PlayerActions, View.OnClickListener  {

    private static final String TAG = "HumanDetectSensitiveActivity";
    /**
     * Bundle key under which onSaveInstanceState stores detectSettings as JSON and onCreate reads
     * it back.
     */
    private static final String STATE_DETECT_SETTINGS = "stateDetectSettings";

    private CheckSettingItemView2 highSensitivityView = null;
    private CheckSettingItemView2 mediumSensitivityView = null;
    private CheckSettingItemView2 lowSensitivityView = null;
    private CheckSettingItemView2 closeSensitivityView = null;
    private LoadingView loadingView = null;

    /**
     * Filled in onCreate from saved state or in onPrepare from the cache; its level drives which
     * item is shown as selected.
     */
    private DetectConfig detectSettings = null;
    private CameraInfo cameraInfo = null;

    private SensitivityPresenter sensitivityPresenter = null;

    /**
     * Set by onStop and never cleared, so onStart can resend a capacity request that onStop
     * cancelled before any presenter was made.
     */
    private boolean capacityStopped = false;

    private SensitivityPresenter createPresenter(CommonDeviceCapacity model)
    {
        return new SensitivityPresenter(model);
    }

    /**
     * Shows the spinner and runs the capacity request on an IO thread, handling the result on the
     * main thread; the subscription is kept in disposables so onStop can cancel it.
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

                        // A failed request is logged even after the screen stopped, but the
                        // spinner and toast are touched only while it is started.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (!result) {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                            return;
                        }

                        // After a successful request the capacity is read from the camera's cloud
                        // state and given to a new presenter.
                        startPresenter((CommonDeviceCapacity)cameraInfo.getCloudState());
                    }
                });

        if (null != disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * The config is not put in the intent itself; TimedObjectCache.put returns the key that
     * onPrepare later pops.
     */
    public static void start(Context context, final CameraInfo cameraInfo, @NonNull final DetectConfig detectConfig)
    {
        Intent intent = new Intent(context, JHumanSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(detectConfig));
        context.startActivity(intent);
    }

    /**
     * onStart4 runs right after onFinish2 and selects the item for the level in detectSettings.
     */
    private void startPresenter(CommonDeviceCapacity model)
    {
        sensitivityPresenter = createPresenter(model);
        sensitivityPresenter.onFinish2();
        sensitivityPresenter.onStart4();
    }

    private class SensitivityPresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity model;

        /**
         * Both this field and activity refer to the enclosing activity.
         */
        protected JHumanSensitiveActivity owner = JHumanSensitiveActivity.this;
        final JHumanSensitiveActivity activity = JHumanSensitiveActivity.this;

        public SensitivityPresenter(final CommonDeviceCapacity model)
        {
            this.model = model;
        }

        @Override
        public void onStart4() {
            activity.selectSensitivityView(activity.detectSettings.getLevel());
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Items map to levels from top to bottom: high 3, medium 2, low 1, close 0; other
            // views are logged and ignored.
            int level = -1;
            switch (viewId) {
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;

                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;

                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;

                case R.id.view_sensitivity_level_close:
                    level = 0;
                    break;

                default:
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, viewId));
                    return;
            }

            setSensitivityLevel(level);
        }

        /**
         * A new device API object is built from the camera on every tap. Example: tapping the
         * medium item sends 2. A 200 reply sets the level to 2 and leaves only
         * mediumSensitivityView selected. Other codes show a failure toast and keep the old level
         * and selection.
         */
        private void setSensitivityLevel(final int level) {
            activity.loadingView.setVisibility(View.VISIBLE);

            CommonDevice api = (CommonDevice) DeviceFactory.createDevice(activity.cameraInfo);
            api.setHumanDetectLevel(level, new ObjectPanelCallback<JcpResult>() {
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
                        Log.w(TAG, "setSensitivityLevel onResponse failed. ");
                    }

                    // If the screen stopped before the reply, the new level is not stored, so
                    // detectSettings keeps the old one.
                    if (!activity.isStarted()) {
                        return;
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    if (200 == response.getCode()) {
                        activity.detectSettings.setLevel(level);
                        // The selection is read back from detectSettings after the write, so the
                        // shown item matches the stored level.
                        activity.selectSensitivityView(activity.detectSettings.getLevel());
                    }
                    else {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Marks only the item for level as selected and clears the other items. An
     * out-of-range level is logged and changes nothing.
     */
    private void selectSensitivityView(final int level) {
        CheckSettingItemView2 view;
        switch (level) {
            case 0:
                view = closeSensitivityView;
                break;
            case 1:
                view = lowSensitivityView;
                break;
            case 2:
                view = mediumSensitivityView;
                break;
            case 3:
                view = highSensitivityView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + detectSettings.getLevel());
                return;
        }

        closeSensitivityView.setSelected(false);
        lowSensitivityView.setSelected(false);
        mediumSensitivityView.setSelected(false);
        highSensitivityView.setSelected(false);
        view.setSelected(true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void initViews() {
        // Called at the end of onPrepare; the capacity reply is delivered later on the main
        // thread, so the stored level is shown before the presenter exists.
        selectSensitivityView(detectSettings.getLevel());
    }

    @Override
    protected void onPrepare()
    {
        super.onPrepare();

        String data_key = getIntent().getStringExtra("extra_data_key");
        // The key is the one start() got from TimedObjectCache.put. A recreated screen already has
        // the settings from its saved state, as the key was popped then.
        if (detectSettings == null) {
            detectSettings = (DetectConfig) TimedObjectCache.getInstance().pop(data_key);
        }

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

    @Override
    public void hideError() {
        // 点击事件监听
        highSensitivityView.setOnClickListener(this);
        mediumSensitivityView.setOnClickListener(this);
        lowSensitivityView.setOnClickListener(this);
        closeSensitivityView.setOnClickListener(this);
    }

    @Override
    public void refreshUi()
    {
        requestCapacity();
    }

    @Override
    public void onClick(View v) {
        if (null != sensitivityPresenter) {
            sensitivityPresenter.onClick(v);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the config is rebuilt from the JSON saved in onSaveInstanceState; being
        // non-null, it makes onPrepare skip the cache pop.
        if (savedInstanceState != null) {
            detectSettings = new Gson().fromJson(savedInstanceState.getString(STATE_DETECT_SETTINGS), DetectConfig.class);
        }

        setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON so a level changed on this screen survives recreation.
        outState.putString(STATE_DETECT_SETTINGS, new Gson().toJson(detectSettings));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Capacity is requested again only when onStop ran before any presenter was made; an
        // existing presenter is kept as it is.
        if (null == sensitivityPresenter && capacityStopped) {
            requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels a pending capacity request; a pending level change is not part of disposables
        // and relies on its own isStarted check.
        disposables.clear();
        capacityStopped = true;
    }

    /**
     * Reads the four items and the spinner from the layout set in onCreate; hideError attaches the
     * click listener to these fields.
     */
    @Override
    public void updateControls()
    {
        highSensitivityView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
        mediumSensitivityView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
        lowSensitivityView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);
        closeSensitivityView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_close);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }
}
