/*
 * Fill-light screen for one channel of a multi-channel recorder. Choosing a channel clears the old
 * config and loads the device capacity on an IO thread. If that succeeds, it shows or hides the
 * fill-light row and then fetches the current DayNightConfig. The controls stay disabled until a
 * valid config arrives. Brightness and auto-brightness changes edit that config in place and send
 * it whole, restoring the old value on failure. The mode rows open their own screens with the same
 * config, and onResume redraws from it on return. Every async callback checks that its camera or
 * config is still current before touching the UI, so replies for a channel that was switched away
 * from are dropped.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SkyNvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CommonSettingItemView2 channelView, fillLightModeView, nightVisionModeView;
    private TurnOnOffSettingItemView2 autoLightView;
    private SeekBarSettingItemView brightnessView;
    private LoadingView loadingView;
    /**
     * Null between a channel switch and a successful fetch; callbacks compare references to it to
     * spot replies meant for a replaced config.
     */
    private DayNightConfig fillLightResponse;//填充灯
    private CameraInfo cameraInfo;
    /**
     * Client for the selected channel, rebuilt on each channel switch and used by the set
     * commands.
     */
    private BaseIotDevice requestClient;

    /**
     * The int is stored under extra_nvr_selected_channel next to the device id.
     */
    public static void start(Context context, CameraInfo cameraInfo, int connectCameraInfo) {
        Intent intent = new Intent(context, SkyNvrInfraredSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", connectCameraInfo);
        context.startActivity(intent);
    }

    /**
     * A null capacity means it could not be read, so every control is disabled; otherwise only the
     * fill-light row depends on it.
     */
    private void applyCapacity(CommonDeviceCapacity capacity) {
        if(capacity == null) {
            setControlsEnabled(false);
            return;
        }
        fillLightModeView.setVisibility(capacity.hasFillLight()?View.VISIBLE:View.GONE);
    }

    /**
     * A brightness mode of 0 checks the auto switch and hides the slider; any other value unchecks
     * it and shows the slider at the stored brightness.
     */
    private void refreshBrightness(int auto, int brightness) {
        if(0 == auto) {
            autoLightView.setChecked(true);
            brightnessView.setVisibility(View.GONE);
        } else {
            autoLightView.setChecked(false);
            brightnessView.setVisibility(View.VISIBLE);
            brightnessView.setProgress(brightness);
        }
    }

    /**
     * Unknown values are logged and keep the current text instead of showing a wrong label.
     */
    private void refreshShineMode(int nightVision) {
        int des;
        switch (nightVision) {
            case 0:
                des = R.string.night_vision_full_color;
                break;
            case 1:
                des = R.string.night_vision_infrared;
                break;
            case 2:
                des = R.string.night_vision_auto;
                break;
            default:
                AppLog.info(tag, "refreshUI: unHandle shineMode:" + nightVision);
                return;
        }
        fillLightModeView.setOptionText(getString(des));
    }

    /**
     * Values 0 to 3 pick the label; any other value is logged and the row is left as it was.
     */
    private void refreshDayNightMode(int dayNightMode) {
        int des;
        switch (dayNightMode) {
            case 0:
                des = R.string.infrared_day_mode;
                break;
            case 1:
                des = R.string.infrared_night_mode;
                break;
            case 2:
                des = R.string.infrared_auto_mode;
                break;
            case 3:
                des = R.string.timing_model;
                break;
            default:
                AppLog.info(tag, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
                return;
        }
        nightVisionModeView.setOptionText(getString(des));
    }

    /**
     * Redraws all three parts from the config; does nothing until one has been loaded.
     */
    private void refreshUI() {
        if (null == fillLightResponse) {
            AppLog.warn(tag, "fillLightResponse is null");
            return;
        }
        refreshShineMode(fillLightResponse.getFillLightMode());
        refreshDayNightMode(fillLightResponse.getDayNightMode());
        refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
    }

    /**
     * Toggles brightness mode between 0 and 1 and sends the whole config with the new value.
     */
    private void onAutoBrightnessClick() {
        AppLog.debug(tag, "onAutoBrightnessClick:" + autoLightView.isChecked());
        if (null == fillLightResponse) {
            // With no config, flips the switch back so it does not show a change that was never
            // sent.
            autoLightView.setChecked(!autoLightView.isChecked());
            AppLog.warn(tag, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int auto_brightness = fillLightResponse.getBrightnessMode();
        // Reference kept so the reply can tell whether the channel, and with it the config, was
        // replaced in the meantime.
        DayNightConfig config = fillLightResponse;
        // 0 becomes 1, and any non-zero value becomes 0.
        int setAutoBrightness = auto_brightness == 0 ? 1 : 0;
        fillLightResponse.setBrightnessMode(setAutoBrightness);
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        requestClient.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // A reply for a replaced config is ignored, which also leaves the loader to the
                // newer request.
                if (isDestroyed() || config != fillLightResponse) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || !response.isParseSuccess() ||
                        null == response.getData() || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    // Undoes both the switch and the config so they agree with the device after a
                    // failure.
                    autoLightView.setChecked(!autoLightView.isChecked());
                    fillLightResponse.setBrightnessMode(auto_brightness);
                }
                refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }
        });
    }

    /**
     * Builds its own client from the given camera, so a reply can be matched to the camera it was
     * sent for.
     */
    private void requestFillLightInfo(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        String cmd = CommandBuilder.build("SK_SETTING_GET_FILLLIGHT").toString();
        BaseIotDevice requestClient = cameraInfo != null ? DeviceFactory.createDevice(cameraInfo) : null;
        if (null != requestClient) {
            requestClient.invokeSkCommand(cmd, new ObjectPanelCallback<DayNightConfig>() {
                @Override
                public Class<DayNightConfig> getType() {
                    return DayNightConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DayNightConfig> response) {
                    AppLog.debug(tag, "requestFillLightInfo:" + response);
                    // Drops the reply if the user has moved to another channel since the request
                    // was sent.
                    if (isDestroyed() || cameraInfo != SkyNvrInfraredSettingActivity.this.cameraInfo) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess() && response.isParseSuccess()) {
                        fillLightResponse = response.getData();
                        // The parsed config also carries a device-level success flag; only when it
                        // is set are the controls enabled.
                        if (fillLightResponse != null && fillLightResponse.isSuccess()) {
                            setControlsEnabled(true);
                            refreshUI();
                            return;
                        }
                        AppLog.info(tag, "requestFillLightInfo failed:" + (fillLightResponse != null ? fillLightResponse.getMsg() : "response is null"));
                    }
                    // A failed request, a failed parse or a device error all end here with
                    // controls disabled.
                    setControlsEnabled(false);
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
            });
        }
    }

    /**
     * Reads capacity off the main thread and handles the result on it; the fill-light fetch starts
     * only after a successful read.
     */
    private void loadDeviceCapacity(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // Logged before the staleness check, so failures for channels already left
                        // are still recorded.
                        if (!result) {
                            AppLog.warn(tag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (isDestroyed() || cameraInfo != SkyNvrInfraredSettingActivity.this.cameraInfo) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        if (result) {
                            applyCapacity((CommonDeviceCapacity) cameraInfo.getCloudState());
                            requestFillLightInfo(cameraInfo);
                        } else {
                            // Picks the message by whether the channel stream is ready: a capacity
                            // error if it is, an empty channel if it is not.
                            int resId = cameraInfo.isStreamReady() ? R.string.get_capacity_failed : R.string.there_is_not_any_device_in_channel;
                            ToastHelper2.showToast(getString(resId));
                            applyCapacity(null);
                        }
                    }
                });
        // Added to the shared disposables so the subscription can be disposed together with the
        // others.
        if (null != d) {
            disposables.add(d);
        }
    }

    /**
     * Sends the new brightness inside the whole config and puts the old value back if the device
     * rejects it.
     */
    private void setBrightness(int brightness) {
        AppLog.debug(tag, "setBrightness:" + brightness);
        if (null == fillLightResponse) {
            AppLog.warn(tag, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        int originBrightness = fillLightResponse.getBrightness();
        DayNightConfig config = fillLightResponse;
        fillLightResponse.setBrightness(brightness);
        loadingView.setVisibility(View.VISIBLE);
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        requestClient.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // Same staleness rule as the auto-brightness reply: results for a replaced config
                // are dropped.
                if (isDestroyed() || config != fillLightResponse) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || !response.isParseSuccess() ||
                        null == response.getData() || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightResponse.setBrightness(originBrightness);
                }
                refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }
        });
    }

    /**
     * Selecting the channel already shown does nothing. Otherwise the state is cleared before
     * loading so that no reply for the old channel can match.
     */
    @Override
    protected void onSubDeviceSelected(CameraInfo cameraInfo) {
        if (this.cameraInfo != null && TextUtils.equals(cameraInfo.getAliDeviceId(), this.cameraInfo.getAliDeviceId())) {
            AppLog.debug(tag, "current is select");
            return;
        }
        setControlsEnabled(false);
        fillLightResponse = null;
        this.cameraInfo = cameraInfo;
        requestClient = DeviceFactory.createDevice(cameraInfo);
        loadDeviceCapacity(cameraInfo);
    }

    @Override
    protected void onSubDeviceLoaded() {

    }

    @Override
    protected void onSubDeviceLoadFailed() {
        // Stops the loader shown in onCreate, since no channel will be loaded.
        loadingView.setVisibility(View.GONE);
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void initViews2() {
        super.initViews2();
        channelView = findViewById(R.id.view_setting_nvr_channel);
        fillLightModeView = findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = findViewById(R.id.view_night_vision_mode);
        autoLightView = findViewById(R.id.view_light_auto);
        brightnessView = findViewById(R.id.view_light_brightness);
        loadingView = findViewById(R.id.view_loading);
        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        autoLightView.setOnClickListener(this);
        brightnessView.setOnSeekBarChangeListener(this);
        // Controls start disabled until a config has been fetched for a channel.
        setControlsEnabled(false);
    }

    /**
     * The mode rows hand the current config to their screens; the auto switch sends its change
     * directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_fill_light_mode:
                SkyNvrFillLightModeSettingActivity.start(this, cameraInfo, fillLightResponse);
                break;
            case R.id.view_night_vision_mode:
                SkyNvrInfraredModeSettingActivity.start(this, cameraInfo, fillLightResponse);
                break;
            case R.id.view_light_auto:
                onAutoBrightnessClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sky_nvr_setting_infrared);
        // Shown until the channel and config requests finish or fail.
        loadingView.setVisibility(View.VISIBLE);
        onPrepare();
    }

    /**
     * Left empty so dragging sends nothing; one command goes out when the finger lifts, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws after the mode screens close, using the values they may have changed in the
        // config.
        refreshUI();
    }

    private void setControlsEnabled(boolean enable) {
        fillLightModeView.setEnabled(enable);
        nightVisionModeView.setEnabled(enable);
        autoLightView.setEnabled(enable);
        brightnessView.setEnabled(enable);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the final slider position once per drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setBrightness(seekBar.getProgress());
    }
}
