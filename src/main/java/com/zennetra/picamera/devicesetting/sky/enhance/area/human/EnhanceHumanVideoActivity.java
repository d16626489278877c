/*
 * Shows the camera's live video with a HumanView on top, where the user marks the grid area for
 * human detection, and saves that grid to the device. The base video activity supplies cameraInfo,
 * iotDevice and the player callbacks. A HumanVideoPresenter, created in onPrepare, handles every
 * click. On each onStart the presenter loads the DetectHumanConfig from the camera's device
 * properties if it has none yet and pushes its grid and texts into the views. A save writes the
 * new value into the device-property config first and puts the old one back if the device refuses.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import device.alarm.util.DeviceAlarmUtil;

/**
 * 人体检测布防
 */
public class EnhanceHumanVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerActions,
        View.OnClickListener {

    private static final String TAG = EnhanceHumanVideoActivity.class.getSimpleName();

    /**
     * The sensitivity, glint and scenario items are hidden by hideError but still filled in by
     * showConfig.
     */
    private CommonSettingItemView2 sensitivityItem = null;
    private TurnOnOffSettingItemView2 glintItem = null;
    private CommonSettingItemView2 scenarioItem = null;
    private HumanView humanView = null;
    private LoadingView loadingView = null;
    private HumanVideoPresenter presenter = null;
    /**
     * Loaded once, on the first onStart, from the camera's device properties; later starts reuse
     * the same object.
     */
    private DetectHumanConfig config = null;


    private HumanVideoPresenter createPresenter(final CommonDeviceCapacity device){
        return new HumanVideoPresenter(device);
    }

    /**
     * Only the camera id is passed; unlike the sensitivity activity, no config goes with it.
     */
    public static void start(Context context, CameraInfo cameraInfo){
        Intent intent = new Intent(context, EnhanceHumanVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        showError();
        refreshUi();
        initViews();

        // The presenter gets a null device; its requests go through the base class iotDevice
        // instead.
        presenter = createPresenter(null);

    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        // The order matters: the base setup first, then updateControls binds the fields, then
        // hideError uses them (glintItem directly).
        super.initViews2();
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Every control reports to the activity's onClick, which forwards the click to the
        // presenter.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintItem.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);

        // The three setting items are taken out of the layout, though their listeners stay
        // attached.
        sensitivityItem.setVisibility(View.GONE);
        glintItem.setVisibility(View.GONE);
        scenarioItem.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onRetryFailed(PlayerException error, long retryCnt) {
        super.onRetryFailed(error, retryCnt);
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
        setContentView(R.layout.activity_jco_camera_setting_human_detect_video);
        onPrepare();
    }

    @Override
    public void onPlayerStateChange(int newState) {
        super.onPlayerStateChange(newState);
        // Only state 3 makes the overlay visible and marks it as playing; other states leave it as
        // it was.
        if(3 == newState){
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
        // Runs on every start, including a return from the sensitivity or scenario activity, so
        // the shown values are rebuilt from config each time.
        if(null != presenter){
            presenter.refreshConfig();
        }
        // Hides any spinner still showing from before the stop.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException error) {
        super.onPlayError(error);
    }

    @Override
    public void updateControls() {
        this.humanView = findViewById(R.id.view_human);
        this.glintItem = findViewById(R.id.view_setting_glint);
        this.sensitivityItem = findViewById(R.id.view_setting_sensitivity);
        this.scenarioItem = findViewById(R.id.view_setting_scenario_mode);
        this.loadingView = findViewById(R.id.view_loading);

        // The overlay starts with no grid; showConfig fills it once a config is loaded.
        humanView.setRectData(null);
    }

    private class HumanVideoPresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity device = null;
        // True while a save request is waiting for the device's answer.
        private boolean saving = false;

        public HumanVideoPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        private void saveRectDesc(){
            // Reads the grid currently drawn in the overlay; a null grid sends nothing.
            char[][] desc = humanView.getRectData();
            if(desc == null){
                AppLog.error(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }
            // A second tap while a request is pending is ignored; saving is reset only in the
            // response callback.
            if (saving) {
                return;
            }
            saving = true;

            loadingView.setVisibility(View.VISIBLE);

            // DeviceAlarmUtil turns the grid into its string form; showConfig uses parseGridString
            // for the reverse.
            String newDesc = DeviceAlarmUtil.toGridString(desc);
            DeviceProperties properties = (DeviceProperties) cameraInfo.getDeviceStatus();
            // The config edited here is read fresh from the camera's device properties, not taken
            // from the presenter's config field.
            DetectHumanConfig newConfig = (DetectHumanConfig) properties.getHumanDetect().getValue();
            final String oldMbdesc = newConfig.getMbDesc();
            // Written before the request. The old mbDesc is put back if the response fails.
            newConfig.setMbDesc(newDesc);
            ((IpcDetectDevice) iotDevice).setHumanDetectSimple(newConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "saveHumanDetectMbdesc:" + response);
                    saving = false;
                    loadingView.setVisibility(View.INVISIBLE);
                    // A late response shows no toast; it restores the value only on failure.
                    if(!isResumed()){
                        AppLog.error(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                        if(!(response.isSuccess() && response.getCode() == 200)){
                            newConfig.setMbDesc(oldMbdesc);
                        }
                        return;
                    }

                    // Success needs both isSuccess and code 200.
                    if(response.isSuccess() && response.getCode() == 200){
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    }else{
                        newConfig.setMbDesc(oldMbdesc);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }

                }
            });
        }

        /**
         * Loads only when config is still null, then always redraws, so new values written into
         * that same object show on the next start.
         */
        private void refreshConfig(){
            if(config == null){
                loadConfig();
            }

            showConfig();
        }

        private void showConfig(){
            // With no config the views keep what updateControls left.
            if(config == null)return;
            char[][] mbDesc = DeviceAlarmUtil.parseGridString(config.getMbDesc());
            humanView.setRectData(mbDesc);

            String levelText = JcpStateConstants.DetectLevel.getLevelText(getBaseContext(), config.getLevel());
            sensitivityItem.setOptionText(levelText);

            // The glint switch is shown on only when screenEnable is exactly 1; any other value
            // shows it off.
            glintItem.setChecked(1 == config.getScreenEnable());
            String modelText = JcpStateConstants.HumanDetectOutdoorMode.getOutdoorHumanText(getBaseContext(), config.getIndoor());
            scenarioItem.setOptionText(modelText);
        }

        private void loadConfig(){
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
            // The casts assume the camera's device status is DeviceProperties and that its
            // human-detect value is a DetectHumanConfig.
            config = (DetectHumanConfig) deviceProperties.getHumanDetect().getValue();

        }

        /**
         * Sends the switch's current state as 1 or 0. Each tap sends its own request, since there
         * is no pending flag here.
         */
        private void saveGlintEnable(){
            loadingView.setVisibility(View.VISIBLE);

            // Example: a checked switch sends 1; if screenEnable was 0 and the device refuses, 0
            // is written back.
            int enable = glintItem.isChecked() ? 1 : 0;
            DeviceProperties properties = (DeviceProperties) cameraInfo.getDeviceStatus();
            DetectHumanConfig config = (DetectHumanConfig) properties.getHumanDetect().getValue();
            final int oldScreenEnable = config.getScreenEnable();
            config.setScreenEnable(enable);
            ((IpcDetectDevice) iotDevice).setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "saveHumanDetectScreenEnable:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A late response puts the old value back whatever the device answered,
                    // whereas saveRectDesc restores only on failure.
                    if(!isResumed()){
                        AppLog.error(TAG, "saveHumanDetectScreenEnable onResponse ignore, activity is not resume");
                        config.setScreenEnable(oldScreenEnable);
                        return;
                    }

                    if(response.isSuccess() && response.getCode() == 200){
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    }else{
                        config.setScreenEnable(oldScreenEnable);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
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
            // Save and clean act on the overlay, and glint saves at once. The last two open
            // another activity only when config has been loaded, and show an illegal-state toast
            // otherwise.
            switch (view.getId()){
                case R.id.view_save:
                    saveRectDesc();
                    break;
                case R.id.view_clean:
                    // Clearing changes only the overlay; nothing reaches the device until save is
                    // tapped.
                    humanView.clearRect();
                    break;
                case R.id.view_setting_glint:
                    saveGlintEnable();
                    break;
                case R.id.view_setting_sensitivity:
                    if(config != null){
                        // Passes the loaded config on; when this activity returns, onStart redraws
                        // from config.
                        EnhanceHumanSensitiveActivity.start(EnhanceHumanVideoActivity.this, cameraInfo, config);
                    }else{
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_scenario_mode:
                    if(config != null){
                        EnhanceHumanScenarioModeActivity.start(EnhanceHumanVideoActivity.this, cameraInfo, config);
                    }else{
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
