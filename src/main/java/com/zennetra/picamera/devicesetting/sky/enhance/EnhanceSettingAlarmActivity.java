/*
 * Shows and edits the alarm settings of five detection types (motion, human or face, line
 * crossing, area rectangle and video occlusion) and links each one to its detail screens. Startup
 * runs as a chain: the device's capability set is loaded, then AlarmPresenter is built, hides
 * unsupported groups and takes all row clicks, and then a property request fills the rows from
 * cameraInfo's cached DeviceProperties. Toggling a switch changes the cached config in place and
 * sends it to the device. On success a RefreshPropertyTask re-renders the rows, and on failure the
 * switch and config are rolled back. Closing the last enabled detection while storage record mode
 * is 1 needs a confirm dialog first.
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
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.human.EnhanceHumanVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.motion.EnhanceMotionVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgline.EnhanceVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect.EnhanceVGRectVideoActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.RefreshPropertyTask;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity holds the view references and the camera objects. After startup, all rendering and
 * every click on a setting row go through the inner AlarmPresenter, which reads these fields
 * directly.
 */
public class EnhanceSettingAlarmActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = EnhanceSettingAlarmActivity.class.getSimpleName();

    //device
    private BaseIotDevice device;
    /**
     * cameraInfo is found by id in onPrepare, and device is built from it. Its getDeviceStatus()
     * cache is read by every render and changed in place by the toggles, and its getCloudState()
     * holds the capability set once loaded.
     */
    private CameraInfo cameraInfo;

    //view
    private CheckSettingItemView areaDetectSwitch;
    /**
     * Rows for the area group. Every view field is bound by findViewById in updateControls and
     * bundled into an AlarmSwitchGroup by the presenter constructor, so the fields must be bound
     * before initPresenter runs.
     */
    private CommonSettingItemView2 areaDetectArea;
    private CommonSettingItemView2 areaDetectFlash;

    private CommonSettingItemView2 areaDetectSensitivity;

    private CommonSettingItemView2 areaDetectTime;

    private CommonSettingItemView2 areaDetectSoundEnter;
    private CommonSettingItemView2 areaDetectSoundLeave;

    /**
     * Motion has one sound row, so the presenter passes null as this group's leave-sound view.
     */
    private CheckSettingItemView motionDetectSwitch;
    private CommonSettingItemView2 motionDetectSensitivity;
    private CommonSettingItemView2 motionDetectArea;
    private CommonSettingItemView2 motionDetectSound;
    private CommonSettingItemView2 motionDetectFlash;
    private CommonSettingItemView2 motionDetectTime;

    /**
     * The cross-border group has both an enter and a leave sound row, filled from the A-to-B and
     * B-to-A alarm flags.
     */
    private CheckSettingItemView crossBorderSwitch;
    private CommonSettingItemView2 crossBorderSensitivity;
    private CommonSettingItemView2 crossBorderArea;
    private CommonSettingItemView2 crossBorderSoundEnter;
    private CommonSettingItemView2 crossBorderSoundLeave;
    private CommonSettingItemView2 crossBorderFlash;
    private CommonSettingItemView2 crossBorderTime;

    /**
     * Like motion, the face group has a single sound row and no leave row.
     */
    private CheckSettingItemView faceRecognitionSwitch;
    private CommonSettingItemView2 faceRecognitionSensitivity;
    private CommonSettingItemView2 faceRecognitionArea;
    private CommonSettingItemView2 faceRecognitionSound;
    private CommonSettingItemView2 faceRecognitionFlash;
    private CommonSettingItemView2 faceRecognitionTime;

    /**
     * Video shelter has no area row and no leave-sound row. Its group gets null in both slots, so
     * every step that checks for null skips them.
     */
    private CheckSettingItemView videoShelterSwitch;
    private CommonSettingItemView2 videoShelterSensitivity;
    private CommonSettingItemView2 videoShelterSound;
    private CommonSettingItemView2 videoShelterFlash;
    private CommonSettingItemView2 videoShelterTime;

    /**
     * Created on the first showCloseConfirm call and reused afterwards. It stays null until a
     * close has to be confirmed.
     */
    private CenterDialog confirmDialog;

    /**
     * Spinner shown around each network step: capability load, property load, every toggle request
     * and every refresh task. It is bound in updateControls.
     */
    private LoadingView loadingView = null;

    /**
     * 加载设备的UI能力集
     */
    private void loadDeviceCapacity() {
        // The spinner goes up before the capability request. The subscriber hides it only while
        // the activity is still started.
        loadingView.setVisibility(View.VISIBLE);
        // The capability fetch runs on an IO thread and its boolean result arrives on the main
        // thread, so the subscriber can change views.
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // The failure is logged before the started check, so it is recorded even after
                    // the screen has stopped.
                    if (!success) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }
                    // A result that arrives after the activity has stopped builds no presenter and
                    // touches no views; the spinner is left as it was.
                    if (!isStarted()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (success) {
                        // On success, the capability set is read from cameraInfo.getCloudState()
                        // and cast to CommonDeviceCapacity. This is the only path that creates the
                        // presenter.
                        initPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                    } else {
                        // When the load fails, no presenter exists, so the rows keep their layout
                        // defaults and onResume does nothing.
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    }
                });
    }

    /**
     * 加载设备的当前状态值
     */
    private void loadDeviceProperty() {
        // This is the second stage of startup. It runs only after the presenter exists, because
        // onSucceeded calls alarmPresenter directly.
        loadingView.setVisibility(View.VISIBLE);
        // Callbacks of this listener type are delivered on the main thread. Each callback first
        // checks that the activity is still started.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo,
                new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        if (!isStarted()) {
                            return;
                        }
                        // A failed property load only hides the spinner. The groups keep the
                        // visibility set in onFinish2 and show no values until a later
                        // refreshAlarmGroups call finds cached properties.
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull final BasePropertyValue response) {
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        // onStart4 renders every group from cameraInfo's cached device status.
                        alarmPresenter.onStart4();
                    }
                });
    }

    /**
     * Only the device id travels in the intent, under extra_iot_id. onPrepare resolves it back to
     * a CameraInfo through the app state, so the camera must already be known there.
     */
    public static void start(Context context, CameraInfo mCameraInfo) {
        final Intent intent = new Intent(context, EnhanceSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", mCameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * This is the second step of startup. The presenter constructor reads the view fields,
     * onFinish2 wires the clicks and hides unsupported groups, and only then are property values
     * requested, because the property success path calls the presenter.
     */
    private void initPresenter(CommonDeviceCapacity wrapper) {
        alarmPresenter = new AlarmPresenter(wrapper);
        alarmPresenter.onFinish2();

        loadDeviceProperty();
    }

    /**
     * Starts the asynchronous chain: capabilities first, then the presenter, then the properties.
     */
    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * Null until capabilities load successfully. onResume and onDestroy check for null because
     * either can run before that happens.
     */
    private AlarmPresenter alarmPresenter = null;

    @Override
    protected void onPrepare() {
        // Without an intent, nothing is resolved or loaded.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");

            // The camera is looked up by the id that start() put in the intent. The device built
            // from it must be an IpcDetectDevice for any toggle to be sent.
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            device = DeviceFactory.createDevice(cameraInfo);

            // showError and refreshUi have empty bodies in this class, so the work done here is
            // the initViews call.
            showError();

            refreshUi();

            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Binds all row views and the spinner, then calls the empty hideError. The bindings must exist
     * before loadDeviceCapacity shows the spinner and before initPresenter builds the groups.
     */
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

    /**
     * Rows get the presenter as their click listener in onFinish2, so this activity-level handler
     * only logs.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        AppLog.warn(TAG, "onClick: unHandle event, please check!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onPrepare, because the startup chain it begins uses views
        // from this layout.
        setContentView(R.layout.activity_enhance_camera_setting_alarm);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders from the cached status every time the screen returns to the front, for
        // example after a detail screen opened from onClick closes. It is skipped until the
        // presenter exists.
        if (alarmPresenter != null) {
            alarmPresenter.onStart4();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending property refresh so that its listener cannot change views of a
        // destroyed activity. The outer class may read the presenter's private refreshTask field
        // because Java allows access to an inner class's private members.
        if (alarmPresenter != null && alarmPresenter.refreshTask != null) {
            alarmPresenter.refreshTask.stop();
            alarmPresenter.refreshTask = null;
        }
        super.onDestroy();
    }

    /**
     * The five switches are CheckSettingItemView rows, and the toggles treat their selected state
     * as the current on/off value. The other fields are CommonSettingItemView2 rows that show
     * option text.
     */
    @Override
    public void updateControls() {

        areaDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_area_detect);
        motionDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_motion_detect);
        crossBorderSwitch = (CheckSettingItemView) findViewById(R.id.view_cross_border_detect);
        faceRecognitionSwitch = (CheckSettingItemView) findViewById(R.id.view_face_recognition);
        videoShelterSwitch = (CheckSettingItemView) findViewById(R.id.view_video_shelter);

        faceRecognitionSensitivity = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_sensitivity);
        faceRecognitionTime = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_time);
        faceRecognitionArea = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_area);
        faceRecognitionSound = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_sound);
        faceRecognitionFlash = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_flash);

        motionDetectSensitivity = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_sensitivity);
        motionDetectTime = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_time);
        motionDetectArea = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_area);
        motionDetectSound = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_sound);
        motionDetectFlash = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_flash);

        crossBorderSensitivity = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderTime = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_time);
        crossBorderArea = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_area);
        crossBorderSoundEnter = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sound_enter);
        crossBorderSoundLeave = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sound_leave);
        crossBorderFlash = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_flash);

        areaDetectSensitivity = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sensitivity);
        areaDetectTime = (CommonSettingItemView2) findViewById(R.id.view_area_detect_time);
        areaDetectArea = (CommonSettingItemView2) findViewById(R.id.view_area_detect_area);
        areaDetectSoundEnter = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sound_enter);
        areaDetectSoundLeave = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sound_leave);
        areaDetectFlash = (CommonSettingItemView2) findViewById(R.id.view_area_detect_flash);

        videoShelterSensitivity = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_sensitivity);
        videoShelterTime = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_time);
        videoShelterSound = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_sound);
        videoShelterFlash = (CommonSettingItemView2) findViewById(R.id.view_video_shelter_flash);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Presenter for the alarm rows. It groups the views per detection type, renders them from the
     * cached DeviceProperties, handles every row click and owns the refresh task started after a
     * successful toggle. One instance is built per successful capability load.
     */
    private class AlarmPresenter implements TaskCallback, View.OnClickListener {
        /**
         * Bundles one detection type's switch and detail rows so that visibility and text are
         * applied the same way for every type. Every slot except the switch may be null and is
         * then skipped.
         */
        private class AlarmSwitchGroup {
            private CheckSettingItemView switchView;
            private CommonSettingItemView2 sensitivityView;
            private CommonSettingItemView2 timeView;
            private CommonSettingItemView2 areaView;
            private CommonSettingItemView2 soundEnterView;
            private CommonSettingItemView2 soundLeaveView;
            private CommonSettingItemView2 flashView;

            /**
             * Arguments follow the field order: switch, sensitivity, time, area, enter sound,
             * leave sound, flash.
             */
            public AlarmSwitchGroup(CheckSettingItemView switchView, CommonSettingItemView2 sv, CommonSettingItemView2 tv, CommonSettingItemView2 av,
                                    CommonSettingItemView2 sev, CommonSettingItemView2 slv, CommonSettingItemView2 fv) {
                this.switchView = switchView;
                this.sensitivityView = sv;
                this.timeView = tv;
                this.areaView = av;
                this.soundEnterView = sev;
                this.soundLeaveView = slv;
                this.flashView = fv;
            }

            /**
             * Maps level 1, 2 and 3 to the low, medium and high strings. Any other value, for
             * example 0, leaves the row's earlier text in place and only logs a warning.
             */
            private void setSensitivityLevel(int sensitivityLevel) {
                AppLog.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
                switch (sensitivityLevel) {
                    case 1:
                        this.sensitivityView.setOptionText(activity.getString(R.string.level_low));
                        break;
                    case 2:
                        this.sensitivityView.setOptionText(activity.getString(R.string.level_medium));
                        break;
                    case 3:
                        this.sensitivityView.setOptionText(activity.getString(R.string.level_high));
                        break;
                    default:
                        AppLog.warn(TAG, String.format("refreshAlarmSwitches: invalid sensitivity: %s,please check!", sensitivityLevel));
                        break;
                }
            }

            /**
             * A flag of 1 shows the on string, and any other value, such as 0 or -1, shows off. A
             * null row is skipped, which is how single-sound groups ignore the leave flag.
             */
            private void setSwitchStatus(int enterAlarmEnable, int leaveAlarmEnable) {
                if (this.soundEnterView != null) {
                    this.soundEnterView.setOptionText(enterAlarmEnable == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
                }
                if (this.soundLeaveView != null) {
                    this.soundLeaveView.setOptionText(leaveAlarmEnable == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
                }
            }


            /**
             * 刷新闪光灯设置项的状态文字（关闭，开启）
             *
             * @param statusValue 参数值
             */
            private void setStatusText(int statusValue) {
                // Only 0 and 1 change the flash row text; a value such as 2 keeps the text already
                // shown and logs a warning. Every group the presenter builds passes a flash row.
                AppLog.debug(TAG, "refreshAlarmSwitches: statusValue = " + statusValue);
                switch (statusValue) {
                    case 0:
                        this.flashView.setOptionText(getString(R.string.switch_off));
                        break;
                    case 1:
                        this.flashView.setOptionText(getString(R.string.switch_on));
                        break;
                    default:
                        AppLog.warn(TAG, "refreshSwitchStatusUI: invalid param statusValue:" + statusValue);
                        break;
                }
            }

            /**
             * Detail rows show only when the switch row itself is visible and the detection is
             * active. Sound rows also need a speaker, and the flash row needs a light alarm.
             * Example: motion is active and visible, there is no speaker but there is a light: the
             * sensitivity, time, area and flash rows show, and the sound row is gone.
             */
            public void updateVisibility(boolean active, boolean hasSpeaker, boolean hasFlash) {
                // Reading the switch's own visibility ties this step to setGroupVisible having run
                // first in onFinish2. A group hidden for lack of capability stays hidden whatever
                // the active flag says.
                boolean hasSwitchGroup = this.switchView.getVisibility() == View.VISIBLE;
                // Each render overwrites the switch's selected state with the device value,
                // replacing any state the toggles set locally.
                this.switchView.setSelected(active);
                boolean visible = hasSwitchGroup && active;
                if (this.sensitivityView != null)
                    this.sensitivityView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (this.timeView != null) this.timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (this.areaView != null) this.areaView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (this.soundEnterView != null)
                    this.soundEnterView.setVisibility(hasSpeaker && visible ? View.VISIBLE : View.GONE);
                if (this.soundLeaveView != null)
                    this.soundLeaveView.setVisibility(hasSpeaker && visible ? View.VISIBLE : View.GONE);
                if (this.flashView != null)
                    this.flashView.setVisibility(hasFlash && visible ? View.VISIBLE : View.GONE);
            }

            /**
             * Hides the whole group when the capability is absent. When it is present, only the
             * switch is revealed, and updateVisibility decides about the detail rows.
             */
            public void setGroupVisible(boolean hasGroup) {
                this.switchView.setVisibility(hasGroup ? View.VISIBLE : View.GONE);
                if (!hasGroup) {
                    if (this.sensitivityView != null) this.sensitivityView.setVisibility(View.GONE);
                    if (this.timeView != null) this.timeView.setVisibility(View.GONE);
                    if (this.areaView != null) this.areaView.setVisibility(View.GONE);
                    if (this.soundEnterView != null) this.soundEnterView.setVisibility(View.GONE);
                    if (this.soundLeaveView != null) this.soundLeaveView.setVisibility(View.GONE);
                    if (this.flashView != null) this.flashView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * At most one refresh runs at a time: startRefreshTask stops the old task first, and
         * onDestroy stops the last one.
         */
        private RefreshPropertyTask refreshTask;

        /**
         * hostActivity and activity both refer to the enclosing activity, and the code uses them
         * interchangeably.
         */
        final EnhanceSettingAlarmActivity hostActivity = EnhanceSettingAlarmActivity.this;
        protected EnhanceSettingAlarmActivity activity = EnhanceSettingAlarmActivity.this;
        /**
         * Capability set from loadDeviceCapacity. It is fixed for the presenter's life and decides
         * group visibility and whether the speaker and light-alarm rows appear.
         */
        protected CommonDeviceCapacity deviceWrapper;
        protected AlarmSwitchGroup faceGroup, motionGroup, crossBorderGroup, areaGroup, videoShelterGroup;

        /**
         * Builds the five groups from the view fields, so updateControls must already have bound
         * them. Null slots mark rows a type lacks: face and motion have no leave sound, and video
         * shelter has no area and no leave sound.
         */
        public AlarmPresenter(CommonDeviceCapacity wrapper) {
            this.deviceWrapper = wrapper;
            this.faceGroup = new AlarmSwitchGroup(hostActivity.faceRecognitionSwitch, hostActivity.faceRecognitionSensitivity,
                    hostActivity.faceRecognitionTime, hostActivity.faceRecognitionArea, hostActivity.faceRecognitionSound,
                    null, hostActivity.faceRecognitionFlash);
            this.motionGroup = new AlarmSwitchGroup(hostActivity.motionDetectSwitch, hostActivity.motionDetectSensitivity,
                    hostActivity.motionDetectTime, hostActivity.motionDetectArea, hostActivity.motionDetectSound,
                    null, hostActivity.motionDetectFlash);
            this.crossBorderGroup = new AlarmSwitchGroup(hostActivity.crossBorderSwitch, hostActivity.crossBorderSensitivity,
                    hostActivity.crossBorderTime, hostActivity.crossBorderArea, hostActivity.crossBorderSoundEnter,
                    hostActivity.crossBorderSoundLeave, hostActivity.crossBorderFlash);
            this.areaGroup = new AlarmSwitchGroup(hostActivity.areaDetectSwitch, hostActivity.areaDetectSensitivity,
                    hostActivity.areaDetectTime, hostActivity.areaDetectArea, hostActivity.areaDetectSoundEnter,
                    hostActivity.areaDetectSoundLeave, hostActivity.areaDetectFlash);
            this.videoShelterGroup = new AlarmSwitchGroup(hostActivity.videoShelterSwitch, hostActivity.videoShelterSensitivity,
                    hostActivity.videoShelterTime, null, hostActivity.videoShelterSound,
                    null, hostActivity.videoShelterFlash);
        }


        /**
         * Runs after a refresh reports a change. When the human detection property is valid and
         * its enable is 0, it asks the device to close face frame and tracking, then sets both
         * cached values to 0 when the response arrives.
         */
        private void turnOffHumanFeaturesIfDisabled() {
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "onHumanShapeClick() device not skyworth");
                return;
            }
            final DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            // A missing property, human detection entry or value ends the step with only a
            // warning.
            if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
                AppLog.warn(TAG, "sky property is null, return");
                return;
            }
            AppLog.error(TAG, "property.getHumanDetect():" + property.getHumanDetect());
            if (property.getHumanDetect().isValid() && property.getHumanDetect().getValue().getEnable() == 0) {
                ((CameraSettingsClient) hostActivity.device).closeFaceFrameAndTracking(new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.error(TAG, "disableHumanMovingAndFaceMark:" + response);
                        property.getFaceFrameSwitch().setValue(0);
                        property.getMovingObjectTracking().setValue(0);
                    }

                });
            }
        }

        /**
         * Replaces any running refresh with a new one for the given option, shows the spinner and
         * starts the task. The toggles pass 2 for motion, 3 for face, 4 for area, 5 for
         * cross-border and 6 for video shelter.
         */
        private void startRefreshTask(int refreshOption) {
            // Stopping the old task first keeps two tasks from re-rendering the same rows at once.
            if (refreshTask != null) {
                AppLog.debug(TAG, "cancel old refresh task");
                refreshTask.stop();
                refreshTask = null;
            }
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            // The task is keyed by the id taken from the device object, which onPrepare built from
            // cameraInfo.
            refreshTask = new RefreshPropertyTask(hostActivity.device.getDeviceId(), refreshOption, new RefreshPropertyTask.RefreshListener() {
                @Override
                public void onResult(boolean hasChanged) {
                    AppLog.error(TAG, "refresh:" + hasChanged);
                    // Groups are re-rendered only when the task reports a change. An unchanged
                    // result leaves the rows as the toggle already set them.
                    if (hasChanged) {
                        refreshAlarmGroups();
                        turnOffHumanFeaturesIfDisabled();


                    }
                }

                @Override
                public void onError(String errMsg) {
                    AppLog.error(TAG, "onError:" + errMsg);
                    // Both onError and onFinish hide the spinner, so it goes away whichever way
                    // the task ends.
                    hostActivity.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    AppLog.error(TAG, "onFinish:");
                    hostActivity.loadingView.setVisibility(View.GONE);
                }
            });
            refreshTask.start();
        }

        /**
         * Asks the user to confirm closing the last enabled detection. Only the right, confirm
         * button runs the action; the left button only dismisses the dialog.
         */
        private void showCloseConfirm(Runnable action) {
            // The dialog is built once and reused for the life of the activity. Its listener is
            // set again on every call, so it runs the latest action.
            if (hostActivity.confirmDialog == null) {
                // The hint and button texts are set only when the dialog is created, and later
                // calls reuse them.
                hostActivity.confirmDialog = new CenterDialog()
                        .setHintText(hostActivity.getString(R.string.close_alarm_switch_reminder))
                        .setLeftText(hostActivity.getString(R.string.cancel), true)
                        .setRightText(hostActivity.getString(R.string.confirm), false);
            }
                hostActivity.confirmDialog.setListener(new CenterDialog.ButtonListener() {

                    @Override
                    public void onLeftClick(CenterDialog dialogFragment) {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialogFragment) {
                        dialogFragment.dismiss();
                        //添加按钮事件
                        action.run();
                    }
                });
            // Shown under a fixed tag through FragmentUtils with the activity's fragment manager.
            FragmentUtils.showFragment(hostActivity.getSupportFragmentManager(), hostActivity.confirmDialog, "close_intelligent_prompt");
        }

        /**
         * Called after the property load and on every resume. It only re-renders from the cache
         * and sends nothing.
         */
        @Override
        public void onStart4() {
            refreshAlarmGroups();
        }

        /**
         * Makes this presenter the click listener of every row, then shows or hides each group by
         * capability. This must happen before any render, because updateVisibility reads the
         * switch visibility set here. The video shelter group has no area row to wire.
         */
        @Override
        public void onFinish2() {

            hostActivity.faceRecognitionSwitch.setOnClickListener(this);
            hostActivity.faceRecognitionSensitivity.setOnClickListener(this);
            hostActivity.faceRecognitionTime.setOnClickListener(this);
            hostActivity.faceRecognitionArea.setOnClickListener(this);
            hostActivity.faceRecognitionSound.setOnClickListener(this);
            hostActivity.faceRecognitionFlash.setOnClickListener(this);

            hostActivity.motionDetectSwitch.setOnClickListener(this);
            hostActivity.motionDetectSensitivity.setOnClickListener(this);
            hostActivity.motionDetectTime.setOnClickListener(this);
            hostActivity.motionDetectArea.setOnClickListener(this);
            hostActivity.motionDetectSound.setOnClickListener(this);
            hostActivity.motionDetectFlash.setOnClickListener(this);

            hostActivity.crossBorderSwitch.setOnClickListener(this);
            hostActivity.crossBorderSensitivity.setOnClickListener(this);
            hostActivity.crossBorderTime.setOnClickListener(this);
            hostActivity.crossBorderArea.setOnClickListener(this);
            hostActivity.crossBorderSoundEnter.setOnClickListener(this);
            hostActivity.crossBorderSoundLeave.setOnClickListener(this);
            hostActivity.crossBorderFlash.setOnClickListener(this);

            hostActivity.areaDetectSwitch.setOnClickListener(this);
            hostActivity.areaDetectSensitivity.setOnClickListener(this);
            hostActivity.areaDetectTime.setOnClickListener(this);
            hostActivity.areaDetectArea.setOnClickListener(this);
            hostActivity.areaDetectSoundEnter.setOnClickListener(this);
            hostActivity.areaDetectSoundLeave.setOnClickListener(this);
            hostActivity.areaDetectFlash.setOnClickListener(this);

            hostActivity.videoShelterSwitch.setOnClickListener(this);
            hostActivity.videoShelterSensitivity.setOnClickListener(this);
            hostActivity.videoShelterTime.setOnClickListener(this);
            hostActivity.videoShelterSound.setOnClickListener(this);
            hostActivity.videoShelterFlash.setOnClickListener(this);

            /* UI */
            this.motionGroup.setGroupVisible(deviceWrapper.hasMotionDetect());
            this.faceGroup.setGroupVisible(deviceWrapper.hasPersonDetect());
            this.crossBorderGroup.setGroupVisible(deviceWrapper.hasVgLine());
            this.areaGroup.setGroupVisible(deviceWrapper.hasVgRect());
            this.videoShelterGroup.setGroupVisible(deviceWrapper.hasVideoBlock());

        }

        /**
         * 刷新人脸、移动侦测、跨界侦测、区域侦测、遮挡区域侦测移动
         */
        protected void refreshAlarmGroups() {
            // All five groups read the same cached DeviceProperties; when it is null, nothing is
            // rendered.
            final DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            if (property == null) {
                AppLog.warn(TAG, "refreshAlarmGroups but property is null");
                return;
            }

            // Each block is independent: a missing property or value leaves that group as it was,
            // and the next block still runs. Each block sets sensitivity text, flash text and
            // sound text, then visibility.
            if (property.getMotionDetect() != null && property.getMotionDetect().getValue() != null) {
                DetectMotionConfig motionConfig = property.getMotionDetect().getValue();
                int enable = motionConfig.getEnable(), level = motionConfig.getLevel();
                AppLog.debug(TAG, String.format("refreshAlarmGroups: detectMotionConfig.enable = %s, level = %s", enable, level));
                this.motionGroup.setSensitivityLevel(level);
                this.motionGroup.setStatusText(motionConfig.getWhiteLight());
                // Motion has one sound row, so 0 fills the unused leave argument.
                this.motionGroup.setSwitchStatus(motionConfig.getAlarmEnable(), 0);
                // Only enable == 1 counts as active; 0 or any other value hides the detail rows.
                if (enable == 1)
                    this.motionGroup.updateVisibility(true, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
                else
                    this.motionGroup.updateVisibility(false, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
            }
            if (property.getVgRectDetect() != null && property.getVgRectDetect().getValue() != null) {
                RegionAlarmConfig detectAreaConfig = property.getVgRectDetect().getValue();
                int enable = detectAreaConfig.getEnable(), level = detectAreaConfig.getLevel();
                AppLog.debug(TAG, String.format("refreshAlarmGroups: detectAreaConfig.enable = %s, level = %s", enable, level));
                this.areaGroup.setSensitivityLevel(level);
                this.areaGroup.setStatusText(detectAreaConfig.getWhiteLight());
                // The area config's enter and leave alarm flags go to the group's two sound rows.
                this.areaGroup.setSwitchStatus(detectAreaConfig.getEnterAlarmEnable(), detectAreaConfig.getLeaveAlarmEnable());
                if (enable == 1)
                    this.areaGroup.updateVisibility(true, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
                else
                    this.areaGroup.updateVisibility(false, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
            }
            if (property.getVgLineDetect() != null && property.getVgLineDetect().getValue() != null) {
                DetectHumanConfig2 detectCrossBorderConfig = property.getVgLineDetect().getValue();
                int enable = detectCrossBorderConfig.getEnable(), level = detectCrossBorderConfig.getLevel();
                AppLog.debug(TAG, String.format("refreshAlarmGroups: detectCrossBorderConfig.enable = %s, level = %s", enable, level));
                this.crossBorderGroup.setSensitivityLevel(level);
                this.crossBorderGroup.setStatusText(detectCrossBorderConfig.getWhiteLight());
                // For cross-border, the A-to-B flag goes to the enter row and the B-to-A flag to
                // the leave row.
                this.crossBorderGroup.setSwitchStatus(detectCrossBorderConfig.getAtoBAlarmEnable(), detectCrossBorderConfig.getBtoAAlarmEnable());
                if (enable == 1)
                    this.crossBorderGroup.updateVisibility(true, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
                else
                    this.crossBorderGroup.updateVisibility(false, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
            }
            if (property.getHumanDetect() != null && property.getHumanDetect().getValue() != null) {
                DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();
                int enable = detectHumanConfig.getEnable(), level = detectHumanConfig.getLevel();
                AppLog.debug(TAG, String.format("refreshAlarmGroups: detectHumanConfig.enable = %s, level = %s", enable, level));
                this.faceGroup.setSensitivityLevel(level);
                this.faceGroup.setStatusText(detectHumanConfig.getWhiteLight());
                // The face group is filled from the human detection property.
                this.faceGroup.setSwitchStatus(detectHumanConfig.getAlarmEnable(), 0);
                if (enable == 1)
                    this.faceGroup.updateVisibility(true, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
                else
                    this.faceGroup.updateVisibility(false, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
            }
            if (property.getOcclusionDetect() != null && property.getOcclusionDetect().getValue() != null) {
                DetectSimpleConfig detectVideoShelterConfig = property.getOcclusionDetect().getValue();
                int enable = detectVideoShelterConfig.getEnable(), level = detectVideoShelterConfig.getLevel();
                AppLog.debug(TAG, String.format("refreshAlarmGroups: detectVideoShelterConfig.enable = %s, level = %s", enable, level));
                this.videoShelterGroup.setSensitivityLevel(level);
                this.videoShelterGroup.setStatusText(detectVideoShelterConfig.getWhiteLight());
                // Occlusion detection fills the video shelter group. Its area slot is null, so
                // only the sensitivity, time, sound and flash rows are affected.
                this.videoShelterGroup.setSwitchStatus(detectVideoShelterConfig.getAlarmEnable(), 0);
                if (enable == 1)
                    this.videoShelterGroup.updateVisibility(true, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
                else
                    this.videoShelterGroup.updateVisibility(false, deviceWrapper.hasSpeaker(), deviceWrapper.hasLightAlarm());
            }
        }

        /**
         * Flips the area switch and sends the area config. If firstPotentialClose is true, the
         * switch is on and storage record mode is 1, it first checks whether this is the last
         * enabled detection. If it is, the dialog takes over, and its action calls back with false
         * to skip that check.
         */
        protected void toggleAreaDetect(final boolean firstPotentialClose) {
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            // Nothing is sent when the area property or its value is not cached.
            if (property == null || property.getVgRectDetect() == null || property.getVgRectDetect().getValue() == null) {
                AppLog.info(TAG, "DetectAreaConfig is null");
                return;
            }
            final RegionAlarmConfig detectAreaConfig = property.getVgRectDetect().getValue();
            // The switch's selected state stands for the current on/off value, not the cached
            // enable field.
            boolean enabled = hostActivity.areaDetectSwitch.isSelected();

            // The last-switch check applies only when closing: enabled must be true and record
            // mode must be 1. In every other case the toggle goes straight to sending.
            if (firstPotentialClose && enabled
                    && null != property.getStorageRecordMode()
                    && property.getStorageRecordMode().getValue() == 1) {
                // 临时关闭本开关，检查是否还有其他侦测开关开启
                detectAreaConfig.setEnable(0);
                // hasAnyDetectEnabled is asked while this config reads 0, and enable is then set
                // back to 1, so cancelling the dialog leaves the cache unchanged. Example: only
                // area is on, so the check returns false and the dialog opens.
                boolean isLastDetectSwitch = !property.hasAnyDetectEnabled();
                detectAreaConfig.setEnable(1);

                if (isLastDetectSwitch) {
                    // show dialog
                    showCloseConfirm(new Runnable() {
                        public void run() {
                            toggleAreaDetect(false);
                        }
                    });
                    // Returning here leaves the switch, the cache and the device untouched until
                    // the user confirms.
                    return;
                }
            }

            // From here the change is applied before the device answers: the switch flips and the
            // cached config changes first.
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.areaDetectSwitch.setSelected(!hostActivity.areaDetectSwitch.isSelected());
            final int newEnable = hostActivity.areaDetectSwitch.isSelected() ? 1 : 0;
            // The old level is kept so that a failed request can restore it.
            final int oldLevel = detectAreaConfig.getLevel();
            detectAreaConfig.setEnable(newEnable);
            // Turning on raises a level of 1 or lower to 1, so 0 becomes 1 while 2 or 3 stay.
            // Turning off keeps the level as it is.
            if (newEnable != 0) {
                if (detectAreaConfig.getLevel() <= 1) {
                    detectAreaConfig.setLevel(1);
                }
            }
            ((IpcDetectDevice) hostActivity.device).setVGRectDetectSimple(detectAreaConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    hostActivity.loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both isSuccess() and code 200. A successful request then
                    // starts a refresh with option 4 to read the device back.
                    if (response.isSuccess() && response.getCode() == 200) {
                        startRefreshTask(4);
                    } else {
                        // Rollback flips the switch back, restores the old level and flips enable
                        // back. Example: switch off with level 0; a tap turns it on with enable 1
                        // and level 1; a failure returns it to off, level 0 and enable 0.
                        hostActivity.areaDetectSwitch.setSelected(!hostActivity.areaDetectSwitch.isSelected());
                        detectAreaConfig.setLevel(oldLevel);
                        detectAreaConfig.setEnable(detectAreaConfig.getEnable() == 1 ? 0 : 1);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * 下发指令切换开关
         *
         * @param firstPotentialClose 为true时，关闭最后一个侦测开关前先弹窗确认
         */
        protected void toggleCrossBorderDetect(final boolean firstPotentialClose) {
            // Same flow as toggleAreaDetect for the line-crossing config. It checks the device
            // type and the cached value, asks for confirmation when needed, flips the switch,
            // sends the config, then refreshes with option 5 or rolls back.
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            //下发指令修改
            DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            if (property == null || property.getVgLineDetect() == null || property.getVgLineDetect().getValue() == null) {
                AppLog.info(TAG, "DetectCrossBorderConfig is null");
                return;
            }
            final DetectHumanConfig2 detectCrossBorderConfig = property.getVgLineDetect().getValue();
            boolean enabled = hostActivity.crossBorderSwitch.isSelected();

            if (firstPotentialClose && enabled
                    && null != property.getStorageRecordMode()
                    && property.getStorageRecordMode().getValue() == 1) {
                // 临时关闭本开关，检查是否还有其他侦测开关开启
                detectCrossBorderConfig.setEnable(0);
                // Enable is set to 0 and then back to 1 around the check, so this config is left
                // out of the count without a lasting change.
                boolean isLastDetectSwitch = !property.hasAnyDetectEnabled();
                detectCrossBorderConfig.setEnable(1);

                if (isLastDetectSwitch) {
                    // show dialog
                    showCloseConfirm(new Runnable() {
                        public void run() {
                            toggleCrossBorderDetect(false);
                        }
                    });
                    return;
                }
            }

            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.crossBorderSwitch.setSelected(!hostActivity.crossBorderSwitch.isSelected());
            final int newEnable = hostActivity.crossBorderSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectCrossBorderConfig.getLevel();
            detectCrossBorderConfig.setEnable(newEnable);
            // The same floor of 1 applies when enabling: a stored level of 0 is sent as 1.
            if (newEnable != 0) {
                if (detectCrossBorderConfig.getLevel() <= 1) {
                    detectCrossBorderConfig.setLevel(1);
                }
            }
            ((IpcDetectDevice) hostActivity.device).setVGLineDetectSimple(detectCrossBorderConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    hostActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        startRefreshTask(5);

                    } else {
                        // As in the area case, enable is flipped back by reading the value just
                        // set rather than by keeping the old one.
                        hostActivity.crossBorderSwitch.setSelected(!hostActivity.crossBorderSwitch.isSelected());
                        detectCrossBorderConfig.setLevel(oldLevel);
                        detectCrossBorderConfig.setEnable(detectCrossBorderConfig.getEnable() == 1 ? 0 : 1);
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }

        //移动侦测属性的处理函数
        protected void toggleMotionDetect(final boolean firstPotentialClose) {
            // Motion version of the toggle. The device must be an IpcDetectDevice and the motion
            // property must be cached; otherwise the method logs and returns.
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            //下发指令修改
            DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            if (property == null || property.getMotionDetect() == null || property.getMotionDetect().getValue() == null) {
                AppLog.info(TAG, "DetectMotionConfig is null");
                return;
            }
            final DetectMotionConfig detectMotionConfig = property.getMotionDetect().getValue();
            boolean enabled = hostActivity.motionDetectSwitch.isSelected();

            // Confirmation is asked for only when closing an enabled switch while record mode is
            // 1.
            if (firstPotentialClose && enabled
                    && null != property.getStorageRecordMode()
                    && property.getStorageRecordMode().getValue() == 1) {
                // 临时关闭本开关，检查是否还有其他侦测开关开启
                detectMotionConfig.setEnable(0);
                boolean isLastDetectSwitch = !property.hasAnyDetectEnabled();
                detectMotionConfig.setEnable(1);

                if (isLastDetectSwitch) {
                    // show dialog
                    showCloseConfirm(new Runnable() {
                        public void run() {
                            // The confirm action calls back with false, which skips the check and
                            // goes straight to sending.
                            toggleMotionDetect(false);
                        }
                    });
                    return;
                }
            }

            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.motionDetectSwitch.setSelected(!hostActivity.motionDetectSwitch.isSelected());
            final int newEnable = hostActivity.motionDetectSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectMotionConfig.getLevel();
            detectMotionConfig.setEnable(newEnable);
            if (newEnable != 0) {
                // Enabling motion detection also raises a level of 0 or 1 to 1 before sending.
                if (detectMotionConfig.getLevel() <= 1) {
                    detectMotionConfig.setLevel(1);
                }
            }
            ((IpcDetectDevice) hostActivity.device).setMotionDetectSimple(detectMotionConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    hostActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        // A successful motion change refreshes with option 2.
                        startRefreshTask(2);

                    } else {
                        hostActivity.motionDetectSwitch.setSelected(!hostActivity.motionDetectSwitch.isSelected());
                        detectMotionConfig.setLevel(oldLevel);
                        detectMotionConfig.setEnable(detectMotionConfig.getEnable() == 1 ? 0 : 1);
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }

        /**
         * The face switch toggles the cached human detection config and sends it through
         * setHumanDetectSimple.
         */
        protected void toggleFaceRecognition(final boolean firstPotentialClose) {
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            if (property == null || property.getHumanDetect() == null || property.getHumanDetect().getValue() == null) {
                AppLog.info(TAG, "DetectHumanConfig is null");
                return;
            }
            boolean enabled = hostActivity.faceRecognitionSwitch.isSelected();
            final DetectHumanConfig detectHumanConfig = property.getHumanDetect().getValue();

            if (firstPotentialClose && enabled
                    && null != property.getStorageRecordMode()
                    && property.getStorageRecordMode().getValue() == 1) {
                // 临时关闭本开关，检查是否还有其他侦测开关开启
                detectHumanConfig.setEnable(0);
                // Same temporary-disable check as the other toggles, applied to the human
                // detection config.
                boolean isLastDetectSwitch = !property.hasAnyDetectEnabled();
                detectHumanConfig.setEnable(1);

                if (isLastDetectSwitch) {
                    // show dialog
                    showCloseConfirm(new Runnable() {
                        public void run() {
                            toggleFaceRecognition(false);
                        }
                    });
                    return;
                }
            }
            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.faceRecognitionSwitch.setSelected(!hostActivity.faceRecognitionSwitch.isSelected());
            final int newEnable = hostActivity.faceRecognitionSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectHumanConfig.getLevel();
            detectHumanConfig.setEnable(newEnable);
            if (newEnable != 0) {
                if (detectHumanConfig.getLevel() <= 1) {
                    detectHumanConfig.setLevel(1);
                }
            }
            ((IpcDetectDevice) hostActivity.device).setHumanDetectSimple(detectHumanConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    hostActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        // Refreshes with option 3. If that refresh reports a change,
                        // turnOffHumanFeaturesIfDisabled also runs, and it reads this same human
                        // detection enable flag.
                        startRefreshTask(3);

                    } else {
                        // On failure the face switch, level and enable are put back as in the
                        // other toggles.
                        hostActivity.faceRecognitionSwitch.setSelected(!hostActivity.faceRecognitionSwitch.isSelected());
                        detectHumanConfig.setLevel(oldLevel);
                        detectHumanConfig.setEnable(detectHumanConfig.getEnable() == 1 ? 0 : 1);
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }

        /**
         * Video shelter toggle, sent through setOcclusionDetectSimple, with the same guards and
         * confirmation as the others.
         */
        protected void toggleVideoShelter(final boolean firstPotentialClose) {
            if (!(hostActivity.device instanceof IpcDetectDevice)) {
                AppLog.error(TAG, "togglePeopleDetectionSwitch() device not skyworth");
                return;
            }
            DeviceProperties property = (DeviceProperties) hostActivity.cameraInfo.getDeviceStatus();
            if (property == null || property.getOcclusionDetect() == null || property.getOcclusionDetect().getValue() == null) {
                AppLog.info(TAG, "DetectVideoShelterConfig is null");
                return;
            }
            final DetectSimpleConfig detectVideoShelterConfig = property.getOcclusionDetect().getValue();

            boolean enabled = hostActivity.videoShelterSwitch.isSelected();

            if (firstPotentialClose && enabled
                    && null != property.getStorageRecordMode()
                    && property.getStorageRecordMode().getValue() == 1) {
                // 临时关闭本开关，检查是否还有其他侦测开关开启
                detectVideoShelterConfig.setEnable(0);
                boolean isLastDetectSwitch = !property.hasAnyDetectEnabled();
                detectVideoShelterConfig.setEnable(1);

                if (isLastDetectSwitch) {
                    // show dialog
                    showCloseConfirm(new Runnable() {
                        public void run() {
                            toggleVideoShelter(false);
                        }
                    });
                    return;
                }
            }

            hostActivity.loadingView.setVisibility(View.VISIBLE);
            hostActivity.videoShelterSwitch.setSelected(!hostActivity.videoShelterSwitch.isSelected());
            final int newEnable = hostActivity.videoShelterSwitch.isSelected() ? 1 : 0;
            final int oldLevel = detectVideoShelterConfig.getLevel();
            detectVideoShelterConfig.setEnable(newEnable);
            // Only this toggle uses a floor of 2: enabling with level 0, 1 or 2 sends 2, and 3
            // stays 3. oldLevel lets a failure put back the earlier value, for example 0.
            if (newEnable != 0) {
                if (detectVideoShelterConfig.getLevel() <= 2) {
                    detectVideoShelterConfig.setLevel(2);
                }
            }
            ((IpcDetectDevice) hostActivity.device).setOcclusionDetectSimple(detectVideoShelterConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    hostActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        // A successful video shelter change refreshes with option 6.
                        startRefreshTask(6);

                    } else {
                        // Rollback restores the switch, the level saved before the floor and the
                        // enable flag.
                        hostActivity.videoShelterSwitch.setSelected(!hostActivity.videoShelterSwitch.isSelected());
                        detectVideoShelterConfig.setLevel(oldLevel);
                        detectVideoShelterConfig.setEnable(detectVideoShelterConfig.getEnable() == 1 ? 0 : 1);
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }

            });

        }

        // 告警类型：0 移动侦测，1 人脸识别，2 区域侦测，3 跨界侦测，4 视频遮挡
        // 提示音类型：0/1 区域侦测进入/离开，2/3 跨界侦测进入/离开，4 单一提示音
        @Override
        public void onClick(View v) {
            // Switch rows toggle with the last-switch check turned on. Every other row opens a
            // detail screen with the camera and the type number from the list above.
            switch (v.getId()) {
                case R.id.view_area_detect:// 区域侦测开关
                    toggleAreaDetect(true);
                    break;
                case R.id.view_cross_border_detect: // 跨界侦测开关
                    toggleCrossBorderDetect(true);
                    break;
                case R.id.view_motion_detect: // 移动侦测开关
                    toggleMotionDetect(true);
                    break;
                case R.id.view_face_recognition: // 人脸识别开关
                    toggleFaceRecognition(true);
                    break;
                case R.id.view_video_shelter: // 视频遮挡开关
                    toggleVideoShelter(true);
                    break;
                case R.id.view_face_recognition_area://人脸识别区域功设置
                    // Each type has its own area editor: human, line, rectangle and motion. Video
                    // shelter has none.
                    EnhanceHumanVideoActivity.start(activity, hostActivity.cameraInfo);
                    break;
                case R.id.view_cross_border_detect_area://跨界侦区域侦测设置
                    EnhanceVGLineVideoActivity.launch(activity, hostActivity.cameraInfo);
                    break;
                case R.id.view_area_detect_area://区域侦测区域设置
                    EnhanceVGRectVideoActivity.launch(activity, activity.cameraInfo);
                    break;
                case R.id.view_motion_detect_area://场景侦移动测设置
                    EnhanceMotionVideoActivity.start(activity, hostActivity.cameraInfo);
                    break;
                case R.id.view_face_recognition_time://人脸识别时间设置
                    // All time rows share one activity, which gets the type from the last
                    // argument, here 1 for face.
                    EnhanceSettingAlarmTimeActivity.start(activity, hostActivity.cameraInfo, 1);
                    break;
                case R.id.view_motion_detect_time://移动侦测时间设置
                    EnhanceSettingAlarmTimeActivity.start(activity, hostActivity.cameraInfo, 0);
                    break;
                case R.id.view_cross_border_detect_time://跨界侦测时间设置
                    EnhanceSettingAlarmTimeActivity.start(activity, hostActivity.cameraInfo, 3);
                    break;
                case R.id.view_area_detect_time://区域侦测时间设置
                    EnhanceSettingAlarmTimeActivity.start(activity, hostActivity.cameraInfo, 2);
                    break;
                case R.id.view_video_shelter_time://视频遮挡侦测时间设置
                    EnhanceSettingAlarmTimeActivity.start(activity, hostActivity.cameraInfo, 4);
                    break;
                case R.id.view_face_recognition_sound://人脸识别声音设置
                    // Face, motion and video shelter sound rows pass the plain sound-setting
                    // orientation together with their type number.
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_SOUND_SETTING, 1);
                    break;
                case R.id.view_motion_detect_sound://移动测声音设置
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_SOUND_SETTING, 0);
                    break;
                case R.id.view_cross_border_detect_sound_enter://跨界侦进入测声音设置
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_A2B, 3);
                    break;
                case R.id.view_cross_border_detect_sound_leave://跨界侦离开测声音设置
                    // Cross-border leave uses ORIENTATION_B2A, matching the B-to-A flag shown on
                    // that row.
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_B2A, 3);
                    break;
                case R.id.view_area_detect_sound_enter://区域侦测进入测声音设置
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_ENTER, 2);
                    break;
                case R.id.view_area_detect_sound_leave://区域侦测离开测声音设置
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_LEAVE, 2);
                    break;
                case R.id.view_video_shelter_sound://遮挡测声音设置
                    EnhanceSettingAlarmSoundActivity.start(activity, hostActivity.cameraInfo, EnhanceSettingAlarmSoundActivity.ORIENTATION_SOUND_SETTING, 4);

                    break;
                // Flash rows open SettingAlarmLightActivity with the same type numbers used for
                // time and sensitivity.
                case R.id.view_motion_detect_flash:
                    // 移动侦测闪光灯
                    SettingAlarmLightActivity.start(activity, hostActivity.cameraInfo, 0);
                    break;

                case R.id.view_area_detect_flash:
                    // 区域侦测闪光灯
                    SettingAlarmLightActivity.start(activity, hostActivity.cameraInfo, 2);
                    break;

                case R.id.view_cross_border_detect_flash:
                    // 跨界侦测闪光灯
                    SettingAlarmLightActivity.start(activity, hostActivity.cameraInfo, 3);
                    break;

                case R.id.view_face_recognition_flash:
                    // 人脸识别闪光灯
                    SettingAlarmLightActivity.start(activity, hostActivity.cameraInfo, 1);
                    break;

                case R.id.view_video_shelter_flash:
                    // 视频遮挡闪光灯
                    SettingAlarmLightActivity.start(activity, hostActivity.cameraInfo, 4);
                    break;

                // Sensitivity rows open EnhanceSettingSensitivityActivity with the type number. On
                // return, onResume re-renders the level through setSensitivityLevel.
                case R.id.view_motion_detect_sensitivity:
                    // 移动侦测灵敏度
                    EnhanceSettingSensitivityActivity.start(activity, hostActivity.cameraInfo, 0);
                    break;

                case R.id.view_area_detect_sensitivity:
                    // 区域侦测灵敏度
                    EnhanceSettingSensitivityActivity.start(activity, hostActivity.cameraInfo, 2);
                    break;

                case R.id.view_cross_border_detect_sensitivity:
                    // 跨界侦测灵敏度
                    EnhanceSettingSensitivityActivity.start(activity, hostActivity.cameraInfo, 3);
                    break;
                case R.id.view_video_shelter_sensitivity:
                    // 视频遮挡灵敏度
                    EnhanceSettingSensitivityActivity.start(activity, hostActivity.cameraInfo, 4);
                    break;

                case R.id.view_face_recognition_sensitivity:
                    // 人脸识别灵敏度
                    EnhanceSettingSensitivityActivity.start(activity, hostActivity.cameraInfo, 1);
                    break;

                // Any other id that reaches this listener only logs.
                default:
                    AppLog.error(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }
    }

}
