/*
 * Shows a camera's device information screen (name, models, firmware version, IP address, serial
 * number, SIM identifiers and live signal strength) and offers rename, firmware upgrade, reboot
 * and unbind actions. onPrepare looks up the CameraInfo by the iot id extra and builds the device
 * client. initViews2 then binds the views, fills the rows that need no request and asks for the
 * device capacity. When the capacity arrives, the inner DeviceInfoController is created and sets
 * the SIM rows' visibility. After the device properties load, it fills the property rows, starts
 * signal polling and syncs the firmware version. onResume rebuilds the dialogs, checks for a
 * firmware update and, once the controller exists, refreshes the property rows again.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.bean.SimInfo;
import com.zennetra.picamera.bean.WirelessQuality;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SignalItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The activity itself is the click listener for the delete, reboot and firmware rows. It is also
 * the DialogListener for the delete dialog, while the reboot dialog gets its own anonymous
 * listener.
 */
public class SettingDeviceInfoActivity extends BaseActivity
        implements View.OnClickListener,
        PlayerActions,
        BaseDialogFragment.DialogListener {
    private static final String TAG = SettingDeviceInfoActivity.class.getSimpleName();
    private CommonSettingItemView2 settingNameView;
    private CommonSettingItemView3 deviceModelView;
    private CommonSettingItemView3 modelView;
    private CommonSettingItemView3 insideModelView;
    private CommonSettingItemView3 firmwareVersionView;
    private CommonSettingItemView3 ipAddressView;
    private CommonSettingItemView3 deviceSnView;
    private CommonSettingItemView3 iccidView;
    private CommonSettingItemView3 imeiView;
    private SignalItemView wifiSignalView;
    private SignalItemView cellularSignalView;
    private TextView deleteButton;
    private TextView confirmButton;
    /**
     * Stays null until the device capacity request succeeds. onResume and the reboot confirmation
     * both check it before use.
     */
    private DeviceInfoController controller = null;
    private LoadingView loadingView = null;
    /**
     * Both dialogs are rebuilt on every hideError call, so each runs in initViews2 and again on
     * every onResume.
     */
    private ConfirmDialog rebootDialog;
    private DeleteDialogFragment deleteDialog;
    /**
     * Set once in onPrepare from the app state. Nearly every method reads it without a null check,
     * so the iot id passed to start must resolve to a known camera.
     */
    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo in onPrepare. The controller casts it to CameraSettingsClient, and
     * onClick checks whether it is an IpcDetectDevice to choose the upgrade screen.
     */
    private BaseIotDevice device;

    private DeviceInfoController createController(CommonDeviceCapacity capacity) {
        return new DeviceInfoController(capacity);
    }

    /**
     * Owns the parts of the screen that depend on the device capacity: SIM row visibility, the
     * property rows, signal polling, firmware sync and reboot. host and owner both refer to the
     * enclosing activity.
     */
    private class DeviceInfoController
            implements TaskCallback, View.OnClickListener {
        protected SettingDeviceInfoActivity host;
        final SettingDeviceInfoActivity owner = SettingDeviceInfoActivity.this;
        private CameraSettingsClient settingsClient = null;
        private CommonDeviceCapacity capacity;
        /**
         * Holds the current signal polling subscription, so the next refreshSignal call can stop
         * it before starting another.
         */
        private Disposable signalDisposable = null;

        public DeviceInfoController(CommonDeviceCapacity capacity) {
            this.host = SettingDeviceInfoActivity.this;
            this.capacity = capacity;
            // This cast requires the activity's device to be a CameraSettingsClient; any other
            // type makes the controller's construction throw a ClassCastException.
            this.settingsClient = (CameraSettingsClient) device;
        }

        /**
         * Runs after each successful property request and on every onResume once the controller
         * exists, so the rows, signal polling and firmware sync are refreshed each time the screen
         * returns.
         */
        @Override
        public void onStart4() {
            // Reads the properties cached on cameraInfo rather than the listener's argument. When
            // they are null, the method returns before polling or firmware sync, and every row
            // keeps its earlier content.
            DeviceProperties deviceProperties =
                    (DeviceProperties) owner.cameraInfo.getDeviceStatus();
            if (deviceProperties == null) {
                AppLog.error(TAG, "initPropertyUI, property is null");
                return;
            }
            GenericProperty<String> ipV4 = deviceProperties.getIpV4();
            if (ipV4 != null) {
                owner.ipAddressView.setRightTitle(ipV4.getValue());
            } else {
                owner.ipAddressView.setRightTitle(getString(R.string.unknown));
            }
            // The IP row is shown whenever properties exist, with the literal unknown text when no
            // IPv4 value is reported.
            owner.ipAddressView.setVisibility(View.VISIBLE);

            GenericProperty<String> sn = deviceProperties.getSn();
            if (sn != null) {
                owner.deviceSnView.setRightTitle(sn.getValue());
            } else {
                owner.deviceSnView.setRightTitle(getString(R.string.unknown));
            }

            GenericProperty<SimInfo> simInfo =
                    deviceProperties.getSimCard();
            // A null ICCID or IMEI leaves that row's earlier text in place. Whether these rows are
            // visible at all is decided by onFinish2, not here.
            if(simInfo != null && simInfo.getValue() != null){
                if(simInfo.getValue().getIccId() != null) {
                    owner.iccidView.setRightTitle(simInfo.getValue().getIccId());
                }
                if(simInfo.getValue().getImei() != null) {
                    owner.imeiView.setRightTitle(simInfo.getValue().getImei());
                }
            }
            // networkType 用于判断自己属于什么网络类型
            IntProperty networkProperty = deviceProperties.getNetworkType();
            // Signal rows are polled only for online devices that report a network type. 1 polls
            // Wi‑Fi and 2 polls cellular. Any other value leaves both rows as they are, and the
            // else branch hides both.
            if (owner.cameraInfo.isOnline() && networkProperty != null) {
                if (networkProperty.getValue() == 1) {
                    refreshSignal(wifiSignalView, 1);
                } else if(networkProperty.getValue() == 2){
                    refreshSignal(cellularSignalView, 2);
                }
            } else {
                wifiSignalView.setVisibility(View.GONE);
                cellularSignalView.setVisibility(View.GONE);
            }
            // The firmware sync runs on every call, whether the device is online or not.
            refreshFirmwareVersion();
        }

        /**
         * Runs once, right after the controller is created and before properties are requested.
         * For example, a null capacity, or one without cellular, hides both the ICCID and IMEI
         * rows.
         */
        @Override
        public void onFinish2() {
            int visibility = View.GONE;
            if(capacity != null && capacity.hasCellular()){
                visibility = View.VISIBLE;
            }
            owner.iccidView.setVisibility(visibility);
            owner.imeiView.setVisibility(visibility);
        }

        /**
         * Polls the wireless quality for one network type and writes the result into the given
         * row. networkType is passed unchanged to queryWirelessQuality and also chooses the wifi
         * or cellular setter.
         */
        private void refreshSignal(SignalItemView signalItemView, int networkType) {
            ObjectPanelCallback<WirelessQuality> panelCallback = new ObjectPanelCallback<WirelessQuality>() {
                @Override
                public Class<?> getType() {
                    return WirelessQuality.class;
                }

                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<WirelessQuality> response) {
                    // Answers that arrive after the activity is destroyed are dropped, so the
                    // views are not touched.
                    if(isDestroyed()) {
                        return;
                    }
                    AppLog.debug(TAG, "refreshSignal response:" + response);
                    // A failed or unparsed answer leaves the row as it was. A successful answer
                    // with no data hides the row.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        WirelessQuality quality = response.getData();
                        AppLog.debug(TAG, "quality:" + quality);
                        if (quality != null) {
                            // Type 1 feeds the Wi‑Fi setter. Every other type, in practice 2 from
                            // onStart4, feeds the cellular setter.
                            if (networkType == 1) {
                                signalItemView.setWifiSignal(quality.getQuality());
                            } else {
                                signalItemView.setCellularSignal(quality.getQuality());
                            }
                            signalItemView.setVisibility(View.VISIBLE);
                        } else {
                            signalItemView.setVisibility(View.GONE);
                        }
                    }
                }
            };
            AppLog.debug(TAG, "refreshSignal start");
            // Since onStart4 runs on every resume, disposing the earlier subscription here keeps
            // at most one poll loop per controller.
            if (signalDisposable != null) {
                signalDisposable.dispose();
            }
            // The interval emits at once and then every 2 s on the io scheduler, so the first
            // query does not wait. The subscription is kept in signalDisposable and through
            // addDisposable, and a later call disposes the previous one. Each query's answer
            // arrives through panelCallback.
            Disposable disposable = Observable
                    .interval(0, 2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    // 每 2s 请求一次信号强度
                    .subscribe(new Consumer<Long>() {
                        // The tick count is ignored. Each tick sends the same query with the same
                        // callback, from an io thread.
                        @Override
                        public void accept(Long aLong) throws Exception {
                            ((CameraSettingsClient) device).queryWirelessQuality(networkType, panelCallback);
                        }
                    });

            signalDisposable = disposable;
            addDisposable(disposable);
        }

        /**
         * Asks the device client to sync its state, then shows the firmware version from
         * cameraInfo. The static value set in hideError is therefore overwritten once the sync
         * reports a result.
         */
        public void refreshFirmwareVersion() {
            settingsClient.syncDeviceState(
                    new CameraSettingsClient.ExtendedActionListener() {
                        @Override
                        public void onDone() {
                            // The onDone path shows the firmware-version failure toast and leaves
                            // the row unchanged.
                            ToastHelper2.showToast(getString(R.string.get_firmware_version_fail));
                        }

                        @Override
                        public void onResult(int result) {
                            // The version is read again from cameraInfo's DeviceEntity and passed
                            // through formatWithDots, for example "12345" becomes "1.23.45".
                            owner.firmwareVersionView
                                    .setRightTitle(formatWithDots(cameraInfo.getAliDevice().getFirmwareVersion()));
                        }
                    });
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Reboots the device off the main thread and reports the outcome with a toast on the main
         * thread. The subscription is not stored, so leaving the screen does not cancel it.
         */
        protected void rebootDevice() {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                    if (cameraInfo != null) {
                        DeviceEntity aliDeviceInfo = cameraInfo.getAliDevice();
                        AppLog.info(TAG,"subscribe : " + aliDeviceInfo);
                        if (aliDeviceInfo != null) {
                            boolean isResult = false;
                            // A fresh client is built from cameraInfo for the reboot, instead of
                            // the controller's settingsClient. reboot() is called synchronously on
                            // the io thread, and its boolean becomes the emitted value.
                            CameraSettingsClient deviceClient = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
                            if (deviceClient != null) {
                                isResult = deviceClient.reboot();
                            }
                            // If the factory returns null, false is emitted and the failure toast
                            // appears. A missing cameraInfo or DeviceEntity emits nothing, so only
                            // onComplete runs and no toast is shown.
                            emitter.onNext(isResult);
                        } else {
                            AppLog.info(TAG,"subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        AppLog.info(TAG,"subscribe: cameraInfo = null");
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            AppLog.info(TAG,"success:" + aBoolean);
                            if (aBoolean) {
                                ToastHelper2.showToastWithDuration(getString(R.string.reboot_success), Toast.LENGTH_LONG);
                            } else {
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors, including exceptions thrown inside reboot(), are only
                            // logged; the user sees no message.
                            AppLog.info(TAG, "onError = " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            AppLog.info(TAG, "onComplete: ");
                        }
                    });
        }
    }

    /**
     * Only the iot id travels in the intent. onPrepare looks the camera up again in the app state
     * under the "extra_iot_id" key.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Binds every view field. It has to run before hideError and the requests, which all write
     * into these fields.
     */
    @Override
    public void updateControls() {
        settingNameView = (CommonSettingItemView2) findViewById(
                R.id.view_setting_name);
        deviceModelView = (CommonSettingItemView3) findViewById(
                R.id.view_device_model);
        modelView = (CommonSettingItemView3) findViewById(
                R.id.view_model);
        insideModelView = (CommonSettingItemView3) findViewById(
                R.id.view_inside_model);
        firmwareVersionView = (CommonSettingItemView3) findViewById(
                R.id.view_firmware_version);
        ipAddressView = (CommonSettingItemView3) findViewById(
                R.id.view_ip_address);
        deviceSnView = (CommonSettingItemView3) findViewById(
                R.id.view_device_sn);
        iccidView = (CommonSettingItemView3) findViewById(
                R.id.view_iccid);
        imeiView = (CommonSettingItemView3) findViewById(
                R.id.view_imei);
        wifiSignalView = (SignalItemView) findViewById(
                R.id.view_wifi_signal);
        cellularSignalView = (SignalItemView) findViewById(
                R.id.view_4g_signal);
        loadingView = findViewById(R.id.view_loading);
        deleteButton = findViewById(R.id.view_button);
        deleteButton.setOnClickListener(this);
        SharedDevice sharedDevice =
                FriendCache.getInstance().getFriend(cameraInfo.getAliDeviceId());
        // The delete button is hidden for owned devices and for shared devices the user can
        // control.
        if (cameraInfo.isOwner() || sharedDevice.canControlDevice()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Opens the rename screen with the device id and its current display name. The new name
        // shows on return because onResume calls hideError, which sets the name row again.
        settingNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenamedDeviceActivity.startSingleRename(SettingDeviceInfoActivity.this,
                        cameraInfo.getAliDeviceId(), cameraInfo.getDisplayName());
            }
        });

        confirmButton = (TextView) findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);
        // The reboot button is visible only for owned devices. hideError later makes it
        // INVISIBLE again for devices that are not online.
        if (cameraInfo.isOwner()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the capacity request, which in turn creates the controller and loads the property
     * rows.
     */
    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    /**
     * The loading view stays visible until the capacity answer arrives on the main thread.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Failures are logged before the isStarted check, so they are recorded
                        // even when the screen is no longer started.
                        if(!success){
                            AppLog.error(TAG, "request device capacity failed." +
                                    " cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the screen has stopped, the answer is discarded and the controller is
                        // never created. onResume does not repeat this request, so the property
                        // rows stay empty.
                        if(!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(success) {
                            // On success the capacity is taken from cameraInfo's cloud state,
                            // which this code casts to CommonDeviceCapacity.
                            initController((CommonDeviceCapacity) cameraInfo.getCloudState());
                        }
                        else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Fills the model rows from the local device kind, then replaces the outside model with the
     * value from a remote device-detail query.
     */
    private void initModelView() {
        // When the device type equals "4", the product model row replaces the outside model row.
        // Any other value, including null, shows the outside model row instead.
        if(TextUtils.equals(cameraInfo.getDeviceKind().getDeviceType(),
                "4")) {
            deviceModelView.setVisibility(View.VISIBLE);
            modelView.setVisibility(View.GONE);
        }
        else {
            deviceModelView.setVisibility(View.GONE);
            modelView.setVisibility(View.VISIBLE);
        }

        // All three titles are set whatever the visibility, so switching visibility later needs no
        // refill.
        deviceModelView.setRightTitle(cameraInfo.getDeviceKind().getProductModel());
        modelView.setRightTitle(cameraInfo.getDeviceKind().getOutsideModel());
        insideModelView.setRightTitle(cameraInfo.getDeviceKind().getInsideModel());

        // 请求型号
        final DeviceEntity entity = cameraInfo.getAliDevice();
        // The remote detail is looked up by the DeviceEntity's product key and device name, so
        // cameraInfo must carry a DeviceEntity here.
        DeviceRx.queryAliyunDeviceInfo(entity.getProductKeyValue(), entity.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<DeviceDetail>>() {
                    @Override
                    public void accept(ApiResult<DeviceDetail> response) throws Exception {
                        if (!response.isSuccess()) {
                            AppLog.error(TAG, "initModelView. request skyworth device info failed." +
                                    " code: " + response.getCode() +
                                    ", message: " + response.getMessage() +
                                    ", pk: " + entity.getProductKeyValue() +
                                    ", dn: " + entity.getDeviceName());
                        }
                        // Answers that arrive while the screen is not resumed are discarded after
                        // logging. The next onResume runs this query again through hideError.
                        if(!isResumed()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            deviceModelView.setRightTitle(cameraInfo.getDeviceKind().getProductModel());
                            // The server's product model goes into the outside model row. The
                            // product model row is filled again from local data.
                            modelView.setRightTitle(response.getData().getProductModel());
                        }
                    }
                });
    }

    /**
     * Loads device properties through the shared dispatcher. The listener type and its callbacks
     * run on the main thread, where the view updates happen.
     */
    private void requestDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                cameraInfo,
                new DevicePropertyRequestDispatcher
                        .MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        // A failure only hides the loading view, and the property rows keep
                        // whatever they showed before.
                        if(!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue deviceProperties) {
                        // 请求属性成功, 刷新UI
                        if(!isStarted()){
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        // controller is non-null here because this method is only called from
                        // initController, after the controller has been created.
                        controller.onStart4();
                    }
                }
        );
    }

    /**
     * The SIM row visibility is set from the capacity before properties are requested, so onStart4
     * only fills in values.
     */
    private void initController(CommonDeviceCapacity capacity) {
        controller = createController(capacity);
        controller.onFinish2();

        requestDeviceProperties();
    }

    @Override
    public void refreshUi() {
    }

    /**
     * Resolves the iot id extra to a CameraInfo through the app state and builds the matching
     * device client. Later steps read both without null checks.
     */
    @Override
    protected void onPrepare() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo =
                App.getInstance().getAppState().getCameraById(iotId);
        device = DeviceFactory.createDevice(cameraInfo);
    }

    /**
     * The order matters. Views are bound first, then static rows and dialogs are filled, and only
     * then does the capacity request start.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
        showError();
        initViews();
    }

    /**
     * cameraInfo and device are resolved before the layout is set, so they already exist when the
     * views are set up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        onPrepare();
        setContentView(R.layout.activity_camera_setting_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the name, firmware and model rows and both dialogs on every resume, picking up
        // renames made on other screens.
        hideError();

        requestUpgradeSoftwareInfo();
        if(controller != null) {
            controller.onStart4();
        }
    }

    // 请求软件升级信息
    private void requestUpgradeSoftwareInfo() {
        // Upgrade info is queried only for owned devices. Other devices keep the row
        // without a badge and without a click listener.
        if(!cameraInfo.isOwner()) {
            return;
        }

        AppLog.debug(TAG, "requestUpgradeSoftwareInfo: ");
        RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> requestRequestSender =
                new RequestSender<>();
        QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
        request.setIotId(cameraInfo.getAliDeviceId());
        requestRequestSender.setRequestInfo(request)
                .send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                    @Override
                    public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> request, Exception e) {

                    }

                    @Override
                    public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request, IoTResult<FirmwareInfo> result) {
                        // Only code 200 updates the firmware row. Timeouts, failures and other
                        // codes leave the badge and click listener unchanged.
                        if (result.getCode() == 200) {
                            FirmwareInfo firmwareInfo = result.getData();
                            // Equal current and target versions, including both null, count as up
                            // to date. Only an outdated device gets the badge and a click listener
                            // that opens the upgrade screen.
                            if (TextUtils.equals(firmwareInfo.getCurrentVersion(), firmwareInfo.getVersion())) {
                                //已是最新版本
                                firmwareVersionView.setRedDotVisible(false);
                                firmwareVersionView.setOnClickListener(null);
                            } else {
                                //需要升级
                                firmwareVersionView.setRedDotVisible(true);
                                firmwareVersionView.setOnClickListener(SettingDeviceInfoActivity.this);
                            }
                        }
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public Class<FirmwareInfo> getDataType() {
                        return FirmwareInfo.class;
                    }
                });
    }

    @Override
    public void showError() {
    }

    /**
     * Despite its name, it fills the rows that need no request and builds the delete and reboot
     * dialogs. It runs from initViews2 and from every onResume.
     */
    @Override
    public void hideError() {
        String nickName = cameraInfo.getDisplayName();

        settingNameView.setOptionText(nickName);

        final DeviceEntity aliDevice = cameraInfo.getAliDevice();
        // Shows the cached firmware version at once. refreshFirmwareVersion replaces it after the
        // device sync reports a result.
        firmwareVersionView.setRightTitle(formatWithDots(aliDevice.getFirmwareVersion()));
        deleteDialog = new DeleteDialogFragment();
        // This activity is the delete dialog's listener, so confirming that dialog runs the unbind
        // request in onConfirm.
        deleteDialog.setListener(this);

        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setGravity(Gravity.CENTER);
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment baseDialogFragment) {
                baseDialogFragment.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment baseDialogFragment) {
                // The reboot runs on confirm and needs controller, which exists only after
                // device capacity has loaded.
                if (controller != null) {
                    controller.rebootDevice();
                }
                baseDialogFragment.dismiss();
            }
        });

        // An offline device makes the reboot button INVISIBLE, which keeps its layout space, after
        // updateControls may have made it visible.
        if (!cameraInfo.isOnline()) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        initModelView();
    }

    /**
     * Puts a dot after every character at an even index except the last, and only for strings
     * longer than 4. For example, "12345" gives "1.23.45", while "1234" and null are returned
     * unchanged.
     */
    private static String formatWithDots(String src) {
        StringBuilder stringBuilder = new StringBuilder();
        if(null != src) {
            int length = src.length();
            if (length > 4) {
                for (int i = 0; i < length; i++) {
                    stringBuilder.append(src.charAt(i));
                    if (i%2 == 0 && i != length-1) {
                        stringBuilder.append(".");
                    }
                }
                src = stringBuilder.toString();
            }
        }
        return src;
    }
    /**
     * Routes the three clickable rows. The delete and reboot rows open their dialog, and the
     * firmware row opens an upgrade screen.
     */
    @Override
    public void onClick(View v) {
        BaseDialogFragment baseDialogFragment = null;
        FragmentManager fragmentManager = null;
        String tag = null;
        int resId = -1;
        // If hideError has not built the delete dialog yet, the click is ignored.
        if (v.getId() == R.id.view_button) {
            baseDialogFragment = deleteDialog;
            if(baseDialogFragment == null) {
                return;
            }
            fragmentManager = getSupportFragmentManager();
            resId = R.id.fragment_delete_dialog;
            tag = "deleteDialog";
        } else if(v.getId() == R.id.view_firmware_version) {
            UmengEventReporter.reportIpcSettingDeviceInfoVersionClick(this);
            // IpcDetectDevice devices open the no-burn upgrade screen, and all others open the
            // standard one. Both are passed false.
            if(device instanceof IpcDetectDevice) {
                SettingUpgradeNoBurnActivity.start(this, cameraInfo, false);
            }
            else {
                SettingUpgradeActivity.start(this, cameraInfo, false);
            }
            return;
        }
        else if(v.getId() == R.id.view_confirm) {
            baseDialogFragment = rebootDialog;
            fragmentManager = getSupportFragmentManager();
            resId = R.id.dialog_fragment;
            tag = "rebootDialog";
        }

        // Views other than the three handled ids leave baseDialogFragment null, so nothing is
        // shown.
        if(baseDialogFragment != null) {
            baseDialogFragment.showDialog(fragmentManager, resId, tag);
        }
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {

    }

    /**
     * Only the delete dialog uses the activity as its listener, so this confirmation means
     * unbinding the device from the account.
     */
    @Override
    public void onConfirm(BaseDialogFragment baseDialogFragment) {
        // Unbinding starts whenever the delete dialog is confirmed. The request times out after 10
        // * 1000 = 10000 ms.
        String iotId = cameraInfo.getAliDevice().getIotIdValue();
        RequestSender<UnbindAccountDeviceRequest, Object> requestRequestSender =
                new RequestSender<>();
        UnbindAccountDeviceRequest request = new UnbindAccountDeviceRequest();
        request.setIotId(iotId);
        requestRequestSender.setRequestInfo(request).setTimeout(10 * 1000).send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> request) {
                ToastHelper2.showToast(getString(R.string.connect_failed));
            }

            @Override
            public void onFailure(ApiRequest<UnbindAccountDeviceRequest> request, Exception e) {
                ToastHelper2.showToast(getString(R.string.unbind_failure));
            }

            @Override
            public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request, IoTResult<Object> result) {
                // A response with a code other than 200 produces no toast and keeps the user on
                // this screen.
                if (result.getCode() == 200) {
                    ToastHelper2.showToast(getString(R.string.unbind_success));
                    // After a successful unbind, the user goes to the home screen with true passed
                    // to startHome.
                    HomeActivity.startHome(SettingDeviceInfoActivity.this, true);  // 返回首页
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }
}
