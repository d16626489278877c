/*
 * Shows a muted live preview of the selected NVR channel and lets the user switch its on-screen
 * name, time and bitrate overlays and edit the overlay name. Selecting a channel stops the player
 * and detaches its listeners, builds a device object, loads the capacity set and then the device
 * properties, restarts playback if the stream is ready, and fetches the OSD config that fills the
 * switches. Saving through the title's right text builds a new config from the controls and is
 * allowed only while osdConfigLoaded is true. Playback is rebound in onStart, stopped and unbound
 * in onStop, and the player is released in onDestroy.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.OsdConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.InputItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrOSDSettingActivity extends BaseNvrChannelSettingActivity implements PlayerActions, View.OnClickListener,
        OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener,
        PlayerEventListener {
    private static final String TAG = NvrOSDSettingActivity.class.getSimpleName();

    // UI相关成员
    private CameraConnectingView connectingView = null;
    /**
     * Shown instead of the preview when the selected channel has no ready stream.
     */
    private ConstraintLayout noSignalView = null;
    private TextureView playerView = null;
    private LoadingView loadingView;
    private TitleView titleView;
    private TurnOnOffSettingItemView2 showTimeSwitch; // 显示osd时间
    private TurnOnOffSettingItemView2 showNameSwitch; // 显示osd设备名称
    private TurnOnOffSettingItemView2 showBitrateSwitch; // 显示实时码率
    private InputItemView2 inputNameItemView; // 输入osd设备名称

    // 播放器相关成员
    private AliLivePlayerHelper cameraPlayer = null;
    private CameraInfo cameraInfo = null;
    /**
     * Held as a BaseIotDevice. OSD reads and writes cast it, and they are skipped when it is not a
     * CommonDevice.
     */
    private BaseIotDevice jcoDevice = null;
    // True only after the current channel's OSD config was loaded successfully.
    private boolean osdConfigLoaded = false;
    // --------------------------------------------------------------------------------------------
    public static void launch(Context context, CameraInfo item, int selectedChannel) {
        // The channel is passed as its device id and channel index, not as the CameraInfo object
        // itself.
        Intent intent = new Intent(context, NvrOSDSettingActivity.class);
        intent.putExtra("extra_iot_id", item.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_osd);
        // 初始化数据
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        // Without an intent, the base preparation is skipped as well.
        if (getIntent() != null) {
            super.onPrepare();
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    protected void initViews2() {
        // updateControls must run first because it looks up playerView, which initPlayer hands to
        // the new player. Later player calls rely on cameraPlayer existing.
        super.initViews2();
        updateControls();
        hideError();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放播放器资源
        if (null != cameraPlayer) {
            // The field is cleared after release so that onStart and onStop skip player work.
            cameraPlayer.release2();
            cameraPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop. Playback restarts only when a player exists and a channel with a
        // ready stream has been selected.
        if (null != cameraPlayer && null != cameraInfo && cameraInfo.isStreamReady()) {
            // 恢复播放
            resetPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped and the listeners detached, but the player object survives so
        // onStart can rebind it.
        if (null != cameraPlayer) {
            // 暂停释放播放器绑定
            releasePlayerBindings();
        }
    }

    //<editor-fold desc="Ui基础方法">

    @Override
    public void initViews() {
    }


    @Override
    public void showError() {
    }

    @Override
    public void hideError() {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void updateControls() {
        // Every view field is assigned here, so this must run before any method that touches them,
        // including onSubDeviceSelected.
        titleView = (TitleView) findViewById(R.id.view_title);
        playerView = (TextureView) findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
        noSignalView = (ConstraintLayout) findViewById(R.id.view_no_signal);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        showNameSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_show_name);
        inputNameItemView = (InputItemView2) findViewById(R.id.view_input_name);
        showTimeSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_show_time);
        showBitrateSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_show_bitrate);
        // 监听器注册
        titleView.setOnClickListener(this);
        // Clicks from these switches reach only the default branch of onClick. Their states are
        // read when saveOsdSettings runs.
        showNameSwitch.setOnClickListener(this);
        showTimeSwitch.setOnClickListener(this);
        showBitrateSwitch.setOnClickListener(this);

        // 设置返回键监听
        titleView.setOnLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NvrOSDSettingActivity.this.onBackPressed();
                    }
                });

        titleView.setOnRightTextClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 将输入的osd设备名称及各开关状态发送
                        saveOsdSettings();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                AppLog.warn(TAG, "onClick: unHandle click event,please check!");
                break;
        }
    }//</editor-fold>

    //<editor-fold desc="子类实现的通用抽象方法">
    @Override
    protected void onSubDeviceLoaded() {

    }

    @Override
    protected void onSubDeviceLoadFailed() {
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo info) {
        // 切换设备前释放播放器绑定
        releasePlayerBindings();
        // The previous channel's playback is stopped before the fields move to the new one.
        // releasePlayerBindings above needs the cameraPlayer created in initViews2.
        this.cameraInfo = info;
        // 创建设备操作对象
        jcoDevice = DeviceFactory.createDevice(info);
        // The capacity load, the playback start and the OSD request run independently, and their
        // replies may arrive in any order.
        loadDeviceCapacity();
        // 设备流就绪时准备播放
        if (null != info && info.isStreamReady()) {
            noSignalView.setVisibility(View.GONE);
            // 重置播放器绑定设备
            resetPlayer();
        } else {
            noSignalView.setVisibility(View.VISIBLE);
        }
        // The config is requested even when the stream is not ready, so the switches can still
        // fill for a channel without a picture.
        requestImageOptions(info);
    }//</editor-fold>

    //<editor-fold desc="远程请求服务">
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // 加载设备能力集合
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A reply that arrives while the activity is not started is ignored, so
                        // device properties are not requested for it.
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // 设置能力集
                            onDeviceCapacityLoaded((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            // 获取能力集失败，需要提示用户
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Device properties are requested only after a successful capacity load.
     */
    private void onDeviceCapacityLoaded(CommonDeviceCapacity loaded) {
        onDeviceCapacityChecked(loaded);
        // 初始化视频设备属性值
        initDeviceProperties();
    }

    // 初始化视频设备属性值
    private void initDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        // Both outcomes hide the loading view, and only failure shows a toast. The returned value
        // is not used here.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 请求OSD配置
    private void requestImageOptions(CameraInfo cameraInfo) {
        // Cleared first so a save cannot send settings while the new channel's config is missing.
        // It stays false on every path except a successful reply.
        osdConfigLoaded = false;
        if (!(jcoDevice instanceof CommonDevice)) {
            AppLog.warn(TAG, "requestImageOptions: not jco device.");
            return;
        }
        // 设置界面为等待状态
        loadingView.setVisibility(View.VISIBLE);
        if (null != jcoDevice) {
            ((CommonDevice) jcoDevice).getOsdCfg(new ObjectPanelCallback<OsdConfig>() {
                @Override
                public Class<?> getType() {
                    return OsdConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<OsdConfig> response) {
                    // The cameraInfo parameter, fixed when the request was made, must still be the
                    // selected channel; otherwise the reply belongs to an earlier channel.
                    if (isDestroyed() || cameraInfo != NvrOSDSettingActivity.this.cameraInfo) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    AppLog.error(TAG, "response:" + response.getData());
                    if (response.isSuccess() && response.getData() != null) {
                        OsdConfig osdConfig = response.getData();
                        // Each flag counts as on only when it equals 1. The current name is set
                        // only as the input hint; the input's text is not changed here.
                        showNameSwitch.setChecked(osdConfig.getNameEnable() == 1);
                        showTimeSwitch.setChecked(osdConfig.getTimeEnable() == 1);
                        showBitrateSwitch.setChecked(osdConfig.getBpsEnable() == 1);
                        inputNameItemView.setInputHint(osdConfig.getName());
                        setOsdControlsEnabled(true);
                        osdConfigLoaded = true;
                    } else {
                        // 禁用掉控制面板
                        setOsdControlsEnabled(false);
                        // 直接提示请求失败！
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }

                }
            });
        }
    }//</editor-fold>

    //<editor-fold desc="播放控制">

    private void initPlayer() {
        cameraPlayer = new AliLivePlayerHelper();
        // 设置播放控件
        cameraPlayer.setTextureView(playerView);
    }

    // 重新设置播放器的数据源
    private void resetPlayer() {
        // Needs cameraPlayer and connectingView in place. setupPlayerControls then reattaches the
        // listeners that releasePlayerBindings removed.
        AppLog.error(TAG, "resetPlayer: " + (cameraInfo == null ? "null" : cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName()));
        // 1 设置播放设备
        cameraPlayer.setDevice(cameraInfo);
        // 显示连接视图
        connectingView.setCameraInfo(cameraInfo);
        // 绑定播放器事件并启动播放
        setupPlayerControls();
    }

    // 设置播放器
    private void setupPlayerControls() {
        // 注册播放器监听，首帧渲染即视为播放成功
        cameraPlayer.setOnPreparedListener(this);
        cameraPlayer.setOnRenderedFirstFrameListener(this);
        cameraPlayer.setOnPlayerStateChangedListener(this);
        cameraPlayer.setPlayerEventListener(this);
        // 启动播放
        cameraPlayer.start3();
        // 禁用声音
        cameraPlayer.setMute(true);

        // The connecting view stays visible until onRenderedFirstFrame hides it.
        connectingView.onResume();
        connectingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onPlayError(PlayerException e) {
    }

    @Override
    public void onRetryFailed(PlayerException e, long l) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // 首帧渲染后隐藏连接中视图
        connectingView.onPause();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStateChange(int i) {

    }

    @Override
    public void onPrepared() {

    }//</editor-fold>

    //<editor-fold desc="保存设置">

    // 保存osd设置
    private void saveOsdSettings() {
        // Saving is refused without a loaded config, so a blank state or an earlier channel's
        // state is never written.
        if (!(jcoDevice instanceof CommonDevice)) {
            AppLog.warn(TAG, "save: not jco device.");
            return;
        }
        if (!osdConfigLoaded) {
            AppLog.warn(TAG, "save: osd config not loaded.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The config is built fresh from the controls, with each switch mapped to 1 or 0. The name
        // is the typed text, not the hint that shows the device's current name.
        OsdConfig data = new OsdConfig();
        data.setNameEnable(showNameSwitch.isChecked() ? 1 : 0);
        data.setTimeEnable(showTimeSwitch.isChecked() ? 1 : 0);
        data.setBpsEnable(showBitrateSwitch.isChecked() ? 1 : 0);
        data.setName(inputNameItemView.getInputText());
        ((CommonDevice) jcoDevice).setOsdCfg(data, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Success is silent. A transport, parse or device-level failure all end in the
                // same toast.
                if (response.isSuccess() && response.isParseSuccess()) {
                    JcpResult resultBean = response.getData();
                    if (resultBean != null && resultBean.isSuccess()) {
                        return;
                    }
                }
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }

        });
    }//</editor-fold>

    //<editor-fold desc="控制面板">
    // 启用或禁用控制面板
    private void setOsdControlsEnabled(boolean enabled) {
        showNameSwitch.setEnabled(enabled);
        showTimeSwitch.setEnabled(enabled);
        showBitrateSwitch.setEnabled(enabled);
        inputNameItemView.setEnabled(enabled);
        // Disabling also clears the hint, so the name of an earlier channel does not stay visible.
        if (!enabled) {
            inputNameItemView.setInputHint("");
        }
    }//</editor-fold>

    //<editor-fold desc="通用资源释放">
    private void releasePlayerBindings() {
        // cameraPlayer must exist here: onStop checks it, and onSubDeviceSelected relies on
        // initViews2 having created it.
        cameraPlayer.stop2();
        cameraPlayer.setOnPreparedListener(null);
        cameraPlayer.setOnRenderedFirstFrameListener(null);
        cameraPlayer.setOnPlayerStateChangedListener(null);
        cameraPlayer.setPlayerEventListener(null);
    }
    //</editor-fold>

    // 能力集加载完成后的处理，目前暂无需要处理的内容
    private void onDeviceCapacityChecked(CommonDeviceCapacity commonDeviceCapacity) {
    }

}
