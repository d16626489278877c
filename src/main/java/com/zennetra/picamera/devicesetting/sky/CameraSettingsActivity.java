/*
 * Shows a camera's settings screen, opened with the camera's device id, and fills its rows from
 * two asynchronous loads. On create it looks up the camera, casts its device to a settings client,
 * then fetches the device's capability set on an IO thread. Only when that fetch succeeds does it
 * build the inner controller, which wires the camera-specific rows and reapplies row visibility,
 * and then requests the device's property values with a 10-second timeout. When properties arrive
 * the controller renders the cruise, network, moving-tracking and video rows, and disables most
 * rows for an offline camera. A property request cut short by onPause is restarted on the next
 * onResume, which also re-renders cached state and asks whether a firmware update exists.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.DeviceTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.DeviceStatsReporter;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Rows registered in hideError are handled by this class's onClick; alarm, cruise, storage,
 * password and the moving-track switch get the inner controller as listener instead, so no row is
 * handled by both.
 */
public class CameraSettingsActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = CameraSettingsActivity.class.getSimpleName();
    private CommonTitleView titleView = null;
    private CommonSettingLayout settingLayout = null;
    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmSwitchItem = null;
    private CommonSettingItemView cruiseItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView imageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView cloudServiceItem = null;
    private CommonSettingItemView flow4gItem = null;
    private CommonSettingItemView flowMarketItem = null;
    private CommonSettingItemView networkItem = null;
    private CommonSettingItemView simManageItem = null;
    private CommonSettingItemView videoItem = null;
    private CommonSettingItemView advanceItem = null;
    private TurnOnOffSettingItemView4 movingTrackSwitch;
    private LoadingView loadingView = null;

    /**
     * Looked up in onPrepare from the id in the launch intent; it stays null when the activity has
     * no intent.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Used only by toggleMovingTrack to send the new tracking value to the camera.
     */
    private CameraSettingsClient cameraController;
    /**
     * Null until the capability load succeeds; onResume and onDestroy check for null before using
     * it.
     */
    private CameraSettingsController propertyController = null;
    /**
     * Holds the subscription of the running property request and is reset to null on completion or
     * error, so non-null and disposed means onPause cancelled the request before it finished.
     */
    private Disposable propertiesDisposable = null;

    /**
     * Created only after capabilities are known; owns the rows that render loaded device
     * properties and handles their clicks.
     */
    private class CameraSettingsController implements TaskCallback, View.OnClickListener {
        /**
         * Both this field and hostActivity refer to the enclosing activity; this one is used to
         * reach its fields, the other as the context for launching screens.
         */
        final CameraSettingsActivity activity = CameraSettingsActivity.this;
        private CommonDeviceCapacity capacity;
        /**
         * Set true by onFinish2 once listeners are wired and false by the activity's onDestroy;
         * isRegistered exposes it.
         */
        private boolean registered = false;
        protected CameraSettingsActivity hostActivity = CameraSettingsActivity.this;

        public CameraSettingsController(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Switch value 0 shows the off text; a non-zero switch with mode 1 shows panoramic, mode 2
         * preset path, and any other mode, for example 3, the off text again. A missing switch or
         * a missing mode property leaves the row text unchanged, and a missing property set is
         * only logged.
         */
        private void updateCruiseMode() {
            DeviceProperties propertyValue = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
            if (null == propertyValue) {
                AppLog.info(TAG, "updateCruiseModeUI, propertyValue is null");
                return;
            }
            IntProperty cruiseSwitch = propertyValue.getCruisesSwitch();
            if (null != cruiseSwitch) {
                int cruiseOpen = cruiseSwitch.getValue();
                if (0 == cruiseOpen) {
                    activity.cruiseItem.setValueText(activity.getString(R.string.cruise_turn_off));
                } else {
                    IntProperty cruiseModeClass = propertyValue.getCruiseMode();
                    if (null == cruiseModeClass) {
                        return;
                    }
                    int cruiseMode = cruiseModeClass.getValue();
                    if (1 == cruiseMode) {
                        activity.cruiseItem.setValueText(activity.getString(R.string.cruise_panoramic));
                    } else if (2 == cruiseMode) {
                        activity.cruiseItem.setValueText(activity.getString(R.string.cruise_preset_path));
                    } else {
                        activity.cruiseItem.setValueText(activity.getString(R.string.cruise_turn_off));
                    }
                }
            }
        }

        /**
         * Value 1 checks the switch; 0 unchecks it, and any other value, for example 2, also
         * unchecks it and is logged. A missing tracking property leaves the switch as it is.
         * Unlike updateCruiseMode, this expects the property set itself to be non-null.
         */
        private void updateMovingTrackSwitch() {
            DeviceProperties propertyValue = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
            IntProperty trackingClass = propertyValue.getMovingObjectTracking();
            if (null != trackingClass) {
                int tracking = trackingClass.getValue();
                switch (tracking) {
                    case 0:
                        activity.movingTrackSwitch.setChecked(false);
                        break;
                    case 1:
                        activity.movingTrackSwitch.setChecked(true);
                        break;
                    default:
                        activity.movingTrackSwitch.setChecked(false);
                        AppLog.debug(TAG, "update moving tracking UI: default branch");
                }
            }
        }


        /**
         * The item is only filled in as online when isOnline is true and a network type is
         * present. Type 0 shows the wired text, which onClick compares against to block network
         * settings. Any other type shows the SSID, or "" when the SSID property is missing.
         */
        private void updateNetworkItem() {
            DeviceProperties propertyValue = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
            IntProperty netType = propertyValue.getNetworkType();
            if (activity.cameraInfo.isOnline() && netType != null) {
                String wifiName = null;
                // The wired branch below sets only the text and leaves the row's clickability
                // unchanged; the other two branches make it clickable.
                if (netType.getValue() != 0)
                {
                    GenericProperty<String> wifiNameClass = propertyValue.getWifiSsid();
                    if (wifiNameClass != null)
                        wifiName = wifiNameClass.getValue();
                    else wifiName = "";
                    activity.networkItem.setClickable(true);
                    activity.networkItem.setValueText(wifiName);
                } else {
                    // 有线连接
                    activity.networkItem.setValueText(activity.getString(R.string.wired_network));
                }
            } else {
                // Offline, or no network type known: the row stays clickable here, but
                // disableOfflineControls disables it when the camera is offline.
                activity.networkItem.setClickable(true);
                activity.networkItem.setValueText(activity.getString(R.string.offline));
            }
        }

        @Override
        public void onStart4() {
            disableOfflineControls();
            updateCruiseMode();
            updateNetworkItem();
            updateMovingTrackSwitch();
            CommonDeviceCapacity currentCapacity = (CommonDeviceCapacity) activity.cameraInfo.getCloudState();
            activity.videoItem.setVisibility(View.GONE);
            if (currentCapacity != null) {
                if (currentCapacity.hasP2pVideoSetting()) {
                    DeviceProperties properties = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
                    if (properties != null) {
                        if (properties.getVideo() != null && properties.getVideo().isValid()) {
                            activity.videoItem.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onFinish2() {
            registered = true;
            activity.alarmSwitchItem.setOnClickListener(this);
            activity.cruiseItem.setOnClickListener(this);
            activity.storageItem.setOnClickListener(this);
            activity.passwordItem.setOnClickListener(this);
            activity.movingTrackSwitch.setOnClickListener(this);
            activity.movingTrackSwitch.setEnabled(true);
            updateItemVisibility();
        }

        public boolean isRegistered() {
            return registered;
        }

        /**
         * Without cached properties it starts a property fetch whose callbacks do nothing and
         * inverts the switch's checked state, sending no change to the camera. With properties it
         * sends the flipped value: 0 becomes 1, and any other value, such as 1 or 2, becomes 0,
         * together with the current human-detect property. The reply is handled on the UI thread.
         */
        public void toggleMovingTrack() {
            BasePropertyValue propertyValue = activity.cameraInfo.getDeviceStatus();
            if (null == propertyValue) {
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                        activity.cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {

                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                            }
                        });
                boolean isChecked = activity.movingTrackSwitch.isChecked();
                activity.movingTrackSwitch.setChecked(!isChecked);
            } else {
                activity.loadingView.setVisibility(View.VISIBLE);
                final DeviceProperties deviceProperty = (DeviceProperties) activity.cameraInfo.getDeviceStatus();
                // Kept final so the reply callback can restore it if the camera rejects the
                // change.
                final int samplePreviousValue = deviceProperty.getMovingObjectTracking().getValue();
                int movingValue = samplePreviousValue;
                switch (samplePreviousValue) {
                    case 0:
                        movingValue = 1;
                        break;
                    default:
                        movingValue = 0;
                        break;
                }
                // The local property takes the target value before the request is sent, so a
                // re-render while the request is pending already shows it.
                deviceProperty.getMovingObjectTracking().setValue(movingValue);
                activity.cameraController.setMovingObjectTracking(movingValue, deviceProperty.getHumanDetect(), new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.error(TAG, "movingTrackingViewOnClick, response:"+response);
                        // Replies arriving while the activity is not resumed still reset the
                        // loading view and roll back; only the toast is skipped.
                        activity.loadingView.setVisibility(View.INVISIBLE);
                        // Only code 200 counts as success; on success the new value stays in the
                        // local properties and nothing else changes.
                        if (200 != response.getCode()) {
                            deviceProperty.getMovingObjectTracking().setValue(samplePreviousValue);
                            // 设置失败，切换回原来的状态
                            boolean isChecked = activity.movingTrackSwitch.isChecked();
                            activity.movingTrackSwitch.setChecked(!isChecked);
                            if(!activity.isResumed()){
                                return;
                            }
                            ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        }
                    }
                });
            }
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        /**
         * Applies when isOnline is false. It leaves name, advance, 4G flow and flow market
         * items usable.
         */
        protected void disableOfflineControls() {
            // It only disables; for an online camera each row keeps whatever enabled state it
            // already has.
            if (!activity.cameraInfo.isOnline()) {
                activity.alarmSwitchItem.setEnabled(false);
                activity.cruiseItem.setEnabled(false);
                activity.storageItem.setEnabled(false);
                activity.imageItem.setEnabled(false);
                activity.passwordItem.setEnabled(false);
                activity.cloudServiceItem.setEnabled(false);
                activity.networkItem.setEnabled(false);
                activity.videoItem.setEnabled(false);
                activity.movingTrackSwitch.setEnabled(false);
                activity.simManageItem.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Every branch opens a settings screen for this camera, and all but the password
            // branch first report an analytics event.
            if (activity.cruiseItem == v) {
                UmengEventReporter.reportIpcSettingCruiseClick(activity);
                SettingCruiseActivity.start(hostActivity, activity.cameraInfo);
            } else if (activity.alarmSwitchItem == v) {
                UmengEventReporter.reportIpcSettingAlarmClick(activity);//友盟统计
                // A device object is built on each click. Common devices open one alarm screen;
                // settings-client devices open one of two screens depending on whether the product
                // key is a Sky product id; any other type is only logged.
                BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
                if (DeviceTypeChecks.isCommonDevice(device)) {
                    JSettingAlarmActivity.start(hostActivity, activity.cameraInfo);
                } else if (DeviceTypeChecks.isCameraSettingsClient(device)) {
                    if (CommonUtils.isSkyProductId(activity.cameraInfo.getProductKey()))
                        SettingAlarmActivity.launch(hostActivity, activity.cameraInfo);
                    else
                        EnhanceSettingAlarmActivity.start(hostActivity, activity.cameraInfo);
                } else {
                    ValidationLog.logDeviceMismatch(TAG, device, "settingAlarmSwitchView onClick");
                }
            } else if (activity.passwordItem == v) {
                SettingPasswordActivity.start(hostActivity, activity.cameraInfo);
            } else if (activity.storageItem == v) {
                UmengEventReporter.reportIpcSettingStorageClick(activity);//友盟统计
                SettingStorageActivity.start(hostActivity, activity.cameraInfo);
            } else if (activity.movingTrackSwitch == v) {
                // Reports the state the switch is about to take, the inverse of its current
                // checked state, before toggling.
                UmengEventReporter.reportIpcSettingHumanTrackingClick(activity, !activity.movingTrackSwitch.isChecked());
                toggleMovingTrack();
            }
        }
    }

    /**
     * The capability request runs on an IO thread and its result is handled on the main thread. If
     * the activity is no longer started when the result arrives, it returns before hiding the
     * loading view or creating the controller. A false result is logged and toasted; a true one
     * passes the capability set now stored in cameraInfo to onPropertyReady.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        if (false == ok) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ok) {
                            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getCloudState();
                            onPropertyReady(capacity);
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Order matters: the checks after the capacity block override it. Market not allowed, an
     * offline camera, or CommonUtils.isEnabled hide items even when capacity supports them. With
     * no capacity, only those overrides apply and the other items keep their layout visibility.
     */
    private void updateItemVisibility() {
        // With no capability set, all of the capability-driven checks below are skipped.
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getCloudState();
        if (capacity != null) {
            if (capacity.hasMoveTrack()) {
                movingTrackSwitch.setVisibility(View.VISIBLE);
            } else {
                movingTrackSwitch.setVisibility(View.GONE);
            }
            if (capacity.hasPtz()) {
                cruiseItem.setVisibility(View.VISIBLE);
            } else {
                cruiseItem.setVisibility(View.GONE);
            }
            // Either feature is enough; a camera with HD storage but no TF card still shows the
            // storage row.
            if (capacity.hasTfCard() || capacity.hasHd()) {
                storageItem.setVisibility(View.VISIBLE);
            } else {
                storageItem.setVisibility(View.GONE);
            }
            if (capacity.hasWifi24G() || capacity.hasWifi5G()) {
                networkItem.setVisibility(View.VISIBLE);
            } else {
                networkItem.setVisibility(View.GONE);
            }
            if (capacity.hasCellular()) {
                flow4gItem.setVisibility(View.VISIBLE);
            } else {
                flow4gItem.setVisibility(View.GONE);
            }
            // This row depends on DeviceStatsReporter rather than on the capability set, but it is
            // only evaluated when a capability set exists.
            if(DeviceStatsReporter.isFlowEnabled(cameraInfo)){
                flowMarketItem.setVisibility(View.VISIBLE);
            }else{
                flowMarketItem.setVisibility(View.GONE);
            }
            if (capacity.hasCloudRecord()) {
                cloudServiceItem.setVisibility(View.VISIBLE);
            } else {
                cloudServiceItem.setVisibility(View.GONE);
            }
            // Needs at least two SIMs; a camera reporting 1 hides the row.
            if(capacity.getSimNum()>=2){
                simManageItem.setVisibility(View.VISIBLE);
            }else{
                simManageItem.setVisibility(View.GONE);
            }
            if(!AccountStateUtils.isMarketAllowed()){
                cloudServiceItem.setVisibility(View.GONE);
            }
        }
        // 非主人设备
        if (!cameraInfo.isOwner()) {
            cloudServiceItem.setVisibility(View.GONE);
            networkItem.setVisibility(View.GONE);
        }
        // When CommonUtils.isEnabled returns true, both flow rows are hidden even if the
        // capability set offers cellular.
        if (CommonUtils.isEnabled()) {
            flow4gItem.setVisibility(View.GONE);
            flowMarketItem.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the callback-based property request in a Completable. Success completes it. Failure
     * raises an IOException carrying the localized error text, unless the emitter is already
     * disposed, in which case it is only logged. After 10 seconds the timeout raises a
     * TimeoutException, which onError tells apart to show a different toast. The subscription is
     * added to disposables, so onPause cancels it.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        final Completable create = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                DevicePropertyRequestDispatcher dispatcher = DevicePropertyRequestDispatcher.getInstance();
                dispatcher.requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        if (emitter.isDisposed()) {
                            AppLog.error(TAG, "initDevicePropertyValue() onFailed emitter is dispose");
                        } else {
                            emitter.onError(new IOException(getString(R.string.error_request_device_info)));
                        }
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                        emitter.onComplete();
                    }
                });
            }
        });

        create.timeout(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        propertiesDisposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the field here and in onError marks the request as finished, so
                        // onResume will not restart it.
                        propertiesDisposable = null;
                        // propertyController is already set at this point because onPropertyReady
                        // creates it before starting this load.
                        propertyController.onStart4();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        propertiesDisposable = null;
                        AppLog.info(TAG, "initDevicePropertyValue() error: " + e.getMessage());
                        if (e instanceof TimeoutException) {
                            ToastHelper2.showToast(getString(R.string.request_timeout));
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Runs on every resume for owned cameras only. Only onUpgradeInfo changes the red dot;
     * no-update and error results leave it as it was.
     */
    private void requestUpgradeInfo() {
        if (!cameraInfo.isOwner()) {
            return;
        }
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        UpgradeChecker.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onResult(boolean hasUpdate, FirmwareInfo firmwareInfo, UpgradeResponse response, UpgradeInfo upgradeInfo) {
                // Only this callback changes the red dot on the name row, showing it when an
                // update exists and hiding it otherwise.
                nameItem.setRedDotVisible(hasUpdate);
            }

            @Override
            public void onDeviceId(String error) {

            }
        });
    }

    /**
     * Passes only the device id; onPrepare resolves it back to a CameraInfo from the app state, so
     * the camera must be present there.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * The order is required: the controller must exist and have its listeners wired before the
     * property load, whose completion calls into it.
     */
    private void onPropertyReady(CommonDeviceCapacity capacity) {
        propertyController = createController(capacity);
        propertyController.onFinish2();
        loadDeviceProperties();
    }

    private CameraSettingsController createController(CommonDeviceCapacity capacity) {
        return new CameraSettingsController(capacity);
    }

    private void openNetworkSettings() {
        SettingNetworkActivity.start(this, cameraInfo);
    }

    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * Runs from onCreate after the layout is set. It resolves the camera, casts its device,
     * applies row visibility and the name, and then starts the capability load. showError and
     * refreshUi use view fields that updateControls binds, so those fields must be bound before
     * this runs.
     */
    @Override
    protected void onPrepare() {
        if (null != getIntent()) {
            String iot = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(iot);
        }
        // DeviceFactory must return a CameraSettingsClient for this camera; any other device type
        // throws ClassCastException here.
        cameraController = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
        // Applies row visibility only; before the capabilities load, only the owner and
        // CommonUtils.isEnabled rules take effect.
        updateItemVisibility();
    }

    @Override
    protected void initViews2() {
        // Views are bound first because hideError registers listeners on those fields.
        updateControls();

        hideError();
    }

    @Override
    public void hideError() {
        // Registers the activity for rows that open other screens; these work without loaded
        // properties.
        nameItem.setOnClickListener(this);
        cloudServiceItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        networkItem.setOnClickListener(this);
        simManageItem.setOnClickListener(this);

        videoItem.setOnClickListener(this);
        imageItem.setOnClickListener(this);
        flow4gItem.setOnClickListener(this);
        flowMarketItem.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        nameItem.setValueText(cameraInfo.getDisplayName());
    }

    @Override
    public void onClick(View v) {
        if (nameItem == v) {
            UmengEventReporter.reportIpcSettingDeviceInfoClick(this);//友盟统计
            SettingDeviceInfoActivity.start(this, cameraInfo);
        } else if (cloudServiceItem == v) {
            UmengEventReporter.reportIpcSettingCloudClick(this);//友盟统计
            CloudMarketActivity.startDevice(this, cameraInfo);
        } else if (advanceItem == v) {
            UmengEventReporter.reportIpcSettingAdvantageClick(this);
            AdvanceSettingsActivity.start(CameraSettingsActivity.this, cameraInfo);
        } else if (networkItem == v) {//wifi 设置
            UmengEventReporter.reportIpcSettingNetworkClick(this);//友盟统计
            // Compares the row text with the text updateNetworkItem writes for a wired connection;
            // a wired camera gets a toast instead of the network screen.
            if (getString(R.string.wired_network).equals(networkItem.getRightTitle())) {
                ToastHelper2.showToast(getString(R.string.already_connect_wired_network));
            } else {
                openNetworkSettings();
            }
        } else if (simManageItem==v){
            SettingSimManageActivity.start(this,cameraInfo);
        } else if (imageItem == v) {
            UmengEventReporter.reportIpcSettingImageClick(this);//友盟统计
            SettingImageActivity.start(CameraSettingsActivity.this, cameraInfo);
        } else if (videoItem == v) {
            SettingVideoEncoderActivity.start(this, this.cameraInfo);
        } else if (flow4gItem == v) {
            // Unlike the flow market row, this passes the device kind's id as well as the device
            // id and name.
            CloudMarketActivity.startNvrPackages(this, cameraInfo.getAliDeviceId(), cameraInfo.getDeviceKind().getDeviceId(),cameraInfo.getDeviceName());
        } else if (flowMarketItem == v) {
            CloudMarketActivity.startPackages(this, cameraInfo.getAliDeviceId(),cameraInfo.getDeviceName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is still null if the capability load never succeeded.
        if (null != propertyController) {
            propertyController.setRegistered(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() disposes the running property request; propertiesDisposable keeps pointing at
        // the now-disposed subscription, which onResume checks.
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
        // Re-renders from cached properties only when the controller exists and properties were
        // loaded earlier.
        if (null != propertyController && null != cameraInfo.getDeviceStatus()) {
            propertyController.onStart4();
        }
        // True only when onPause cancelled a request before it finished, since completed or failed
        // requests set the field back to null.
        if (null != propertiesDisposable && propertiesDisposable.isDisposed()) {
            loadDeviceProperties();
        }
        requestUpgradeInfo();
    }

    @Override
    public void updateControls() {
        // Binds every view field used elsewhere; the moving-track switch starts disabled and only
        // onFinish2 enables it, once capabilities have loaded.
        titleView = this.findViewById(R.id.layout_title);
        settingLayout = this.findViewById(R.id.layout_settings);
        nameItem = this.findViewById(R.id.view_setting_name);
        alarmSwitchItem = this.findViewById(R.id.view_setting_alarm_switch);
        cruiseItem = this.findViewById(R.id.view_setting_cruise);
        storageItem = this.findViewById(R.id.view_setting_storage);
        imageItem = this.findViewById(R.id.view_setting_image);
        passwordItem = this.findViewById(R.id.view_setting_password);
        cloudServiceItem = this.findViewById(R.id.view_setting_cloud_service);
        flow4gItem = this.findViewById(R.id.view_setting_4g_flow);
        flowMarketItem = this.findViewById(R.id.view_setting_flow_market);
        networkItem = this.findViewById(R.id.view_setting_network);
        simManageItem = this.findViewById(R.id.view_setting_sim_manage);
        videoItem = this.findViewById(R.id.view_setting_video);
        advanceItem = this.findViewById(R.id.view_setting_advance);
        movingTrackSwitch = this.findViewById(R.id.view_moving_track);
        loadingView = this.findViewById(R.id.view_loading);
        movingTrackSwitch.setEnabled(false);
    }
}
