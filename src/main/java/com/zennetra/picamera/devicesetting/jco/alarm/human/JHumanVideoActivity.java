/*
 * Shows a camera's live video with an overlay for human detection, and lets the user edit that
 * detection's grid area, screen flash switch, sensitivity and scenario mode. onCreate sets the
 * layout and creates a HumanSettingHandler. initViews2 binds the views through updateControls and
 * only then wires their clicks in hideError, and every click is forwarded to the handler. The
 * handler keeps the device's detection config in humanDetectInfo: the first onStart fetches it,
 * later starts just redraw it, and successful saves write the new values back into that cached
 * object. Both save calls show the loading view, and every device reply is dropped unless the
 * activity is resumed.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.constants.JcpStateConstants.DetectLevel;
import com.zennetra.picamera.constants.JcpStateConstants.HumanDetectOutdoorMode;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import device.alarm.util.DeviceAlarmUtil;

/**
 * 视频流人形检测设置界面
 */
public class JHumanVideoActivity extends JBaseAlarmVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = JHumanVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 sensitivityView = null;
    private TurnOnOffSettingItemView2 glintSwitch = null;
    private CommonSettingItemView2 scenarioModeView = null;
    private HumanView humanView = null;
    private LoadingView loadingView = null;

    private HumanSettingHandler settingHandler = null;
    /**
     * Detection config last read from the device, shared by the fetch, display and save paths. It
     * stays null until the first successful fetch. While it is null, the sensitivity and scenario
     * buttons only show an illegal_state toast.
     */
    private DetectConfig humanDetectInfo = null;


    /**
     * The handler only stores capacity and never reads it, and onPrepare passes null.
     */
    private HumanSettingHandler createSettingHandler(CommonDeviceCapacity capacity) {
        return new HumanSettingHandler(capacity);
    }

    /**
     * Launches this screen for the given camera, passing its Ali device id under the extra_iot_id
     * key.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, JHumanVideoActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() { }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // showError, refreshUi and initViews are empty in this class, so beyond the superclass
        // call the only work here is creating the handler.
        showError();
        refreshUi();
        initViews();
        settingHandler = createSettingHandler(null);
    }

    @Override
    public void showError() { }

    @Override
    protected void initViews2() {
        super.initViews2();
        // updateControls must run first, because hideError registers a listener on glintSwitch,
        // which is null until updateControls binds it.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintSwitch.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onRetryFailed(PlayerException e, long retryCount) {
        super.onRetryFailed(e, retryCount);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before onPrepare has created the handler are ignored.
        if(settingHandler != null) {
            settingHandler.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_video);
        onPrepare();
    }

    @Override
    public void onPlayerStateChange(int newState) {
        super.onPlayerStateChange(newState);
        // When the player reports state 3, the overlay is made visible and told the video is
        // playing. Other states leave it unchanged.
        if (3 == newState) {
            humanView.setVisibility(View.VISIBLE);
            humanView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (settingHandler != null) {
            // The first start fetches the config from the device. Later starts, such as returning
            // from the sensitivity or scenario screens, redraw the cached copy without a new
            // request.
            settingHandler.refresh();
        }
        // A reply that arrives while the activity is not resumed returns before hiding the loading
        // view, so it is cleared again here. loadingView must already be bound by updateControls.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException e) {
        super.onPlayError(e);
    }

    @Override
    public void updateControls() {
        humanView = findViewById(R.id.view_human);
        glintSwitch = findViewById(R.id.view_setting_glint);
        sensitivityView = findViewById(R.id.view_setting_sensitivity);
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        loadingView = findViewById(R.id.view_loading);
        // Starts with no area drawn; showInfo fills the overlay once the config arrives.
        humanView.setRectData(null);
    }

    /**
     * Holds the settings logic. It reads and caches the config, draws it, and sends each edit to
     * the device by casting the base class's deviceInterface to CommonDevice.
     */
    private class HumanSettingHandler implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity capacity = null;

        public HumanSettingHandler(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Sends whatever the switch shows at click time, as 1 when checked or 0 when not, and
         * shows the loading view until the reply.
         */
        private void toggleGlint() {
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) deviceInterface).setHumanDetectScreenEnable(glintSwitch.isChecked() ? 1 : 0, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, "saveHumanDetectScreenEnable onResponse failed. response: " + response);
                    }

                    // A reply that arrives after the activity has left the resumed state is only
                    // logged, and the loading view stays until the next onStart.
                    if (!isResumed()) {
                        AppLog.warn(TAG, "saveHumanDetectScreenEnable onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // On failure the switch is inverted back, which restores the pre-click state
                    // as long as it still shows the value that was sent. On success the cache
                    // takes the same 1 or 0, so a later redraw keeps it.
                    if (!response.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        /* 恢复原来的设置 */
                        glintSwitch.setChecked(!glintSwitch.isChecked());
                    } else if (humanDetectInfo != null) {
                        humanDetectInfo.setScreenEnable(glintSwitch.isChecked() ? 1 : 0);
                    }
                }
            });
        }

        private void refresh() {
            if (humanDetectInfo == null) {
                requestInfo();
            } else {
                showInfo();
            }
        }

        /**
         * Redraws every setting from humanDetectInfo and returns without touching the views while
         * it is null. The flash switch counts as on only when getScreenEnable equals exactly 1.
         */
        private void showInfo() {
            if (humanDetectInfo == null) {
                return;
            }

            //显示区域配置信息
            char[][] areaArray = DeviceAlarmUtil.parseGridString(humanDetectInfo.getMbDesc());
            // The getMbDesc string is parsed into a character grid, which the overlay draws as its
            // area.
            humanView.setRectData(areaArray);

            //显示灵敏度
            sensitivityView.setOptionText(DetectLevel.getLevelText(getBaseContext(), humanDetectInfo.getLevel()));

            //显示是否屏幕闪光
            glintSwitch.setChecked(1 == humanDetectInfo.getScreenEnable());

            //显示是否室外检测
            String sceneryText = HumanDetectOutdoorMode.getOutdoorHumanText(getBaseContext(), humanDetectInfo.getOutdoor());
            scenarioModeView.setOptionText(sceneryText);
        }

        /**
         * Fetches the detection config. A failed or late reply leaves humanDetectInfo null, so the
         * next onStart asks again.
         */
        private void requestInfo() {
            ((CommonDevice) deviceInterface).getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                @Override
                public Class<?> getType() {
                    return DetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DetectConfig> response) {
                    if (!response.isSuccess()) {
                        AppLog.error(TAG, "requestHumanDetectInfo() onNext, response: false");
                    }

                    if (!isResumed()) {
                        AppLog.error(TAG, "requestHumanDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }
                    if (!response.isSuccess()) {
                        return;
                    }
                    // The config is cached before drawing so that clicks and later starts can use
                    // it.
                    humanDetectInfo = response.getData();
                    showInfo();
                }
            });
        }

        /**
         * Serialises the overlay's grid with DeviceAlarmUtil.toGridString and sends it. If the
         * overlay returns no grid, the method only logs and returns, before the loading view is
         * shown.
         */
        private void saveHumanArea() {
            CommonDevice commonDevice = (CommonDevice) deviceInterface;
            char[][] descArray = humanView.getRectData();
            String saveDesc;
            if (descArray == null) {
                AppLog.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            // saveDesc is assigned exactly once, which lets the anonymous callback capture it and
            // store it on success.
            saveDesc = DeviceAlarmUtil.toGridString(descArray);
            commonDevice.setHumanDetectMbDesc(saveDesc, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, "saveHumanDetectMbdesc onResponse failed. response: " + response);
                    }

                    if (!isResumed()) {
                        AppLog.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                        if (humanDetectInfo != null) {
                            // Updating the cached description lets the next onStart redraw the
                            // saved area without a new fetch.
                            humanDetectInfo.setMbDesc(saveDesc);
                        }
                        return;
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        return;
                    }
                }
            });
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onClick(View view) {
            // Routes clicks by view id. Clean only empties the overlay locally, and nothing
            // reaches the device until save is pressed.
            switch (view.getId()) {
                case R.id.view_save:
                    saveHumanArea();
                    break;
                case R.id.view_clean:
                    humanView.clearRect();
                    break;
                case R.id.view_setting_glint:
                    toggleGlint();
                    break;
                case R.id.view_setting_sensitivity:
                    if (humanDetectInfo != null) {
                        // The cached config object itself is handed to the sensitivity screen.
                        JHumanSensitiveActivity.start(JHumanVideoActivity.this, device, humanDetectInfo);
                    } else {
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_scenario_mode:
                    if (humanDetectInfo != null) {
                        JHumanScenarioModeActivity.start(JHumanVideoActivity.this, device, humanDetectInfo);
                    } else {
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
