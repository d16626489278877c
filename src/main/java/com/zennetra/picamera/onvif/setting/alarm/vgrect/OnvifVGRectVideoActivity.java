/*
 * Plays the camera video with a VGRectView overlay on which the user places the four corners of
 * the detection area, and edits the other VGRect settings around it. Settings arrive through
 * TimedObjectCache by the key in extra_data_key_2 and are held in alarmSettingInfo. onResume
 * queues an idle task that copies the corners, the blink flag and the mode texts from its
 * VGRectDetectResp into the views. Save writes the overlay's points into that object and sends it
 * as SK_SETTING_SET_VGRECTDETECT, while the blink switch sends at once and rolls back on failure.
 * The trigger and scenario rows open their own screens with the same device and settings.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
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

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 虚拟警戒线入侵区域侦查activity
 */
public class OnvifVGRectVideoActivity extends OnvifBaseVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifVGRectVideoActivity.class.getSimpleName();

    /**
     * Rows and switch are bound in updateControls from initViews2; their texts and state are set
     * by refreshDetectViews.
     */
    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    /**
     * Overlay holding the four area points; it stays hidden until the first video frame is
     * rendered.
     */
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;

    /**
     * Read in onPrepare; each method that uses it checks it and its VGRectDetectResp for null
     * first.
     */
    private AlarmSettingInfo alarmSettingInfo;

    @Override
    public void initViews() {
    }

    /**
     * 切换闪灯开关并下发设置，失败时恢复原值
     */
    private void toggleBlink() {
        // Without settings the click only shows param_invalid and nothing is sent.
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
        // The previous value is kept as an int so both failure paths can restore it.
        int blink = vgRectDetectResp.getBlink();
        // The new value comes from the switch state at click time: checked gives 1, unchecked
        // gives 0.
        vgRectDetectResp.setBlink(blinkSwitch.isChecked() ? 1 : 0);

        String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
        requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // A reply after destruction is dropped, leaving the data and the switch unchanged.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // On a refusal or an error the stored value and the switch are both restored.
                if (!aBoolean) {
                    vgRectDetectResp.setBlink(blink);
                    blinkSwitch.setChecked(blink == 1);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                vgRectDetectResp.setBlink(blink);
                blinkSwitch.setChecked(blink == 1);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Copies the stored settings into the views. Corners X0,Y0 to X3,Y3 become four Points for the
     * overlay, blink 1 checks the switch, and the indoor and dir codes are turned into text by
     * JcpStateConstants. Missing settings are only logged.
     */
    private void refreshDetectViews() {
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            AppLog.info(TAG, "refreshDetectViews detectInfo: null");
            return;
        }

        VGRectDetectResp detectInfo = alarmSettingInfo.getVgRectDetectResp();
        Point p0 = new Point(detectInfo.getX0(), detectInfo.getY0());
        Point p1 = new Point(detectInfo.getX1(), detectInfo.getY1());
        Point p2 = new Point(detectInfo.getX2(), detectInfo.getY2());
        Point p3 = new Point(detectInfo.getX3(), detectInfo.getY3());
        AppLog.debug(TAG, "ip0: " + p0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
        vgRectView.setRect(p0, p1, p2, p3);

        blinkSwitch.setChecked(detectInfo.getBlink() == 1);
        // Set even though hideError hides this row.
        scenarioModeView.setOptionText(JcpStateConstants.AreaDetectIndoorMode.getAreaIndoorText(getBaseContext(), detectInfo.getIndoor()));
        triggerModeView.setOptionText(JcpStateConstants.AreaDetectDirection.getAreaDirectionText(getBaseContext(), detectInfo.getDir()));
    }

    /**
     * getRectData returns null when the points are not complete, and that shows
     * please_select_four_point. A non-null list is read at indices 0 to 3, so it must hold at
     * least four points.
     */
    private void saveAreaPoints() {
        List<Point> pointList = vgRectView.getRectData();
        if (pointList == null) {
            AppLog.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
            ToastHelper2.showToast(getString(R.string.please_select_four_point));
            return;
        }

        // Checked after the points, so an incomplete area is reported first.
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        VGRectDetectResp vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
        // Point i of the list goes into Xi and Yi, in the order the overlay returns them. The
        // object is changed before the command is built from it.
        vgRectDetectResp.setX0(pointList.get(0).x);
        vgRectDetectResp.setY0(pointList.get(0).y);

        vgRectDetectResp.setX1(pointList.get(1).x);
        vgRectDetectResp.setY1(pointList.get(1).y);

        vgRectDetectResp.setX2(pointList.get(2).x);
        vgRectDetectResp.setY2(pointList.get(2).y);

        vgRectDetectResp.setX3(pointList.get(3).x);
        vgRectDetectResp.setY3(pointList.get(3).y);

        String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
        // On false or on an error the new coordinates stay in the object; only the toast reports
        // the result.
        requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (aBoolean) {
                    ToastHelper2.showToast(getString(R.string.setting_success));
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Same handoff as the two sub-screens: the objects go into TimedObjectCache and only their
     * keys go into the intent.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo) {
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        String key2 = TimedObjectCache.getInstance().put(alarmSettingInfo);

        Intent intent = new Intent(context, OnvifVGRectVideoActivity.class);
        intent.putExtra("extra_data_key", key);
        intent.putExtra("extra_data_key_2", key2);
        context.startActivity(intent);
    }

    /**
     * Runs from onCreate after the layout is set; a missing intent ends it before the settings are
     * read.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String key2 = intent.getStringExtra("extra_data_key_2");
        alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(key2);

        // showError, refreshUi and initViews are empty here; the views are filled by
        // refreshDetectViews from onResume instead.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        // The base initViews2 runs first, then the fields are bound and the listeners attached.
        super.initViews2();

        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Save, clean, both setting rows and the blink switch all route to onClick.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkSwitch.setOnClickListener(this);

        // Only the trigger mode row stays visible, so the scenario screen cannot be opened from
        // here.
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
    public void onRetryFailed(PlayerException e, long l) {
        super.onRetryFailed(e, l);
    }

    /**
     * Clean resets the overlay points locally without contacting the device. Save and blink send
     * commands, and the two rows open sub-screens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_clean:
                vgRectView.resetPoints();
                break;

            case R.id.view_save:
                saveAreaPoints();
                break;

            case R.id.view_setting_scenario_mode:
                // The sub-screens need the settings, so without them only illegal_state is shown.
                if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
                    ToastHelper2.showToast(getString(R.string.illegal_state));
                    return;
                }
                OnvifVGRectScenarioActivity.start(this, onvifDevice, alarmSettingInfo);
                break;

            case R.id.view_setting_trigger_mode:
                if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
                    ToastHelper2.showToast(getString(R.string.illegal_state));
                    return;
                }
                OnvifVGRectTriggerModeActivity.start(this, onvifDevice, alarmSettingInfo);
                break;

            case R.id.view_setting_blink:
                toggleBlink();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_setting_vgrect_detect_video);
        onPrepare();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The overlay appears, and is told the video is playing, only once a frame is on screen.
        vgRectView.setVisibility(View.VISIBLE);
        vgRectView.setVideoPlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defers the refresh until the main queue is idle. Returning false removes the handler, so
        // each onResume causes one refresh, including the return from a sub-screen.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshDetectViews();
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INVISIBLE hides the spinner but keeps its layout space.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException e) {
        super.onPlayError(e);
    }

    @Override
    public void updateControls() {
        // Ids come from the layout set in onCreate.
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = findViewById(R.id.view_setting_blink);
        vgRectView = findViewById(R.id.view_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }
}
