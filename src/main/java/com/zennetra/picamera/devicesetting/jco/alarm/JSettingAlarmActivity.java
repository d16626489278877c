/*
 * Shows and edits a camera's alarm settings for four detection types (people, motion, cross-border
 * line and area), plus an alarm-sound row. Each type is a group of five rows: an on/off check,
 * sensitivity, time, area and a sound switch. start passes a device id, and onPrepare turns it
 * into a CameraInfo and a device API. loadDeviceCapacity then fetches the device capacity on an IO
 * thread; on success it builds a RemoteAlarmPresenter, whose onFinish2 wires listeners and sets
 * visibility by capacity, then calls loadDetectSettings, whose success calls onStart4. onStart4
 * runs again on every onResume once a presenter exists, and it reloads the four detection configs,
 * the four sound-linkage switches and the alarm-sound label from the device. Toggles send one key
 * to the device and roll the view back on failure, while sensitivity, time and area rows open
 * other settings screens.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.api.encoder.AlarmInfo;
import com.zennetra.picamera.api.encoder.AudioSwitchConfig;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.encoder.SoundEnableConfig;
import com.zennetra.picamera.api.encoder.SoundSwitchConfig;
import com.zennetra.picamera.api.encoder.SpeakerSwitchConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.JcpResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the views and the load sequence; the detection rows' clicks are handled by the inner
 * presenter, not by this class's onClick.
 */
public class JSettingAlarmActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = JSettingAlarmActivity.class.getSimpleName();
    //人形侦测
    private CheckSettingItemView faceRecognitionCheck;
    /**
     * The five views of each detection type are bound in updateControls and later bundled by
     * AlarmPresenter's constructor into one AlarmSwitchGroup per type.
     */
    private CommonSettingItemView2 faceRecognitionSensitivityView;//灵敏度
    private CommonSettingItemView2 faceRecognitionTimeView;//侦测时间
    private CommonSettingItemView2 faceRecognitionAreaView;//侦测区域
    private TurnOnOffSettingItemView faceRecognitionSoundSwitch;//声音开关

    //移动侦测
    private CheckSettingItemView motionDetectCheck;
    private CommonSettingItemView2 motionDetectSensitivityView;//灵敏度
    private CommonSettingItemView2 motionDetectTimeView;//侦测时间
    private CommonSettingItemView2 motionDetectAreaView;//侦测区域
    private TurnOnOffSettingItemView motionDetectSoundSwitch;//声音开关

    //越界侦测
    private CheckSettingItemView crossBorderDetectCheck;
    private CommonSettingItemView2 crossBorderDetectSensitivityView;//灵敏度
    private CommonSettingItemView2 crossBorderDetectTimeView;//侦测时间
    private CommonSettingItemView2 crossBorderDetectAreaView;//侦测区域
    private TurnOnOffSettingItemView crossBorderDetectSoundSwitch;//声音开关

    //区域侦测
    private CheckSettingItemView areaDetectCheck;
    private CommonSettingItemView2 areaDetectSensitivityView;//灵敏度
    private CommonSettingItemView2 areaDetectTimeView;//侦测时间
    private CommonSettingItemView2 areaDetectAreaView;//侦测区域
    private TurnOnOffSettingItemView areaDetectSoundSwitch;//声音开关

    //提醒音
    private TextView reminderSoundText;

    //报警音
    private CommonSettingItemView2 alarmSoundView;//报警音

    /**
     * Made visible when each device request starts and hidden by that request's callback; bound in
     * updateControls, so every load path relies on that binding having run first.
     */
    private LoadingView loadingView = null;
    /**
     * Set when the capacity result arrives while the screen is not started; onResume clears it and
     * repeats loadDeviceCapacity, so the result is only ever applied to a started screen.
     */
    private boolean capacityRequestPending = false;
    /**
     * Built from cameraInfo in onPrepare; every request in RemoteAlarmPresenter casts it to
     * CommonDevice, so the factory must return that type for this screen.
     */
    private BaseIotDevice settingApi;
    /**
     * Looked up from the intent's device id; the detection configs read by loadDetectInfo are
     * cached in its settings config and read back from there to fill the views.
     */
    private CameraInfo cameraInfo;

    /**
     * Stays null until the capacity request succeeds; onResume checks for null, so a resume before
     * then only repeats a deferred capacity load.
     */
    private AlarmPresenter alarmPresenter = null;

    /**
     * The only place a presenter is made, so every screen uses the remote variant whose overrides
     * talk to the device.
     */
    private AlarmPresenter createPresenter(CommonDeviceCapacity settings) {
        return new RemoteAlarmPresenter(settings);
    }

    /**
     * Fetches capacity on an IO thread and handles the result on the main thread; a true result
     * leads to initPresenter, a false one to a toast, and a result that arrives while stopped is
     * deferred to onResume.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Runs on the main thread because of observeOn, so it can touch views directly
                    // once isStarted passes.
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A failure is logged even when the screen is no longer started. When not
                        // started, the UI is left alone and the request is repeated on resume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // After a true result the camera's cloud state is read as the
                            // capacity; the cast requires it to hold a CommonDeviceCapacity.
                            initPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            // On failure no presenter is made, so the detection rows get no
                            // listeners or capacity-based visibility until a later successful
                            // load.
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Order matters: onFinish2 wires listeners and visibility first, and only then does
     * loadDetectSettings run, whose success calls onStart4 to fill the already-prepared rows.
     */
    private void initPresenter(CommonDeviceCapacity settings) {
        alarmPresenter = createPresenter(settings);
        alarmPresenter.onFinish2();
        loadDetectSettings();
    }

    /**
     * Requests the device's properties; only success starts the presenter. A failure just hides
     * the loading view, and the next onResume still calls onStart4 because the presenter already
     * exists.
     */
    private void loadDetectSettings() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher
                .getInstance()
                .requestWithDeviceListener(cameraInfo,
                        new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        // When not started, nothing is touched and, unlike the capacity path,
                        // nothing is queued; the onStart4 call in onResume covers the refresh
                        // instead.
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue data) {
                        if(!isStarted()){
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        alarmPresenter.onStart4();
                    }
                });
    }

    /**
     * Passes only the device id; onPrepare reads it back under the same extra key and looks the
     * camera up again from the app state.
     */
    public static void start(Context context, CameraInfo cloudState) {
        Intent starter = new Intent(context, JSettingAlarmActivity.class);
        starter.putExtra("extra_iot_id", cloudState.getAliDeviceId());
        context.startActivity(starter);
    }

    /**
     * Only starts the asynchronous capacity load; views are bound separately in updateControls.
     */
    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * Called from onCreate right after setContentView. With a null intent, no camera, device API
     * or load is set up.
     */
    @Override
    protected void onPrepare() {
        if(getIntent()!=null){
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            settingApi = DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }
    /**
     * Binds every view first, then hideError attaches the alarm-sound listener, which needs
     * alarmSoundView already bound.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }
    /**
     * Only the alarm-sound row listens to the activity; every detection row listens to the
     * presenter, wired in onFinish2.
     */
    @Override
    public void hideError() {
        alarmSoundView.setOnClickListener(this);
    }
    @Override
    public void refreshUi() {

    }

    /**
     * Handles only the alarm-sound row, which opens the alarm sound picker for this camera; any
     * other id is logged.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_alarm_sound) {
            JMonitorAlarmSoundSelectActivity.start(this, cameraInfo);

        } else {
            AppLog.warn(TAG, "onClick: unHandle event, please check!");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm);
        onPrepare();
    }

    /**
     * Two separate refreshes: a capacity load deferred while stopped, and a device-state reload
     * through onStart4 when a presenter exists, so values changed on screens opened from here are
     * read again on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (capacityRequestPending) {
            capacityRequestPending = false;
            loadDeviceCapacity();
        }
        if(alarmPresenter!=null) {
            alarmPresenter.onStart4();

        }
    }

    /**
     * Binds every view field by id. It must run before a presenter is built, because
     * AlarmPresenter's constructor copies these fields into its groups.
     */
    @Override
    public void updateControls() {
        //人形侦测
        faceRecognitionCheck = findViewById(R.id.view_face_recognition);
        //移动侦测
        motionDetectCheck = findViewById(R.id.view_motion_detect);
        // 越界侦测
        crossBorderDetectCheck = findViewById(R.id.view_cross_border_detect);
        // 区域侦测
        areaDetectCheck = findViewById(R.id.view_area_detect);

        //人形侦测
        faceRecognitionSensitivityView = findViewById(R.id.view_face_recognition_sensitivity);//灵敏度
        faceRecognitionTimeView = findViewById(R.id.view_face_recognition_time);//侦测时间
        faceRecognitionAreaView = findViewById(R.id.view_face_recognition_area);//侦测区域
        faceRecognitionSoundSwitch = findViewById(R.id.view_face_recognition_sound);//声音开关

        //移动侦测
        motionDetectSensitivityView = findViewById(R.id.view_motion_detect_sensitivity);//灵敏度
        motionDetectTimeView = findViewById(R.id.view_motion_detect_time);//侦测时间
        motionDetectAreaView = findViewById(R.id.view_motion_detect_area);//侦测区域
        motionDetectSoundSwitch = findViewById(R.id.view_motion_detect_sound);//声音开关

        //越界侦测
        crossBorderDetectSensitivityView = findViewById(R.id.view_cross_border_detect_sensitivity);//灵敏度
        crossBorderDetectTimeView = findViewById(R.id.view_cross_border_detect_time);//侦测时间
        crossBorderDetectAreaView = findViewById(R.id.view_cross_border_detect_area);//侦测区域
        crossBorderDetectSoundSwitch = findViewById(R.id.view_cross_border_detect_sound);//声音开关

        //区域侦测
        areaDetectSensitivityView = findViewById(R.id.view_area_detect_sensitivity);//灵敏度
        areaDetectTimeView = findViewById(R.id.view_area_detect_time);//侦测时间
        areaDetectAreaView = findViewById(R.id.view_area_detect_area);//侦测区域
        areaDetectSoundSwitch = findViewById(R.id.view_area_detect_sound);//声音开关

        //提醒音
        reminderSoundText = findViewById(R.id.view_reminder_sound);

        //报警音
        alarmSoundView = findViewById(R.id.view_alarm_sound);//报警音
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Base presenter: wires the twenty detection views to itself, applies capacity-based
     * visibility, and routes clicks either to sub-screens or to toggle hooks that are empty here
     * and overridden by RemoteAlarmPresenter.
     */
    private class AlarmPresenter implements TaskCallback,View.OnClickListener{
        /**
         * Both fields point at the enclosing activity: outActy is used in onFinish2, and activity
         * is the context and camera source in onClick.
         */
        final JSettingAlarmActivity outActy = JSettingAlarmActivity.this;
        protected JSettingAlarmActivity activity =JSettingAlarmActivity.this;

        /**
         * Capacity deciding which groups, sound switches and alarm-sound rows are shown.
         */
        protected CommonDeviceCapacity settings;

        /**
         * One group per detection type, built from the activity's view fields at construction
         * time, so those fields must already be bound.
         */
        protected AlarmSwitchGroup faceRecognitionGroup;
        protected AlarmSwitchGroup motionDetectGroup;
        protected AlarmSwitchGroup crossBorderGroup;
        protected AlarmSwitchGroup areaDetectGroup;
        public AlarmPresenter(CommonDeviceCapacity settings) {
            this.settings = settings;
            faceRecognitionGroup = new AlarmSwitchGroup(faceRecognitionCheck, faceRecognitionSensitivityView,
                    faceRecognitionTimeView, faceRecognitionAreaView, faceRecognitionSoundSwitch);
            motionDetectGroup = new AlarmSwitchGroup(motionDetectCheck, motionDetectSensitivityView,
                    motionDetectTimeView, motionDetectAreaView, motionDetectSoundSwitch);
            crossBorderGroup = new AlarmSwitchGroup(crossBorderDetectCheck, crossBorderDetectSensitivityView,
                    crossBorderDetectTimeView, crossBorderDetectAreaView, crossBorderDetectSoundSwitch);
            areaDetectGroup = new AlarmSwitchGroup(areaDetectCheck, areaDetectSensitivityView,
                    areaDetectTimeView, areaDetectAreaView, areaDetectSoundSwitch);
        }

        /**
         * Runs detection and linkage loads first, then the alarm-sound label; each answers
         * asynchronously, so results may arrive in any order.
         */
        @Override
        public void onStart4() {

            refreshState();
            loadSoundType();
        }

        /**
         * Attaches this presenter as click listener to all five rows of each of the four types,
         * then sets visibility from capacity.
         */
        @Override
        public void onFinish2() {
            //人形侦测
            outActy.faceRecognitionCheck.setOnClickListener(this);
            outActy.faceRecognitionSensitivityView.setOnClickListener(this);//灵敏度
            outActy.faceRecognitionTimeView.setOnClickListener(this);//侦测时间
            outActy.faceRecognitionAreaView.setOnClickListener(this);//侦测区域
            outActy.faceRecognitionSoundSwitch.setOnClickListener(this);//声音开关
            //移动侦测
            outActy.motionDetectCheck.setOnClickListener(this);
            outActy.motionDetectSensitivityView.setOnClickListener(this);//灵敏度
            outActy.motionDetectTimeView.setOnClickListener(this);//侦测时间
            outActy.motionDetectAreaView.setOnClickListener(this);//侦测区域
            outActy.motionDetectSoundSwitch.setOnClickListener(this);//声音开关
            //越界侦测
            outActy.crossBorderDetectCheck.setOnClickListener(this);
            outActy.crossBorderDetectSensitivityView.setOnClickListener(this);//灵敏度
            outActy.crossBorderDetectTimeView.setOnClickListener(this);//侦测时间
            outActy.crossBorderDetectAreaView.setOnClickListener(this);//侦测区域
            outActy.crossBorderDetectSoundSwitch.setOnClickListener(this);//声音开关
            //区域侦测
            outActy.areaDetectCheck.setOnClickListener(this);
            outActy.areaDetectSensitivityView.setOnClickListener(this);//灵敏度
            outActy.areaDetectTimeView.setOnClickListener(this);//侦测时间
            outActy.areaDetectAreaView.setOnClickListener(this);//侦测区域
            outActy.areaDetectSoundSwitch.setOnClickListener(this);//声音开关

            // Each group's check row shows only if the capacity reports that detection, and hiding
            // it also hides its sub-rows; the setSwitchVisible calls run afterwards, so each sound
            // switch ends up following hasSpeaker alone.
            motionDetectGroup.setItemsVisible(settings.hasMotionDetect());
            faceRecognitionGroup.setItemsVisible(settings.hasPersonDetect());
            crossBorderGroup.setItemsVisible(settings.hasVgLine());
            areaDetectGroup.setItemsVisible(settings.hasVgRect());
            motionDetectGroup.setSwitchVisible(settings.hasSpeaker());
            faceRecognitionGroup.setSwitchVisible(settings.hasSpeaker());
            crossBorderGroup.setSwitchVisible(settings.hasSpeaker());
            areaDetectGroup.setSwitchVisible(settings.hasSpeaker());
            // The reminder text and the alarm-sound row both depend on hasSpeaker, like the sound
            // switches.
            outActy.reminderSoundText.setVisibility(settings.hasSpeaker() ? View.VISIBLE : View.GONE);
            outActy.alarmSoundView.setVisibility(settings.hasSpeaker() ? View.VISIBLE : View.GONE);
        }

        /**
         * Hooks left empty here; RemoteAlarmPresenter overrides them with device requests.
         */
        protected void refreshState(){

        }

        protected void loadSoundType(){

        }

        protected void toggleAreaSound() {

        }
        protected void toggleAreaDetect() {

        }
        protected void toggleCrossBorderSound(){

        }
        protected void toggleCrossBorderDetect() {

        }
        protected void toggleMotionSound(){

        }
        protected void toggleMotionDetect() {

        }
        protected void togglePeopleSound(){

        }
        protected void togglePeopleDetect() {

        }
        /**
         * Area, time and sensitivity rows open another screen for the same camera, while check
         * rows and sound switches call the matching toggle hook.
         */
        @Override
        public void onClick(View v) {

            // The third argument picks the detection type on the target screen, and the two
            // screens number the types differently, so each takes its own screen's constants.
            int viewId = v.getId();
            if (viewId == R.id.view_area_detect_area) {
                JVGRectVideoActivity.start(activity, activity.cameraInfo);
            } else if (viewId == R.id.view_area_detect_time) {
                JSettingAlarmTimeActivity.start(activity, activity.cameraInfo, JSettingAlarmTimeActivity.TYPE_AREA);

            } else if (viewId == R.id.view_area_detect_sensitivity) {
                JSettingSensitivityActivity.start(activity, activity.cameraInfo, JSettingSensitivityActivity.ALARM_TYPE_AREA);
            } else if (viewId == R.id.view_area_detect) {
                toggleAreaDetect();
            } else if (viewId == R.id.view_area_detect_sound) {
                toggleAreaSound();
            } else if (viewId == R.id.view_cross_border_detect) {
                toggleCrossBorderDetect();
            } else if (viewId == R.id.view_cross_border_detect_time) {
                JSettingAlarmTimeActivity.start(activity, activity.cameraInfo, JSettingAlarmTimeActivity.TYPE_CROSS_BORDER);

            } else if (viewId == R.id.view_cross_border_detect_area) {
                JVGLineVideoActivity.start(activity, activity.cameraInfo);
            } else if (viewId == R.id.view_cross_border_detect_sensitivity) {
                JSettingSensitivityActivity.start(activity, activity.cameraInfo, JSettingSensitivityActivity.ALARM_TYPE_CROSS_BORDER);
            } else if (viewId == R.id.view_cross_border_detect_sound) {
                toggleCrossBorderSound();
            } else if (viewId == R.id.view_face_recognition) {
                togglePeopleDetect();
            } else if (viewId == R.id.view_face_recognition_area) {
                JHumanVideoActivity.start(activity, activity.cameraInfo);
            } else if (viewId == R.id.view_face_recognition_time) {
                JSettingAlarmTimeActivity.start(activity, activity.cameraInfo, JSettingAlarmTimeActivity.TYPE_HUMAN);

            } else if (viewId == R.id.view_face_recognition_sensitivity) {
                JSettingSensitivityActivity.start(activity, activity.cameraInfo, JSettingSensitivityActivity.ALARM_TYPE_PEOPLE);
            } else if (viewId == R.id.view_face_recognition_sound) {
                togglePeopleSound();
            } else if (viewId == R.id.view_motion_detect) {
                toggleMotionDetect();
            } else if (viewId == R.id.view_motion_detect_time) {
                JSettingAlarmTimeActivity.start(activity, activity.cameraInfo, JSettingAlarmTimeActivity.TYPE_MOTION);

            } else if (viewId == R.id.view_motion_detect_area) {
                JMotionVideoActivity.start(activity, activity.cameraInfo);
            } else if (viewId == R.id.view_motion_detect_sensitivity) {
                JSettingSensitivityActivity.start(activity, activity.cameraInfo, JSettingSensitivityActivity.ALARM_TYPE_MOTION);
            } else if (viewId == R.id.view_motion_detect_sound) {
                toggleMotionSound();
            } else {
                // Ids outside the twenty wired views fall through to an error log.
                AppLog.error(TAG, "onClick: unHandle click event, may handle by inherit presenter");
            }
        }

    }

    /**
     * Fills the hooks with device calls through settingApi cast to CommonDevice: reads use an
     * ObjectPanelCallback naming the result type, and writes send a CommandArgs map with one key.
     */
    private class RemoteAlarmPresenter extends AlarmPresenter{

        public RemoteAlarmPresenter(CommonDeviceCapacity settings) {
            super(settings);
        }

        /**
         * Reads all four detection configs in parallel on an IO thread, waits for them together,
         * then applies the cached values to the four groups on the main thread.
         */
        private void loadDetectInfo() {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // Counts the four requests below; each callback counts down on success and
                    // failure alike, so the wait ends when all four have answered or after 5000
                    // ms, whichever comes first.
                    CountDownLatch latch = new CountDownLatch(4);
                    ((CommonDevice) settingApi).getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                        @Override
                        public Class<DetectConfig> getType() {
                            return DetectConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            // Callbacks are handled off the UI thread; they only store the value
                            // in cameraInfo's settings, and views are updated later in onSuccess
                            // on the main thread.
                            return false;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<DetectConfig> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                // A failed or empty response leaves the value cached from any
                                // earlier load in place.
                                cameraInfo.getSettingsConfig().getDetectConfig().setValue(response.getData());
                            } else {
                                AppLog.warn(TAG, String.format("getPeopleDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }
                    });
                    ((CommonDevice) settingApi).getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
                        @Override
                        public Class<BasicDetectConfig> getType() {
                            return BasicDetectConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return false;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<BasicDetectConfig> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                // The getMdMbCfg result is cached as BasicDetectConfig and later
                                // drives the motion group.
                                cameraInfo.getSettingsConfig().getBasicDetectConfig().setValue(response.getData());
                            } else {
                                AppLog.warn(TAG, String.format("getMotionDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }
                    });

                    ((CommonDevice) settingApi).getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {
                        @Override
                        public Class<MotionConfig> getType() {
                            return MotionConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return false;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<MotionConfig> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                // The VgRect result is cached as MotionConfig and later drives the
                                // area group.
                                cameraInfo.getSettingsConfig().getMotionConfig().setValue(response.getData());
                            } else {
                                AppLog.warn(TAG, String.format("getAreaDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }
                    });
                    ((CommonDevice) settingApi).getVgLineCfg(new ObjectPanelCallback<MotionAreaConfig>() {
                        @Override
                        public Class<MotionAreaConfig> getType() {
                            return MotionAreaConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return false;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<MotionAreaConfig> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                // The VgLine result is cached as MotionAreaConfig and later drives
                                // the cross-border group.
                                cameraInfo.getSettingsConfig().getMotionAreaConfig().setValue(response.getData());
                            } else {
                                AppLog.warn(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        // The boolean result is ignored: a timeout or interrupt still falls
                        // through to success, and the UI is built from whatever the cache holds.
                        // Late callbacks still update the cache for the next refresh.
                        latch.await(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Always emits TRUE, so onError is reached only when something thrown inside
                    // subscribe, such as a failed cast of settingApi, is routed there.
                    emitter.onSuccess(Boolean.TRUE);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onSuccess(Boolean success) {
                            // Checks destroyed rather than started, unlike the other callbacks, so
                            // a stopped but living screen still updates its views.
                            if (isDestroyed()) {
                                return;
                            }
                            // This also ends the loading state of a successful detect toggle,
                            // which calls refreshState and leaves the loading view up until this
                            // point.
                            loadingView.setVisibility(View.INVISIBLE);

                            // A group is shown enabled only for a cached value whose enable is 1;
                            // null or any other value, e.g. 0, shows it disabled and leaves its
                            // sensitivity text unchanged.
                            if (cameraInfo.getSettingsConfig().getDetectConfig().getValue() != null
                                    && cameraInfo.getSettingsConfig().getDetectConfig().getValue().getEnable() == 1) {
                                faceRecognitionGroup.applyEnabled(true, settings.hasSpeaker());
                                // People-detection sensitivity comes from humanDistance, while the
                                // other three groups use thresh; all four go through the same
                                // 0–30, 31–69 and 70+ bands.
                                faceRecognitionGroup.applySensitivity(getOuterActivity().cameraInfo.getSettingsConfig().getDetectConfig().getValue().getHumanDistance());
                            } else {
                                faceRecognitionGroup.applyEnabled(false, settings.hasSpeaker());
                            }

                            if (cameraInfo.getSettingsConfig().getBasicDetectConfig().getValue() != null
                                    && cameraInfo.getSettingsConfig().getBasicDetectConfig().getValue().getEnable() == 1) {
                                motionDetectGroup.applyEnabled(true, settings.hasSpeaker());
                                motionDetectGroup.applySensitivity(getOuterActivity().cameraInfo.getSettingsConfig().getBasicDetectConfig().getValue().getThresh());
                            } else {
                                motionDetectGroup.applyEnabled(false, settings.hasSpeaker());
                            }

                            if (cameraInfo.getSettingsConfig().getMotionAreaConfig().getValue() != null
                                    && cameraInfo.getSettingsConfig().getMotionAreaConfig().getValue().getEnable() == 1) {
                                crossBorderGroup.applyEnabled(true, settings.hasSpeaker());
                                crossBorderGroup.applySensitivity(getOuterActivity().cameraInfo.getSettingsConfig().getMotionAreaConfig().getValue().getThresh());
                            } else {
                                crossBorderGroup.applyEnabled(false, settings.hasSpeaker());
                            }


                            if (cameraInfo.getSettingsConfig().getMotionConfig().getValue() != null
                                    && cameraInfo.getSettingsConfig().getMotionConfig().getValue().getEnable() == 1) {
                                areaDetectGroup.applyEnabled(true, settings.hasSpeaker());
                                areaDetectGroup.applySensitivity(getOuterActivity().cameraInfo.getSettingsConfig().getMotionConfig().getValue().getThresh());
                            } else {
                                areaDetectGroup.applyEnabled(false, settings.hasSpeaker());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // Only prints the error; the loading view stays as it was.
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * 加载侦测相关开关的状态信息
         */
        private void loadLinkageInfo() {
            ((CommonDevice) settingApi).getCa2MdCfgDirect(new ObjectPanelCallback<AudioSwitchConfig>() {
                @Override
                public Class<?> getType() {
                    return AudioSwitchConfig.class;
                }

                // Reads the four sound-linkage switches with callbacks on the UI thread that set
                // views directly; they don't wait on each other and don't touch the loading view.
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<AudioSwitchConfig> response) {
                    // The getCa2MdCfgDirect result drives the motion switch, which is checked only
                    // when soundEnable is 1; a failure leaves the switch as it was.
                    if (response.isSuccess() && response.getData() != null) {
                        motionDetectGroup.setSwitchChecked(
                                response.getData().getSoundEnable()
                                        == 1);
                    } else {
                        AppLog.warn(TAG, String.format("getMotionDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            ((CommonDevice) settingApi).getSoundDownEnable(new ObjectPanelCallback<SoundEnableConfig>() {
                @Override
                public Class<?> getType() {
                    return SoundEnableConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<SoundEnableConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        // The getSoundDownEnable result drives the area group's switch.
                        areaDetectGroup.setSwitchChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        AppLog.warn(TAG, String.format("getAreaDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            ((CommonDevice) settingApi).getCa2HumanDetectCfg(new ObjectPanelCallback<SpeakerSwitchConfig>() {
                @Override
                public Class<?> getType() {
                    return SpeakerSwitchConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<SpeakerSwitchConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        // The getCa2HumanDetectCfg result drives the people-detection switch.
                        faceRecognitionGroup.setSwitchChecked(
                                response.getData().getSoundEnable() == 1);
                    } else {
                        AppLog.warn(TAG, String.format("getPeopleDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            ((CommonDevice) settingApi).getSoundDown(new ObjectPanelCallback<SoundSwitchConfig>() {
                @Override
                public Class<?> getType() {
                    return SoundSwitchConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<SoundSwitchConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        // The getSoundDown result drives the cross-border switch.
                        crossBorderGroup.setSwitchChecked(
                                response.getData().getSoundEnable() == 1);
                    } else {
                        AppLog.warn(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
        }

        @Override
        public void onStart4() {
            super.onStart4();
        }

        @Override
        public void onFinish2() {
            super.onFinish2();
            // Runs after super, so the people-detection check row is shown even when the capacity
            // lacks person detection; its sub-rows then follow applyEnabled.
            faceRecognitionCheck.setVisibility(View.VISIBLE);
        }

        /**
         * Starts both loads at once with no ordering: detection groups update together after the
         * latch, and linkage switches update one by one as answers arrive.
         */
        @Override
        protected void refreshState(){
            loadDetectInfo();
            loadLinkageInfo();
        }

        /**
         * Reads the alarm sound type and maps alarmType 1, 2 and 3 to the alarm, dog and custom
         * labels; any other value or a failed request only logs and keeps the current label.
         */
        @Override
        protected void loadSoundType(){
            ((CommonDevice) settingApi).getAlarmAudioCfg(new ObjectPanelCallback<AlarmInfo>() {
                @Override
                public Class<AlarmInfo> getType() {
                    return AlarmInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<AlarmInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        if (response.getData().getAlarmType() == 1) {
                            alarmSoundView.setOptionText(getString(R.string.sound_alarm));
                        } else if (response.getData().getAlarmType() == 2) {
                            alarmSoundView.setOptionText(getString(R.string.sound_dog));
                        } else if (response.getData().getAlarmType() == 3) {
                            alarmSoundView.setOptionText(getString(R.string.sound_custom));
                        } else {
                            AppLog.warn(TAG, "wrong sounden value from device, check please.");
                        }
                    } else {
                        AppLog.warn(TAG, "switch infrared mode failure.");
                    }
                }
            });
        }

        /**
         * Sends the area switch's current checked state as sounden to the VgRect linkage. Success
         * only hides loading without re-reading state; failure inverts the switch and shows a
         * toast.
         */
        @Override
        protected void toggleAreaSound() {
            loadingView.setVisibility(View.VISIBLE);
            // Checked sends 1, unchecked sends 0.
            final int flag = areaDetectSoundSwitch.isChecked() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("sounden", flag);
            ((CommonDevice) settingApi).setCa2VgRectFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleAreaDetectionSoundSwitch() response:%s", response.getData()));
                        // Inverting the switch undoes one change on failure; the value sent was
                        // whatever the switch showed when clicked.
                        areaDetectSoundSwitch.setChecked(!areaDetectSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }
        /**
         * Flips the area check row optimistically, sends its new state as enable to VgRect, and
         * then either re-reads all state or restores the row.
         */
        @Override
        protected void toggleAreaDetect() {
            loadingView.setVisibility(View.VISIBLE);
            // Flipped before the flag is read, so the flag reflects the new state: a row that was
            // not selected becomes selected and sends enable 1.
            areaDetectCheck.setSelected(!areaDetectCheck.isSelected());
            final int flag = areaDetectCheck.isSelected() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("enable", flag);
            ((CommonDevice) settingApi).setVgRectFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (response.isSuccess()) {
                        // Success re-reads everything, and the loading view stays visible until
                        // loadDetectInfo's onSuccess hides it.
                        refreshState();
                    } else {
                        // Restores the earlier selection and hides loading here, since no refresh
                        // will run.
                        areaDetectCheck.setSelected(!areaDetectCheck.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        AppLog.warn(TAG, "setAreaDetectConfig:" + response);
                    }
                }
            });
        }
        /**
         * Same pattern as toggleAreaSound, but sends sounden to the VgLine linkage for the
         * cross-border switch.
         */
        @Override
        protected void toggleCrossBorderSound(){
            loadingView.setVisibility(View.VISIBLE);
            final int flag = crossBorderDetectSoundSwitch.isChecked() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("sounden", flag);
            ((CommonDevice) settingApi).setCa2VgLineFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleCrossBorderDetectionSoundSwitch() response:%s", response.getData()));
                        crossBorderDetectSoundSwitch.setChecked(!crossBorderDetectSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }
        /**
         * Same optimistic flip as toggleAreaDetect, but sends enable to VgLine for the
         * cross-border check row.
         */
        @Override
        protected void toggleCrossBorderDetect() {
            loadingView.setVisibility(View.VISIBLE);
            crossBorderDetectCheck.setSelected(!crossBorderDetectCheck.isSelected());
            final int flag = crossBorderDetectCheck.isSelected() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("enable", flag);
            ((CommonDevice) settingApi).setVgLineFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (response.isSuccess()) {
                        refreshState();
                    } else {
                        // Restores the earlier selection and hides loading, since no refresh runs
                        // on failure.
                        crossBorderDetectCheck.setSelected(!crossBorderDetectCheck.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        AppLog.warn(TAG, "setCrossBorderDetectConfig:" + response);
                    }
                }
            });
        }
        /**
         * Same pattern as toggleAreaSound, but sends sounden to the motion-detection linkage via
         * setCa2MdFromMap.
         */
        @Override
        protected void toggleMotionSound(){
            loadingView.setVisibility(View.VISIBLE);
            final int flag = motionDetectSoundSwitch.isChecked() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("sounden", flag);
            ((CommonDevice) settingApi).setCa2MdFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleMotionDetectionSoundSwitch() response:%s", response.getData()));
                        motionDetectSoundSwitch.setChecked(!motionDetectSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));

                    }
                }
            });
        }
        /**
         * Same optimistic flip as toggleAreaDetect, but sends enable through setMdMbFromMap for
         * the motion check row.
         */
        @Override
        protected void toggleMotionDetect() {
            loadingView.setVisibility(View.VISIBLE);
            motionDetectCheck.setSelected(!motionDetectCheck.isSelected());
            final int flag = motionDetectCheck.isSelected() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("enable", flag);
            ((CommonDevice) settingApi).setMdMbFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (response.isSuccess()) {
                        refreshState();
                    } else {
                        // Restores the earlier selection and hides loading, since no refresh runs
                        // on failure.
                        motionDetectCheck.setSelected(!motionDetectCheck.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        AppLog.warn(TAG, "setMotionDetectConfig:" + response);
                    }
                }
            });
        }
        /**
         * Same pattern as toggleAreaSound, but sends sounden to the people-detection linkage via
         * setCa2HumanDetectFromMap.
         */
        @Override
        protected void togglePeopleSound(){
            loadingView.setVisibility(View.VISIBLE);
            final int flag = faceRecognitionSoundSwitch.isChecked() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("sounden", flag);
            ((CommonDevice) settingApi).setCa2HumanDetectFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s", response.getData()));
                        faceRecognitionSoundSwitch.setChecked(!faceRecognitionSoundSwitch.isChecked());
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
        /**
         * Same optimistic flip as toggleAreaDetect, but sends enable through setHumanDetectFromMap
         * for the people check row.
         */
        @Override
        protected void togglePeopleDetect() {
            loadingView.setVisibility(View.VISIBLE);
            faceRecognitionCheck.setSelected(!faceRecognitionCheck.isSelected());
            final int flag = faceRecognitionCheck.isSelected() ? 1 : 0;
            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("enable", flag);
            ((CommonDevice) settingApi).setHumanDetectFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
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
                    if (response.isSuccess()) {
                        refreshState();
                    } else {
                        // Restores the earlier selection and hides loading, since no refresh runs
                        // on failure.
                        faceRecognitionCheck.setSelected(!faceRecognitionCheck.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        AppLog.warn(TAG, "setPeopleDetectConfig:" + response);
                    }
                }
            });
        }

        /**
         * Gives the detect-info callbacks access to the enclosing activity's cameraInfo.
         */
        JSettingAlarmActivity getOuterActivity(){
            return  JSettingAlarmActivity.this;
        }
    }

    /**
     * Holds the five views of one detection type. Sub-rows appear only while the check row is
     * visible and the type is enabled, and the sound switch additionally needs a speaker.
     */
    private class AlarmSwitchGroup {

        private CheckSettingItemView checkView;
        private CommonSettingItemView2 sensitivityView;
        private CommonSettingItemView2 timeView;
        private CommonSettingItemView2 areaView;
        private TurnOnOffSettingItemView soundSwitch;

        public AlarmSwitchGroup(CheckSettingItemView checkView, CommonSettingItemView2 sensitivityView, CommonSettingItemView2 timeView,
                                CommonSettingItemView2 areaView, TurnOnOffSettingItemView soundSwitch) {
            this.checkView = checkView;
            this.sensitivityView = sensitivityView;
            this.timeView = timeView;
            this.areaView = areaView;
            this.soundSwitch = soundSwitch;
        }

        /**
         * Turns a raw device value into a low, medium or high label on the sensitivity row. For
         * example, 30 gives low, 31 and 69 give medium, and 70 gives high.
         */
        private void applySensitivity(int sensitivity) {
            // -1 marks an invalid value; it is kept for any negative input and falls to the
            // default branch.
            int sensitivityLevel = -1;
            // The first band includes 0 and 30. The next test catches everything from 70 up, so
            // the last branch gets only 31 to 69.
            if (sensitivity > -1 && sensitivity <= 30) {
                sensitivityLevel = 1;
            } else if (sensitivity >= 70) {
                sensitivityLevel = 3;
            } else if (sensitivity > -1) {
                sensitivityLevel = 2;
            }
            AppLog.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
            CommonSettingItemView2 itemView;
            switch (sensitivityLevel) {
                case 1:
                    itemView = sensitivityView;
                    itemView.setOptionText(getString(R.string.level_low));
                    break;
                case 2:
                    itemView = sensitivityView;
                    itemView.setOptionText(getString(R.string.level_medium));
                    break;
                case 3:
                    itemView = sensitivityView;
                    itemView.setOptionText(getString(R.string.level_high));
                    break;
                default:
                    // The label is left unchanged for an invalid level, such as sensitivity -5;
                    // only a warning is logged.
                    AppLog.warn(TAG, String.format("refreshAlarmSwitches: invalid jco sensitivity level: %s, humanSensitivity: %s, please check!", sensitivityLevel, sensitivity));
                    break;
            }
        }

        /**
         * Called from loadLinkageInfo with the device's soundEnable == 1 result.
         */
        private void setSwitchChecked(boolean checked) {
            soundSwitch.setChecked(checked);
        }

        private void setSwitchVisible(boolean visible) {
            // Tolerates a group built without a sound switch view.
            if (soundSwitch != null) {
                soundSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Applies a loaded enable state: selects the check row, then shows or hides the sub-rows
         * based on both the row's visibility and the enabled flag.
         */
        public void applyEnabled(boolean enabled, boolean hasSpeaker) {
            checkView.setSelected(enabled);
            // Reads the check row's own visibility, set earlier by setItemsVisible, so an
            // unsupported type stays collapsed even if the device reports it as enabled.
            boolean checkVisible = checkView.getVisibility() == View.VISIBLE;
            checkView.setSelected(enabled);
            boolean sensitivityVisible = checkVisible && enabled;
            sensitivityView.setVisibility(sensitivityVisible ? View.VISIBLE : View.GONE);
            timeView.setVisibility(sensitivityVisible ? View.VISIBLE : View.GONE);
            areaView.setVisibility(sensitivityVisible ? View.VISIBLE : View.GONE);
            // Also requires hasSpeaker: an enabled type on a device without a speaker shows
            // sensitivity, time and area but no sound switch.
            soundSwitch.setVisibility(hasSpeaker && sensitivityVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * Hiding the check row also hides all four sub-rows; showing it leaves the sub-rows for
         * applyEnabled to decide.
         */
        public void setItemsVisible(boolean visible) {
            checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if(!visible){
                sensitivityView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
                soundSwitch.setVisibility(View.GONE);
            }
        }

    }
}
