/*
 * Shows live video with a four-point detection area overlay and lets the user edit the area,
 * toggle blinking and open the scenario and trigger-direction screens. onCreate runs onPrepare,
 * which builds a VideoPresenter. Each onStart asks the presenter to fill the views from
 * detectInfo, fetching the config from the device first when none is held yet. Clicks are
 * forwarded to the presenter, which writes points and blink through the inherited deviceInterface
 * and copies accepted values into detectInfo. The overlay becomes visible when the player reports
 * state 3.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.List;

/**
 * 智能识别
 */

public class JVGRectVideoActivity extends JBaseAlarmVideoActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = JVGRectVideoActivity.class.getSimpleName();
    private CommonSettingItemView2 scenarioItem = null;
    private CommonSettingItemView2 triggerModeItem = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;
    private VideoPresenter presenter = null;
    /**
     * Device's area-detection config. It is null until the first successful fetch, and the child
     * screens can only be opened once it is set.
     */
    private MotionConfig detectInfo = null;

    private VideoPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new VideoPresenter(capacity);
    }

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, JVGRectVideoActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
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
        // Created after the base setup and before onStart, which is the first caller of
        // refreshDetectViews; capacity is passed as null.
        presenter = createPresenter(null);
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        // Views are bound before hideError, which attaches listeners and uses blinkSwitch
        // directly.
        super.initViews2();
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // All five clickable views route to this activity, which forwards them to the presenter.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkSwitch.setOnClickListener(this);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onRetryFailed(PlayerException playerException, long errorCode) {
        super.onRetryFailed(playerException, errorCode);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);
        onPrepare();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Only state 3 shows the overlay and marks video as playing; other states leave it as it
        // is.
        if (3 == state) {
            vgRectView.setVisibility(View.VISIBLE);
            vgRectView.setVideoPlaying(true);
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
        if (presenter != null) {
            presenter.refreshDetectViews();
        }
        // Hidden on each start because a save that answered while not resumed returns before
        // hiding it.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayError(PlayerException e) {
        super.onPlayError(e);
    }

    @Override
    public void updateControls() {
        scenarioItem = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeItem = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);
        vgRectView = (VGRectView) findViewById(R.id.view_vgrect);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    private class VideoPresenter implements TaskCallback, View.OnClickListener {

        private JVGRectVideoActivity activity = JVGRectVideoActivity.this;
        private CommonDeviceCapacity capacity = null;

        public VideoPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        private void saveBlinkSetting() {
            CommonDevice deviceApi = (CommonDevice) deviceInterface;
            // Sends the switch's current checked state as 1 or 0.
            int value = blinkSwitch.isChecked() ? 1 : 0;
            deviceApi.setVgRectBlink(value, new ObjectPanelCallback<JcpResult>() {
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
                        AppLog.warn(TAG, "saveBlinkOnClick onResponse failed. response: " + response);
                    }
                    // Responses arriving while not resumed are only logged, so neither the switch
                    // nor detectInfo changes.
                    if (!activity.isResumed()) {
                        AppLog.warn(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    if (!response.isSuccess()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        // Reverts the switch. Example: the switch is turned on (value 1) and the
                        // device refuses, so the switch goes back to off and detectInfo keeps its
                        // old blink value.
                        blinkSwitch.setChecked(!blinkSwitch.isChecked());
                    } else if (detectInfo != null) {
                        detectInfo.setBlink(value);
                    }
                }
            });
        }

        /**
         * A held config is reused; otherwise it is fetched, and the views are filled when the
         * response arrives.
         */
        private void refreshDetectViews() {
            if (detectInfo != null) {
                fillDetectViews();
            } else {
                requestDetectInfo();
            }
        }

        private void fillDetectViews() {
            if (detectInfo == null) {
                AppLog.info(TAG, "refreshDetectViews detectInfo: null");
                return;
            }
            // The four corners come from the x and y pairs 0 to 3 in that order, the same order
            // saveAreaDetectPoints writes back.
            Point p0 = new Point(detectInfo.getX0(), detectInfo.getY0());
            Point p1 = new Point(detectInfo.getX1(), detectInfo.getY1());
            Point p2 = new Point(detectInfo.getX2(), detectInfo.getY2());
            Point p3 = new Point(detectInfo.getX3(), detectInfo.getY3());
            AppLog.debug(TAG, "ip0: " + p0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
            vgRectView.setRect(p0, p1, p2, p3);
            // Blink is on only for the value 1; any other value shows the switch off.
            blinkSwitch.setChecked(detectInfo.getBlink() == 1);

            // JcpStateConstants turns the indoor mode and direction codes into display text.
            scenarioItem.setOptionText(JcpStateConstants.AreaDetectIndoorMode.getAreaIndoorText(getBaseContext(), detectInfo.getIndoor()));
            triggerModeItem.setOptionText(JcpStateConstants.AreaDetectDirection.getAreaDirectionText(getBaseContext(), detectInfo.getDir()));
        }

        private void requestDetectInfo() {
            CommonDevice deviceApi = ((CommonDevice) deviceInterface);
            // Fetches the config through the inherited deviceInterface; the callback runs on the
            // UI thread because runOnUiThread returns true.
            deviceApi.getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {
                @Override
                public Class<?> getType() {
                    return MotionConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<MotionConfig> response) {
                    if (!response.isSuccess()) {
                        AppLog.error(TAG, "requestAreaDetectInfo() onNext, response: " + false);
                    }
                    if (!activity.isResumed()) {
                        AppLog.error(TAG, "requestAreaDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }
                    if (response.isSuccess()) {
                        // Stored only on success while resumed. Otherwise detectInfo stays as it
                        // was and, if still null, the next onStart fetches again.
                        detectInfo = response.getData();
                        fillDetectViews();
                    }
                }
            });
        }

        private void saveAreaDetectPoints() {
            List<Point> pointList = vgRectView.getRectData();
            // A null list is treated as an incomplete area. Otherwise indices 0 to 3 are read, so
            // the list must hold at least four points.
            if (pointList == null) {
                AppLog.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastHelper2.showToast(activity.getString(R.string.please_select_four_point));
                return;
            }
            Point point0 = pointList.get(0);
            Point point1 = pointList.get(1);
            Point point2 = pointList.get(2);
            Point point3 = pointList.get(3);
            // The spinner stays until a resumed response hides it, or until onStart hides it.
            loadingView.setVisibility(View.VISIBLE);
            CommonDevice deviceApi = (CommonDevice) deviceInterface;
            deviceApi.setVgRectPoints(point0, point1, point2, point3, new ObjectPanelCallback<JcpResult>() {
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
                        AppLog.warn(TAG, "saveAreaDetectPointsOnClick onResponse failed. response: " + response);
                    }
                    if (!activity.isResumed()) {
                        AppLog.warn(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        return;
                    }
                    // If no config was loaded, the device gets the points but no local copy is
                    // kept, so they show only after the next onStart fetch.
                    if (detectInfo != null) {
                        detectInfo.setX0(point0.x);
                        detectInfo.setY0(point0.y);
                        detectInfo.setX1(point1.x);
                        detectInfo.setY1(point1.y);
                        detectInfo.setX2(point2.x);
                        detectInfo.setY2(point2.y);
                        detectInfo.setX3(point3.x);
                        detectInfo.setY3(point3.y);
                    }
                    // Shown only after a successful save while resumed.
                    ToastHelper2.showToast(activity.getString(R.string.setting_success));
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
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_save: {
                    saveAreaDetectPoints();
                    break;
                }
                case R.id.view_clean: {
                    // Clears only the overlay; nothing is sent to the device until save.
                    vgRectView.resetPoints();
                    break;
                }
                case R.id.view_setting_blink: {
                    saveBlinkSetting();
                    break;
                }
                case R.id.view_setting_scenario_mode: {
                    // Both child screens are given detectInfo and need it, so without a loaded
                    // config they show an illegal-state toast instead.
                    if (detectInfo != null) {
                        JVGRectScenarioActivity.start(activity, device, detectInfo);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                }
                case R.id.view_setting_trigger_mode: {
                    if (detectInfo != null) {
                        JVGRectTriggerModeActivity.start(activity, device, detectInfo);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
