/*
 * Shows and edits the alarm settings of one channel of an NVR. onPrepare reads the NVR id and
 * channel from the intent, then loadSubDeviceInfo fetches the channel-to-camera map, picks the
 * channel's camera as currentDevice with a matching deviceApi, and loadDeviceCapacity fetches that
 * camera's capability set. bindPresenter then builds a DeviceAlarmPresenter, which wires the four
 * alarm groups (face, motion, cross-border, area) and loads their enable, sensitivity and sound
 * state through deviceApi. Each AlarmSettingGroup bundles one group's switch, sensitivity, time,
 * area and sound views and decides which are shown. Choosing another channel swaps currentDevice
 * and deviceApi and repeats the capability and presenter steps; onResume reloads settings and
 * onStop cancels the tracked requests.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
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
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements the PlayerActions hooks used during setup and handles clicks on only two rows itself,
 * the channel selector and the alarm sound picker; the presenter receives every other alarm row
 * click.
 */
public class NvrSettingAlarmActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = NvrSettingAlarmActivity.class.getSimpleName();

    private CameraInfo nvrDevice; // NVR主设备
    /**
     * Null until the channel map has loaded; the presenter reads this field at click time through
     * the outer instance, so a later channel change is seen by every handler.
     */
    private CameraInfo currentDevice; // 当前选中通道的子设备
    /**
     * Rebuilt by DeviceFactory whenever currentDevice changes; every read and toggle in the
     * presenter goes through it, so it must always describe the same camera as currentDevice.
     */
    private CommonDevice deviceApi; // 当前设备的API
    /**
     * Keyed by channel number, not by list position; setupSubDeviceList reads it with
     * get(selectedChannel) and turns a tapped item back into a key with indexOfValue and keyAt.
     */
    private SparseArray<CameraInfo> subDevices = new SparseArray<>(); // NVR设备的子设备列表
    /**
     * Starts at 1 and is overwritten by the intent extra; the adapter row for a channel is this
     * value minus one, so channel 1 is row 0.
     */
    private int selectedChannel = 1; // 当前选中的通道号

    // View引用 - 子设备相关
    private CommonSettingItemView2 nvrChannelItem; // 摄像机通道选择项
    private ConstraintLayout subDeviceLayout; // 摄像机列表布局
    private ListView subDeviceList; // 摄像机列表
    private DeviceListAdapter subDeviceAdapter; // 子设备适配器

    // 人脸识别相关View
    private CheckSettingItemView faceRecognitionSwitch; // 人脸识别开关
    private CommonSettingItemView2 faceSensitivityItem; // 人脸识别灵敏度
    private CommonSettingItemView2 faceTimeItem; // 人脸识别时间设置
    private CommonSettingItemView2 faceAreaItem; // 人脸识别区域设置
    private TurnOnOffSettingItemView faceSoundSwitch; // 人脸识别声音开关

    // 移动侦测相关View
    private CheckSettingItemView motionDetectSwitch; // 移动侦测开关
    private CommonSettingItemView2 motionSensitivityItem; // 移动侦测灵敏度
    private CommonSettingItemView2 motionTimeItem; // 移动侦测时间设置
    private CommonSettingItemView2 motionAreaItem; // 移动侦测区域设置
    private TurnOnOffSettingItemView motionSoundSwitch; // 移动侦测声音开关

    // 越界侦测相关View
    private CheckSettingItemView crossBorderSwitch; // 越界侦测开关
    private CommonSettingItemView2 crossBorderSensitivityItem; // 越界侦测灵敏度
    private CommonSettingItemView2 crossBorderTimeItem; // 越界侦测时间设置
    private CommonSettingItemView2 crossBorderAreaItem; // 越界侦测区域设置
    private TurnOnOffSettingItemView crossBorderSoundSwitch; // 越界侦测声音开关

    // 区域侦测相关View
    private CheckSettingItemView areaDetectSwitch; // 区域侦测开关
    private CommonSettingItemView2 areaSensitivityItem; // 区域侦测灵敏度
    private CommonSettingItemView2 areaDetectTimeItem; // 区域侦测时间设置
    private CommonSettingItemView2 areaDetectAreaItem; // 侦测区域设置
    private TurnOnOffSettingItemView areaDetectSoundSwitch; // 区域侦测声音开关

    // 提示音相关View
    private TextView reminderSoundText; // 提示音标题
    private CommonSettingItemView2 alarmSoundItem; // 提示音选择

    /**
     * Made visible at the start of each request and hidden again, as INVISIBLE or GONE, when that
     * request ends or fails.
     */
    private LoadingView loadingView = null; // 加载视图
    /**
     * Replaced by bindPresenter after every capability load, including failed ones where it gets a
     * null capability; onResume and loadLinkageStatus skip it while it is still null.
     */
    private AlarmPresenter alarmPresenter = null; // 告警设置Presenter

    /**
     * The layout is set before onPrepare so the view lookups made during setup have a hierarchy to
     * search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nvr_setting_alarm);
        onPrepare();
    }

    /**
     * Runs only when an intent is present. The channel request is started first; its result is
     * delivered on the main thread, so it is handled only after this method and the hooks after it
     * have returned.
     */
    @Override
    protected void onPrepare() {
        // 1. 初始化Intent数据
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            // A missing extra falls back to channel 1, the same value as the field's default.
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);

            // The NVR is resolved from the app-wide camera state by its id; its channels come from
            // the request started next, not from this object.
            nvrDevice = App.getInstance().getAppState().getCameraById(iotId);

            // 2. 优先请求加载子设备数据，请求设备能力
            loadSubDeviceInfo();

            // 3. 刷信息
            refreshUi();

            // 4. 初始化控件
            initViews();

            // 5. 显示控件（这里不做操作）
            showError();
        }
    }

    /**
     * Left empty; view lookup happens in updateControls, which initViews2 calls.
     */
    @Override
    public void initViews() {}

    /**
     * updateControls must run before hideError, because hideError attaches a listener to
     * alarmSoundItem, which is only found there.
     */
    @Override
    protected void initViews2() {
        // 查找控件
        updateControls();
        hideError();
    }

    /**
     * Only a CommonTitleView gets the handler, and the whole title acts as a back control.
     */
    @Override
    protected void setupTitleBar(@IdRes int idRes) {
        View titleView = findViewById(idRes);
        if (titleView instanceof CommonTitleView) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果子设备列表显示，则隐藏；否则退出Activity
                    if (subDeviceLayout.getVisibility() == View.VISIBLE) {
                        subDeviceLayout.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Empty; alarm rows are refreshed by the presenter's onStart4 instead.
     */
    @Override
    public void refreshUi() {}

    /**
     * Binds every view field used later; setControlsEnabled, the presenter and AlarmSettingGroup
     * dereference these without null checks, so each id must exist in activity_nvr_setting_alarm.
     */
    @Override
    public void updateControls() {
        // 初始化子设备相关控件
        nvrChannelItem = findViewById(R.id.view_setting_nvr_channel);
        // The channel row is routed to this activity's onClick, which opens the sub-device list.
        nvrChannelItem.setOnClickListener(this);

        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceList = findViewById(R.id.listview_sub_device);

        // 初始化各控制项
        faceRecognitionSwitch = findViewById(R.id.view_face_recognition);
        motionDetectSwitch = findViewById(R.id.view_motion_detect);
        crossBorderSwitch = findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = findViewById(R.id.view_area_detect);

        faceSensitivityItem = findViewById(R.id.view_face_recognition_sensitivity);
        faceTimeItem = findViewById(R.id.view_face_recognition_time);
        faceAreaItem = findViewById(R.id.view_face_recognition_area);
        faceSoundSwitch = findViewById(R.id.view_face_recognition_sound);

        motionSensitivityItem = findViewById(R.id.view_motion_detect_sensitivity);
        motionTimeItem = findViewById(R.id.view_motion_detect_time);
        motionAreaItem = findViewById(R.id.view_motion_detect_area);
        motionSoundSwitch = findViewById(R.id.view_motion_detect_sound);

        crossBorderSensitivityItem = findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderTimeItem = findViewById(R.id.view_cross_border_detect_time);
        crossBorderAreaItem = findViewById(R.id.view_cross_border_detect_area);
        crossBorderSoundSwitch = findViewById(R.id.view_cross_border_detect_sound);

        areaSensitivityItem = findViewById(R.id.view_area_detect_sensitivity);
        areaDetectTimeItem = findViewById(R.id.view_area_detect_time);
        areaDetectAreaItem = findViewById(R.id.view_area_detect_area);
        areaDetectSoundSwitch = findViewById(R.id.view_area_detect_sound);

        reminderSoundText = findViewById(R.id.view_reminder_sound);
        alarmSoundItem = findViewById(R.id.view_alarm_sound);

        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Empty; request failures are reported through toasts in their callbacks.
     */
    @Override
    public void showError() {}

    /**
     * Used here only to attach the alarm sound picker to this activity's onClick.
     */
    @Override
    public void hideError() {
        // 设置声音选择器点击事件
        alarmSoundItem.setOnClickListener(this);
    }

    /**
     * Turns all 21 alarm views on or off together: four group switches, sixteen detail rows and
     * the sound picker. loadDeviceCapacity calls it with true after a successful capability load
     * and with false after a failure.
     */
    public void setControlsEnabled(boolean enabled) {
        faceRecognitionSwitch.setEnabled(enabled);
        motionDetectSwitch.setEnabled(enabled);
        crossBorderSwitch.setEnabled(enabled);
        areaDetectSwitch.setEnabled(enabled);

        faceSensitivityItem.setEnabled(enabled);
        faceTimeItem.setEnabled(enabled);
        faceAreaItem.setEnabled(enabled);
        faceSoundSwitch.setEnabled(enabled);

        motionSensitivityItem.setEnabled(enabled);
        motionTimeItem.setEnabled(enabled);
        motionAreaItem.setEnabled(enabled);
        motionSoundSwitch.setEnabled(enabled);

        crossBorderSensitivityItem.setEnabled(enabled);
        crossBorderTimeItem.setEnabled(enabled);
        crossBorderAreaItem.setEnabled(enabled);
        crossBorderSoundSwitch.setEnabled(enabled);

        areaSensitivityItem.setEnabled(enabled);
        areaDetectTimeItem.setEnabled(enabled);
        areaDetectAreaItem.setEnabled(enabled);
        areaDetectSoundSwitch.setEnabled(enabled);

        alarmSoundItem.setEnabled(enabled);
    }

    /**
     * Alarm group rows never reach this method because the presenter registers itself as their
     * listener; they would only fall into the default branch if that wiring were removed.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.view_setting_nvr_channel:
                // 显示底部子设备列表
                subDeviceLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.view_alarm_sound:
                // 跳转到告警声音选择页面
                JMonitorAlarmSoundSelectActivity.start(this, currentDevice);
                break;
            default:
                AppLog.warn(TAG, "onClick: unHandle event, please check!");
                break;
        }
    }

    /**
     * 加载NVR子设备信息
     */
    private void loadSubDeviceInfo() {
        // Fetches the NVR's channel map on an io thread and handles it on the main thread. A
        // successful result stores the map, builds the list and chains into loadDeviceCapacity,
        // which keeps the loading view up; a failed result or an error hides the loading view,
        // shows a toast and leaves currentDevice null.
        loadingView.setVisibility(View.VISIBLE);
        Single<ApiResult<SparseArray<CameraInfo>>> single = DeviceRx.syncNvrChannels(nvrDevice);
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the activity's disposables lets onStop cancel
                        // it, so a stopped activity does not receive this result.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<SparseArray<CameraInfo>> result) {
                        AppLog.error(TAG, "initSubDeviceInfo, accept：" + result.isSuccess());

                        if (result.isSuccess()) {
                            // setupSubDeviceList must run before loadDeviceCapacity because it
                            // sets currentDevice, which the capacity request reads.
                            subDevices = result.getData();
                            setupSubDeviceList();
                            loadDeviceCapacity();
                        } else {
                            // 错误提示
                            loadingView.setVisibility(View.GONE);
                            AppLog.warn(TAG, "get sub device info failed");
                            ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        AppLog.warn(TAG, "onError, get sub device info failed:" + e.toString());
                        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
                    }
                });
    }

    /**
     * 设置子设备列表
     */
    private void setupSubDeviceList() {
        // 创建适配器
        subDeviceAdapter = new DeviceListAdapter(this, subDevices);
        // Shows all channels in the overlay list and selects the channel given by the intent, then
        // makes that channel's camera current and shows its label on the channel row.
        subDeviceList.setAdapter(subDeviceAdapter);

        // A key lookup by channel number; a channel absent from the map yields null from
        // SparseArray.get.
        currentDevice = subDevices.get(selectedChannel);
        deviceApi = (CommonDevice) DeviceFactory.createDevice(currentDevice);
        // Rows are zero-based while channels start at 1: channel 3 highlights row 2.
        subDeviceAdapter.setSelectedPosition(selectedChannel - 1);

        String channelLabel = subDeviceAdapter.getChannelLabel(selectedChannel);
        nvrChannelItem.setOptionText(channelLabel);

        // 设置列表项点击事件
        subDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取选中的通道
                CameraInfo subDevice = subDeviceAdapter.getItem(position + 1);
                // Despite its name, key holds an index into the map; SparseArray.indexOfValue
                // compares with == and returns -1 when the object is not stored there.
                int key = subDevices.indexOfValue(subDevice);

                // 防止越界
                if (key >= 0 && key < subDevices.size()) {
                    // 通过索引获取key（通道号）
                    selectedChannel = subDevices.keyAt(key);
                }

                String selectedText = subDeviceAdapter.getChannelLabel(selectedChannel);
                nvrChannelItem.setOptionText(selectedText);

                // The new camera is resolved again from app state by the sub-device's id rather
                // than taken from the map, and a fresh deviceApi is built for it.
                currentDevice = App.getInstance().getAppState().getCameraById(subDevice.getAliDeviceId());
                deviceApi = (CommonDevice) DeviceFactory.createDevice(currentDevice);

                // Reloading the capability set ends in bindPresenter, so the presenter and all its
                // listeners are rebuilt for the new channel.
                loadDeviceCapacity();
                subDeviceLayout.setVisibility(View.GONE);

                // Highlights the tapped row directly rather than deriving it from selectedChannel.
                subDeviceAdapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Requests currentDevice's capability set on io and handles the boolean result on the main
     * thread. Success binds a presenter over the capability, enables the controls and loads
     * settings; failure binds a presenter with a null capability, which leaves every group
     * visible, and disables the controls.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(currentDevice).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSuccess -> {
                    // The failure is logged before the isStarted check, so it is recorded even
                    // when the result is then dropped.
                    if (!isSuccess) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + currentDevice.toDebugString());
                    }
                    // A stopped activity ignores the result and leaves the loading view showing.
                    if (!isStarted()) return;
                    loadingView.setVisibility(View.INVISIBLE);
                    if (isSuccess) {
                        // The capability is read from the camera's cloud state and cast, so after
                        // a successful request that state must be a CommonDeviceCapacity.
                        bindPresenter((CommonDeviceCapacity) currentDevice.getCloudState());
                        //  初始化控件的显示状态
                        setControlsEnabled(true);
                        // Loads settings right away; loadLinkageStatus, started inside
                        // bindPresenter, calls onStart4 again once its property request succeeds.
                        alarmPresenter.onStart4();
                    }
                    else {
                        ToastHelper2.showToast(
                                currentDevice.isStreamReady() ? getString(R.string.get_capacity_failed) : getString(R.string.there_is_not_any_device_in_channel));
                        bindPresenter(null);
                        setControlsEnabled(false);
                    }
                });
        if (disposable != null) {
            // Tracked so onStop can cancel the request.
            disposables.add(disposable);
        }
    }

    /**
     * 请求当前设备的属性，完成后刷新告警设置
     */
    private void loadLinkageStatus() {
        // Requests currentDevice's properties through the shared dispatcher. The returned value is
        // not read here: success only hides the loading view and reruns the presenter's onStart4,
        // and failure only hides the loading view.
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(currentDevice, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // As with the other callbacks, a stopped activity skips all view work.
                if (!isStarted()) return;
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                if (!isStarted()) return;
                loadingView.setVisibility(View.INVISIBLE);
                // 刷新告警设置
                if (alarmPresenter != null) {
                    alarmPresenter.onStart4();
                }
            }
        });
    }


    /**
     * 静态启动方法
     */
    public static void launch(Context context, CameraInfo cameraInfo, int channelID) {
        // Writes the two extras that onPrepare reads, so the key strings must stay identical on
        // both sides; cameraInfo is the NVR itself, which is looked up again by id on arrival.
        Intent intent = new Intent(context, NvrSettingAlarmActivity.class);

        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", channelID);
        context.startActivity(intent);
    }

    /**
     * Owns the four AlarmSettingGroups and routes clicks on their rows: enable and sound rows go
     * to the toggle hooks, which do nothing here, while sensitivity, time and area rows open
     * separate screens for the current camera. onFinish2 must run before the first click because
     * it installs the listeners; onStart4 runs loadAll and then onRefreshed.
     */
    private class AlarmPresenter implements TaskCallback, View.OnClickListener {
        /**
         * Both this field and the next hold the same outer instance; activity is passed as the
         * launching context and activity2 is used to read currentDevice at click time.
         */
        final NvrSettingAlarmActivity activity2 = NvrSettingAlarmActivity.this;
        protected NvrSettingAlarmActivity activity = NvrSettingAlarmActivity.this;
        /**
         * Null when the capability load failed; every visibility check in this class treats null
         * as if the feature were supported.
         */
        protected CommonDeviceCapacity device;//设备能力集
        protected AlarmSettingGroup faceGroup;
        protected AlarmSettingGroup motionGroup;
        protected AlarmSettingGroup crossBorderGroup;
        protected AlarmSettingGroup areaGroup;

        /**
         * The groups wrap the views bound by updateControls, so a presenter must only be created
         * after those lookups have run.
         */
        public AlarmPresenter(CommonDeviceCapacity device) {
            this.device = device;
            faceGroup = new AlarmSettingGroup(faceRecognitionSwitch, faceSensitivityItem, faceTimeItem, faceAreaItem, faceSoundSwitch);
            motionGroup = new AlarmSettingGroup(motionDetectSwitch, motionSensitivityItem, motionTimeItem, motionAreaItem, motionSoundSwitch);
            crossBorderGroup = new AlarmSettingGroup(crossBorderSwitch, crossBorderSensitivityItem, crossBorderTimeItem, crossBorderAreaItem, crossBorderSoundSwitch);
            areaGroup = new AlarmSettingGroup(areaDetectSwitch, areaSensitivityItem, areaDetectTimeItem, areaDetectAreaItem, areaDetectSoundSwitch);
        }

        /**
         * Load, then refresh; both hooks are empty in this class, so only a subclass actually
         * loads anything.
         */
        @Override
        public void onStart4() {
            loadAll();
            onRefreshed();
        }

        /**
         * Makes this presenter the click listener of all twenty group views, replacing whatever an
         * earlier presenter installed, then shows each group only when the capability reports its
         * feature.
         */
        @Override
        public void onFinish2() {
            faceRecognitionSwitch.setOnClickListener(this);
            faceSensitivityItem.setOnClickListener(this);
            faceTimeItem.setOnClickListener(this);
            faceAreaItem.setOnClickListener(this);
            faceSoundSwitch.setOnClickListener(this);
            motionDetectSwitch.setOnClickListener(this);
            motionSensitivityItem.setOnClickListener(this);
            motionTimeItem.setOnClickListener(this);
            motionAreaItem.setOnClickListener(this);
            motionSoundSwitch.setOnClickListener(this);
            crossBorderSwitch.setOnClickListener(this);
            crossBorderSensitivityItem.setOnClickListener(this);
            crossBorderTimeItem.setOnClickListener(this);
            crossBorderAreaItem.setOnClickListener(this);
            crossBorderSoundSwitch.setOnClickListener(this);
            areaDetectSwitch.setOnClickListener(this);
            areaSensitivityItem.setOnClickListener(this);
            areaDetectTimeItem.setOnClickListener(this);
            areaDetectAreaItem.setOnClickListener(this);
            areaDetectSoundSwitch.setOnClickListener(this);

            // With no capability every group stays visible; otherwise motion follows
            // hasMotionDetect, face hasPersonDetect, cross-border hasVgLine and area hasVgRect.
            motionGroup.setGroupVisible(device != null ? device.hasMotionDetect() : true);
            faceGroup.setGroupVisible(device != null ? device.hasPersonDetect() : true);
            crossBorderGroup.setGroupVisible(device != null ? device.hasVgLine() : true);
            areaGroup.setGroupVisible(device != null ? device.hasVgRect() : true);

            // The reminder sound title and picker show when there is no capability or when the
            // device reports a speaker.
            int visibility = device == null || device.hasSpeaker() ? View.VISIBLE : View.GONE;
            reminderSoundText.setVisibility(visibility);
            alarmSoundItem.setVisibility(visibility);
        }

        /**
         * Hooks for subclasses, together with the toggles below; the base versions all do nothing.
         */
        protected void loadAll() {}

        protected void onRefreshed() {}

        protected void toggleAreaSound() {}

        protected void toggleAreaEnable() {}

        protected void toggleCrossBorderSound() {}

        protected void toggleCrossBorderEnable() {}

        protected void toggleMotionSound() {}

        protected void toggleMotionEnable() {}

        protected void toggleFaceSound() {}

        protected void toggleFaceEnable() {}

        /**
         * Enable and sound rows return after their toggle while navigation rows break; nothing
         * follows the switch, so both exits end the method the same way. The third argument
         * differs per row: sensitivity passes 1 for face, 0 for motion, 3 for cross-border and 2
         * for area; time passes 2, 1, 4 and 3 in the same order.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_face_recognition:
                    toggleFaceEnable();
                    return;
                case R.id.view_face_recognition_sensitivity:
                    JSettingSensitivityActivity.start(activity, activity2.currentDevice, 1);
                    break;
                case R.id.view_face_recognition_time: {
                    JSettingAlarmTimeActivity.start(activity, activity2.currentDevice, 2);
                    return;
                }
                case R.id.view_face_recognition_area:
                    JHumanVideoActivity.start(activity, activity2.currentDevice);
                    break;
                case R.id.view_face_recognition_sound:
                    toggleFaceSound();
                    return;
                case R.id.view_motion_detect:
                    toggleMotionEnable();
                    return;
                case R.id.view_motion_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, activity2.currentDevice, 0);
                    break;
                case R.id.view_motion_detect_time: {
                    JSettingAlarmTimeActivity.start(activity, activity2.currentDevice, 1);
                    break;
                }
                case R.id.view_motion_detect_area: {
                    JMotionVideoActivity.start(activity, activity2.currentDevice);
                    break;
                }
                case R.id.view_motion_detect_sound: {
                    toggleMotionSound();
                    break;
                }
                case R.id.view_cross_border_detect_sensitivity: {
                    JSettingSensitivityActivity.start(activity, activity2.currentDevice, 3);
                    break;
                }
                case R.id.view_cross_border_detect:
                    toggleCrossBorderEnable();
                    return;
                case R.id.view_cross_border_detect_time: {
                    JSettingAlarmTimeActivity.start(activity, activity2.currentDevice, 4);
                    break;
                }
                case R.id.view_cross_border_detect_area: {
                    JVGLineVideoActivity.start(activity, activity2.currentDevice);
                    // This case opens the line page.
                    break;
                }
                case R.id.view_cross_border_detect_sound: {
                    toggleCrossBorderSound();
                    break;
                }
                case R.id.view_area_detect_sensitivity: {
                    JSettingSensitivityActivity.start(activity, activity2.currentDevice, 2);
                    break;
                }
                case R.id.view_area_detect:
                    toggleAreaEnable();
                    return;
                case R.id.view_area_detect_time: {
                    JSettingAlarmTimeActivity.start(activity, activity2.currentDevice, 3);
                    break;
                }
                case R.id.view_area_detect_area: {
                    JVGRectVideoActivity.start(activity, activity2.currentDevice);
                    break;
                }
                case R.id.view_area_detect_sound: {
                    toggleAreaSound();
                    break;
                }
                default:
                    AppLog.error(TAG, "onClick: unHandle click event, may handle by inherit presenter");

            }
        }
    }


    /**
     * The only presenter created here; it fills the load and toggle hooks by calling deviceApi.
     * Enable toggles flip their switch first, send enable 1 or 0 and reload all settings on
     * success; sound toggles send the switch's checked state as sounden and flip it back on any
     * failure.
     */
    private class DeviceAlarmPresenter extends AlarmPresenter {
        /**
         * Decides whether sound switches may appear: true with no capability, otherwise the
         * device's speaker support. onFinish2 and every updateItems call pass it on to the groups.
         */
        private boolean isSupported;

        public DeviceAlarmPresenter(CommonDeviceCapacity device) {
            super(device);

            isSupported = (device != null ? device.hasSpeaker() : true);
        }

        @Override
        public void onStart4() {
            super.onStart4();
        }

        /**
         * After the base wiring, repeats the face switch visibility check and hides the face sound
         * switch on devices without a speaker.
         */
        @Override
        public void onFinish2() {
            super.onFinish2();

            // 人脸识别控制项
            faceRecognitionSwitch.setVisibility(device == null || device.hasPersonDetect() ? View.VISIBLE : View.GONE);
            faceGroup.setSoundVisible(isSupported);
        }

        @Override
        protected void loadAll() {
            loadDetectInfo();
            loadLinkageInfo();
        }

        /**
         * Nothing to do; the detect-config observer redraws the groups itself.
         */
        @Override
        protected void onRefreshed() {
        }

        /**
         * Sends the sound switch's current checked state without flipping it first: checked gives
         * sounden 1, unchecked 0, through setCa2VgRectFromMap.
         */
        @Override
        protected void toggleAreaSound() {
            loadingView.setVisibility(View.VISIBLE);
            final boolean checked = areaDetectSoundSwitch.isChecked();
            int soundEnable;
            if (checked) {
                soundEnable = 1;
            } else {
                soundEnable = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("sounden", soundEnable);
            deviceApi.setCa2VgRectFromMap(args, new ObjectPanelCallback<JcpResult>() {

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
                    // When stopped, the result is dropped, the loading view stays up and the
                    // switch is not reverted.
                    if (!isStarted()) return;
                    loadingView.setVisibility(View.INVISIBLE);
                    // A transport failure or a failed JcpResult restores the previous checked state.
                    if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleAreaDetectionSoundSwitch() response:%s", response.getData()));
                        areaDetectSoundSwitch.setChecked(!areaDetectSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Unlike the sound rows, the switch is flipped before the request and enabled captures the
         * new state: a deselected switch becomes selected and sends enable 1 through
         * setVgRectFromMap.
         */
        @Override
        protected void toggleAreaEnable() {
            loadingView.setVisibility(View.VISIBLE);
            areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
            final boolean enabled = areaDetectSwitch.isSelected();
            int open;
            if (enabled) {
                open = 1;
            } else {
                open = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("enable", open);
            deviceApi.setVgRectFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                    // When stopped, the result is dropped and the switch keeps its flipped state.
                    if (!isStarted()) return;
                    String msg;
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            // A device result that reports an unknown command gets the
                            // unsupported-device toast; a null result or any other failure gets
                            // the generic failure toast.
                            if (result != null && result.isNoSuchCommand()) {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_no_support_device);
                            } else {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_failed);
                            }
                            ToastHelper2.showToast(msg);
                        } else {
                            // On success the new state is kept and the loading view stays visible
                            // until loadDetectInfo has re-read all four configs and redrawn the
                            // groups.
                            DeviceAlarmPresenter.this.loadAll();
                            return;
                        }
                    } else {
                        AppLog.warn(TAG, "setAreaDetectConfig:" + response);
                        // A response code of 6300 shows the unsupported-device toast. Any other
                        // transport failure flips the switch back.
                        if (response.getCode() != 6300) {
                            areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
                        } else {
                            msg = getString(R.string.setting_no_support_device);
                            ToastHelper2.showToast(msg);
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Every path that reaches here restores the switch to its state before the click.
                    areaDetectSwitch.setSelected(!enabled);
                }
            });
        }

        @Override
        protected void toggleCrossBorderSound() {
            // Same pattern as the area sound toggle, sending sounden through setCa2VgLineFromMap.
            loadingView.setVisibility(View.VISIBLE);
            final boolean checked = crossBorderSoundSwitch.isChecked();
            int soundEnable;
            if (checked) {
                soundEnable = 1;
            } else {
                soundEnable = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("sounden", soundEnable);
            deviceApi.setCa2VgLineFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                    // When stopped, the result is dropped without reverting the switch or hiding
                    // the loading view.
                    if (!isStarted()) return;
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleCrossBorderDetectionSoundSwitch() response:%s", response.getData()));
                        crossBorderSoundSwitch.setChecked(!crossBorderSoundSwitch.isChecked());
                    }
                }
            });
        }

        @Override
        protected void toggleCrossBorderEnable() {
            // Same flow as the area enable toggle, sending enable 1 or 0 for cross-border
            // detection through setVgLineFromMap.
            loadingView.setVisibility(View.VISIBLE);
            crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
            final boolean enabled = crossBorderSwitch.isSelected();
            int open;
            if (enabled) {
                open = 1;
            } else {
                open = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("enable", open);
            deviceApi.setVgLineFromMap(args, new ObjectPanelCallback<JcpResult>() {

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
                    if (!isStarted()) return;
                    String msg;
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        // Success is checked first here, but the outcomes match the area toggle:
                        // reload on success, a toast for a failed device result.
                        if (result != null && result.isSuccess()) {
                            DeviceAlarmPresenter.this.loadAll();
                            return;
                        }
                        if (result != null && result.isNoSuchCommand()) {
                            AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                            msg = getString(R.string.setting_no_support_device);
                        } else {
                            AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                            msg = getString(R.string.setting_failed);
                        }
                        ToastHelper2.showToast(msg);
                    } else {
                        AppLog.warn(TAG, "setCrossBorderDetectConfig:" + response);
                        // Code 6300 shows the unsupported-device toast; any other transport
                        // failure flips the switch, and the line after the branches then sets it
                        // back to its state before the click.
                        if (response.getCode() != 6300) {
                            crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
                        } else {
                            msg = getString(R.string.setting_no_support_device);
                            ToastHelper2.showToast(msg);
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Every path that reaches here restores the switch to its state before the click.
                    crossBorderSwitch.setSelected(!enabled);
                }
            });
        }

        @Override
        protected void toggleMotionSound() {
            // Same pattern as the area sound toggle, sending sounden for motion detection through
            // setCa2MdFromMap.
            loadingView.setVisibility(View.VISIBLE);
            final boolean checked = motionSoundSwitch.isChecked();
            int soundEnable;
            if (checked) {
                soundEnable = 1;
            } else {
                soundEnable = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("sounden", soundEnable);
            deviceApi.setCa2MdFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                    if (!isStarted()) return;
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                        AppLog.warn(TAG, String.format("toggleMotionDetectionSoundSwitch() response:%s", response.getData()));
                        motionSoundSwitch.setChecked(!motionSoundSwitch.isChecked());
                    }
                }
            });
        }

        @Override
        protected void toggleMotionEnable() {
            // Same flow as the area enable toggle, sending enable 1 or 0 for motion detection
            // through setMdMbFromMap.
            loadingView.setVisibility(View.VISIBLE);
            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
            final boolean enabled = motionDetectSwitch.isSelected();
            int open;
            if (enabled) {
                open = 1;
            } else {
                open = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("enable", open);
            deviceApi.setMdMbFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                    if (!isStarted()) return;
                    String msg;
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_no_support_device);
                            } else {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_failed);
                            }
                            ToastHelper2.showToast(msg);
                        } else {
                            // Reloading rereads the motion config, so the group's rows are redrawn
                            // from the device's own value rather than from this switch.
                            DeviceAlarmPresenter.this.loadAll();
                            return;
                        }
                    } else {
                        AppLog.warn(TAG, "setMotionDetectConfig:" + response);
                        if (response.getCode() != 6300) {
                            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                        } else {
                            msg = getString(R.string.setting_no_support_device);
                            ToastHelper2.showToast(msg);
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Every path that reaches here restores the switch to its state before the click.
                    motionDetectSwitch.setSelected(!enabled);
                }
            });
        }

        @Override
        protected void toggleFaceSound() {
            // Same pattern as the area sound toggle, sending sounden for face detection through
            // setCa2HumanDetectFromMap.
            loadingView.setVisibility(View.VISIBLE);
            final boolean checked = faceSoundSwitch.isChecked();
            int soundEnable;
            if (checked) {
                soundEnable = 1;
            } else {
                soundEnable = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("sounden", soundEnable);
            deviceApi.setCa2HumanDetectFromMap(args, new ObjectPanelCallback<JcpResult>() {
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
                    if (!isStarted()) return;
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                        AppLog.warn(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s", response.getData()));
                        faceSoundSwitch.setChecked(!faceSoundSwitch.isChecked());
                    }
                }
            });
        }

        @Override
        protected void toggleFaceEnable() {
            // Same flow as the area enable toggle, sending enable 1 or 0 for face detection
            // through setHumanDetectFromMap.
            loadingView.setVisibility(View.VISIBLE);
            faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
            final boolean enabled = faceRecognitionSwitch.isSelected();
            int open;
            if (enabled) {
                open = 1;
            } else {
                open = 0;
            }
            CommandArgs args = new CommandArgs();
            args.putInt("enable", open);
            deviceApi.setHumanDetectFromMap(args, new ObjectPanelCallback<JcpResult>() {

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
                    if (!isStarted()) return;
                    String msg;
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_no_support_device);
                            } else {
                                AppLog.warn(TAG, "setVolumeMicConfig: failure:" + result);
                                msg = getString(R.string.setting_failed);
                            }
                            ToastHelper2.showToast(msg);
                        } else {
                            DeviceAlarmPresenter.this.loadAll();
                            return;
                        }
                    } else {
                        AppLog.warn(TAG, "setPeopleDetectConfig:" + response);
                        if (response.getCode() != 6300) {
                            faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
                        } else {
                            msg = getString(R.string.setting_no_support_device);
                            ToastHelper2.showToast(msg);
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Every path that reaches here restores the switch to its state before the click.
                    faceRecognitionSwitch.setSelected(!enabled);
                }
            });
        }


        /**
         * Issues four independent reads, one per group's sound switch, with results on the UI
         * thread. soundEnable equal to 1 checks the switch and any other value unchecks it; a
         * failed or empty reply leaves it unchanged. getCa2MdCfgDirect feeds motion,
         * getSoundDownEnable area, getCa2HumanDetectCfg face and getSoundDown cross-border, and
         * none of these callbacks checks isStarted.
         */
        private void loadLinkageInfo() {//移动、区域、人脸、越界的提示音开关
            deviceApi.getCa2MdCfgDirect(new ObjectPanelCallback<AudioSwitchConfig>() {

                @Override
                public Class<?> getType() {
                    return AudioSwitchConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<AudioSwitchConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        boolean checked = response.getData().getSoundEnable() == 1;
                        motionGroup.setSoundChecked(checked);
                    } else {
                        AppLog.warn(TAG, String.format("getMotionDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            deviceApi.getSoundDownEnable(new ObjectPanelCallback<SoundEnableConfig>() {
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
                        boolean checked = response.getData().getSoundEnable() == 1;
                        areaGroup.setSoundChecked(checked);
                    } else {
                        AppLog.warn(TAG, String.format("getAreaDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            deviceApi.getCa2HumanDetectCfg(new ObjectPanelCallback<SpeakerSwitchConfig>() {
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
                        boolean checked = response.getData().getSoundEnable() == 1;
                        faceGroup.setSoundChecked(checked);
                    } else {
                        AppLog.warn(TAG, String.format("getPeopleDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
            deviceApi.getSoundDown(new ObjectPanelCallback<SoundSwitchConfig>() {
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
                        boolean checked = response.getData().getSoundEnable() == 1;
                        crossBorderGroup.setSoundChecked(checked);
                    } else {
                        AppLog.warn(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
        }

        /**
         * On an io thread, fires four config reads and waits on a latch for up to 5000 ms, then
         * emits true whether or not every reply arrived. The main-thread observer redraws each
         * group from the configs cached on currentDevice, so a late or failed read shows an
         * earlier cached value, or the collapsed state when nothing was cached.
         */
        private void loadDetectInfo() {//检测相关信息
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // 等待四个检测配置请求返回
                    final CountDownLatch latch = new CountDownLatch(4);

                    deviceApi.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                        @Override
                        public Class<DetectConfig> getType() {
                            return DetectConfig.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            // Delivered off the UI thread; the callback only stores the config,
                            // and the views are updated later on the main thread.
                            return false;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<DetectConfig> response) {
                            if (isStarted()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    // Stored in the camera's settings cache; the observer reads it
                                    // back from there, not from this response.
                                    currentDevice.getSettingsConfig().getDetectConfig().setValue(response.getData());
                                } else {
                                    AppLog.warn(TAG, String.format("getPeopleDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            latch.countDown();
                        }
                    });
                    deviceApi.getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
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
                            if (isStarted()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    currentDevice.getSettingsConfig().getBasicDetectConfig().setValue(response.getData());
                                } else {
                                    AppLog.warn(TAG, String.format("getMotionDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            latch.countDown();
                        }
                    });
                    // The area group's state comes from this read: getVgRectCfg fills the
                    // MotionConfig slot.
                    deviceApi.getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {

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
                            if (isStarted()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    currentDevice.getSettingsConfig().getMotionConfig().setValue(response.getData());
                                } else {
                                    AppLog.warn(TAG, String.format("getAreaDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            latch.countDown();
                        }
                    });
                    // The cross-border group's state comes from this read: getVgLineCfg fills the
                    // MotionAreaConfig slot.
                    deviceApi.getVgLineCfg(new ObjectPanelCallback<MotionAreaConfig>() {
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
                            if (isStarted()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    currentDevice.getSettingsConfig().getMotionAreaConfig().setValue(response.getData());
                                } else {
                                    AppLog.warn(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            latch.countDown();
                        }
                    });

                    try {
                        // The boolean result is ignored, so a timeout simply continues with
                        // whatever replies have arrived; an interrupt is printed and also
                        // continues.
                        latch.await(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    emitter.onSuccess(true);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // Uses isDestroyed rather than isStarted, so a stopped but still
                            // existing activity still redraws.
                            if (isDestroyed()) return;

                            DeviceAlarmPresenter presenter = DeviceAlarmPresenter.this;

                            // An enable value of 1 shows the group's detail rows and sensitivity
                            // text; a missing config or any other value collapses them. The face
                            // group reads the DetectConfig filled by getHumanDetectCfg.
                            if (currentDevice.getSettingsConfig().getDetectConfig().getValue() != null && currentDevice.getSettingsConfig().getDetectConfig().getValue().getEnable() == 1) {
                                presenter.faceGroup.updateItems(true, presenter.isSupported);
                                presenter.faceGroup.refreshSensitivity(presenter.outerActivity().currentDevice.getSettingsConfig().getDetectConfig().getValue().getThresh());
                            } else {
                                presenter.faceGroup.updateItems(false, presenter.isSupported);
                            }

                            // The motion group reads the BasicDetectConfig filled by getMdMbCfg.
                            if (currentDevice.getSettingsConfig().getBasicDetectConfig().getValue() != null && currentDevice.getSettingsConfig().getBasicDetectConfig().getValue().getEnable() == 1) {
                                presenter.motionGroup.updateItems(true, presenter.isSupported);
                                presenter.motionGroup.refreshSensitivity(presenter.outerActivity().currentDevice.getSettingsConfig().getBasicDetectConfig().getValue().getThresh());
                            } else {
                                presenter.motionGroup.updateItems(false, presenter.isSupported);
                            }

                            // The cross-border group reads the MotionAreaConfig filled by
                            // getVgLineCfg.
                            if (currentDevice.getSettingsConfig().getMotionAreaConfig().getValue() != null && currentDevice.getSettingsConfig().getMotionAreaConfig().getValue().getEnable() == 1) {
                                presenter.crossBorderGroup.updateItems(true, presenter.isSupported);
                                presenter.crossBorderGroup.refreshSensitivity(presenter.outerActivity().currentDevice.getSettingsConfig().getMotionAreaConfig().getValue().getThresh());
                            } else {
                                presenter.crossBorderGroup.updateItems(false, presenter.isSupported);
                            }

                            // The area group reads the MotionConfig filled by getVgRectCfg.
                            if (currentDevice.getSettingsConfig().getMotionConfig().getValue() != null && currentDevice.getSettingsConfig().getMotionConfig().getValue().getEnable() == 1) {
                                presenter.areaGroup.updateItems(true, presenter.isSupported);
                                presenter.areaGroup.refreshSensitivity(presenter.outerActivity().currentDevice.getSettingsConfig().getMotionConfig().getValue().getThresh());
                            } else {
                                presenter.areaGroup.updateItems(false, presenter.isSupported);
                            }

                            // This is also where the loading view left showing by a successful
                            // enable toggle is finally hidden.
                            loadingView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed; the loading view keeps whatever visibility
                            // it had.
                            e.printStackTrace();
                        }
                    });

        }

        /**
         * Returns the same instance as the activity and activity2 fields; the observer uses it to
         * read currentDevice.
         */
        final NvrSettingAlarmActivity outerActivity() {
            return NvrSettingAlarmActivity.this;
        }
    }

    /**
     * Always builds a DeviceAlarmPresenter, passing a null capability through unchanged.
     */
    private AlarmPresenter createPresenter(CommonDeviceCapacity device) {
        return new DeviceAlarmPresenter(device);
    }

    /**
     * Replaces the presenter, then onFinish2 points every alarm row listener at the new one and
     * sets group visibility. The property request runs only when there is a real capability, so
     * after a failed load only visibility is set up.
     */
    private void bindPresenter(CommonDeviceCapacity device) {
        alarmPresenter = createPresenter(device);
        alarmPresenter.onFinish2();
        if (device != null) {
            loadLinkageStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // alarmPresenter is null until the first capability load finishes, so resuming before then
        // reloads nothing.
        if (alarmPresenter != null) {
            // Returning from a sensitivity, time or area screen opened by the presenter also
            // passes through here, so those changes are read back from the device.
            alarmPresenter.onStart4();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 取消所有未完成的RxJava订阅
        disposables.clear();
    }

    /**
     * 告警设置组控制器：管理单个告警类型的所有UI元素
     * 负责统一管理告警设置的各项UI控件组
     */
    private class AlarmSettingGroup {
        /**
         * All five views are fixed at construction and come from updateControls; each new
         * presenter creates new groups over the same views.
         */
        private CheckSettingItemView switchView;          // 开关视图
        private CommonSettingItemView2 sensitivityItem;   // 灵敏度选项
        private CommonSettingItemView2 timeItem;          // 时间设置选项
        private CommonSettingItemView2 areaItem;          // 区域设置选项
        private TurnOnOffSettingItemView soundSwitch;     // 声音开关

        /**
         * 构造函数：初始化告警设置组
         *
         * @param switchView       开关视图
         * @param sensitivityItem  灵敏度选项视图
         * @param timeItem         时间设置视图
         * @param areaItem         区域设置视图
         * @param soundSwitch      声音开关视图
         */
        public AlarmSettingGroup(CheckSettingItemView switchView, CommonSettingItemView2 sensitivityItem,
                            CommonSettingItemView2 timeItem, CommonSettingItemView2 areaItem,
                            TurnOnOffSettingItemView soundSwitch) {
            this.switchView = switchView;
            this.sensitivityItem = sensitivityItem;
            this.timeItem = timeItem;
            this.areaItem = areaItem;
            this.soundSwitch = soundSwitch;
        }

        /**
         * 更新所有UI元素的状态
         *
         * @param enabled 开关是否开启
         * @param isSoundsSwitches 声音开关是否显示
         */
        public void updateItems(boolean enabled, boolean isSoundsSwitches) {
            // The detail rows follow both the requested state and the switch's own visibility, so
            // a group hidden by setGroupVisible stays collapsed even when enabled is true. The
            // sound switch also needs isSoundsSwitches: enabled with a visible switch but no
            // speaker shows sensitivity, time and area, and hides sound.
            switchView.setSelected(enabled);
            boolean isVisible = switchView.getVisibility() == View.VISIBLE;
            boolean isEnabled = isVisible && enabled;

            switchView.setSelected(enabled);
            sensitivityItem.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            timeItem.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            areaItem.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            soundSwitch.setVisibility(isEnabled && isSoundsSwitches ? View.VISIBLE : View.GONE);
        }

        /**
         * 设置组的可见性
         *
         * @param visible 是否可见
         */
        public void setGroupVisible(boolean visible) {
            // Hiding also collapses the detail rows; showing reveals only the switch and leaves
            // the rows for updateItems to decide.
            switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                sensitivityItem.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
                areaItem.setVisibility(View.GONE);
                soundSwitch.setVisibility(View.GONE);
            }
        }

        /**
         * 刷新灵敏度显示
         *
         * @param humanSensitivity 灵敏度数值（不大于30为低，不小于70为高，其余为中）
         */
        private void refreshSensitivity(int humanSensitivity) {
            // Worked values: 0 and 30 give low, 31 and 69 medium, 70 high, and anything above 100
            // still reads high. Any negative value maps to -1, which only logs a warning and
            // leaves the row's text unchanged.
            int sensitivityLevel;

            // 灵敏度数值映射为级别
            if (humanSensitivity > -1 && humanSensitivity <= 30) {
                sensitivityLevel = 1;
            } else if (humanSensitivity >= 70) {
                sensitivityLevel = 3;
            } else if (humanSensitivity > -1) {
                sensitivityLevel = 2;
            } else {
                sensitivityLevel = -1;
            }

            AppLog.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
            switch (sensitivityLevel) {
                case 1:
                    sensitivityItem.setOptionText(getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityItem.setOptionText(getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityItem.setOptionText(getString(R.string.level_high));
                    break;
                default:
                    AppLog.warn(TAG, String.format("refreshAlarmSwitches: invalid jco sensitivity level: %s, humanSensitivity: %s, please check!", sensitivityLevel, humanSensitivity));
                    break;
            }
        }

        /**
         * 设置声音开关状态
         *
         * @param checked 是否开启
         */
        private void setSoundChecked(boolean checked) {
            // Called from the loadLinkageInfo callbacks with each device reply.
            soundSwitch.setChecked(checked);
        }

        /**
         * 设置声音开关可见性
         *
         * @param soundSwitchVisible 是否可见
         */
        private void setSoundVisible(boolean soundSwitchVisible) {
            // A null sound view is skipped instead of failing.
            if (soundSwitch != null) {
                soundSwitch.setVisibility(soundSwitchVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
