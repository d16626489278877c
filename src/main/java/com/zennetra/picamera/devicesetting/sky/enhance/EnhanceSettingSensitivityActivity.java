/*
 * Lets the user choose low, medium or high sensitivity for one detection type of a camera. start()
 * puts the camera id and alarm type into the intent, onPrepare() resolves them into cameraInfo and
 * device, and initViews() fetches the device capacity on an io thread. When the fetch succeeds, a
 * SensitivityPresenter is built; it wires the three level views to its click handler and marks the
 * level currently stored in the device status. A click maps to level 1, 2 or 3, is routed by
 * alarmType to one apply method, and that method writes the level to the device. The apply
 * methods, the presenter and the activity all share cameraInfo, device, alarmType and the view
 * fields.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.CommonIpcDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 高级设置灵敏度
 */

public class EnhanceSettingSensitivityActivity extends BaseActivity implements PlayerActions {
    /**
     * Log tag; it is the class's simple name.
     */
    private static final String logTag = EnhanceSettingSensitivityActivity.class.getSimpleName();
    /**
     * Stays null until a capacity request succeeds and applySettings() creates it.
     */
    private SensitivityPresenter sensitivityPresenter = null;
    /**
     * Set when a capacity result arrives while the screen is not started; onResume() clears it and
     * repeats the request.
     */
    private boolean capacityRequestPending = false;
    private CheckSettingItemView2 mediumLevelView;
    private CheckSettingItemView2 highLevelView;
    private CheckSettingItemView2 lowLevelView;
    private LoadingView loadingView;
    private CameraInfo cameraInfo;
    private CommonIpcDevice device;
    /**
     * Selects the detection type: 0 motion, 1 human, 2 getVgRectDetect, 3 getVgLineDetect, 4
     * getOcclusionDetect, as read in refreshSensitivity and setDetectionLevel.
     */
    private int alarmType;

    private SensitivityPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new SensitivityPresenter(capacity);
    }

    /**
     * The extra keys must match those read in onPrepare(). The camera travels only as its
     * getAliDeviceId() value, and the receiving screen looks the CameraInfo up again by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Click listeners are attached before the current level is marked. The loading view is hidden
     * last, once the views are ready for input.
     */
    private void applySettings(CommonDeviceCapacity capacity) {
        sensitivityPresenter = createPresenter(capacity);
        sensitivityPresenter.onFinish2();
        sensitivityPresenter.onStart4();

        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * loadingView must already have been found by updateControls(), because this method shows it
     * at once. The request runs on an io thread and its result is observed on the main thread, so
     * the consumer may touch views.
     */
    @Override
    public void initViews() {

        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failed request is logged here, before the started check, so the
                        // warning is written even when the screen is not showing.
                        if (!success) {
                            AppLog.warn(logTag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // The capacity request can finish after the screen has stopped. The
                        // failure warning is still logged, but views and toasts are skipped once
                        // isStarted() is false, and the request is repeated on resume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // After a successful request, the capacity is read from
                            // cameraInfo.getCloudState() rather than from the Boolean result.
                            applySettings((CommonDeviceCapacity) cameraInfo.getCloudState());
                        }
                        else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            // Defaults to -1 when the extra is missing. -1 matches no branch in refreshSensitivity
            // or setDetectionLevel, so nothing is shown selected and clicks are only logged.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);

            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            // The device built for this camera is later checked with instanceof IpcDetectDevice
            // before any detection setting is written.
            device = (CommonIpcDevice) DeviceFactory.createDevice(cameraInfo);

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
        // setContentView runs before onPrepare(), so the layout's view ids exist when they are
        // looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);

        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before initViews() runs, so one stopped-time result causes exactly
        // one new request.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            initViews();
        }
    }

    /**
     * Binds the three level views and the loading view. Every presenter method and the capacity
     * callback depend on these fields being set.
     */
    @Override
    public void updateControls() {
        highLevelView = findViewById(R.id.view_sensitivity_level_high);
        mediumLevelView = findViewById(R.id.view_sensitivity_level_medium);
        lowLevelView = findViewById(R.id.view_sensitivity_level_low);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Owns the click handling and device writes for the level views. The capacity passed in is
     * stored, but the methods shown read levels from cameraInfo.getDeviceStatus() instead.
     */
    private class SensitivityPresenter implements TaskCallback, View.OnClickListener {
        private CommonDeviceCapacity settings;

        public SensitivityPresenter(CommonDeviceCapacity settings) {
            this.settings = settings;
        }

        /**
         * Reads the stored level for the current alarmType and marks the matching view. Level 1 is
         * low, 2 is medium and 3 is high. For example, motion level 2 selects mediumLevelView and
         * clears the other two.
         */
        private void refreshSensitivity() {
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
            // Stays -1 when alarmType matches no branch, so the switch below takes its default
            // case.
            int sensitivityLevel = -1;
            if (alarmType == 1) {
                DetectHumanConfig humanDetect = (DetectHumanConfig) deviceProperties.getHumanDetect().getValue();
                sensitivityLevel = humanDetect.getLevel();
            } else if (alarmType == 0) {
                DetectMotionConfig motionDetect = (DetectMotionConfig) deviceProperties.getMotionDetect().getValue();
                sensitivityLevel = motionDetect.getLevel();
            } else if (alarmType == 3) {
                DetectHumanConfig2 vgLineDetect = (DetectHumanConfig2) deviceProperties.getVgLineDetect().getValue();
                sensitivityLevel = vgLineDetect.getLevel();
            } else if (alarmType == 2) {
                RegionAlarmConfig vgRectDetect = (RegionAlarmConfig) deviceProperties.getVgRectDetect().getValue();
                sensitivityLevel = vgRectDetect.getLevel();
            } else if (alarmType == 4) {
                DetectSimpleConfig occlusionDetect = (DetectSimpleConfig) deviceProperties.getOcclusionDetect().getValue();
                sensitivityLevel = occlusionDetect.getLevel();
            }

            AppLog.debug(logTag, "refreshSensitivity: sensitivityLevel = " + sensitivityLevel);
            CheckSettingItemView2 currentLevelView;
            switch (sensitivityLevel) {
                case 1:
                    currentLevelView = lowLevelView;
                    break;

                case 2:
                    currentLevelView = mediumLevelView;
                    break;

                case 3:
                    currentLevelView = highLevelView;
                    break;

                // An unknown level is only logged, and the views keep their current selection.
                default:
                    AppLog.warn(logTag, String.format("refreshSensitivity: invalid sensitivity level: %s, please check!", sensitivityLevel));
                    return;
            }

            // All three views are cleared before one is selected, so exactly one level appears
            // chosen.
            lowLevelView.setSelected(false);
            mediumLevelView.setSelected(false);
            highLevelView.setSelected(false);
            currentLevelView.setSelected(true);
        }

        @Override
        public void onStart4() {
            refreshSensitivity();
        }

        @Override
        public void onFinish2() {
            // All three views share this presenter as their listener; onClick tells them apart by
            // view id.
            highLevelView.setOnClickListener(this);
            mediumLevelView.setOnClickListener(this);
            lowLevelView.setOnClickListener(this);
        }

        /**
         * The new level and its thresh are written into the config from getVgRectDetect() before
         * the request is sent. The thresh comes from the level: 3 gives 100, 2 gives 50, and any
         * other value gives 1. For example, the low view sends level 1 with thresh 1.
         */
        protected void applyVgRectLevel(final int newLevel) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            final RegionAlarmConfig config = (RegionAlarmConfig) deviceProperties.getVgRectDetect().getValue();
            // The previous level is kept so that a rejected request can put it back.
            final int oldLevel = config.getLevel();
            config.setLevel(newLevel);
            config.setThresh(newLevel == 3 ? 100 : newLevel == 2 ? 50 : 1);
            ((IpcDetectDevice) device).setVGRectDetectSimple(config, new JsonPanelCallback() {
                // Answers true to runOnUiThread(); dispatchResponse below changes views and shows
                // a toast.
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // The request counts as done only when isSuccess() holds and the code is 200.
                    // Then refreshSensitivity() reads the level again through getDeviceStatus()
                    // and marks it.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSensitivity();
                        return;
                    }

                    // On any other response, the cached level returns to oldLevel and a toast is
                    // shown. The selected view has not changed and is left as it is.
                    config.setLevel(oldLevel);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Same sequence as applyVgRectLevel, applied to the getVgLineDetect() config and sent with
         * setVGLineDetectSimple.
         */
        protected void applyVgLineLevel(final int newLevel) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            final DetectHumanConfig2 config = (DetectHumanConfig2) deviceProperties.getVgLineDetect().getValue();
            final int oldLevel = config.getLevel();
            config.setLevel(newLevel);
            config.setThresh(newLevel == 3 ? 100 : newLevel == 2 ? 50 : 1);
            ((IpcDetectDevice) device).setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSensitivity();
                        return;
                    }

                    config.setLevel(oldLevel);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * The instanceof check protects the IpcDetectDevice casts inside every apply method. If it
         * fails, nothing is sent and an error is logged.
         */
        protected void setDetectionLevel(int newLevel) {
            if (device instanceof IpcDetectDevice) {
                if (alarmType == 1) {
                    applyHumanLevel(newLevel);
                } else if (alarmType == 2) {
                    applyVgRectLevel(newLevel);
                } else if (alarmType == 3) {
                    applyVgLineLevel(newLevel);
                } else if (alarmType == 0) {
                    applyMotionLevel(newLevel);
                } else if (alarmType == 4) {
                    applyObjectLevel(newLevel);
                } else {
                    AppLog.warn(logTag, String.format("setDetectionLevel: invalid alarmType:%s,please check!", alarmType));
                }
            } else {
                AppLog.error(logTag, "setDetectionLevel() device not skyworth SSC335");
            }
        }

        /**
         * Human detection: the level and the derived thresh go into the getHumanDetect() config
         * and are sent with setHumanDetectSimple. A rejected request restores only the level.
         */
        protected void applyHumanLevel(final int newLevel) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            final DetectHumanConfig config = (DetectHumanConfig) deviceProperties.getHumanDetect().getValue();
            final int oldLevel = config.getLevel();
            config.setLevel(newLevel);
            config.setThresh(newLevel == 3 ? 100 : newLevel == 2 ? 50 : 1);
            ((IpcDetectDevice) device).setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSensitivity();
                        return;
                    }

                    config.setLevel(oldLevel);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Motion detection follows the same steps with the getMotionDetect() config and
         * setMotionDetectSimple. For example, level 3 is sent with thresh 100.
         */
        protected void applyMotionLevel(final int newLevel) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            final DetectMotionConfig config = (DetectMotionConfig) deviceProperties.getMotionDetect().getValue();
            final int oldLevel = config.getLevel();
            config.setLevel(newLevel);
            config.setThresh(newLevel == 3 ? 100 : newLevel == 2 ? 50 : 1);
            ((IpcDetectDevice) device).setMotionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSensitivity();
                        return;
                    }

                    config.setLevel(oldLevel);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Used for alarmType 4. The config comes from getOcclusionDetect() and is sent with
         * setOcclusionDetectSimple, with the same thresh mapping and rollback as the other apply
         * methods.
         */
        protected void applyObjectLevel(final int newLevel) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();

            final DetectSimpleConfig config = (DetectSimpleConfig) deviceProperties.getOcclusionDetect().getValue();
            final int oldLevel = config.getLevel();
            config.setLevel(newLevel);
            config.setThresh(newLevel == 3 ? 100 : newLevel == 2 ? 50 : 1);
            ((IpcDetectDevice) device).setOcclusionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSensitivity();
                        return;
                    }

                    config.setLevel(oldLevel);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Turns the clicked view into a level: low 1, medium 2, high 3. Any other id returns
         * without sending a request. The click does not change the selection itself; that happens
         * only after the device accepts the new level.
         */
        @Override
        public void onClick(View view) {
            int newLevel;
            switch (view.getId()) {
                case R.id.view_sensitivity_level_low:
                    newLevel = 1;
                    break;

                case R.id.view_sensitivity_level_medium:
                    newLevel = 2;
                    break;

                case R.id.view_sensitivity_level_high:
                    newLevel = 3;
                    break;

                default:
                    return;
            }

            setDetectionLevel(newLevel);
        }
    }
}
