/*
 * Shows live video with an editable virtual line that the user can draw, save or clear, plus
 * controls for scenario mode, trigger direction and a blink switch. The activity binds views and
 * forwards clicks to an inner presenter, which does the work through the device interface. The
 * presenter keeps the configuration it loads in the activity's shared `detectInfo` field. On each
 * start it redraws from that cached value, or requests it when none is cached. Save and blink
 * responses update the cached object only on success, so later redraws and the scenario and
 * trigger screens see the confirmed values.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.JcpStateConstants;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

public class JVGLineVideoActivity extends JBaseAlarmVideoActivity
        implements PlayerActions, View.OnClickListener {

    private static final String TAG = JVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;
    private VGLinePresenter vgLinePresenter = null;

    private MotionAreaConfig detectInfo = null;

    /**
     * Only the device's id goes into the intent under "extra_iot_id"; the camera object itself is
     * not passed.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, JVGLineVideoActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void updateControls() {
        // Runs before hideError through initViews2, so `blinkView` is bound before hideError adds
        // a listener to it.
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);
        vgLineView = findViewById(R.id.view_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void hideError() {
        // Every listener is this activity, which forwards clicks to the presenter; clicks that
        // arrive while the presenter is still null are dropped.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);
    }

    @Override
    public void showError() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        showError();
        refreshUi();
        initViews();
        // The presenter is built with a null model. Its clicks and loads go through the activity's
        // `deviceInterface` and never use the model.
        vgLinePresenter = createPresenter(null);
    }

    @Override
    protected void initViews2() {
        super.initViews2();
        updateControls();
        hideError();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        // Guards against clicks that arrive before onPrepare has created the presenter.
        if (vgLinePresenter != null)
            vgLinePresenter.onClick(view);
    }

    @Override
    public void refreshUi() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_vgline_detect_video);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The save and blink callbacks return early when the activity is not resumed, which can
        // leave the spinner shown. Hiding it here clears any spinner left over after coming back
        // to the screen.
        if (vgLinePresenter != null) vgLinePresenter.refreshDetect();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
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
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // The line overlay is revealed only when the player reports state 3. Any other state
        // leaves its visibility unchanged.
        if (3 == state) {
            vgLineView.setVisibility(View.VISIBLE);
            vgLineView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPlayError(PlayerException ex) {
        super.onPlayError(ex);
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void onRetryFailed(PlayerException exception, final long delayMillis) {
        super.onRetryFailed(exception, delayMillis);
    }

    private class VGLinePresenter implements TaskCallback, View.OnClickListener {

        private JVGLineVideoActivity activity = null;
        /**
         * Stored from the constructor argument, which is null as created in onPrepare.
         */
        private CommonDeviceCapacity model = null;

        public VGLinePresenter(CommonDeviceCapacity model) {
            this.activity = JVGLineVideoActivity.this;
            this.model = model;
        }

        /**
         * Mutates the given object in place. The defaults apply only when all eight coordinates
         * are zero. For example, an all-zero config becomes x0=520, y0=300, x1=1000, y1=620,
         * dx0=900, dy0=250, dx1=620, dy1=660, while a config with even one non-zero coordinate is
         * left as is.
         */
        private void applyDefaults(MotionAreaConfig detectInfo) {
            if (detectInfo == null) {
                AppLog.debug(TAG, "detectInfo is null");
                return;
            }
            if (detectInfo.getX0() == 0 && detectInfo.getY0() == 0 && detectInfo.getX1() == 0 && detectInfo.getY1() == 0
                && detectInfo.getDx0() == 0 && detectInfo.getDy0() == 0 && detectInfo.getDx1() == 0&& detectInfo.getDy1() == 0) {
                AppLog.error(TAG, "set default vg line");
                detectInfo.setX0(520);
                detectInfo.setY0(300);
                detectInfo.setX1(1000);
                detectInfo.setY1(620);

                detectInfo.setDx0(900);
                detectInfo.setDy0(250);
                detectInfo.setDx1(620);
                detectInfo.setDy1(660);
            }
        }

        @Override
        public void onFinish2() {
        }

        public void onClick(View view) {
            switch (view.getId()) {
                // Clears only the drawing on screen. Nothing reaches the device until save is
                // pressed.
                case R.id.view_clean:
                    vgLineView.clear();
                    break;
                case R.id.view_save:
                    saveCrossBorder();
                    break;
                case R.id.view_setting_scenario_mode:
                    // The scenario and trigger screens need the loaded configuration, so until
                    // requestDetect succeeds the user gets an illegal-state toast instead.
                    if (detectInfo != null) {
                        JVGLineScenarioActivity.launch(this.activity, device, detectInfo);
                    } else {
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (detectInfo != null) {
                        JVGLineTriggerModeActivity.launch(this.activity, device, detectInfo);
                    } else {
                        ToastHelper2.showToast(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    saveBlink();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart4() {

        }

        /**
         * A cached configuration is only redrawn, so returning to the screen does not refetch from
         * the device. The values it shows are whatever earlier successful saves left in the cache.
         */
        private void refreshDetect() {
            if (detectInfo != null) {
                refreshViews();
            } else {
                requestDetect();
            }
        }

        /**
         * The blink switch is checked only when blink equals 1; any other value shows it off.
         */
        private void refreshViews() {
            if (detectInfo == null) {
                AppLog.info(TAG, "refreshDetectViews detectInfo: null");
                return;
            }
            showVGLine(detectInfo);
            blinkView.setChecked(detectInfo.getBlink() == 1);
            scenarioModeView.setOptionText(JcpStateConstants.CrossBorderIndoorMode.getIndoorModeText(JVGLineVideoActivity.this.getBaseContext(), detectInfo.getIndoor()));
        }

        private void requestDetect() {
            ((CommonDevice) deviceInterface).getVgLineCfg(
                    new ObjectPanelCallback<MotionAreaConfig>() {


                        @Override
                        public Class<?> getType() {
                            return MotionAreaConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<MotionAreaConfig> response) {
                            // Failures are logged before the resume check, so they are recorded
                            // even when the result is then discarded.
                            if (!response.isSuccess()) {
                                AppLog.error(TAG, "requestCrossBorderDetectInfo() onNext, response: false");
                            }
                            // A result that arrives while the activity is not resumed is discarded
                            // and `detectInfo` stays null. The next onStart will therefore request
                            // it again.
                            if (!isResumed()) {
                                AppLog.error(TAG, "requestCrossBorderDetectInfo() onNext, ignore isResumedState: false");
                                return;
                            }
                            if (!response.isSuccess()) {
                                return;
                            }

                            // Defaults are filled before drawing, so an unset configuration still
                            // shows a line.
                            detectInfo = response.getData();
                            applyDefaults(detectInfo);
                            refreshViews();
                        }


                    });
        }

        /**
         * The device is sent only the points of the drawn rectangle. The other fields of the new
         * config are left as constructed.
         */
        private void saveCrossBorder() {
            MotionAreaConfig config = new MotionAreaConfig();
            List<Point> pointList = vgLineView.getRectPointList();
            // When the view gives back fewer than four points, four points at (0,0) are sent
            // instead, so the device always gets exactly four entries in that case.
            if (pointList == null || pointList.size() < 4) {
                AppLog.error(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList " +
                        (pointList != null ? "size: " + pointList.size() + " < 4" : "is null"));
                pointList = new ArrayList<>(4);

                for (int i = 0; i < 4; ++i) {
                    pointList.add(new Point(0, 0));
                }
            }
            config.setPoints(pointList);


            // The spinner is hidden in onResult only when the activity is resumed; otherwise
            // onStart hides it.
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) deviceInterface).setVgLineRect(config,
                    new ObjectPanelCallback<JcpResult>() {


                        @Override
                        public Class<?> getType() {
                            return MotionAreaConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<JcpResult> response) {

                            if (!response.isSuccess()) {
                                AppLog.warn(TAG, "saveCrossBorderDetectLineAndDirection onResponse failed. response: " + response);
                            }
                            if (!isResumed()) {
                                AppLog.warn(TAG, "saveCrossBorderDetectLineAndDirection onResponse ignore, activit is not resume");
                                return;
                            }

                            loadingView.setVisibility(View.INVISIBLE);

                            if (!response.isSuccess()) {
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            } else {
                                // Only a confirmed save updates the cache, so a failed save leaves
                                // the earlier values for the next redraw.
                                copyDetect(config);
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            }
                        }


                    });
        }

        /**
         * Sends the switch's current checked state as 1 or 0 when the switch is clicked.
         */
        private void saveBlink() {
            loadingView.setVisibility(View.VISIBLE);

            ((CommonDevice) deviceInterface).setVgLineBlink(blinkView.isChecked() ? 1 : 0,
                    new ObjectPanelCallback<JcpResult>() {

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
                            if (!isResumed()) {
                                AppLog.warn(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                                return;
                            }

                            loadingView.setVisibility(View.GONE);

                            if (!response.isSuccess()) {
                                // On failure the switch is flipped back to undo the state that was
                                // just sent. The cache is updated only on success, and only if a
                                // configuration has been loaded.
                                blinkView.setChecked(!blinkView.isChecked());
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            } else if (detectInfo != null) {
                                detectInfo.setBlink(blinkView.isChecked() ? 1 : 0);
                            }
                        }
                    }
            );
        }

        private void showTriggerMode(int direction) {
            triggerModeView.setOptionText(JcpStateConstants.CrossBorderDirection.getDirectionText(activity, direction));
        }

        /**
         * Reads indices 0 to 3, so the point list must hold at least four entries.
         */
        private void showVGLine(MotionAreaConfig detectInfo) {

            List<Point> rectPointList = detectInfo.getPoints();
            Point pt1 = rectPointList.get(0);
            Point pt2 = rectPointList.get(1);
            Point pt3 = rectPointList.get(2);
            Point pt4 = rectPointList.get(3);

            // When both of the first two points are at the origin, the line and trigger text are
            // left untouched, which treats the line as unset.
            if ((pt1.x == 0 && pt1.y == 0) && (pt2.x == 0 && pt2.y == 0)) {
                return;
            }
            // The direction comes from the four points. A result of -1 falls back to 0 so the
            // trigger text and the view always get a usable direction.
            int turnDirection = DeviceAlarmUtil.getTurnDirection(pt1, pt2, pt3, pt4);
            //设置默认值
            if (turnDirection == -1) {
                turnDirection = 0;
            }
            showTriggerMode(turnDirection);

            vgLineView.setRect(pt1, pt2, pt3, pt4, turnDirection);
        }

        /**
         * Does nothing when either the cached config or the source is null. Only the eight line
         * coordinates are copied; blink and indoor values in the cache stay unchanged.
         */
        private void copyDetect(MotionAreaConfig detectInfo) {
            if (JVGLineVideoActivity.this.detectInfo == null) {
                return;
            }

            if (detectInfo == null) {
                return;
            }

            JVGLineVideoActivity.this.detectInfo.setX0(detectInfo.getX0());
            JVGLineVideoActivity.this.detectInfo.setY0(detectInfo.getY0());
            JVGLineVideoActivity.this.detectInfo.setX1(detectInfo.getX1());
            JVGLineVideoActivity.this.detectInfo.setY1(detectInfo.getY1());

            JVGLineVideoActivity.this.detectInfo.setDx0(detectInfo.getDx0());
            JVGLineVideoActivity.this.detectInfo.setDy0(detectInfo.getDy0());
            JVGLineVideoActivity.this.detectInfo.setDx1(detectInfo.getDx1());
            JVGLineVideoActivity.this.detectInfo.setDy1(detectInfo.getDy1());
        }

    }

    private VGLinePresenter createPresenter(CommonDeviceCapacity model) {
        return new VGLinePresenter(model);
    }


}
