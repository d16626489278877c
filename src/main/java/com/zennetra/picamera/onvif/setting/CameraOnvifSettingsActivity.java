/*
 * Builds the camera settings screen for a LAN camera. It finds the setting rows, hides rows that
 * do not apply, loads the camera's on-screen name and login-verification mode in the background,
 * and opens a sub-screen for each tapped row. The device arrives through the cache key that start
 * puts in the intent, which the base class's onPrepare reads back. settingType, from the same
 * intent, decides whether the hotspot rows show. SettingsHelper handles the storage and password
 * rows, and the activity handles the other clicks. Background requests are registered with
 * addDisposable, cleared in onPause and made again in onResume.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingNetworkActivity;
import com.zennetra.picamera.devicesetting.sky.SettingPasswordActivity;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * IPC设置界面
 */
public class CameraOnvifSettingsActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = CameraOnvifSettingsActivity.class.getSimpleName();
    private CommonTitleView titleView = null;//标题栏
    private CommonSettingLayout settingLayout = null;//设置布局
    private CommonSettingItemView nameItem = null;//名称
    private CommonSettingItemView alarmSwitchItem = null;//消息通知
    private CommonSettingItemView cruiseItem = null;//巡航
    private CommonSettingItemView storageItem = null;//存储空间
    private CommonSettingItemView imageItem = null;//图像设置
    private CommonSettingItemView passwordItem = null;//设备密码
    private CommonSettingItemView timeZoneItem = null;//时区
    private TurnOnOffSettingItemView4 movingTrackItem;//移动追踪
    private CommonSettingItemView cloudServiceItem = null;//云服务
    private CommonSettingItemView networkItem = null;//网络设置
    // 视频设置
    private CommonSettingItemView videoSettingItem;
    //红外模式
    private CommonSettingItemView infraredItem;
    //音量调节
    private CommonSettingItemView volumeItem;
    //热点名称
    private CommonSettingItemView apNameItem;
    //热点密码
    private CommonSettingItemView apPasswordItem;
    //高级设置
    private CommonSettingItemView advanceItem;

    private TextView disconnectView;

    /**
     * Comes from the extra_type intent extra and is 1 when the extra is missing. A value of 1
     * shows the hotspot name and password rows, and the value is also passed on to the device-info
     * screen.
     */
    private int settingType;
    private CommonSettingItemView deviceVerificationItem;


    private LoadingView loadingView = null;
    /**
     * May be null when the camera is not bound to the account; it is handed as is to
     * SettingNetworkActivity and SettingPasswordActivity.
     */
    private CameraInfo deviceInfo = null;
    /**
     * Created in initViews; onResume and onDestroy check it for null before using it.
     */
    private SettingsHelper settingsHelper = null;

    /**
     * The OnvifDevice itself is not put into the Intent. It is stored in TimedObjectCache, and
     * only the returned key travels as extra_data_key; OnvifBaseActivity.onPrepare uses that key
     * to take the device back. type becomes settingType on the new screen.
     */
    public static void start(Context context, OnvifDevice onvifDevice, int type) {
        Intent starter = new Intent(context, CameraOnvifSettingsActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        starter.putExtra("extra_data_key", key);
        starter.putExtra("extra_type", type);
        context.startActivity(starter);
    }

    /**
     * updateControls must already have filled the row fields, because onFinish2 binds and hides
     * rows straight away.
     */
    @Override
    public void initViews() {
        settingsHelper = new SettingsHelper();
        settingsHelper.onFinish2();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The account's cloud entry for this camera (device name = serial number), if bound.
        deviceInfo = App.getInstance().getAppState().getCameraByDeviceName(onvifDevice.getName());
        settingType = getIntent().getIntExtra("extra_type", 1);
        // showError, refreshUi and initViews use view fields, so updateControls must already have
        // assigned them; showError also starts both background requests.
        showError();
        refreshUi();
        initViews();
    }

    /**
     * 刷新当前界面配置
     */
    @Override
    public void showError() {
        // Despite its name, showError refreshes the screen from the device. It starts the OSD-name
        // request, sets row visibility, then starts the login-mode request, and it runs both in
        // onPrepare and on every onResume.
        requestDeviceName();
        // settingType 1, which is also the default, shows the hotspot rows; any other value, such
        // as 2, hides them with GONE so they take no space.
        if (settingType == 1) {
            apPasswordItem.setVisibility(View.VISIBLE);
            apNameItem.setVisibility(View.VISIBLE);
        } else {
            apPasswordItem.setVisibility(View.GONE);
            apNameItem.setVisibility(View.GONE);
        }
        // The password-verification row appears only when the device flag checked here is true;
        // for every other device it is GONE.
        if (!onvifDevice.isSkyworthDevice()) {
            deviceVerificationItem.setVisibility(View.GONE);
        } else {
            deviceVerificationItem.setVisibility(View.VISIBLE);
        }
        // The reply sets the verification row's text asynchronously; nothing else on this screen
        // waits for it.
        requestLoginMode();
    }

    @Override
    protected void initViews2() {
        // Views must be found before hideError attaches listeners to them, so this order matters.
        updateControls();
        hideError();
    }

    /**
     * 绑定点击事件
     */
    @Override
    public void hideError() {
        // Despite its name, hideError only registers this activity as click listener. The storage
        // and password rows are bound by SettingsHelper instead, so their clicks go to its
        // onClick.
        nameItem.setOnClickListener(this);
        timeZoneItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        imageItem.setOnClickListener(this);
        disconnectView.setOnClickListener(this);
        videoSettingItem.setOnClickListener(this);
        infraredItem.setOnClickListener(this);
        volumeItem.setOnClickListener(this);
        apNameItem.setOnClickListener(this);
        apPasswordItem.setOnClickListener(this);
        alarmSwitchItem.setOnClickListener(this);
        deviceVerificationItem.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
    }

    private void openNetworkSettings() {
        SettingNetworkActivity.start(this, deviceInfo);
    }

    @Override
    public void onClick(View v) {
        // Each case opens one sub-screen for the current onvifDevice. The storage and password
        // rows never arrive here because SettingsHelper is their listener.
        switch (v.getId()) {
            case R.id.view_setting_name: {
                // This is the only sub-screen that is also given settingType.
                OnvifSettingDeviceInfoActivity.launch(this, onvifDevice, settingType);
                break;
            }
            //修改热点名称
            case R.id.view_change_ap_name: {
                OnvifModifyApNameActivity.start(this, onvifDevice);
                break;
            }
            //修改热点密码
            case R.id.view_change_ap_password: {
                OnvifModifyApPasswordActivity.start(this, onvifDevice);
                break;
            }
            //设备密码校验
            case R.id.view_device_verification: {
                OnvifPasswordVerificationActivity.launch(this, onvifDevice);
                break;
            }
            //视频设置
            case R.id.view_video_setting: {
                OnvifVideoSettingActivity.launch(this, onvifDevice);
                break;
            }
            //图像
            case R.id.view_setting_image: {
                OnvifSettingImageActivity.launch(this, onvifDevice);
                break;
            }
            //音量
            case R.id.view_setting_volume: {
                OnvifSoundActivity.start(this, onvifDevice);
                break;
            }
            //红外设置
            case R.id.view_infrared_setting: {
                OnvifInfraredSettingActivity.start(this, onvifDevice);
                break;
            }
            //高级设置
            case R.id.view_setting_advance: {
                OnvifAdvanceSettingsActivity.start(this, onvifDevice);
                break;
            }
            //消息通知设置
            case R.id.view_setting_alarm_switch:
                OnvifSettingAlarmActivity.start(this, onvifDevice);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting);
        // setContentView must come first so that the views of this layout exist when onPrepare
        // runs.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the helper inactive once the screen is gone; the null check covers a destroy that
        // happens before initViews created the helper.
        if (settingsHelper != null) {
            settingsHelper.setActive(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels requests added through addDisposable, such as requestLoginMode, so their
        // callbacks do not run while paused. requestDeviceName is added too and runs again on resume.
        disposables.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the OSD name and login mode, which onPause cancelled, so the rows show current
        // values each time the screen comes back.
        showError();
        refreshUi();
        //重新刷打开页面
        if (settingsHelper != null) {
            // onStart4 has an empty body, so this call changes nothing.
            settingsHelper.onStart4();
        }
    }

    @Override
    public void updateControls() {
        // Assigns every view field the other methods use. Nothing else here calls findViewById, so
        // any row used before this runs is still null.
        titleView = findViewById(R.id.layout_title);
        settingLayout = findViewById(R.id.layout_settings);
        nameItem = findViewById(R.id.view_setting_name);
        alarmSwitchItem = findViewById(R.id.view_setting_alarm_switch);
        cruiseItem = findViewById(R.id.view_setting_cruise);
        storageItem = findViewById(R.id.view_setting_storage);
        imageItem = findViewById(R.id.view_setting_image);
        passwordItem = findViewById(R.id.view_setting_password);
        timeZoneItem = findViewById(R.id.view_setting_time_zone);
        cloudServiceItem = findViewById(R.id.view_setting_cloud_service);
        networkItem = findViewById(R.id.view_setting_network);
        videoSettingItem = findViewById(R.id.view_video_setting);
        infraredItem = findViewById(R.id.view_infrared_setting);
        volumeItem = findViewById(R.id.view_setting_volume);
        apNameItem = findViewById(R.id.view_change_ap_name);
        apPasswordItem = findViewById(R.id.view_change_ap_password);
        advanceItem = findViewById(R.id.view_setting_advance);
        movingTrackItem = findViewById(R.id.view_moving_track);
        disconnectView = findViewById(R.id.view_disconnect);
        deviceVerificationItem = findViewById(R.id.view_device_verification);
        loadingView = findViewById(R.id.view_loading);
    }

    private void requestDeviceName() {
        AppLog.error(TAG, "requestDeviceName");
        // The OSD name is fetched over the network on an io thread and applied on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // A null or empty reply keeps the OSD name already stored on the device object
                // instead of blanking it.
                String osdName = OnvifUtils.getOsdName(onvifDevice);
                AppLog.error(TAG, String.format("response osdName is:%s, field osd:%s", osdName, onvifDevice.getOsdName()));
                if (!TextUtils.isEmpty(osdName)) {
                    onvifDevice.setOsdName(osdName);
                }
                // No value is ever emitted, only completion, so onNext stays empty and the row is
                // filled in onComplete.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onPause cancel the request before
                        // nameItem is touched.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the name row is left as it was.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Shows whatever osdName the device object holds now, so after an empty
                        // reply the old name is still shown.
                        nameItem.setValueText(onvifDevice.getOsdName());
                    }
                });
    }

    /**
     * 绑定存储与密码入口，并隐藏不支持的设置项
     */
    private class SettingsHelper implements TaskCallback, View.OnClickListener {

        /**
         * Set true in onFinish2 and false from onDestroy through setActive.
         */
        private boolean active = false;
        /**
         * Points at the outer activity, which is used as the Context for the screens started from
         * onClick.
         */
        protected CameraOnvifSettingsActivity activityRef;

        public SettingsHelper() {
            activityRef = CameraOnvifSettingsActivity.this;
        }

        /**
         * 隐藏不需要的设置
         */
        private void hideUnusedItems() {
            // These four rows are hidden on this screen whatever the device is.
            cruiseItem.setVisibility(View.GONE);
            movingTrackItem.setVisibility(View.GONE);
            cloudServiceItem.setVisibility(View.GONE);
            networkItem.setVisibility(View.GONE);
            // Without the account's cloud entry the device password row has nothing to open.
            passwordItem.setVisibility(deviceInfo == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onStart4() {

        }

        @Override
        public void onFinish2() {
            active = true;
            //绑定监听
            storageItem.setOnClickListener(this);
            passwordItem.setOnClickListener(this);
            hideUnusedItems();
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void onClick(View v) {
            // Views are compared by identity; a click from any other view does nothing.
            if (passwordItem == v) {
                // The row is visible only when deviceInfo is non-null, as set in hideUnusedItems.
                SettingPasswordActivity.start(activityRef, deviceInfo);
                return;
            }
            if (storageItem == v) {
                OnvifStorageSettingActivity.start(activityRef, onvifDevice);
            }

        }
    }

    private void requestLoginMode() {
        // The login-mode query is built as a command JSON and sent as text through requestResult.
        JsonElement request = CommandBuilder.build("SK_SETTING_GET_LOGINMODE");
        requestResult(onvifDevice, request.toString(), LoginModeResponse.class, response -> {
            // A login mode of "1" means on; any other value, including null, shows off.
            boolean onMode = TextUtils.equals(response.getLoginMode(), "1");
            deviceVerificationItem.setValueText(getString(onMode ? R.string.on : R.string.off));
        }, throwable -> {

        });
    }
}
