/*
 * Shows and edits the fill light and infrared settings of one NVR channel. When the base class
 * reports a selected channel, the controls are disabled, a device object is built for it and its
 * capacity set is loaded. On success the light config is fetched from the device and cached in
 * fillLightInfo, which drives every label, switch and slider. The two mode rows open separate
 * screens. The auto-brighten switch and the brightness slider each write a single value to the
 * device and update the cache only when the write succeeds. Replies that arrive after the activity
 * is destroyed, or after another channel was selected, are dropped.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.devicesetting.jco.JSettingFillLightModeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingInfraredActivity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    // UI 配置项
    private CommonSettingItemView2 channelItemView;
    /**
     * Its visibility also records whether the channel supports a fill light: refreshBrightnessUI
     * reads it to decide whether the brightness controls may show.
     */
    private CommonSettingItemView2 fillLightModeItemView;
    private CommonSettingItemView2 nightVisionModeItemView;
    private TurnOnOffSettingItemView2 autoBrightnessSwitch;
    private SeekBarSettingItemView brightnessSeekBar;
    private LoadingView loadingView;

    // 数据缓存类
    private LightConfig fillLightInfo; // 补光灯参数信息
    // 数据相关
    private CameraInfo cameraInfo;
    /**
     * Replaced on each channel switch. Callbacks compare it with the device they captured at
     * request time, so replies for a channel no longer shown are discarded.
     */
    private CommonDevice jcoDevice;

    // --------------------------------------------------------------------------------------------
    // 启动 Activity
    public static void launch(Context context, CameraInfo item, int selectedChannel) {
        // The channel is passed as its device id and channel index, not as the CameraInfo object
        // itself.
        Intent intent = new Intent(context, NvrInfraredSettingActivity.class);
        intent.putExtra("extra_iot_id", item.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    // --------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_nvr_infrared_setting);
        loadingView.setVisibility(View.VISIBLE);
        // 准备数据
        onPrepare();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraInfo stays null until a channel is selected, so the first resume does nothing.
        // Later resumes, such as returning from the mode screens opened in onClick, re-read the
        // config so that changes made there show up.
        if (null != cameraInfo) {
            requestFillLightInfo();
        }
    }

    /**
     * 子设备加载完成
     */
    @Override
    protected void onSubDeviceLoaded() {
        // do nothing
    }

    /**
     * 切换子设备
     */
    @Override
    protected void onSubDeviceSelected(CameraInfo item) {
        // 如果点击的是当前子设备，就不做任何操作
        if (cameraInfo != null && TextUtils.equals(item.getAliDeviceId(), cameraInfo.getAliDeviceId())) {
            // Reselecting the shown channel keeps the cached config and the controls as they are.
            // For a new channel, fillLightInfo is cleared below, so a failed first fetch disables
            // the controls instead of leaving the old channel's values editable.
            AppLog.debug(tag, "current is select");
            return;
        }
        // 禁用界面
        setControlsEnabled(false);
        // 重置缓存数据
        fillLightInfo = null;
        // 获取子设备信息
        cameraInfo = item;
        // 初始化远端操作对象
        jcoDevice = (CommonDevice) DeviceFactory.createDevice(item);
        // 加载最新的设备能力集
        loadDeviceCapacity(cameraInfo);
    }

    // 加载设备能力集
    private void loadDeviceCapacity(final CameraInfo cameraInfo) {
        // The loading view stays up until the capacity query answers. On success,
        // requestFillLightInfo shows it again for the config fetch.
        loadingView.setVisibility(View.VISIBLE);
        // 加载设备能力集合
        Disposable sub = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {

                        // The failure is logged before the destroyed check, so it is recorded even
                        // when there is no UI left to update.
                        if (!result) {
                            AppLog.warn(tag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        // On failure the toast depends on the stream state: a channel with a ready
                        // stream gets the capacity error, one without gets the empty-channel
                        // message. The null capacity passed afterwards disables the controls.
                        if (result) {
                            // 设置能力集
                            onDeviceCapacityLoaded((CommonDeviceCapacity) cameraInfo.getCloudState());
                            // 加载参数
                            requestFillLightInfo();
                        } else {
                            // 获取能力集失败，需要提示用户
                            ToastHelper2.showToast(
                                    cameraInfo.isStreamReady() ? getString(R.string.get_capacity_failed)
                                            : getString(R.string.there_is_not_any_device_in_channel));
                            // 回调一个null能力集，禁用界面
                            onDeviceCapacityLoaded(null);
                        }
                    }
                });
        if (null != sub) {
            disposables.add(sub);
        }
    }

    // 将int类型的灯光配置信息转换为对应的可用值
    private int mapFillLightModeIndex(LightConfig info) {
        int idxControl;
        // Maps the device pair (irSwitchMode, lightControl) to the index used by
        // refreshInfraredModeUI. Mode 2 with control 2, 0 or 1 gives 0, 1 or 2 (day, night, auto).
        // Mode 3 gives 3 (timed) whatever the control is, and anything else gives -1. Example:
        // irSwitchMode 2 with lightControl 0 returns 1, which is shown as night mode.
        if (info.getIrSwitchMode() == 2) {
            if (info.getLightControl() == 2) {
                idxControl = 0;
            } else if (info.getLightControl() == 0) {
                idxControl = 1;
            } else if (info.getLightControl() == 1) {
                idxControl = 2;
            } else { // 其他情况
                // -1 reaches the default branch of refreshInfraredModeUI, which only logs, so the
                // row keeps its previous text.
                idxControl = -1;
            }
        } else if (info.getIrSwitchMode() == 3) {
            idxControl = 3;
        }else{
            idxControl = -1;
        }
        return idxControl;
    }

    private void refreshAllUI() {
        // Only the success path of requestFillLightInfo calls this, and it does so after caching
        // the config; the check guards against a missing cache.
        if (fillLightInfo == null) {
            AppLog.warn(tag, "lightInfo is null");
            return;
        }
        refreshShineModeUI(fillLightInfo.getShineMode());
        refreshInfraredModeUI(mapFillLightModeIndex(fillLightInfo));
        refreshBrightnessUI(fillLightInfo);
    }

    private void refreshShineModeUI(int shineMode) {
        // Shine modes 0, 1 and 2 select the full-colour, infrared and auto labels. Any other value
        // is only logged and leaves the text unchanged.
        switch (shineMode) {
            case 0:
                fillLightModeItemView.setOptionText(getString(R.string.night_vision_full_color));
                break;
            case 1:
                fillLightModeItemView.setOptionText(getString(R.string.night_vision_infrared));
                break;
            case 2:
                fillLightModeItemView.setOptionText(getString(R.string.night_vision_auto));
                break;
            default:
                AppLog.info(tag, "refreshUI: unHandle shineMode:" + shineMode);
                break;
        }
    }

    private void refreshInfraredModeUI(int dayNightMode) {
        switch (dayNightMode) {
            case 0:
                nightVisionModeItemView.setOptionText(getString(R.string.infrared_day_mode));
                break;
            case 1:
                nightVisionModeItemView.setOptionText(getString(R.string.infrared_night_mode));
                break;
            case 2:
                nightVisionModeItemView.setOptionText(getString(R.string.infrared_auto_mode));
                break;
            case 3:
                nightVisionModeItemView.setOptionText(getString(R.string.timing_model));
                break;
            default:
                AppLog.info(tag, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
                break;
        }
    }

    /**
     * 从设备端请求补光灯信息
     * <p>
     * 补光灯信息请求成功，并不代表当前子设备的能力支持补光灯！
     * <p>
     * 是否使用补光灯要根据本地能力集返回值决定。
     *
     * @see CommonDeviceCapacity#hasFillLight()
     */
    private void requestFillLightInfo() {
        loadingView.setVisibility(View.VISIBLE);
        if (jcoDevice != null) {
            // The device is captured here so the reply can be matched against the channel still
            // shown.
            final CommonDevice device = jcoDevice;
            jcoDevice.getLightExtCfg(new ObjectPanelCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getType() {
                    return LightConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<LightConfig> response) {
                    if (isDestroyed() || device != jcoDevice) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    AppLog.debug(tag, "response:" + response);
                    AppLog.debug(tag, "response.getData():" + response.getData());
                    // Only a successful response that carries data replaces the cache and enables
                    // the controls.
                    if (response.isSuccess() && response.getData() != null) {
                        // 获取成功
                        fillLightInfo = response.getData();
                        // 根据值刷新ui
                        setControlsEnabled(true);
                        refreshAllUI();
                    } else {
                        // 获取失败，toast提示
                        ToastHelper2.showToast(getString(R.string.request_fail));
                        // 如果首次获取失败，禁用界面
                        if (fillLightInfo == null) {
                            // A failed refresh after an earlier success keeps the controls enabled
                            // with the previously cached values.
                            setControlsEnabled(false);
                        }
                    }
                }
            });
        }
    }

    private void setControlsEnabled(boolean enabled) {
        // channelItemView is not in this set, so it keeps its state while these four are disabled.
        fillLightModeItemView.setEnabled(enabled);
        nightVisionModeItemView.setEnabled(enabled);
        autoBrightnessSwitch.setEnabled(enabled);
        brightnessSeekBar.setEnabled(enabled);
    }

    @Override
    protected void onSubDeviceLoadFailed() {
        loadingView.setVisibility(View.GONE);
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void initViews2() {
        // Views are looked up and listeners attached here. The controls start disabled until a
        // config arrives for a selected channel.
        super.initViews2();

        // 获取 Views 对象
        channelItemView = (CommonSettingItemView2) findViewById(R.id.view_setting_nvr_channel);
        fillLightModeItemView = (CommonSettingItemView2) findViewById(R.id.view_fill_light_mode);
        nightVisionModeItemView = (CommonSettingItemView2) findViewById(R.id.view_night_vision_mode);
        autoBrightnessSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_light_auto);
        brightnessSeekBar = (SeekBarSettingItemView) findViewById(R.id.view_light_brightness);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // 设置监听
        fillLightModeItemView.setOnClickListener(this);
        nightVisionModeItemView.setOnClickListener(this);

        autoBrightnessSwitch.setOnClickListener(this);
        // Only onStopTrackingTouch acts, so a drag sends one brightness write when the finger is
        // lifted.
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        // 亮度最小值为1
        brightnessSeekBar.setMin(1);

        // 默认不可用
        setControlsEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Both mode rows hand the current cameraInfo to separate screens, while the auto switch is
        // handled in place.
        switch (v.getId()) {

            case R.id.view_fill_light_mode:
                // 补光灯工作模式
                JSettingFillLightModeActivity.start(this, cameraInfo);
                break;
            case R.id.view_night_vision_mode:
                // 夜视模式
                JSettingInfraredActivity.startInternal(this, cameraInfo, true);
                break;
            case R.id.view_light_auto:
                // 自动亮度调节
                toggleAutoBrightness();
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is sent unchanged as the light grade, with the slider minimum set to 1 in
        // initViews2.
        int progress = seekBar.getProgress();
        // 开始设置亮度
        setBrightness(progress);
    }

    // ---自动亮度调节
    private void toggleAutoBrightness() {
        AppLog.debug(tag, "onAutoBrightnessClick:" + autoBrightnessSwitch.isChecked());
        // Without a cached config, the switch's checked state is flipped back and nothing is sent.
        if (fillLightInfo == null) {
            autoBrightnessSwitch.setChecked(!autoBrightnessSwitch.isChecked());
            AppLog.warn(tag, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        // The target is the inverse of the cached value: any non-zero value becomes 0 and 0
        // becomes 1, so a cached 1 sends 0.
        loadingView.setVisibility(View.VISIBLE);
        // 发送自动提亮的通知
        int targetAutoLighten = fillLightInfo.getAutoLighten() != 0 ? 0 : 1;
        final CommonDevice device = jcoDevice;
        jcoDevice.setLightAutoLighten(targetAutoLighten, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // fillLightInfo is checked as well, because a channel switch clears it while the
                // write is pending.
                if (isDestroyed() || device != jcoDevice || fillLightInfo == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // The transport, the data and the device result must all report success before the
                // cache takes the new value.
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    AppLog.warn(tag, "setFillLightInfo failure onResponse: " + response);
                } else {
                    // 根据本次修改的结果来刷新界面
                    fillLightInfo.setAutoLighten(targetAutoLighten);
                }
                // Refreshing on both paths puts the switch back to the cached state after a failed
                // write.
                refreshBrightnessUI(fillLightInfo);
            }

        });
    }

    private void refreshBrightnessUI(LightConfig info) {
        // The brightness controls show only when the fill light row is visible and the shine mode
        // is not 1 (infrared). The slider then follows the switch's visibility and is hidden
        // whenever autoLighten is 1. Example: shine mode 0 with autoLighten 1 shows a checked
        // switch and no slider. Shine mode 0 with autoLighten 0 shows the slider at lightGrade.
        // Shine mode 1 hides both.
        AppLog.info(tag, "refreshBrightness:" + info);
        if (info == null) {
            return;
        }
        // 根据补光灯信息设置brightnessSeekBar以及autoBrightnessSwitch
        // 非红外模式下才显示亮度调节和自动提亮开关
        if (fillLightModeItemView.getVisibility() == View.VISIBLE && info.getShineMode() != 1) {
            autoBrightnessSwitch.setVisibility(View.VISIBLE);
            brightnessSeekBar.setVisibility(View.VISIBLE);
        } else {
            autoBrightnessSwitch.setVisibility(View.GONE);
            brightnessSeekBar.setVisibility(View.GONE);
        }
        // 确认自动提亮开关打开否
        // 自动提亮模式:1代表开，0代表关
        if (info.getAutoLighten() == 1) {
            autoBrightnessSwitch.setChecked(true);
            // 打开自动提亮时不允许进行亮度调节
            brightnessSeekBar.setVisibility(View.GONE);
        } else {
            autoBrightnessSwitch.setChecked(false);
            // 仅在亮度调节区域可显示时显示
            brightnessSeekBar.setVisibility(autoBrightnessSwitch.getVisibility());
            // 获取当前的灯光亮度等级
            int brightness = info.getLightGrade();
            brightnessSeekBar.setProgress(brightness);
        }
    }

    // 设置亮度
    private void setBrightness(final int brightness) {
        AppLog.debug(tag, "setBrightness:" + brightness);
        loadingView.setVisibility(View.VISIBLE);
        // Follows the same pattern as toggleAutoBrightness. The cache takes the new grade only on
        // a fully successful result, and the refresh afterwards moves the slider back to the
        // cached grade after a failure.
        final CommonDevice device = jcoDevice;
        jcoDevice.setLightGrade(brightness, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (isDestroyed() || device != jcoDevice || fillLightInfo == null) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    AppLog.warn(tag, "setFillLightInfo failure onResponse: " + response);
                } else {
                    // 根据本次修改的结果来刷新界面
                    fillLightInfo.setLightGrade(brightness);
                }
                refreshBrightnessUI(fillLightInfo);
            }

        });

    }

    // 如果子设备不支持输入，需要根据情况禁用输入部分
    private void onDeviceCapacityChecked(CommonDeviceCapacity commonDeviceCapacity) {

        // A null capacity set disables the controls but keeps the fill light row visible, so the
        // row shows in its disabled state.
        if (commonDeviceCapacity == null) {
            // 获取能力集失败，禁用界面
            setControlsEnabled(false);
            fillLightModeItemView.setVisibility(View.VISIBLE);
            return;
        }

        updateFillLightVisibility(commonDeviceCapacity);
    }

    /**
     * Because refreshBrightnessUI reads this row's visibility, a channel without a fill light also
     * hides the brightness controls on the next refresh.
     */
    private void updateFillLightVisibility(CommonDeviceCapacity loaded) {
        // 获取能力集成功，需要判断当前模块是否可以使用
        if (loaded.hasFillLight()) {
            // 当前子设备支持补光灯
            fillLightModeItemView.setVisibility(View.VISIBLE);
        } else {
            // 当前子设备不支持补光灯
            fillLightModeItemView.setVisibility(View.GONE);
        }
    }

    /**
     * In the success path this runs before requestFillLightInfo, so the row visibility is already
     * set when the first refresh reads it.
     */
    private void onDeviceCapacityLoaded(CommonDeviceCapacity loaded) {
        onDeviceCapacityChecked(loaded);
    }
}
