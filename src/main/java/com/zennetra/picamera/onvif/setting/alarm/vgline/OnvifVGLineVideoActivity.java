/*
 * Shows the device video with an overlay for drawing the detection line, plus the line-detection
 * settings: crossing direction, blink switch and entries to the scenario and trigger-mode screens.
 * The setting model is popped from TimedObjectCache in onPrepare. onResume schedules refreshViews
 * for the next idle moment, which repaints the overlay, direction label, blink switch and scenario
 * label from that model. Blink and line saves both send the whole VGLineDetectResp as an
 * SK_SETTING_SET_VGLINEDETECT command; the blink save restores its old value on failure, while the
 * line save keeps the new points. The overlay becomes visible once the first video frame is
 * rendered.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.alarm.OnvifBaseVideoActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;

import device.alarm.util.DeviceAlarmUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class OnvifVGLineVideoActivity extends OnvifBaseVideoActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = OnvifVGLineVideoActivity.class.getSimpleName();

    /**
     * Model shared by the refresh, the two saves and the child screens launched with it.
     */
    private AlarmSettingInfo alarmSettingInfo;
    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;

    /**
     * Uses the switch's checked state as the new value, 1 when checked and 0 otherwise, and writes
     * it into the model before sending. Example: stored 0, switch turned on, 1 is sent; a false
     * reply or an exception puts back 0 and unchecks the switch.
     */
    private void saveBlink() {
        if (alarmSettingInfo != null && alarmSettingInfo.getVgLineDetectResp() != null) {
            loadingView.setVisibility(View.VISIBLE);
            final int oldValue = alarmSettingInfo.getVgLineDetectResp().getBlink();
            int newValue = blinkSwitch.isChecked() ? 1 : 0;
            alarmSettingInfo.getVgLineDetectResp().setBlink(newValue);
            String cmd = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT",
                    alarmSettingInfo.getVgLineDetectResp());

            requestBooleanResult(
                    onvifDevice,
                    cmd,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // A reply after destruction is ignored, so the model keeps the new
                            // value.
                            if (isDestroyed()) {
                                return;
                            }

                            loadingView.setVisibility(View.GONE);

                            // A true reply needs no action because the model and switch already
                            // hold the new value.
                            if (!result) {
                                alarmSettingInfo.getVgLineDetectResp().setBlink(oldValue);
                                blinkSwitch.setChecked(oldValue == 1);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            alarmSettingInfo.getVgLineDetectResp().setBlink(oldValue);
                            blinkSwitch.setChecked(oldValue == 1);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
            );
        } else {
            // Without a model or its VGLineDetectResp nothing is sent and only param_invalid is
            // shown.
            ToastHelper2.showToast(getString(R.string.param_invalid));
        }
    }

    private void refreshViews() {
        // Returns before touching any view when the model or its VGLineDetectResp is missing.
        if(alarmSettingInfo == null || alarmSettingInfo.getVgLineDetectResp() == null) {
            AppLog.debug(TAG, "refreshDetectViews detectInfo: null");
            return;
        }

        VGLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
        // Draws the line and sets the direction label from the stored points before the blink
        // switch and scenario label are set.
        updateVGLineViews(vgLineDetectResp);

        blinkSwitch.setChecked(vgLineDetectResp.getBlink() == 1);

        // scenario mode
        scenarioModeView.setOptionText(JcpStateConstants.CrossBorderIndoorMode.getIndoorModeText(getBaseContext(), alarmSettingInfo.getVgLineDetectResp().getIndoor()));
    }

    /**
     * Sends the points currently drawn on the overlay as the detection line.
     */
    private void saveCrossBorderLine() {
        List<Point> destination = vgLineView.getRectPointList();
        // With fewer than four points, four (0,0) points are sent instead. updateVGLineViews
        // treats first and second points at the origin as no line drawn, so the next refresh
        // leaves the overlay alone.
        if (destination == null || destination.size() < 4) {
            AppLog.info(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList "
                    + ((destination != null) ? ("size: " + destination.size() + " < 4") : "is null"));
            destination = new ArrayList<>(4);
            for (int i = 0; i < 4; ++i) {
                destination.add(new Point(0, 0));
            }
        }

        if (alarmSettingInfo != null && alarmSettingInfo.getVgLineDetectResp() != null) {
            // Points are written into the model before the request and are not restored if it
            // fails.
            alarmSettingInfo.getVgLineDetectResp().setPoints(destination);
            loadingView.setVisibility(View.VISIBLE);
            String cmd = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT",
                    alarmSettingInfo.getVgLineDetectResp());
            requestBooleanResult(
                    onvifDevice,
                    cmd,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (isDestroyed()) {
                                return;
                            }

                            loadingView.setVisibility(View.GONE);
                            // Any reply hides the loading view and shows success or failure, but
                            // nothing is rolled back.
                            ToastHelper2.showToast(result ? getString(R.string.setting_success) : getString(R.string.setting_failed));
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
            );
        } else {
            ToastHelper2.showToast(getString(R.string.param_invalid));
        }

    }

    /**
     * Stores both objects in TimedObjectCache; the child screens launched from here receive the
     * same model through the same pattern.
     */
    public static void launch(Context context, OnvifDevice onvifDevice, AlarmSettingInfo vgLineDetectInfo) {
        Intent intent = new Intent(context, OnvifVGLineVideoActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        intent.putExtra("extra_data_key_2", TimedObjectCache.getInstance().put(vgLineDetectInfo));
        context.startActivity(intent);
    }

    private void updateDirectionText(int direction) {
        // The label text comes from the direction value through
        // JcpStateConstants.CrossBorderDirection.
        triggerModeView.setOptionText(JcpStateConstants.CrossBorderDirection.getDirectionText(this, direction));
    }

    private void updateVGLineViews(VGLineDetectResp vgLineDetectResp) {
        // Reads indexes 0 to 3, so the model must hold at least four points.
        List<Point> pointList = vgLineDetectResp.getPoints();
        Point point0 = pointList.get(0);
        Point point1 = pointList.get(1);
        Point point2 = pointList.get(2);
        Point point3 = pointList.get(3);

        AppLog.info(TAG, String.format("updateVGLineViews: p1:%s," +
                "p2:%s,p3:%s,p4:%s", point0.toString(), point1.toString(), point2.toString(), point3.toString()));

        // no line has been drawn yet
        if (point0.x == 0 && point0.y == 0 && point1.x == 0 && point1.y == 0) {
            // With the first two points at the origin, the direction label and the overlay are
            // left as they were.
            return;
        } else {
            // A result of -1 is replaced with 0, so the label and the overlay then both use
            // direction 0.
            int crossDirection = DeviceAlarmUtil.getTurnDirection(point0, point1, point2, point3);
            if (crossDirection == -1) {
                crossDirection = 0;
            }
            updateDirectionText(crossDirection);
            vgLineView.setRect(point0, point1, point2, point3, crossDirection);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent != null) {
            String infoKey = intent.getStringExtra("extra_data_key_2");

            // Must be assigned before refreshViews runs from onResume, which skips all drawing
            // while the model is null.
            alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(infoKey);

            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // The base class's view setup runs first, then this screen's own view lookups.
        super.initViews2();

        updateControls();

        hideError();
    }

    @Override
    public void hideError() {
        // Registers this activity for the save, clean, scenario, trigger and blink rows, then
        // hides the scenario row.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkSwitch.setOnClickListener(this);
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onRetryFailed(PlayerException error, long playedTime) {
        super.onRetryFailed(error, playedTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting_scenario_mode:
                if (alarmSettingInfo != null && alarmSettingInfo.getVgLineDetectResp() == null) {
                    OnvifVGLineScenarioActivity.launch(OnvifVGLineVideoActivity.this, onvifDevice, alarmSettingInfo);
                } else {
                    ToastHelper2.showToast(getString(R.string.illegal_state));
                }
                break;

            // Opens the trigger-mode screen with the same device and model only when the
            // VGLineDetectResp exists; otherwise it shows illegal_state.
            case R.id.view_setting_trigger_mode:
                if (alarmSettingInfo != null && alarmSettingInfo.getVgLineDetectResp() != null) {
                    OnvifVGLineTriggerModeActivity.launch(OnvifVGLineVideoActivity.this, onvifDevice, alarmSettingInfo);
                } else {
                    ToastHelper2.showToast(getString(R.string.illegal_state));
                }
                break;

            case R.id.view_setting_blink:
                saveBlink();
                break;

            case R.id.view_clean:
                // Clears only the overlay; the device keeps its line until the user saves.
                vgLineView.clear();
                break;

            case R.id.view_save:
                saveCrossBorderLine();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onvif_device_setting_vgline_detect_video);

        onPrepare();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();

    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();

        // The overlay is shown and told the video is playing only once the first frame is
        // rendered.
        vgLineView.setVisibility(View.VISIBLE);
        vgLineView.setVideoPlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The handler returns false, so it runs once per resume, after pending messages such as
        // layout have been handled.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshViews();
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hides the loading view each time the screen starts, so a spinner left from before the
        // stop is not shown on return.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayError(final PlayerException error) {
        super.onPlayError(error);

    }

    @Override
    public void updateControls() {
        // The scenario and trigger rows are plain setting items, the blink row is a toggle, and
        // view_vgline is the drawing overlay.
        scenarioModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);
        vgLineView = (VGLineView) findViewById(R.id.view_vgline);
        loadingView = findViewById(R.id.view_loading);
    }
}
