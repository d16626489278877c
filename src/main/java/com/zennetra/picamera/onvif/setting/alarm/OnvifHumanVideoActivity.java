/*
 * Lets the user draw the human detection grid over live video and save it to the device. launch
 * passes the device and the alarm settings as TimedObjectCache keys, onPrepare pops the settings,
 * and onResume copies grid, sensitivity, light switch and scene mode into the views. Saving
 * encodes the drawn grid into the settings object and sends it as a command. If the device rejects
 * it or the request fails, the old grid string is restored. The grid overlay becomes visible only
 * after the first video frame is drawn.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;

import device.alarm.util.DeviceAlarmUtil;

import io.reactivex.functions.Consumer;

public class OnvifHumanVideoActivity extends OnvifBaseVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifHumanVideoActivity.class.getSimpleName();

    private AlarmSettingInfo alarmSettingInfo;

    // 检测灵敏度
    private com.zennetra.picamera.view.CommonSettingItemView2 sensitivityView = null;

    // 灯光开关
    private TurnOnOffSettingItemView2 glintSwitch = null;

    // 情景模式
    private com.zennetra.picamera.view.CommonSettingItemView2 scenarioModeView = null;

    // 人形检测view
    private com.evderix.jcoplus.ui.alarm.human.HumanView humanView = null;

    // 加载提示view
    private com.zennetra.picamera.view.LoadingView loadingView = null;

    public static void launch(Context context, OnvifDevice onvifDevice, AlarmSettingInfo mAlarmSettingInfo) {
        Intent intent = new Intent(context, OnvifHumanVideoActivity.class);

        // Objects travel as cache keys rather than as extras, so the receiver must read them back
        // under the same extra names.
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        intent.putExtra("extra_data_key_2", TimedObjectCache.getInstance().put(mAlarmSettingInfo));
        context.startActivity(intent);
    }

    /**
     * Runs on every resume, so the grid reverts to the stored settings whenever the screen
     * returns, discarding unsaved drawing.
     */
    private void refreshDetectViews() {
        if(alarmSettingInfo == null || alarmSettingInfo.getHumanDetectResp() == null) {
            AppLog.error(TAG, "refreshDetectViews, param is null:" + alarmSettingInfo);
            return;
        }

        HumanDetectRest humanDetect = alarmSettingInfo.getHumanDetectResp();
        // The device stores the grid as a string, parsed here into a char matrix for the drawing
        // view.
        char[][] arr = DeviceAlarmUtil.parseGridString(humanDetect.getMbdesc());
        humanView.setRectData(arr);

        //灵敏度
        sensitivityView.setOptionText(JcpStateConstants.DetectLevel.getLevelText(getBaseContext(), humanDetect.getLevel()));

        // 灯光开关
        boolean on = (1 == humanDetect.getScreenEnable());
        // The light counts as on only when the device reports exactly 1.
        glintSwitch.setChecked(on);

        // 场景模式
        String scenarioMode = JcpStateConstants.HumanDetectOutdoorMode.getOutdoorHumanText(getBaseContext(), humanDetect.getIndoor());
        scenarioModeView.setOptionText(scenarioMode);
    }

    /**
     * 保存人形检测设置
     */
    private void saveHumanDetect() {
        if(alarmSettingInfo == null || alarmSettingInfo.getHumanDetectResp() == null) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }

        // A null grid from the view means nothing is sent and no loading indicator appears.
        char [][] arrList = humanView.getRectData();
        if(arrList == null) {
            AppLog.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        final HumanDetectRest humanDetect = alarmSettingInfo.getHumanDetectResp();
        // The old grid is kept so that a failure can restore the shared settings object to what
        // the device still holds.
        final String orgMbdesc = humanDetect.getMbdesc();
        humanDetect.setMbdesc(DeviceAlarmUtil.toGridString(arrList));
        // The command is built from the whole settings object after its grid has been replaced.
        String cmd = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetect);

        requestBooleanResult(onvifDevice, cmd, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // The success path skips UI work if the activity is already gone.
                if (OnvifHumanVideoActivity.this.isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if(result) {
                    String hint = getString(R.string.setting_success);
                    ToastHelper2.showToast(hint);
                } else {
                    humanDetect.setMbdesc(orgMbdesc);
                    String hint = getString(R.string.setting_failed);
                    ToastHelper2.showToast(hint);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                humanDetect.setMbdesc(orgMbdesc);

                String hint = getString(R.string.setting_failed);
                ToastHelper2.showToast(hint);
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if(getIntent() != null) {
            String infoKey = getIntent().getStringExtra("extra_data_key_2");
            // Pops the entry, removing it from the cache; if this yields null, refreshDetectViews
            // only logs.
            alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(infoKey);
            showError();

            refreshUi();
            initViews();
        }
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        super.initViews2();
        // Views must be found before hideError, which sets listeners on glintSwitch and the
        // setting items.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        // These views get this listener, but onClick acts only on save and clean.
        glintSwitch.setOnClickListener(this);

        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);

        // Sensitivity, light and scene items are hidden, though refreshDetectViews still fills
        // them.
        sensitivityView.setVisibility(View.GONE);
        glintSwitch.setVisibility(View.GONE);
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void onRetryFailed(PlayerException e, long l) {
        super.onRetryFailed(e, l);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_save:
                saveHumanDetect();
                break;
            case R.id.view_clean:
                // Clearing only changes the drawing; nothing is sent until save.
                humanView.clearRectData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_human_detect_video);
        // Settings are read here, after the layout is set; the grid itself is filled later in
        // onResume.
        onPrepare();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The grid overlay appears only once video is on screen, after the base class hides the
        // connecting overlay.
        humanView.setVisibility(View.VISIBLE);
        humanView.setVideoPlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDetectViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after the base onStart has started the player; loadingView must already be bound,
        // and it stays hidden until a save begins.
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
        // Starts with an empty grid until onResume loads the stored one.
        humanView.setRectData(null);
    }
}
