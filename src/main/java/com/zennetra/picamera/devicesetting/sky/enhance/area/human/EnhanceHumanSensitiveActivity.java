/*
 * Lets the user pick one of four human-detection sensitivity levels for a camera and sends the
 * choice to the device. A caller goes through start, which parks the DetectHumanConfig in
 * TimedObjectCache and passes its key and the camera id as extras. onPrepare pops the config,
 * finds the CameraInfo, asks for the device capacity in the background and marks the current
 * level. A SensitivityPresenter is bound only when that request succeeds; the activity forwards
 * item clicks to it, and it updates the shared config and the selection once the device answers. A
 * stop before the answer cancels the request, and the next start sends it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class EnhanceHumanSensitiveActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = "EnhanceHumanSensitiveActivity";

    private CheckSettingItemView2 levelHighView = null;
    private CheckSettingItemView2 levelMediumView = null;
    private CheckSettingItemView2 levelLowView = null;
    private CheckSettingItemView2 levelCloseView = null;
    private LoadingView loadingView = null;
    private DetectHumanConfig config = null;
    private CameraInfo deviceInfo = null;
    /**
     * Null until the capacity request succeeds; while it is null, onClick drops every item click.
     */
    private SensitivityPresenter presenter = null;
    /**
     * Set in onStop so onStart can tell the first start from a return after a pending capacity
     * request was cancelled.
     */
    private boolean capacityStopped = false;


    private SensitivityPresenter createPresenter(final CommonDeviceCapacity device){
        return new SensitivityPresenter(device);
    }

    /**
     * 请求设备能力
     */
    private void requestDeviceCapacity(){
        // Needs updateControls to have bound loadingView already; the spinner is hidden again in
        // the callback, which runs on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = DeviceRx.singleOfDeviceCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }

                        // A failure is still logged after the activity has stopped, but no views
                        // are touched then.
                        if (!isStarted()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        if(success){
                            // The capacity is read back from the camera's cloud state and cast to
                            // CommonDeviceCapacity.
                            bindPresenter((CommonDeviceCapacity) deviceInfo.getCloudState());
                        }else{
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

        // Kept in the base class disposables so that onStop can cancel a request still running.
        if(d != null){
            disposables.add(d);
        }
    }

    /**
     * The config travels through TimedObjectCache, not the intent; onPrepare pops it with the key
     * passed as extra_data_key.
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull DetectHumanConfig config){
        Intent intent = new Intent(context, EnhanceHumanSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        String dataKey = TimedObjectCache.getInstance().put(config);
        intent.putExtra("extra_data_key", dataKey);
        context.startActivity(intent);
    }

    /**
     * onStart4 marks the level held in config, so the selection is right by the time clicks reach
     * the presenter.
     */
    private void bindPresenter(final CommonDeviceCapacity device){
        presenter = createPresenter(device);
        presenter.onFinish2();
        presenter.onStart4();
    }

    private class SensitivityPresenter implements TaskCallback, View.OnClickListener {

        final EnhanceHumanSensitiveActivity activity = EnhanceHumanSensitiveActivity.this;
        protected EnhanceHumanSensitiveActivity hostActivity = activity;
        private CommonDeviceCapacity device;

        public SensitivityPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Edits the activity's own config field, so selectLevel and later requests see the level
         * last accepted or restored. The request goes through a device that DeviceFactory builds
         * from deviceInfo.
         */
        private void applySensitivityLevel(final int level){
            if(config == null){
                AppLog.error(TAG, "setSensitivityLevel ignore, config is null");
                return;
            }
            IpcDetectDevice device = (IpcDetectDevice) DeviceFactory.createDevice(deviceInfo);
            if(device == null){
                AppLog.error(TAG, "setSensitivityLevel: device is null");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            // Optimistic update: the new level is written before the request. It is put back if
            // the response fails.
            final int oldLevel = config.getLevel();
            config.setLevel(level);
            // Example: with level 2 shown and high tapped, config holds 3 during the request. A
            // success selects the high item; any other answer puts 2 back, leaves medium selected
            // and shows a toast.
            device.setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setSensitivityLevel:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A late response restores the old level only on failure and changes no
                    // selection.
                    if(!activity.isResumed()){
                        AppLog.error(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
                        if(!(response.isSuccess() && response.getCode() == 200)){
                            config.setLevel(oldLevel);
                        }
                        return;
                    }

                    // Both isSuccess and code 200 are needed; a success flag with any other code
                    // counts as a failure.
                    if(response.isSuccess() && response.getCode() == 200){
                        selectLevel(config.getLevel());
                    }else{
                        config.setLevel(oldLevel);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onStart4() {
            if(config != null){
                selectLevel(config.getLevel());
            }
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onClick(View view) {
            // Ids map to the device's level numbers (close 0, low 1, medium 2, high 3), the same
            // numbers selectLevel switches on.
            int level = 0;
            switch (view.getId()) {
                case R.id.view_sensitivity_level_close:
                    level = 0;
                    break;
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;
                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;
                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;
                default:
                    // A click from any other view changes nothing and sends no request.
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
                    return;
            }

            applySensitivityLevel(level);
        }
    }

    /**
     * Marks the item for a level as selected and clears the others. A level outside 0..3 is logged
     * and the selection is left unchanged.
     */
    private void selectLevel(final int level){
        CheckSettingItemView2 itemView = null;
        switch (level){
            case 0:
                itemView = this.levelCloseView;
                break;
            case 1:
                itemView = this.levelLowView;
                break;
            case 2:
                itemView = this.levelMediumView;
                break;
            case 3:
                itemView = this.levelHighView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + config.getLevel());
                return;
        }
        this.levelCloseView.setSelected(false);
        this.levelLowView.setSelected(false);
        this.levelMediumView.setSelected(false);
        this.levelHighView.setSelected(false);
        itemView.setSelected(true);
    }

    @Override
    public void initViews() {
        // Without a config no item is marked selected.
        if(config != null){
            selectLevel(config.getLevel());
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // config stays null if the cache gives nothing back for this key.
        String key = getIntent().getStringExtra("extra_data_key");
        config = (DetectHumanConfig) TimedObjectCache.getInstance().pop(key);

        String iotId = getIntent().getStringExtra("extra_iot_id");
        AppLog.debug(TAG, "iotId: " + iotId);
        // The camera is looked up by the id from start; requestDeviceCapacity and
        // applySensitivityLevel both rely on it.
        deviceInfo = App.getInstance().getAppState().getCameraById(iotId);

        // refreshUi sends the capacity request before initViews marks the current level.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        // The views must be found before hideError attaches listeners to them.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // All four items report to the activity, which passes clicks on to the presenter once it
        // exists.
        levelHighView.setOnClickListener(this);
        levelMediumView.setOnClickListener(this);
        levelLowView.setOnClickListener(this);
        levelCloseView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View view) {
        if (null != presenter) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A request cancelled by onStop left no presenter, so it is sent again here. On the first
        // start capacityStopped is false, because onPrepare has already sent one.
        if (null == presenter && capacityStopped) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any capacity request still running, so its callback cannot run against a stopped
        // activity.
        disposables.clear();
        capacityStopped = true;
    }

    @Override
    public void updateControls() {
        // These must be bound before selectLevel or requestDeviceCapacity run, since both use them
        // without null checks.
        this.levelHighView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
        this.levelMediumView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
        this.levelLowView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);
        this.levelCloseView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_close);
        this.loadingView = findViewById(R.id.view_loading);
    }
}
