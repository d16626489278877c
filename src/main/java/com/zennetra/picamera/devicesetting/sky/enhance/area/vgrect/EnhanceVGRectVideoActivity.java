/*
 * Shows the live video with a four-corner region drawn over it and lets the user save the corners,
 * toggle the alarm blink, and open the trigger-mode and scenario screens. Each onStart queues a
 * one-shot idle task that reads the region config from the camera's device properties into
 * alarmConfig and fills the views from it. The presenter handles taps. Blink and corner saves
 * write into alarmConfig first, send the whole config through setVGRectDetectSimple, and restore
 * the old values when the reply is not a success with code 200. The rect overlay is only shown
 * once the player reports the playing state.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.constants.JcpStateConstants.AreaDetectDirection;
import com.zennetra.picamera.constants.JcpStateConstants.AreaDetectIndoorMode;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.List;

/*
 * VGRect 视频框选区域
 */
public class EnhanceVGRectVideoActivity  extends EnhanceBaseAlarmVideoActivity implements PlayerActions, View.OnClickListener{

    private final static String TAG = EnhanceVGRectVideoActivity.class.getSimpleName() ;

    private CommonSettingItemView2 scenarioModeView = null ;  //场景模式
    private CommonSettingItemView2 triggerModeView = null ;  //触发方向
    private TurnOnOffSettingItemView2 blinkView = null ;  //报警闪灯
    private VGRectView vgRectView = null ;  //自定义区域框
    private LoadingView loadingView = null ;

    // presenter
    private VideoPresenter presenter = null;

    /**
     * Replaced on every onStart by the idle task. Blink and corner saves change it in place before
     * sending, and the sub-screens are launched with this same object.
     */
    private RegionAlarmConfig alarmConfig = null ;


    private VideoPresenter createPresenter(CommonDeviceCapacity deviceCapacity) {
        return new VideoPresenter(deviceCapacity);
    }


    /**
     * Only the device id is passed; alarmConfig is read later from the camera's properties.
     */
    public static void launch(Context context, CameraInfo cameraInfo){
        Intent intent = new Intent(context, EnhanceVGRectVideoActivity.class) ;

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

        // The presenter gets no capacity; it works only with alarmConfig, the views and iotDevice.
        presenter = createPresenter(null);
    }

    @Override
    public void showError() {
    }


    @Override
    protected void initViews2() {
        super.initViews2();

        this.updateControls();
        this.hideError();
    }

    @Override
    public void hideError() {
        // Save, clean, scenario, trigger mode and blink all route to onClick and then on to the
        // presenter. The scenario row is hidden right afterwards, though it still gets a listener
        // and its text.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);

        blinkView.setOnClickListener(this);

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
    public void onRetryFailed(PlayerException e, long nextTime) {
        super.onRetryFailed(e, nextTime);
    }


    @Override
    public void onClick(View v) {
        if(presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);

        this.onPrepare();
    }

    @Override
    public void onPlayerStateChange(int playerState) {
        super.onPlayerStateChange(playerState);
        // 3: playing
        if (3 == playerState) {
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

        // Config is reloaded from cameraInfo's properties on every start, so the views show
        // whatever those properties hold at that moment.
        if (presenter != null) {
            presenter.scheduleRefresh();
        }
        // Any spinner still visible when the screen starts again is hidden here.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlayError(PlayerException playerException) {
        super.onPlayError(playerException);
    }

    @Override
    public void updateControls() {
        this.scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        this.triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        this.blinkView = findViewById(R.id.view_setting_blink);
        this.vgRectView = findViewById(R.id.view_vgrect);

        this.loadingView = findViewById(R.id.view_loading) ;
    }


    private class VideoPresenter implements TaskCallback, View.OnClickListener {
        final EnhanceVGRectVideoActivity activity = EnhanceVGRectVideoActivity.this;

        private EnhanceVGRectVideoActivity context = null;
        private CommonDeviceCapacity capacity = null;

        public VideoPresenter(CommonDeviceCapacity deviceCapacity){
            this.context = EnhanceVGRectVideoActivity.this;
            this.capacity = deviceCapacity;
        }


        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
        }


        private void scheduleRefresh() {
            // The load runs once the main queue has no pending work. Returning false removes the
            // handler after this single run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    if (alarmConfig != null) {
                        refreshDetectViews();
                    }
                    return false;
                }
            });
        }


        private void refreshDetectViews() {
            if (alarmConfig == null) {
                AppLog.info(TAG, "refreshDetectViews detectInfo: null");
            } else {
                // Corners are drawn in stored order p0 to p3, and save writes them back in the
                // same order from getRectData.
                Point p0 = new Point(alarmConfig.getX0(), alarmConfig.getY0());
                Point p1 = new Point(alarmConfig.getX1(), alarmConfig.getY1());
                Point p2 = new Point(alarmConfig.getX2(), alarmConfig.getY2());
                Point p3 = new Point(alarmConfig.getX3(), alarmConfig.getY3());
                AppLog.debug(TAG, "ip0: " + p0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
                vgRectView.setRect(p0, p1, p2, p3);

                // blink: 1 on, 0 off
                blinkView.setChecked(alarmConfig.getBlink() == 1);
                // Scenario text comes from the indoor value and trigger text from dir, so both
                // rows show the direction saved on the trigger-mode screen.
                scenarioModeView.setOptionText(AreaDetectIndoorMode.getAreaIndoorText(getBaseContext(), alarmConfig.getIndoor()));
                triggerModeView.setOptionText(AreaDetectDirection.getAreaDirectionText(getBaseContext(), alarmConfig.getDir()));
            }
        }


        /**
         * The config is updated from the switch before sending. pre_blink restores it on failure.
         */
        private void blinkOnClick() {
            if (alarmConfig == null) {
                ToastHelper2.showToast(getString(R.string.illegal_state));
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Example: blink is 0 and the switch now reads checked, so 1 is sent. A failed reply
            // sets blink back to 0 and, if still resumed, unchecks the switch.
            final int pre_blink = alarmConfig.getBlink() ;
            final int blink = blinkView.isChecked() ? 1 : 0;
            alarmConfig.setBlink(blink);

            IpcDetectDevice detectDevice = (IpcDetectDevice) iotDevice;
            detectDevice.setVGRectDetectSimple(alarmConfig, new JsonPanelCallback() {
                @Override public boolean runOnUiThread() { return true; }

                @Override
                public void dispatchResponse(@NonNull PanelResponse resp) {
                    AppLog.debug(TAG, "blinkOnClick:" + resp);

                    loadingView.setVisibility(View.INVISIBLE);

                    if(isResumed()) {
                        if(!resp.isSuccess() || resp.getCode() != 200) {
                            alarmConfig.setBlink(pre_blink);
                            blinkView.setChecked(pre_blink == 1);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }

                    } else {
                        AppLog.error(TAG, "blinkOnClick onResponse ignore, activity is not resume");
                        // When not resumed, only the config is rolled back; the switch is not
                        // touched.
                        if(!resp.isSuccess() || resp.getCode() != 200) {
                            alarmConfig.setBlink(pre_blink);
                        }
                    }
                }
            });

        }

        private void saveAreaDetectPointsOnClick() {
            // A null list is treated as an incomplete selection and only prompts the user. A
            // non-null list is read at indices 0 to 3, so it must hold at least four points.
            List<Point> pointList = vgRectView.getRectData();
            if (pointList == null) {
                AppLog.error(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastHelper2.showToast(getString(R.string.please_select_four_point));
            } else {
                if (alarmConfig == null) {
                    ToastHelper2.showToast(getString(R.string.illegal_state));
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                // The old corners are kept as x,y pairs in corner order, so before[0], before[1]
                // hold x0, y0 and before[6], before[7] hold x3, y3, matching the restore below.
                final int[] before = {alarmConfig.getX0(), alarmConfig.getY0(), alarmConfig.getX1(), alarmConfig.getY1(),
                        alarmConfig.getX2(), alarmConfig.getY2(), alarmConfig.getX3(), alarmConfig.getY3()};

                alarmConfig.setX0(pointList.get(0).x);
                alarmConfig.setY0(pointList.get(0).y);

                alarmConfig.setX1(pointList.get(1).x);
                alarmConfig.setY1(pointList.get(1).y);

                alarmConfig.setX2(pointList.get(2).x);
                alarmConfig.setY2(pointList.get(2).y);

                alarmConfig.setX3(pointList.get(3).x);
                alarmConfig.setY3(pointList.get(3).y);

                IpcDetectDevice ipcDetectDevice = (IpcDetectDevice) iotDevice;
                // The corners are put back in alarmConfig when the request fails.
                ipcDetectDevice.setVGRectDetectSimple(alarmConfig, new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse resp) {
                        AppLog.debug(TAG, "saveAreaDetectPointsOnClick:" + resp);

                        loadingView.setVisibility(View.INVISIBLE);
                        // Unlike the blink and direction handlers, this rollback does not depend
                        // on isResumed. The rect view keeps the drawn points either way.
                        if(!resp.isSuccess() || resp.getCode() != 200) {
                            alarmConfig.setX0(before[0]); alarmConfig.setY0(before[1]);
                            alarmConfig.setX1(before[2]); alarmConfig.setY1(before[3]);
                            alarmConfig.setX2(before[4]); alarmConfig.setY2(before[5]);
                            alarmConfig.setX3(before[6]); alarmConfig.setY3(before[7]);
                        }
                        // A toast is shown for both success and failure, but only while resumed.
                        if(isResumed()) {
                            int msgId;
                            if(resp.isSuccess() && resp.getCode() == 200) {
                                msgId = R.string.setting_success;
                            } else {
                                msgId = R.string.setting_failed;
                            }
                            ToastHelper2.showToast(getString(msgId));

                        } else {
                            AppLog.error(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activity is not resume");
                        }
                    }
                });

            }
        }


        private void loadDetectInfo() {
            // Casts the status to DeviceProperties and takes the VG rect entry's value. A null
            // value sends every handler into its illegal_state or logging branch.
            DeviceProperties properties = (DeviceProperties)activity.cameraInfo.getDeviceStatus();
            activity.alarmConfig = (RegionAlarmConfig)properties.getVgRectDetect().getValue();
        }



        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_clean:
                    // Clears only the drawn points; nothing is sent until save.
                    vgRectView.resetPoints();
                    break;
                case R.id.view_save:
                    saveAreaDetectPointsOnClick();
                    break;
                case R.id.view_setting_scenario_mode:
                    if (alarmConfig != null) {
                        // Both sub-screens are given this same alarmConfig object through their
                        // launch methods.
                        EnhanceVGRectScenarioActivity.launch(context, activity.cameraInfo, alarmConfig);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (alarmConfig != null) {
                        EnhanceVGRectTriggerModeActivity.launch(context, activity.cameraInfo, alarmConfig);
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    blinkOnClick();
                    break;
                default:
                    break;
            }
        }

    }

}
