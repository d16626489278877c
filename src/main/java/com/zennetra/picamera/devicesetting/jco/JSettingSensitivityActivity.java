/*
 * Lets the user pick a low, medium or high sensitivity for one of four camera detection kinds,
 * chosen by the alarm type in the launch intent. After the device capacity loads in the
 * background, a SensitivityController attaches click listeners to the three level rows and fetches
 * the current config for that alarm type. The fetched config is cached in the camera's settings
 * queues, and its numeric threshold is mapped to one selected row. A click sends the level's fixed
 * value to the matching device setter; on success the config is fetched again, so the selection
 * shows what the device now reports.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.CommandQueues;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 灵敏度设置界面
 */

//移动侦测      --- 灵敏度                     deviceQueue   --- thresh            --- setMdMbFromMap
//人形侦测      --- 人形距离                   configQueue   --- humandistance     --- setHumanDetectFromMap
//区域侦测      --- 移动区域阈值               alarmQueue    --- thresh            --- setVgRectFromMap
//越界侦测      --- 移动越界阈值               motionQueue   --- thresh            --- setVgLineFromMap

public class JSettingSensitivityActivity extends BaseActivity implements PlayerActions {

    /**
     * Alarm type codes carried in the launch intent. Each one selects which device config is read
     * and which setter is written, as laid out in the table above the class.
     */
    public static final int ALARM_TYPE_MOTION = 0;//移动侦测
    public static final int ALARM_TYPE_PEOPLE = 1;//人形侦测
    public static final int ALARM_TYPE_AREA = 2;//区域侦测
    public static final int ALARM_TYPE_CROSS_BORDER = 3;//越界侦测

    /**
     * When this extra is missing, alarmType becomes -1. Every dispatch in the controller then
     * treats it as invalid and only logs.
     */
    private static final String EXTRA_ALARM_TYPE_KEY = "extra_alarm_type";
    private static final String TAG = JSettingSensitivityActivity.class.getSimpleName();
    private CheckSettingItemView2 highLevelView;
    private CheckSettingItemView2 mediumLevelView;
    private CheckSettingItemView2 lowLevelView;
    /**
     * Stays null until the device capacity request succeeds. Until then no click listeners are
     * attached to the three level rows.
     */
    private SensitivityController controller = null;
    private CameraInfo cameraInfo;
    private CommonDevice cameraApi;
    /**
     * One of the ALARM_TYPE_* codes, or -1 when the intent carries none. The controller reads it
     * on every fetch, redraw and write.
     */
    private int alarmType;
    private LoadingView loadingView;

    private SensitivityController createController(CommonDeviceCapacity device) {
        return new SensitivityController(device);
    }



    /**
     * Only the device id and the alarm type go into the intent. onPrepare then looks the camera up
     * again from the app state by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra(EXTRA_ALARM_TYPE_KEY,alarmType);
        context.startActivity(intent);
    }

    /**
     * Runs only after the capacity request succeeds. onFinish2 wires the rows to the controller
     * before onStart4 starts the async fetch of the current level, so the rows are clickable while
     * that fetch is pending. The loading view is hidden right away, not when the fetch returns.
     */
    private void setupController(CommonDeviceCapacity device) {
        controller = createController(device);
        controller.onFinish2();
        controller.onStart4();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initViews() {
        // Relies on updateControls having already assigned loadingView when this runs.
        loadingView.setVisibility(View.VISIBLE);
        // The capacity request runs on an io thread and its Boolean result is delivered on the
        // main thread, so the view calls in accept happen on the UI thread.
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. "
                                    + "cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // Drops all view work if the activity is no longer started, for example
                        // when the user left before the request finished. The failure warning
                        // above is still logged in that case.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if(result) {
                            // On success the capacity object is read back from cameraInfo's cloud
                            // state. The cast expects a CommonDeviceCapacity there.
                            setupController((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Resolves the camera from the id that start put in the intent. alarmType falls back to
        // -1.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE_KEY,-1);
            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            cameraApi = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
            // showError and refreshUi have empty bodies in this class, so of these three calls
            // only initViews does work: it starts the capacity request.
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
        // Looks up the rows and the loading view that initViews and the controller use later.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);
        onPrepare();
    }

    @Override
    public void updateControls() {
        highLevelView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
        mediumLevelView= (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
        lowLevelView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

    }

    /**
     * 灵敏度设置 Controller。
     */
    private class SensitivityController implements TaskCallback, View.OnClickListener {
        private CommonDeviceCapacity device;

        public SensitivityController(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Area detection: fetches the rectangle config as a MotionConfig, caches it in the motion
         * config queue, then redraws the selection from that cache. A failure is only logged, and
         * the rows stay as they were.
         */
        private void refreshAreaSensitivityLevel() {
            cameraApi.getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {
                @Override
                public Class<MotionConfig> getType() {
                    return MotionConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<MotionConfig> response) {
                    // runOnUiThread returns true, so this callback may set view state directly. A
                    // successful response without data is handled as a failure.
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSettingsConfig().getMotionConfig().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        AppLog.warn(TAG, "refreshAreaSensitivityLevel: getAreaDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Cross-border detection: fetches the line config as a MotionAreaConfig into the motion
         * area queue, then redraws from it. A failure is only logged.
         */
        private void refreshCrossBorderSensitivityLevel() {
            cameraApi.getVgLineCfg(new ObjectPanelCallback<MotionAreaConfig>() {
                @Override
                public Class<MotionAreaConfig> getType() {
                    return MotionAreaConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<MotionAreaConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSettingsConfig().getMotionAreaConfig().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        AppLog.warn(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Motion detection: fetches the config as a BasicDetectConfig into the basic detect queue,
         * then redraws from it. A failure is only logged.
         */
        private void refreshMotionSensitivityLevel() {
            cameraApi.getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
                @Override
                public Class<BasicDetectConfig> getType() {
                    return BasicDetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<BasicDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSettingsConfig().getBasicDetectConfig().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        AppLog.warn(TAG, "refreshMotionSensitivityLevel: getMotionDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * People detection: fetches the config as a DetectConfig into the detect config queue. Its
         * level is later read from the human distance field, not a thresh field.
         */
        private void refreshPeopleSensitivityLevel() {
            cameraApi.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                @Override
                public Class<DetectConfig> getType() {
                    return DetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSettingsConfig().getDetectConfig().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        AppLog.warn(TAG, "refreshPeopleSensitivityLevel: getPeopleDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Picks the fetch that matches alarmType. An unknown type only logs, so no row gets
         * selected.
         */
        private void refreshSensitivityLevel() {
            switch (alarmType) {
                case ALARM_TYPE_MOTION:     // 移动侦测
                    refreshMotionSensitivityLevel();
                    break;
                case ALARM_TYPE_PEOPLE:     // 人形侦测
                    refreshPeopleSensitivityLevel();
                    break;
                case ALARM_TYPE_AREA:       // 区域侦测
                    refreshAreaSensitivityLevel();
                    break;
                case ALARM_TYPE_CROSS_BORDER://越界侦测
                    refreshCrossBorderSensitivityLevel();
                    break;
                default:
                    AppLog.info(TAG, "refreshSensitivityLevel: invalid alarmType:" + alarmType);
                    break;
            }
        }

        /**
         * Reads the cached config for alarmType and dereferences it directly. That cache must
         * already be filled, which holds because only the four fetch callbacks, each after storing
         * its value, call this method.
         */
        private void refreshSwitchSensitivity() {
            // -1 means no value. It stays -1 for an unknown alarmType, which leads to the early
            // return below.
            int threshold = -1;
            CommandQueues queues;
            if (alarmType == ALARM_TYPE_PEOPLE) {
                queues = cameraInfo.getSettingsConfig();
                threshold = ((DetectConfig) queues.getDetectConfig().getValue()).getHumanDistance();
            } else if (alarmType == ALARM_TYPE_MOTION){//移动侦测灵敏度
                queues = cameraInfo.getSettingsConfig();
                threshold = ((BasicDetectConfig)queues.getBasicDetectConfig().getValue()).getThresh();
            } else if (alarmType == ALARM_TYPE_CROSS_BORDER){
                //越界侦测灵敏度
                queues = cameraInfo.getSettingsConfig();
                threshold = ((MotionAreaConfig)queues.getMotionAreaConfig().getValue()).getThresh();
            } else if (alarmType == ALARM_TYPE_AREA){
                //区域侦测灵敏度
                queues = cameraInfo.getSettingsConfig();
                threshold = ((MotionConfig)queues.getMotionConfig().getValue()).getThresh();
            }

            int sensitivityLevel = -1;

            //0-30 low, 31-69 medium, 70 and above high
            if ( threshold > -1  && threshold <= 30) {
                sensitivityLevel = 1;
            } else if (threshold >= 70) {
                sensitivityLevel = 3;
            } else if (threshold > -1) {
                sensitivityLevel = 2;
            }

            AppLog.debug(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + sensitivityLevel);

            CheckSettingItemView2 on;
            switch (sensitivityLevel) {
                case 1:
                    on = lowLevelView;
                    break;
                case 2:
                    on = mediumLevelView;
                    break;
                case 3:
                    on = highLevelView;
                    break;
                // For an invalid level the method returns before clearing, so the previous
                // selection stays on screen.
                default:
                    AppLog.warn(TAG, String.format(
                            "refreshSwitchSensitivity: invalid jco sensitivity level: %s, "
                                    + "humanSensitivity: %s, please check!", sensitivityLevel, threshold));
                    return;
            }
            // All three rows are cleared first, so exactly one of them remains selected.
            highLevelView.setSelected(false);
            mediumLevelView.setSelected(false);
            lowLevelView.setSelected(false);
            on.setSelected(true);
        }

        @Override
        public void onStart4() {
            // Only starts the async fetch; the rows are updated later from its callback.
            refreshSensitivityLevel();
        }

        @Override
        public void onFinish2() {
            // The controller itself handles clicks on all three rows. onClick turns the view id
            // into a level.
            highLevelView.setOnClickListener(this);
            mediumLevelView.setOnClickListener(this);
            lowLevelView.setOnClickListener(this);
        }

        /**
         * Writes the chosen level (1 low, 2 medium, anything else high) through the setter for
         * alarmType. The value sent is 1, 50 or 100, which refreshSwitchSensitivity maps back to
         * low, medium and high. So if the device stores the value as sent, the re-fetch after a
         * successful write selects the clicked row.
         */
        protected void setSensitivity(final int sensitivityLevel) {
            loadingView.setVisibility(View.VISIBLE);
            // level goes to the people setter under humandistance, and threshLevel goes to the
            // other three setters under thresh. Every branch gives the two the same value.
            int level = 100;
            int threshLevel = 50;
            if (sensitivityLevel == 1) {
                level = 1;
                threshLevel = 1;
            } else if (sensitivityLevel == 2) {
                level = 50;
                threshLevel = 50;
            } else {
                level = 100;
                threshLevel = 100;
            }
            // Each setter callback hides the loading view first. On success it fetches again so
            // the rows reflect the device's stored value; on failure it shows a toast and leaves
            // the selection unchanged.
            if (alarmType == ALARM_TYPE_PEOPLE) {

                final CommandArgs args = new CommandArgs();
                args.putInt("humandistance", level);
                cameraApi.setHumanDetectFromMap(args, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public Class<JcpResult> getType() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            AppLog.error(TAG,String.format("onResponse() response:%s", (response.getData() == null ? "" : response.getData().toString())));
                            refreshSensitivityLevel();
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }

                    }
                });
            } else if (alarmType == ALARM_TYPE_MOTION) {
                final CommandArgs args = new CommandArgs();
                args.putInt("thresh", threshLevel);
                cameraApi.setMdMbFromMap(args, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public Class<JcpResult> getType() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> response) {

                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            AppLog.error(TAG,String.format("onResponse() response:%s", (response.getData() == null ? "" : response.getData().toString())));
                            refreshSensitivityLevel();
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_CROSS_BORDER) {
                final CommandArgs args = new CommandArgs();
                args.putInt("thresh", threshLevel);
                cameraApi.setVgLineFromMap(args, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public Class<JcpResult> getType() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            AppLog.error(TAG, String.format("onResponse() response:%s", (response.getData() == null ? "" : response.getData().toString())));
                            refreshSensitivityLevel();
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_AREA) {
                final CommandArgs args = new CommandArgs();
                args.putInt("thresh", threshLevel);
                cameraApi.setVgRectFromMap(args, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public Class<JcpResult> getType() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            AppLog.error(TAG,String.format("onResponse() response:%s", (response.getData() == null ? "" : response.getData().toString())));
                            refreshSensitivityLevel();
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }

                    }
                });
            } else{
                // An unknown alarmType sends no request.
                AppLog.info(TAG, "setDelayTime: invalid alarmType:" + alarmType);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the three level rows carry a level. Any other view id returns without a
            // request.
            int sensitivityLevel = 0;
            switch (v.getId()) {
                case R.id.view_sensitivity_level_high:
                    sensitivityLevel = 3;
                    break;
                case R.id.view_sensitivity_level_low:
                    sensitivityLevel = 1;
                    break;
                case R.id.view_sensitivity_level_medium:
                    sensitivityLevel = 2;
                    break;
                default:
                    return;
            }

            setSensitivity(sensitivityLevel);
        }
    }



}
