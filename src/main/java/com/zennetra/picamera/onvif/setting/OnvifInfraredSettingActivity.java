/*
 * Shows and edits a camera's fill-light and day/night settings over ONVIF. fetchFillLight reads
 * the whole configuration as a DayNightConfig on an IO thread and stores it in fillLightResponse.
 * The rows stay disabled until a read succeeds; refreshViews then renders the result. Brightness
 * and auto-brightness changes first write into that shared object, then send the whole object back
 * with the set command. If the device refuses or the call fails, they restore the saved field. The
 * two mode rows open their own screens with the current config, and onResume re-renders from it.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles clicks on the switch and the two mode rows, and brightness bar events, of which only the
 * release sends a request.
 */
public class OnvifInfraredSettingActivity extends OnvifBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CommonSettingItemView2 fillLightModeItem;
    private CommonSettingItemView2 nightVisionModeItem;
    private TurnOnOffSettingItemView2 autoBrightnessItem;
    private SeekBarSettingItemView brightnessBar;
    private LoadingView loadingView;

    /**
     * Last configuration read from the device, null until the first read returns. While a set
     * request is in flight it already holds the edit, so its fields may briefly differ from the
     * device.
     */
    private DayNightConfig fillLightResponse;

    /**
     * The device goes into TimedObjectCache, and only the returned key travels in the intent under
     * "extra_data_key".
     */
    public static void start(Context context, OnvifDevice device) {
        Intent starter = new Intent(context, OnvifInfraredSettingActivity.class);
        String key = TimedObjectCache.getInstance().put(device);
        starter.putExtra("extra_data_key", key);
        context.startActivity(starter);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Starts the initial read; its result arrives later on the main thread.
        fetchFillLight();
    }


    @Override
    protected void initViews2() {
        fillLightModeItem = (CommonSettingItemView2) findViewById(R.id.view_fill_light_mode);
        nightVisionModeItem = (CommonSettingItemView2) findViewById(R.id.view_night_vision_mode);
        autoBrightnessItem = (TurnOnOffSettingItemView2) findViewById(R.id.view_light_auto);
        brightnessBar = (SeekBarSettingItemView) findViewById(R.id.view_light_brightness);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        fillLightModeItem.setOnClickListener(this);
        nightVisionModeItem.setOnClickListener(this);
        autoBrightnessItem.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(this);

        // Rows stay disabled until fetchFillLight gets a successful reply, so no edit can be
        // started before fillLightResponse is filled.
        setControlsEnabled(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_infrared_setting);
        // The loading view is shown before the read starts; fetchFillLight shows it as well, and
        // each of its result paths hides it.
        loadingView.setVisibility(View.VISIBLE);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders from the cached config when returning from the mode screens. Before the first
        // read finishes the config is null, and refreshViews only logs a warning.
        refreshViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent only when the drag ends, so one drag produces one set request instead
        // of one per progress step.
        int currentProgress = seekBar.getProgress();
        setBrightness(currentProgress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_light_auto:
                // 自动亮度
                toggleAutoBrightness();
                break;
            case R.id.view_fill_light_mode:
                // 补光模式设置
                OnvifFillLightModeSettingActivity.start(this, onvifDevice, fillLightResponse);
                break;
            case R.id.view_night_vision_mode:
                OnvifInfraredModeSettingActivity.start(this, onvifDevice, fillLightResponse);
                // 夜视模式设置
                break;
            default:
                break;
        }
    }

    private void refreshViews() {
        if (fillLightResponse == null) {
            AppLog.warn(tag, "fillLightResponse is null");
            return;
        }
        updateFillLightModeText(fillLightResponse.getFillLightMode());
        updateNightVisionModeText(fillLightResponse.getDayNightMode());
        updateBrightnessUi(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
    }

    private void updateFillLightModeText(int fillLightMode) {
        CommonSettingItemView2 item = fillLightModeItem;
        String text = null;
        // Maps the fill light code 0, 1 or 2 to its label; any other code is logged and the row
        // keeps its previous text.
        switch (fillLightMode) {
            case 0:
                text = getString(R.string.night_vision_full_color);
                break;
            case 1:
                text = getString(R.string.night_vision_infrared);
                break;
            case 2:
                text = getString(R.string.night_vision_auto);
                break;
            default:
                AppLog.info(tag, "refreshUI: unHandle shineMode:" + fillLightMode);
                break;
        }
        if (text != null) {
            item.setOptionText(text);
        }
    }

    private void updateNightVisionModeText(int dayNightMode) {
        CommonSettingItemView2 item = nightVisionModeItem;
        String text = null;
        // Day/night codes 0 to 3 map to the day, night, auto and timed labels; an unknown code
        // leaves the text unchanged.
        switch (dayNightMode) {
            case 0:
                text = getString(R.string.infrared_day_mode);
                break;
            case 1:
                text = getString(R.string.infrared_night_mode);
                break;
            case 2:
                text = getString(R.string.infrared_auto_mode);
                break;
            case 3:
                // 定时模式
                text = getString(R.string.timing_model);
                break;
            default:
                AppLog.info(tag, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
                break;
        }
        if (text != null) {
            item.setOptionText(text);
        }
    }

    private void updateBrightnessUi(int autoMode, int brightness) {
        // Mode 0 means automatic: the switch is checked and the slider hidden. Any other value
        // counts as manual; for example, mode 1 with brightness 60 unchecks the switch, shows the
        // slider and moves it to 60.
        switch (autoMode) {
            case 0:
                // 自动亮度
                autoBrightnessItem.setChecked(true);
                brightnessBar.setVisibility(View.GONE);
                break;
            default:
                autoBrightnessItem.setChecked(false);
                brightnessBar.setVisibility(View.VISIBLE);
                brightnessBar.setProgress(brightness);
                break;
        }
    }

    /**
     * Changes the enabled state of all four rows together; which rows are visible is not touched.
     */
    private void setControlsEnabled(boolean enable) {
        fillLightModeItem.setEnabled(enable);
        nightVisionModeItem.setEnabled(enable);
        autoBrightnessItem.setEnabled(enable);
        brightnessBar.setEnabled(enable);
    }

    private void fetchFillLight() {
        loadingView.setVisibility(View.VISIBLE);
        // The read request carries only the command name. Gson parses the reply JSON into
        // DayNightConfig on an IO thread, and the result is delivered on the main thread.
        final String params = CommandBuilder.build("SK_SETTING_GET_FILLLIGHT").toString();
        AppLog.debug(tag, "params:" + params);
        Disposable disposable = Single.create(new SingleOnSubscribe<DayNightConfig>() {
            @Override
            public void subscribe(SingleEmitter<DayNightConfig> emitter) throws Exception {
                String json = OnvifUtils.callSkySystemData(onvifDevice, params);
                DayNightConfig bean = new Gson().fromJson(json, DayNightConfig.class);
                emitter.onSuccess(bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DayNightConfig>() {
                    @Override
                    public void accept(DayNightConfig response) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // The reply is stored even when it reports failure, but the controls are
                        // enabled only when isSuccess is true.
                        fillLightResponse = response;
                        if (fillLightResponse == null || !fillLightResponse.isSuccess()) {
                            setControlsEnabled(false);
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        } else {
                            setControlsEnabled(true);
                            refreshViews();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // A thrown error, such as a failed call or JSON that Gson cannot parse,
                        // disables the controls just like a failed reply.
                        setControlsEnabled(false);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Writes the new brightness into the shared config first, then sends the whole config with the
     * set command; the previous value is kept for rollback.
     */
    private void setBrightness(int brightness) {
        AppLog.debug(tag, "setBrightness:" + brightness);
        if (fillLightResponse == null) {
            AppLog.warn(tag, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }

        // Saved before the change. For example, if the slider moves from 40 to 70 and the device
        // rejects it, brightness returns to 40 and the slider is redrawn at 40.
        final int originalBrightness = fillLightResponse.getBrightness();
        fillLightResponse.setBrightness(brightness);

        loadingView.setVisibility(View.VISIBLE);
        // params is built on the main thread before subscribing, so the request carries the config
        // as it stands here even if the object is edited again later.
        final String params = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String json = OnvifUtils.callSkySystemData(onvifDevice, params);
                BaseResponse bean = new Gson().fromJson(json, BaseResponse.class);
                emitter.onSuccess(bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // On success the local edit becomes the kept state; either way
                        // updateBrightnessUi redraws from the config.
                        if (response == null || !response.isSuccess()) {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                            // 恢复原来的UI
                            fillLightResponse.setBrightness(originalBrightness);
                        }
                        updateBrightnessUi(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                        // 恢复原来的UI
                        fillLightResponse.setBrightness(originalBrightness);
                        updateBrightnessUi(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Flips between automatic and manual brightness by editing brightnessMode in the shared config
     * and sending the whole config. The old mode is kept so a failure can restore it.
     */
    private void toggleAutoBrightness() {
        AppLog.debug(tag, "onAutoBrightnessClick:" + autoBrightnessItem.isChecked());
        if (fillLightResponse == null) {
            // Without a config there is nothing to send, so the switch's checked state is flipped
            // back and no request is made.
            autoBrightnessItem.setChecked(!autoBrightnessItem.isChecked());
            AppLog.warn(tag, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        final int brightnessMode = fillLightResponse.getBrightnessMode();
        // Mode 0 (automatic) becomes 1, and any other mode becomes 0; for example, a mode of 2
        // switches to automatic.
        final int newMode = brightnessMode == 0 ? 1 : 0;
        fillLightResponse.setBrightnessMode(newMode);
        final String params = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String json = OnvifUtils.callSkySystemData(onvifDevice, params);
                BaseResponse bean = new Gson().fromJson(json, BaseResponse.class);
                emitter.onSuccess(bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        if (response == null || !response.isSuccess()) {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                            // 恢复原来的UI
                            autoBrightnessItem.setChecked(!autoBrightnessItem.isChecked());
                            fillLightResponse.setBrightnessMode(brightnessMode);
                        }
                        updateBrightnessUi(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        // 恢复原来的UI
                        autoBrightnessItem.setChecked(!autoBrightnessItem.isChecked());
                        fillLightResponse.setBrightnessMode(brightnessMode);
                        updateBrightnessUi(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
                    }
                });

        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Loads the device capability set through DeviceRx, then reads the fill light settings. On
     * success, the capability object held by cameraInfo decides whether the fill light mode row is
     * shown, and fetchFillLight runs. On failure, a toast tells a ready stream apart from an empty
     * channel, and all controls are disabled.
     */
    private void checkCapacity(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean stateOk) throws Exception {
                        if (!stateOk) {
                            // The failure is logged even if the activity is already destroyed;
                            // only the UI updates below are skipped.
                            AppLog.warn(tag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);

                        if (stateOk) {
                            applyCapacity((CommonDeviceCapacity) cameraInfo.getCloudState());
                            fetchFillLight();
                        } else {
                            if (cameraInfo.isStreamReady()) {
                                ToastHelper2.showToast(getString(R.string.get_capacity_failed));
                            } else {
                                ToastHelper2.showToast(getString(R.string.there_is_not_any_device_in_channel));
                            }
                            applyCapacity(null);
                        }
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * A null capacity disables every row. Otherwise only the fill light mode row's visibility
     * changes, and the enabled state is left for fetchFillLight to set.
     */
    private void applyCapacity(CommonDeviceCapacity capacity) {
        if (capacity == null) {
            setControlsEnabled(false);
        } else {
            fillLightModeItem.setVisibility(capacity.hasFillLight() ? View.VISIBLE : View.GONE);
        }
    }
}
