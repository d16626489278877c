/*
 * Shows a camera's alarm settings screen: detector switches, a three-level sensitivity choice, and
 * rows for alarm sound and reminder time periods. onCreate sets the layout and onPrepare resolves
 * the camera from the id extra, builds a device controller and starts a capacity request on an IO
 * thread with the result observed on the main thread. On success a presenter is created, onFinish2
 * wires listeners and shows only the rows the capacity allows, and after the device properties are
 * fetched onStart4 fills the views from the camera's cached status. The Skyworth presenter writes
 * changes through CameraSettingsClient and, on success, updates the same cached DeviceProperties
 * so later refreshes reflect the new values. The view fields used throughout are assigned by
 * updateControls, which initViews2 calls.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ItemsRequest;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity-level click handling covers only the alarm sound and time period rows; switch and
 * sensitivity rows get the presenter as their listener instead.
 */
public class SettingAlarmActivity extends BaseActivity implements PlayerActions,
        View.OnClickListener{
    private static final String TAG = SettingAlarmActivity.class.getSimpleName();

    // 人脸识别开关
    private TurnOnOffSettingItemView faceRecognitionSwitch;

    // 婴儿哭声检测开关
    private TurnOnOffSettingItemView childCryDetectSwitch;

    // 移动侦测开关
    private TurnOnOffSettingItemView motionDetectSwitch;

    // 越界侦测开关
    private TurnOnOffSettingItemView crossBorderDetectSwitch;

    // 区域侦测开关
    private TurnOnOffSettingItemView areaDetectSwitch;

    // 高级灵敏度
    private CheckSettingItemView highSensitivityView;

    // 中级灵敏度
    private CheckSettingItemView middleSensitivityView;

    // 低级灵敏度
    private CheckSettingItemView lowSensitivityView;

    // 报警音量
    private CommonSettingItemView2 alarmSoundView;

    // 提醒时段
    private CommonSettingItemView2 timePeriodsView;

    /**
     * Resolved in onPrepare from the app state by the id in the launch intent; its cloud state is
     * used as the capacity and its device status as the cached property values.
     */
    private CameraInfo deviceInfo;
    /**
     * Built by DeviceFactory from deviceInfo; the Skyworth handlers write only when it is a
     * CameraSettingsClient and otherwise log and return.
     */
    private BaseIotDevice deviceController;

    /**
     * Made visible when a request starts and hidden again in each result callback.
     */
    private LoadingView loadingView = null;
    /**
     * Stays null until the capacity request succeeds, which is why onResume checks it before
     * refreshing.
     */
    private AlarmPresenter alarmPresenter = null;

    /**
     * Last level worked out by refreshSwitches (2 low, 3 middle, 4 high, 3 when both detectors
     * read 0); a switch being turned on sends this value.
     */
    private int sensitivityLevel = 0;

    /**
     * The plain presenter has empty refresh and click hooks, so for other products the screen only
     * sets row visibility and the alarm sound text.
     */
    private AlarmPresenter createPresenter(CommonDeviceCapacity setting) {
        if (CommonUtils.isSkyProductId(deviceInfo.getProductKey())) {
            return new SkyworthAlarmPresenter(setting);
        } else {
            return new AlarmPresenter(setting);
        }
    }

    /**
     * Fetches the camera's capability data before any presenter exists, showing the loading view
     * until the result arrives.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                // The failure is logged even if the activity is no longer started,
                                // so it is recorded regardless of screen state.
                                if (!success) {
                                    AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                                }
                                // Stops here once the activity has left the started state, so no
                                // view is touched and no presenter is built for a screen that is
                                // not showing.
                                if (!isStarted()) {
                                    return;
                                }
                                loadingView.setVisibility(View.INVISIBLE);
                                if (success) {
                                    // On success the capacity is read from the camera's cloud
                                    // state and cast to CommonDeviceCapacity, the type the
                                    // presenters take.
                                    startPresenter((CommonDeviceCapacity) deviceInfo.getCloudState());
                                } else {
                                    ToastHelper2.showToast(getString(R.string.error_request_device_info));
                                }
                            }
                        }
                );
    }

    /**
     * Requests the device's current property values; only a successful reply leads to onStart4, so
     * the views are filled from freshly fetched status.
     */
    private void refreshAlarmState() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(deviceInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // Same started-state guard as the capacity callback; a failure just hides the
                // loading view and leaves the views as they were.
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                alarmPresenter.onStart4();
            }
        });
    }

    /**
     * Only the device id travels in the intent; onPrepare looks the camera up again by that id in
     * the app state.
     */
    public static void launch(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, SettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", camera.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Listeners and visibility are set up first, then the property refresh runs, so the views are
     * wired before they are filled.
     */
    private void startPresenter(CommonDeviceCapacity capacity) {
        alarmPresenter = createPresenter(capacity);
        alarmPresenter.onFinish2();
        refreshAlarmState();
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String deviceAliId = getIntent().getStringExtra("extra_iot_id");
            deviceInfo = App.getInstance().getAppState().getCameraById(deviceAliId);
            deviceController = DeviceFactory.createDevice(deviceInfo);
            // Both showError and refreshUi have empty bodies in this class.
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Binds all view fields and then attaches the activity as click listener for the alarm sound
     * and time period rows.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        alarmSoundView.setOnClickListener(this);
        timePeriodsView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
    }

    /**
     * Opens the alarm sound picker or the reminder time period screen; any other id is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_alarm_sound:
                MonitorAlarmSoundSelectActivity.start(this, deviceInfo);
                break;
            case R.id.view_time_periods:
                RemindTimePeriodActivity.launch(this, deviceInfo);
                break;
            default:
                AppLog.warn(TAG, "onClick: unHandle event, please check!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm);
        onPrepare();
    }

    /**
     * Re-runs the presenter refresh when the screen comes back, for example after returning from
     * the sound or time period screen, so their texts are re-read from the cached status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (alarmPresenter != null) {
            alarmPresenter.onStart4();
        }
    }

    /**
     * Looks up every view the activity and presenters use, including the loading view.
     */
    @Override
    public void updateControls() {
        faceRecognitionSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_face_recognition);
        childCryDetectSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_child_cry_detect);
        motionDetectSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_motion_detect);
        crossBorderDetectSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_area_detect);
        highSensitivityView = (CheckSettingItemView) findViewById(R.id.view_high);
        middleSensitivityView = (CheckSettingItemView) findViewById(R.id.view_middle);
        lowSensitivityView = (CheckSettingItemView) findViewById(R.id.view_low);
        alarmSoundView = (CommonSettingItemView2) findViewById(R.id.view_alarm_sound);
        timePeriodsView = (CommonSettingItemView2) findViewById(R.id.view_time_periods);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Base presenter: sets up listeners and visibility, refreshes the alarm sound text, and routes
     * switch clicks to overridable hooks that do nothing here.
     */
    private class AlarmPresenter implements TaskCallback, View.OnClickListener {
        /**
         * activity and hostActivity both point at the same enclosing activity instance.
         */
        final SettingAlarmActivity activity = SettingAlarmActivity.this;
        protected SettingAlarmActivity hostActivity = SettingAlarmActivity.this;
        protected CommonDeviceCapacity setting;
        public AlarmPresenter(CommonDeviceCapacity capacity) {
            setting = capacity;
        }

        /**
         * GONE rather than INVISIBLE, so hidden rows take up no layout space.
         */
        private void setVisible(View v, boolean visible) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * refreshSwitches runs before refreshEnabledState because the Skyworth enabled-state logic
         * reads the checked states that refreshSwitches sets.
         */
        @Override
        public void onStart4() {
            refreshSwitches();
            refreshSensitivityOptions();
            refreshEnabledState();
            refreshAlarmSound();
        }

        /**
         * The presenter handles all five switches and all three sensitivity rows; motion detection
         * is always hidden, and the other switches follow the capacity flags.
         */
        @Override
        public void onFinish2() {
            faceRecognitionSwitch.setOnClickListener(this);
            childCryDetectSwitch.setOnClickListener(this);
            motionDetectSwitch.setOnClickListener(this);
            crossBorderDetectSwitch.setOnClickListener(this);
            areaDetectSwitch.setOnClickListener(this);

            middleSensitivityView.setOnClickListener(this);
            highSensitivityView.setOnClickListener(this);
            lowSensitivityView.setOnClickListener(this);

            setVisible(faceRecognitionSwitch, setting.hasPersonDetect());
            setVisible(childCryDetectSwitch, setting.hasCryDetect());
            setVisible(crossBorderDetectSwitch, setting.hasVgLine());
            setVisible(areaDetectSwitch, setting.hasVgRect());
            setVisible(motionDetectSwitch, false);
        }

        /**
         * Hook for enabling or disabling rows; empty in the base presenter.
         */
        protected void refreshEnabledState() {

        }

        /**
         * Hook for loading switch states from the cached properties; empty here.
         */
        protected void refreshSwitches() {

        }

        /**
         * Hook overridden by the Skyworth presenter, where it sets the time period row text.
         */
        protected void refreshSensitivityOptions() {

        }

        /**
         * Shows the all-day text only when TimePeriodsAdapter reports the plans cover the whole
         * day; otherwise shows the custom period text.
         */
        protected void refreshTimePeriodText(TimePeriod[] plans) {
            if (!TimePeriodsAdapter.isAllDay(plans)) {
                timePeriodsView.setOptionText(activity.getString(R.string.custom_time_period));
            } else {
                AppLog.debug(TAG, "refreshTimePeriodText: all day long");
                timePeriodsView.setOptionText(activity.getString(R.string.all_day_long));
            }
        }

        /**
         * Maps the cached alarm sound level 0, 1 or 2 to its label; any other value, a missing
         * property or a missing status leaves the current text unchanged.
         */
        private void refreshAlarmSound() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            if (properties == null) {
                AppLog.warn(TAG, "refreshAlarmSound property is null");
                return;
            }
            IntProperty alarmInfr = properties.getAlarmSoundLevel();
            AppLog.debug(TAG, "refreshAlarmSound: alarmSoundLevel = " + alarmInfr);
            if (alarmInfr != null) {
                int soundLevel = alarmInfr.getValue();
                if (soundLevel == 0) {
                    alarmSoundView.setOptionText(activity.getString(R.string.no_remind));
                } else if (soundLevel == 1) {
                    alarmSoundView.setOptionText(activity.getString(R.string.remind));
                } else if (soundLevel == 2) {
                    alarmSoundView.setOptionText(activity.getString(R.string.alert_item));
                }
            }
        }

        /**
         * Hook for applying a new sensitivity level; empty here.
         */
        protected void onSensitivityChanged(int level) {

        }

        protected void onAreaDetectClick() {

        }

        protected void onCrossBorderClick() {

        }

        protected void onChildCryClick() {

        }

        protected void onMotionClick() {

        }

        protected void onFaceRecognitionClick() {

        }

        /**
         * For the cry and face switches the analytics event gets the negation of the switch's
         * checked state as read at click time, then the matching hook runs.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_area_detect: {
                    onAreaDetectClick();
                    break;
                }
                case R.id.view_cross_border_detect: {
                    onCrossBorderClick();
                    break;
                }
                case R.id.view_child_cry_detect: {
                    UmengEventReporter.reportIpcSettingAlarmCryClick(activity, !childCryDetectSwitch.isChecked());
                    onChildCryClick();
                    break;
                }
                case R.id.view_motion_detect: {
                    onMotionClick();
                    break;
                }
                case R.id.view_face_recognition: {
                    UmengEventReporter.reportIpcSettingAlarmHumanClick(activity, !faceRecognitionSwitch.isChecked());
                    onFaceRecognitionClick();
                    break;
                }
                // Sensitivity row clicks also end up here in the base presenter and are logged as
                // errors; the Skyworth subclass handles them after calling this method.
                default:
                    AppLog.error(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }
    }

    /**
     * Presenter for Skyworth products: reads face and infant cry sensitivities from the cached
     * properties, treating 0 as off, and writes changes through CameraSettingsClient.
     */
    private class SkyworthAlarmPresenter extends AlarmPresenter {

        public SkyworthAlarmPresenter(CommonDeviceCapacity capacity) {
            super(capacity);
        }

        @Override
        public void onStart4() {
            super.onStart4();
        }

        @Override
        public void onFinish2() {
            super.onFinish2();
        }

        /**
         * The sensitivity, alarm sound and time period rows are enabled only while the cry or face
         * switch is checked; with both unchecked all five rows are disabled.
         */
        @Override
        protected void refreshEnabledState() {
            boolean hasDetectionSwitchOn = childCryDetectSwitch.isChecked()
                    || faceRecognitionSwitch.isChecked();
            if (hasDetectionSwitchOn) {
                highSensitivityView.setEnabled(true);
                middleSensitivityView.setEnabled(true);
                lowSensitivityView.setEnabled(true);

                alarmSoundView.setEnabled(true);
                timePeriodsView.setEnabled(true);
            } else {
                highSensitivityView.setEnabled(false);
                middleSensitivityView.setEnabled(false);
                lowSensitivityView.setEnabled(false);

                alarmSoundView.setEnabled(false);
                timePeriodsView.setEnabled(false);
            }
        }

        /**
         * Derives both switch states and the shared sensitivity from the cached values, for
         * example face 4 and cry 2 checks both switches and selects low, because the cry value is
         * read second and overwrites.
         */
        @Override
        protected void refreshSwitches() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            if (properties == null) {
                AppLog.warn(TAG, "refreshSwitches property is null");
                return;
            }
            int sensitivity = 0;
            IntProperty faceDetect = properties.getFaceDetectSensitivity();
            if (faceDetect != null) {
                sensitivity = faceDetect.getValue();
                AppLog.debug(TAG, "refreshSwitchSensitivity: faceDetectSensitivity = " + sensitivity);
                if (sensitivity != 0) {
                    faceRecognitionSwitch.setChecked(true);
                } else {
                    faceRecognitionSwitch.setChecked(false);
                }
            }

            IntProperty infantCryDetect = properties.getInfantCryDetectSensitivity();
            if (infantCryDetect != null) {
                int crySensitivity = infantCryDetect.getValue();
                AppLog.debug(TAG, "refreshSwitchSensitivity: infantCryDetectSensitivity = " + crySensitivity);
                if (crySensitivity != 0) {
                    childCryDetectSwitch.setChecked(true);
                    sensitivity = crySensitivity;
                } else {
                    childCryDetectSwitch.setChecked(false);
                }
            }

            // With both detectors off (or absent) the level falls back to 3, so turning a switch
            // on later sends the middle level.
            if (sensitivity == 0) {
                sensitivity = 3;
            }
            sensitivityLevel = sensitivity;
            AppLog.debug(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + sensitivityLevel);
            // Levels outside 2 to 4 match no case, so the row selection keeps its previous state
            // while sensitivityLevel still holds the odd value.
            switch (sensitivityLevel) {
                case 4:
                    highSensitivityView.setSelected(true);
                    middleSensitivityView.setSelected(false);
                    lowSensitivityView.setSelected(false);
                    break;
                case 3:
                    highSensitivityView.setSelected(false);
                    middleSensitivityView.setSelected(true);
                    lowSensitivityView.setSelected(false);
                    break;
                case 2:
                    highSensitivityView.setSelected(false);
                    middleSensitivityView.setSelected(false);
                    lowSensitivityView.setSelected(true);
                    break;
            }
        }

        /**
         * Sets the time period row text; all day is decided by TimePeriod.isDefaultSchedule on the
         * cached alarm notify plan.
         */
        @Override
        protected void refreshSensitivityOptions() {
            // 计算提醒时段
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            if (properties == null) {
                AppLog.warn(TAG, "refreshSensitivityOptions property is null");
                return;
            }
            TimePeriod[] plans = (TimePeriod[]) properties.getAlarmNotifyPlan().getValue();
            boolean fullDay = TimePeriod.isDefaultSchedule(plans);
            if (fullDay) {
                timePeriodsView.setOptionText(activity.getString(R.string.all_day_long));
            } else {
                timePeriodsView.setOptionText(activity.getString(R.string.custom_time_period));
            }
        }

        /**
         * Sends the new level only for detectors whose cached sensitivity is non-zero; for example
         * face 3 and cry 0 with level 4 sends FaceDetectSensitivity and PeopleDetectSensitivity as
         * 4.
         */
        @Override
        protected void onSensitivityChanged(int level) {
            if (!(deviceController instanceof CameraSettingsClient)) {
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            ItemsRequest req = new ItemsRequest();
            req.setIotId(deviceInfo.getAliDeviceId());
            IntProperty faceDetectSen = properties.getFaceDetectSensitivity();
            if (faceDetectSen != null && faceDetectSen.getValue() != 0) {
                req.putInt("FaceDetectSensitivity", level);
                req.putInt("PeopleDetectSensitivity", level);
            }
            IntProperty infantCryDetectSensitivity = properties.getInfantCryDetectSensitivity();
            if (infantCryDetectSensitivity != null && infantCryDetectSensitivity.getValue() != 0) {
                req.putInt("InfantCryDetectSensitivity", level);
            }
            // With both detectors off the request is empty, nothing is sent and the user is asked
            // to turn on an alarm option.
            if (req.size() != 0) {
                loadingView.setVisibility(View.VISIBLE);
                ((CameraSettingsClient) deviceController).sendRequest(req, new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                        loadingView.setVisibility(View.INVISIBLE);
                        // Success needs both the success flag and code 200; anything else shows a
                        // failure toast and leaves the cache unchanged.
                        if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                            // The cached values are updated only for detectors that are still
                            // non-zero, matching what was sent. The people-detect sensitivity is kept
                            // equal to the face level, as onFaceRecognitionClick also does.
                            if (faceDetectSen != null && faceDetectSen.getValue() != 0) {
                                faceDetectSen.setValue(level);
                                if (properties != null && properties.getPeopleDetectSensitivity() != null) {
                                    properties.getPeopleDetectSensitivity().setValue(level);
                                }
                            }
                            if (infantCryDetectSensitivity != null && infantCryDetectSensitivity.getValue() != 0) {
                                infantCryDetectSensitivity.setValue(level);
                            }
                            // Re-reading the cache recomputes sensitivityLevel and moves the row
                            // selection to the new level.
                            alarmPresenter.refreshSwitches();
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }
                });
            } else {
                ToastHelper2.showToast(getString(R.string.please_open_an_alarm_option));
            }
        }

        @Override
        
        protected void onChildCryClick() {
            if (!(deviceController instanceof CameraSettingsClient)) {
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            // A checked switch sends the current sensitivityLevel and an unchecked one sends 0,
            // the value refreshSwitches treats as off.
            int level = childCryDetectSwitch.isChecked() ? sensitivityLevel : 0;
            loadingView.setVisibility(View.VISIBLE);
            ((CameraSettingsClient) deviceController).setInfantCryDetectSensitivity(level, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        // Updating the cache on success keeps later refreshes consistent with what
                        // the device accepted.
                        properties.getInfantCryDetectSensitivity().setValue(level);
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        alarmPresenter.refreshSwitches();
                    }
                    refreshEnabledState();
                }
            });
        }

        @Override
        protected void onFaceRecognitionClick() {
            if (!(deviceController instanceof CameraSettingsClient)) {
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            int level = 0;
            if (faceRecognitionSwitch.isChecked()) {
                level = sensitivityLevel;
            }
            loadingView.setVisibility(View.VISIBLE);
            // A separate local is needed because level is reassigned above, and the anonymous
            // callback can only capture an effectively final variable.
            int finalLevel = level;
            ((CameraSettingsClient) deviceController).setDetectSensitivity(finalLevel, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + panelResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        if (properties != null && properties.getFaceDetectSensitivity() != null) {
                            properties.getFaceDetectSensitivity().setValue(finalLevel);
                        }
                        if (properties != null && properties.getPeopleDetectSensitivity() != null) {
                            properties.getPeopleDetectSensitivity().setValue(finalLevel);
                        }
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        alarmPresenter.refreshSwitches();
                    }
                    refreshEnabledState();
                }
            });
        }

        /**
         * super.onClick runs first so switch clicks reach their hooks; those ids then hit the
         * default branch here and return without a sensitivity change.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            int level = 0;
            switch (v.getId()) {
                // Sensitivity rows map high to 4, low to 2 and middle to 3, the same numbers
                // refreshSwitches uses to select a row.
                case R.id.view_high: {
                    UmengEventReporter.reportIpcSettingAlarmSensitivityClick(activity, "high");
                    level = 4;
                    break;
                }
                case R.id.view_low: {
                    UmengEventReporter.reportIpcSettingAlarmSensitivityClick(activity, "low");
                    level = 2;
                    break;
                }
                case R.id.view_middle: {
                    UmengEventReporter.reportIpcSettingAlarmSensitivityClick(activity, "middle");
                    level = 3;
                    break;
                }
                default:
                    AppLog.warn(TAG, "onClick: unHandle click event, may not be passed here, please check!");
                    return;
            }
            onSensitivityChanged(level);
        }
    }
}
