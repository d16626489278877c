/*
 * Shows a camera's live video with a line overlay the user can draw on, and lets the user edit the
 * device's line-detection config: the drawn rectangle and blink on or off, plus entry to the
 * trigger-mode and scenario screens. The activity finds its views, wires their clicks and forwards
 * each click to an inner controller created in onPrepare. On every onStart the controller waits
 * for the main thread's queue to go idle, reads the config from the camera's device status into
 * detectInfo and fills the views from it. Saves write the change into the local config first, send
 * it to the device, and put the old value back if the device rejects it.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;
import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Video playback and the player callbacks come from the base class; this class adds the overlay,
 * the settings rows and the save and clean buttons.
 */
public class EnhanceVGLineVideoActivity extends EnhanceBaseAlarmVideoActivity
        implements PlayerActions, View.OnClickListener {
    private static final String TAG = EnhanceVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;

    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;

    private VGLineDetectController detectController = null;
    /**
     * Shared between the activity and its controller; null until the first idle refresh after
     * onStart, and the scenario, trigger-mode and blink clicks are refused while it is null.
     */
    private DetectHumanConfig2 detectInfo = null;

    /**
     * Only the IoT id travels in the intent; the config itself is read later from the camera's
     * device status, not from extras.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceVGLineVideoActivity.class);
        String iotId = cameraInfo.getAliDeviceId();
        intent.putExtra("extra_iot_id", iotId);
        context.startActivity(intent);
    }

    private VGLineDetectController createPresenter(CommonDeviceCapacity capacity) {
        return new VGLineDetectController(capacity);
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

        // Must exist before onStart, which schedules the first refresh through it; clicks that
        // arrive while it is null are dropped.
        detectController = createPresenter(null);
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        super.initViews2();
        // updateControls must run first, because hideError uses blinkView and scenarioModeView,
        // which are null until it has found them.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);

        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);

        // A GONE view gets no clicks, so the scenario-mode branch of the controller's onClick is
        // not reached from this screen.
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
    public void onRetryFailed(PlayerException ex, long retryCount) {
        super.onRetryFailed(ex, retryCount);
    }

    @Override
    public void onClick(View v) {
        if (detectController != null) {
            detectController.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_setting_vgline_detect_video);

        onPrepare();
    }

    @Override
    public void onPlayerStateChange(int newState) {
        super.onPlayerStateChange(newState);

        // state 3: video is playing, show the line overlay
        if (3 == newState) {
            vgLineView.setVisibility(View.VISIBLE);
            vgLineView.setVideoPlaying(true);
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

        if (detectController != null) {
            // Reloading on each start picks up any change made to the device status while this
            // screen was stopped.
            detectController.scheduleRefresh();
        }

        // loadingView is found in updateControls, so initViews2 must have run before the first
        // onStart.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayError(PlayerException ex) {
        super.onPlayError(ex);
    }

    @Override
    public void updateControls() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);

        vgLineView = (VGLineView) findViewById(R.id.view_vgline);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    private class VGLineDetectController implements TaskCallback, View.OnClickListener {
        /**
         * activity and owner both refer to the enclosing activity; the controller reads and
         * changes the activity's views and fields through them.
         */
        final EnhanceVGLineVideoActivity activity = EnhanceVGLineVideoActivity.this;
        private EnhanceVGLineVideoActivity owner = null;
        private CommonDeviceCapacity source = null;

        public VGLineDetectController(CommonDeviceCapacity capacity) {
            owner = EnhanceVGLineVideoActivity.this;
            source = capacity;
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
        }

        private void scheduleRefresh() {
            // Deferred until the calling thread's queue has no pending messages, so the load and
            // view updates run after the work already queued.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    if (activity.detectInfo != null) {
                        refreshViews();
                    }
                    // Returning false removes the handler after one run, so each scheduleRefresh
                    // gives exactly one load and refresh.
                    return false;
                }
            });
        }

        private void refreshViews() {
            if (activity.detectInfo == null) {
                AppLog.info(TAG, "refreshDetectViews detectInfo: null");
                return;
            }

            updateVGLineViews(activity.detectInfo);

            // Blink is stored as an int: 1 shows the switch on, and any other value shows it off.
            activity.blinkView.setChecked(activity.detectInfo.getBlink() == 1);

            // The scenario row is still filled from the indoor value even though hideError keeps
            // it hidden.
            activity.scenarioModeView.setOptionText(
                    JcpStateConstants.CrossBorderIndoorMode.getIndoorModeText(
                            activity.getBaseContext(), activity.detectInfo.getIndoor()));
        }

        private void loadDetectInfo() {
            // Both casts are unchecked: the device status must be a DeviceProperties whose
            // line-detect value holds a DetectHumanConfig2, else a ClassCastException is thrown,
            // and a null getVgLineDetect result throws a NullPointerException.
            DeviceProperties deviceProperties = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
            activity.detectInfo = (DetectHumanConfig2) deviceProperties.getVgLineDetect().getValue();
        }

        private void applyBlink() {
            activity.loadingView.setVisibility(View.VISIBLE);
            // Kept so the value can be restored if the request fails.
            final int blinkBefore = activity.detectInfo.getBlink();
            final int blink = activity.blinkView.isChecked() ? 1 : 0;
            // The model changes before the request so the config that is sent carries the new
            // value.
            activity.detectInfo.setBlink(blink);

            IpcDetectDevice detectDevice = (IpcDetectDevice) activity.iotDevice;
            detectDevice.setVGLineDetectSimple(activity.detectInfo, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "blinkOnClick:" + response);

                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // Views are touched only while resumed; when not resumed, a failure rolls back
                    // detectInfo but leaves the switch showing the new value.
                    if (activity.isResumed()) {
                        // Success needs both isSuccess and code 200; for example, isSuccess true
                        // with code 500 still counts as a failure and undoes the change.
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            activity.detectInfo.setBlink(blinkBefore);
                            activity.blinkView.setChecked(blinkBefore == 1);

                            ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        }
                    } else {
                        AppLog.warn(TAG, "blinkOnClick onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            activity.detectInfo.setBlink(blinkBefore);
                        }
                    }
                }
            });
        }

        /**
         * Writes the drawn points into the config from the device status. If the device does not
         * accept them, the previous points are put back.
         */
        private void saveDetectLine() {
            // Read afresh from the device status rather than from detectInfo; after a successful
            // save the coordinates are copied into detectInfo.
            DetectHumanConfig2 config = (DetectHumanConfig2) ((DeviceProperties) activity.cameraInfo.getDeviceStatus())
                    .getVgLineDetect().getValue();

            List<Point> pointList = activity.vgLineView.getRectPointList();
            // Fewer than four points means the view holds no complete rectangle; a list with more
            // than four is sent as it is.
            if (pointList == null || pointList.size() < 4) {
                AppLog.error(TAG,
                        "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList "
                                + ((pointList != null) ? "size: " + pointList.size() + " < 4" : "is null"));

                // Send an empty line when the view has no complete rectangle
                pointList = new ArrayList<>(4);
                for (int i = 0; i < 4; ++i) {
                    // Four points at the origin form the empty line that updateVGLineViews skips
                    // when both p1 and p2 sit at (0, 0).
                    pointList.add(new Point(0, 0));
                }
            }
            final List<Point> pointsBefore = config.getPoints();
            config.setPoints(pointList);

            activity.loadingView.setVisibility(View.VISIBLE);

            IpcDetectDevice detectDevice = (IpcDetectDevice) activity.iotDevice;
            detectDevice.setVGLineDetectSimple(config,
                    new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(TAG,
                                    "saveCrossBorderDetectLineAndDirection:" + response);
                            activity.loadingView.setVisibility(View.INVISIBLE);
                            // View state changes only while resumed: success copies the saved
                            // coordinates into detectInfo and shows a success toast, while failure
                            // restores the old points. When not resumed, a success is not copied
                            // into detectInfo.
                            if (activity.isResumed()) {
                                int str = R.string.setting_failed;
                                if (response.isSuccess() && response.getCode() == 200) {
                                    copyDetectInfo(config);
                                    str = R.string.setting_success;
                                } else {
                                    config.setPoints(pointsBefore);
                                }

                                ToastHelper2.showToast(activity.getString(str));
                            } else {
                                AppLog.warn(TAG,
                                        "saveCrossBorderDetectLineAndDirection onResponse ignore, activity is not resume");
                                if (!(response.isSuccess() && response.getCode() == 200)) {
                                    config.setPoints(pointsBefore);
                                }
                            }
                        }
                    });
        }

        /**
         * Copies the eight coordinate fields rather than the point list, and does nothing if
         * either side is null.
         */
        private void copyDetectInfo(DetectHumanConfig2 config) {
            if (activity.detectInfo == null || config == null) {
                return;
            }

            activity.detectInfo.setX0(config.getX0());
            activity.detectInfo.setY0(config.getY0());
            activity.detectInfo.setX1(config.getX1());
            activity.detectInfo.setY1(config.getY1());

            activity.detectInfo.setDx0(config.getDx0());
            activity.detectInfo.setDy0(config.getDy0());
            activity.detectInfo.setDx1(config.getDx1());
            activity.detectInfo.setDy1(config.getDy1());
        }

        private void updateTriggerModeText(int turnTypeCode) {
            // owner serves as the Context for the text lookup.
            String targetText = JcpStateConstants.CrossBorderDirection.getDirectionText(owner,
                    turnTypeCode);
            triggerModeView.setOptionText(targetText);
        }

        private void updateVGLineViews(DetectHumanConfig2 config) {
            // Precondition: the list holds at least four points, else get throws
            // IndexOutOfBoundsException, and a null list throws NullPointerException.
            List<Point> pointList = config.getPoints();
            Point p1 = pointList.get(0);
            Point p2 = pointList.get(1);
            Point p3 = pointList.get(2);
            Point p4 = pointList.get(3);

            AppLog.error(TAG,
                    String.format(
                            "updateVGLineViews: p1:%s,p2:%s,p3:%s,p4:%s",
                            p1.toString(),
                            p2.toString(),
                            p3.toString(),
                            p4.toString()));

            // p1 and p2 both at (0, 0) mark an empty line, such as the placeholder saveDetectLine
            // sends, so the trigger text and overlay keep whatever they showed before.
            if ((p1.x == 0 && p1.y == 0) && (p2.x == 0 && p2.y == 0)) {
                return;
            }

            // The direction code comes from all four points and drives both the trigger-mode text
            // and the arrow drawn by the overlay.
            int turnTypeCode = DeviceAlarmUtil.getTurnDirection(p1, p2, p3, p4);
            // unknown direction falls back to 0
            if (turnTypeCode == -1) {
                turnTypeCode = 0;
            }
            updateTriggerModeText(turnTypeCode);

            activity.vgLineView.setRect(p1, p2, p3, p4, turnTypeCode);
        }

        @Override
        public void onClick(View view) {
            // Scenario, trigger mode and blink need a loaded detectInfo and show an illegal-state
            // toast without it; save and clean do not check it.
            switch (view.getId()) {
                case R.id.view_setting_scenario_mode:
                    if (activity.detectInfo != null) {
                        EnhanceVGLineScenarioActivity.start(owner, activity.cameraInfo, activity.detectInfo);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (activity.detectInfo != null) {
                        EnhanceVGLineTriggerModeActivity.start(owner, activity.cameraInfo, activity.detectInfo);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    if (activity.detectInfo != null) {
                        applyBlink();
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_save:
                    saveDetectLine();
                    break;
                case R.id.view_clean:
                    // Clears only the drawn overlay; nothing goes to the device until save.
                    activity.vgLineView.clear();
                    break;
                default:
                    break;
            }
        }
    }

}
