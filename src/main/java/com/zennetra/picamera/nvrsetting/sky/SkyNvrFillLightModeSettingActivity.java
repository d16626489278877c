/*
 * Lets the user choose the fill light mode of a device and sends each choice to it. The device id
 * arrives in the intent, and the current DayNightConfig arrives through a TimedObjectCache key
 * that is re-cached on save and restored in onCreate. A tap writes the new mode into that config
 * at once, sends the whole config as SK_SETTING_SET_FILLLIGHT, puts the old mode back if the
 * device reports failure, and re-renders. The delay row opens the delay screen with the same
 * config object and is shown only in auto mode.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

public class SkyNvrFillLightModeSettingActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = SkyNvrFillLightModeSettingActivity.class.getSimpleName();

    private CameraInfo device;

    private BaseIotDevice requestSender;
    /**
     * One shared, mutable config: modes are written into it in place, it is handed to the delay
     * screen, and it is what gets re-cached on save.
     */
    private DayNightConfig fillLightSettings;

    private CheckSettingItemView2 fullColorOption;
    private CheckSettingItemView2 infraredOption;
    private CheckSettingItemView autoOption;
    private CommonSettingItemWithHintView delayOption;

    private LoadingView loadingView = null;

    /**
     * The config travels through the cache, and only its key goes in the intent.
     */
    public static void start(Activity activity, CameraInfo device, DayNightConfig dayNightConfig) {
        Intent intent = new Intent(activity, SkyNvrFillLightModeSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        String key = TimedObjectCache.getInstance().put(dayNightConfig);
        intent.putExtra("extra_data_key", key);
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            Intent intent = getIntent();

            String deviceId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);

            String key = intent.getStringExtra("extra_data_key");
            fillLightSettings = (DayNightConfig) TimedObjectCache.getInstance().pop(key);
            if (device != null) {
                // requestSender is created only when the device is found; setFillLightMode calls
                // it without checking.
                requestSender = DeviceFactory.createDevice(device);
            }
        }

        // Runs even without an intent; refreshUI then returns early because there is no config.
        refreshUI();
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {

        // refreshUI dereferences the option views assigned in updateControls, so these must be
        // bound before onPrepare runs it.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_fill_light_auto: {
                // The option is marked selected before the device answers; on failure refreshUI
                // renders again from the restored mode.
                autoOption.setSelected(true);
                setFillLightMode(2);
                break;
            }
            case R.id.view_fill_light_delay: {
                SkyNvrLightDelaySettingActivity.start(this, device, fillLightSettings);
                break;
            }
            case R.id.view_fill_light_full_color: {
                fullColorOption.setSelected(true);
                setFillLightMode(0);
                break;
            }
            case R.id.view_fill_light_infrared: {
                infraredOption.setSelected(true);
                setFillLightMode(1);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        // After recreation the saved key replaces the intent's key, so onPrepare reads the config
        // re-cached in onSaveInstanceState rather than the one the screen was started with.
        if (savedInstanceState != null && savedInstanceState.getString("extra_data_key") != null) {
            getIntent().putExtra("extra_data_key", savedInstanceState.getString("extra_data_key"));
        }
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fillLightSettings != null) {
            // Each save puts a new cache entry and stores its key in the bundle; nothing is saved
            // when the config is null.
            outState.putString("extra_data_key", TimedObjectCache.getInstance().put(fillLightSettings));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updateControls() {
        fullColorOption = findViewById(R.id.view_fill_light_full_color);
        infraredOption = findViewById(R.id.view_fill_light_infrared);
        autoOption = findViewById(R.id.view_fill_light_auto);
        delayOption = findViewById(R.id.view_fill_light_delay);

        loadingView = findViewById(R.id.view_loading);

        fullColorOption.setOnClickListener(this);
        infraredOption.setOnClickListener(this);
        autoOption.setOnClickListener(this);
        delayOption.setOnClickListener(this);
    }

    private void refreshUI() {
        if (fillLightSettings == null) {
            AppLog.info(TAG, "fillLightResponse is null");
            return;
        }

        /**
         *
         * 0: 全彩
         * 1: 红外
         * 2: 自动
         *
         * */

        int shineMode = fillLightSettings.getFillLightMode();
        // An unrecognized mode is only logged, leaving every option's selection and the delay
        // row's visibility as they were.
        switch (shineMode) {
            case 0: {
                fullColorOption.setSelected(true);
                delayOption.setVisibility(View.GONE);
                break;
            }
            case 1: {
                infraredOption.setSelected(true);
                delayOption.setVisibility(View.GONE);
                break;
            }
            case 2: {
                autoOption.setSelected(true);
                delayOption.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                AppLog.info(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                break;
            }
        }

    }

    private void setFillLightMode(int mode) {
        if (fillLightSettings == null) {
            AppLog.warn(TAG, "setFillLightMode fillLightResponse is null");
            ToastHelper2.showToast(getString(R.string.setting_failed));
            return;
        }

        // The old mode is kept for rollback: from infrared (1), tapping auto sends 2; if that
        // fails the config returns to 1 and refreshUI selects infrared and hides the delay row.
        final int curMode = fillLightSettings.getFillLightMode();

        fillLightSettings.setFillLightMode(mode);

        loadingView.setVisibility(View.VISIBLE);

        // The command carries the whole config after the mode change, so its other fields are sent
        // with their current values.
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightSettings);

        requestSender.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                // The callback is asked to run on the UI thread because it changes views.
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // A result arriving after the screen is destroyed is dropped before any view is
                // touched.
                if (SkyNvrFillLightModeSettingActivity.this.isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                BaseResponse baseResponse;
                // Any of four checks failing counts as failure; baseResponse is assigned only once
                // the earlier checks pass.
                if (!response.isSuccess() || !response.isParseSuccess()
                        || (baseResponse = response.getData()) == null || !baseResponse.isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightSettings.setFillLightMode(curMode);
                }

                // Runs on both paths, so success in auto mode reveals the delay row and failure
                // shows the restored mode.
                refreshUI();
            }
        });
    }

}
