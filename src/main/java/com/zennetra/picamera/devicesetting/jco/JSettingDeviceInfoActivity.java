/*
 * Shows one camera's information screen, finds the camera by the id passed in the launch intent,
 * and offers rename, firmware upgrade, reboot and unbind actions. The device's capacity is
 * requested first; on success a LoadingDeviceController is created, then the device properties are
 * requested, and only after that does onStart4 fill the IP address, serial number, model and
 * firmware rows. Results arrive on background threads and come back to the main thread, so each
 * callback checks the activity state before touching views. onResume repeats a capacity request
 * that was dropped while stopped, refreshes the header rows, dialogs and OTA state, and reloads
 * the controller's rows.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.zennetra.picamera.api.encoder.DeviceInfo2;
import com.zennetra.picamera.api.encoder.DnsConfig;
import com.zennetra.picamera.api.encoder.NetworkConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.net.HttpURLConnection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as the click listener for the rows and buttons, and as the listener of the delete dialog,
 * whose confirm callback unbinds the device from the account.
 */
public class JSettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerActions, BaseDialogFragment.DialogListener {
    private final static String TAG = JSettingDeviceInfoActivity.class.getSimpleName();
    private CommonSettingItemView2 nameItem;
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 insideModelItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 ipAddressItem;
    private CommonSettingItemView3 deviceSnItem;
    private CommonSettingItemView3 spareItem;
    /**
     * Looked up in onPrepare from the app state and read by nearly every method; none of them
     * check it for null.
     */
    private CameraInfo cameraInfo;
    private TextView rebootButton;
    private TextView confirmButton;
    private ConfirmDialog confirmDialog;
    /**
     * Recreated by every hideError call, so after a resume onClick shows the newest dialog
     * instance.
     */
    private DeleteDialogFragment deleteDialog;
    /**
     * Stays null until a capacity request succeeds; onResume and the reboot dialog's confirm
     * callback check for null before using it.
     */
    private DeviceController controller = null;
    /**
     * Built once in onPrepare and shared with the controller, which uses it for the firmware,
     * serial number, IP and reboot requests.
     */
    private CommonDevice deviceService;
    private LoadingView loadingView = null;
    /**
     * Set when a capacity result arrives while the activity is not started; onResume clears it and
     * requests the capacity again.
     */
    private boolean capacityRequestPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated because it only reads the intent and builds the
        // device object, and touches no views.
        onPrepare();
        setContentView(R.layout.activity_jco_camera_setting_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loadCapacity runs, so a result that arrives while stopped
        // again sets it back to true.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            loadCapacity();
        }
        // Re-run on every resume so that a name changed on the rename screen, and the online
        // state, show when the user comes back.
        hideError();
        checkUpgradeInfo();
        // Only non-null after a successful capacity load, so the info rows are reloaded on resume
        // only once a controller exists.
        if (null != controller) {
            controller.onStart4();
        }
    }

    @Override
    protected void onPrepare() {
        // The key matches the one written by start(), which stores the camera's Aliyun device id
        // under it.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getAppState().getCameraById(iotId);

        // The factory's result is cast to CommonDevice, so the camera must map to a device of that
        // type or the cast throws here.
        deviceService = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
    }

    @Override
    protected void initViews2() {
        // updateControls must run first because it binds the views that hideError and loadCapacity
        // then write to.
        updateControls();
        hideError();
        showError();
        initViews();
    }

    @Override
    public void initViews() {
        loadCapacity();
    }

    /**
     * Shows the loading view and asks for the device capacity on the io scheduler, delivering the
     * Boolean on the main thread; success leads to startController, failure to a toast.
     */
    private void loadCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {//设备信息请求到了，但是结果不成功
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The result arrives asynchronously, so views are touched only while the
                        // activity is started; the failure is still logged after the activity has
                        // left that state, and the request is repeated on resume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // On success the capacity is read from the camera's cloud state, which
                            // the capacity request is expected to have filled.
                            startController((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Replaces any existing controller, then requests the device properties; the controller's rows
     * are filled only when that request succeeds.
     */
    private void startController(@NonNull CommonDeviceCapacity capacity) {
        controller = createController(capacity);
        controller.onFinish2();
        loadDeviceStatus();
    }

    /**
     * The dispatcher's listener runs on the main thread; both outcomes hide the loading view only
     * while the activity is started, and only success reloads the rows.
     */
    private void loadDeviceStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {//失败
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
                // onStart4 issues the IP, serial number and firmware requests for the now-ready
                // device.
                controller.onStart4();
            }

        });
    }

    /**
     * Shows the inside model first, then asks the cloud for the device details and, on success,
     * replaces the model row with the outside model.
     */
    private void refreshModelInfo() {
        modelItem.setRightTitle(cameraInfo.getDeviceKind().getInsideModel());
        insideModelItem.setRightTitle(cameraInfo.getDeviceKind().getInsideModelCode());

        final DeviceEntity deviceEntity = cameraInfo.getAliDevice();
        DeviceRx.queryAliyunDeviceInfo(deviceEntity.getProductKeyValue(), deviceEntity.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<DeviceDetail>>() {
                    @Override
                    public void accept(ApiResult<DeviceDetail> result) throws Exception {
                        if (!result.isSuccess()) {
                            AppLog.warn(TAG, "initModelView. request skyworth device info failed. code: " + result.getCode() + ", message: " + result.getMessage()
                                    + ", pk: " + deviceEntity.getProductKeyValue() + ", dn: " + deviceEntity.getDeviceName());
                        }
                        // A result that arrives while the activity is paused is dropped; the next
                        // onResume calls hideError, which repeats this request.
                        if (!isResumed()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            // LoadingDeviceController.onStart4 also writes this row with the
                            // inside model, so the text shown depends on which of the two runs
                            // last.
                            modelItem.setRightTitle(result.getData().getOutsideModel());
                        }
                    }
                });
    }

    /**
     * Every controller is a LoadingDeviceController, so its overrides of onStart4 and
     * queryDeviceState are the ones that run.
     */
    private DeviceController createController(@NonNull CommonDeviceCapacity capacity) {
        return new LoadingDeviceController(capacity);
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        // Fills the name row, builds both dialogs, sets the confirm button's online visibility and
        // refreshes the model rows; it is called from initViews2 and on every resume.
        String displayName = cameraInfo.getDisplayName();
        nameItem.setOptionText(displayName);
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        confirmDialog = new ConfirmDialog();
        // The reboot confirmation is shown centred, with reminder, hint, confirm and cancel texts
        // from string resources.
        confirmDialog.setTitle(getString(R.string.reminder)).setHintText(getString(R.string.confirm_reboot_device)).setConfirmText(getString(R.string.confirm)).setCancelText(getString(R.string.cancel)).setGravity(Gravity.CENTER);
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                // Confirming the reboot dialog is what triggers the reboot, through the
                // controller's queryDeviceState.
                if (null != controller) {
                    controller.queryDeviceState();
                }
                dialog.dismiss();
            }
        });
        // This runs after updateControls, so the confirm button ends up visible only for a device
        // that is both owned and online; any other device leaves it GONE or INVISIBLE.
        if (!cameraInfo.isOnline()) {
            // Only ever hides the button, so an offline device keeps it hidden even if
            // updateControls made it visible.
            confirmButton.setVisibility(View.INVISIBLE);
        }
        refreshModelInfo();
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {

    }

    /**
     * This is the listener of the delete dialog: confirming it unbinds the device from the
     * account.
     */
    @Override
    public void onConfirm(BaseDialogFragment dialog) {
        // The unbind request is keyed by the device's Aliyun iot id and sent with a timeout of
        // 10000 ms.
        String iotId = cameraInfo.getAliDevice().getIotIdValue();
        RequestSender<UnbindAccountDeviceRequest, Object> sender = new RequestSender<>();
        UnbindAccountDeviceRequest unbindAccountDeviceRequest = new UnbindAccountDeviceRequest();
        unbindAccountDeviceRequest.setIotId(iotId);
        sender.setRequestInfo(unbindAccountDeviceRequest)
                .setTimeout(10000L)
                .send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {
                    @Override
                    public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> request) {
                        ToastHelper2.showToast(getString(R.string.connect_failed));
                    }

                    @Override
                    public void onFailure(ApiRequest<UnbindAccountDeviceRequest> request, Exception e) {
                        ToastHelper2.showToast(getString(R.string.unbind_failure));
                    }

                    @Override
                    public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request, IoTResult<Object> response) {
                        // Only an HTTP 200 code counts as success and returns to the home screen;
                        // any other code is ignored without a message.
                        if (response.getCode() == HttpURLConnection.HTTP_OK) {
                            ToastHelper2.showToast(getString(R.string.unbind_success));
                            HomeActivity.startHome(JSettingDeviceInfoActivity.this, true);
                        }
                    }

                    // Returning true makes the request layer deliver these callbacks on the UI
                    // thread, which the toasts and navigation need.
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

    @Override
    public void refreshUi() {

    }

    private void checkUpgradeInfo() {
        // The OTA query is made only for owned devices; for others, this method never sets
        // the upgrade tag or the click listener.
        if (!cameraInfo.isOwner()) {
            return;
        }
        // Logged at error level even though it only marks the start of the request.
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> firmworkSender = new RequestSender<>();
        final QueryOtaInfoByUserRequest queryOtaInfoByUserRequest = new QueryOtaInfoByUserRequest();
        queryOtaInfoByUserRequest.setIotId(cameraInfo.getAliDeviceId());
        firmworkSender.setRequestInfo(queryOtaInfoByUserRequest)
                .send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                    @Override
                    public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> request, Exception e) {

                    }

                    @Override
                    public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request, IoTResult<FirmwareInfo> response) {
                        // Any other code, a timeout or a failure leaves the firmware row as it
                        // was.
                        if (response.getCode() == 200) {
                            final FirmwareInfo firmworkInfo = response.getData();
                            // same versions: nothing to upgrade, the item is not clickable
                            if (TextUtils.equals(firmworkInfo.getCurrentVersion(), firmworkInfo.getVersion())) {
                                firmwareItem.setRedDotVisible(false);
                                firmwareItem.setOnClickListener(null);
                            } else {
                                firmwareItem.setRedDotVisible(true);
                                firmwareItem.setOnClickListener(JSettingDeviceInfoActivity.this);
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
    public void onClick(View v) {
        // The delete and reboot branches only choose a dialog, container and tag; the shared
        // showDialog call at the end shows it.
        BaseDialogFragment dialog;
        FragmentManager fragmentManager;
        int fragmentId;
        String fragmentTag;
        // The view bound as rebootButton has this id, so tapping it opens the delete (unbind)
        // dialog rather than a reboot.
        if (v.getId() == R.id.view_button) {
            dialog = deleteDialog;
            // Guards the case where hideError has not created the dialog yet.
            if (dialog == null) {
                return;
            }

            fragmentManager = getSupportFragmentManager();
            fragmentId = R.id.fragment_delete_dialog;
            fragmentTag = "delete";

        } else if (v.getId() == R.id.view_firmware_version) {
            UmengEventReporter.reportIpcSettingDeviceInfoVersionClick(this);
            JSettingUpgradeActivity.launch(this, cameraInfo, false);
            return;
        } else if (v.getId() == R.id.view_confirm) {
            dialog = confirmDialog;
            fragmentManager = getSupportFragmentManager();
            fragmentId = R.id.dialog_fragment;
            fragmentTag = "reboot";
        } else {
            return;
        }
        dialog.showDialog(fragmentManager, fragmentId, fragmentTag);
    }

    /**
     * Passes the Aliyun device id as the extra that onPrepare uses to look the camera up again.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent it = new Intent(context, JSettingDeviceInfoActivity.class);
        it.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(it);
    }

    @Override
    public void updateControls() {
        // Binds views by id into the fields; every method that writes to a row depends on this
        // having run first.
        nameItem = findViewById(R.id.view_setting_name);
        modelItem = findViewById(R.id.view_model);
        insideModelItem = findViewById(R.id.view_inside_model);
        firmwareItem = findViewById(R.id.view_firmware_version);
        ipAddressItem = findViewById(R.id.view_ip_address);
        deviceSnItem = findViewById(R.id.view_device_sn);
        loadingView = findViewById(R.id.view_loading);
        rebootButton = findViewById(R.id.view_button);
        rebootButton.setOnClickListener(JSettingDeviceInfoActivity.this);
        SharedDevice friend = FriendCache.getInstance().getFriend(cameraInfo.getAliDeviceId());
        // canControlDevice is evaluated only for devices the account does not own, because the
        // first condition short-circuits.
        if (!cameraInfo.isOwner() && !friend.canControlDevice()) {
            // For example, a shared device whose friend entry has no control right shows the
            // button; an owned device or a controllable shared one hides it.
            rebootButton.setVisibility(View.VISIBLE);
        } else {
            rebootButton.setVisibility(View.GONE);
        }
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rename screen for this device; the new name appears when hideError
                // runs on resume.
                RenamedDeviceActivity.startSingleRename(JSettingDeviceInfoActivity.this, cameraInfo.getAliDeviceId(), cameraInfo.getDisplayName());
            }
        });
        confirmButton = findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(JSettingDeviceInfoActivity.this);
        // Owners get the reboot button; for others it is GONE regardless of online state.
        if (cameraInfo.isOwner()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Base controller whose lifecycle hooks and click handler do nothing; it keeps the capacity it
     * was given and defines a reboot built from a fresh device object.
     */
    private class DeviceController implements TaskCallback, View.OnClickListener {

        /**
         * Both fields point to the same enclosing activity.
         */
        final JSettingDeviceInfoActivity outer = JSettingDeviceInfoActivity.this;
        protected JSettingDeviceInfoActivity activity = JSettingDeviceInfoActivity.this;

        private CommonDeviceCapacity capacity;

        public DeviceController(@NonNull CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void onStart4() {

        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onClick(View v) {

        }

        /**
         * 重启
         */
        protected void queryDeviceState() {
            // Emits the reboot result, or false when the factory returns null; when the camera or
            // its Aliyun entry is null it emits nothing and only completes, so no toast is shown.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (outer.cameraInfo != null) {
                        DeviceEntity deviceEntity = outer.cameraInfo.getAliDevice();
                        AppLog.debug(TAG, "subscribe : " + deviceEntity);
                        if (deviceEntity != null) {
                            // The device is rebuilt from the camera on the io thread and cast to
                            // CameraSettingsClient, so reboot() is a blocking call off the main
                            // thread.
                            BaseIotDevice deviceService = (CameraSettingsClient) DeviceFactory.createDevice(outer.cameraInfo);
                            if (deviceService != null) {
                                emitter.onNext(deviceService.reboot());
                            } else {
                                emitter.onNext(false);
                            }
                        } else {
                            AppLog.debug(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        AppLog.debug(TAG, "subscribe: cameraInfo = null");
                    }
                    // Completes in every branch, after at most one value.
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

                            AppLog.debug(TAG, "success:" + aBoolean);
                            if (aBoolean) {
                                ToastHelper2.showToastWithDuration(outer.getString(R.string.reboot_success), Toast.LENGTH_LONG);
                            } else {
                                ToastHelper2.showToast(outer.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            // A thrown error is only logged; the user sees no toast.
                            AppLog.debug(TAG, "onError = " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                            AppLog.debug(TAG, "onComplete: ");

                        }
                    });
        }
    }

    /**
     * The controller the activity actually uses: onStart4 fills the IP address, serial number,
     * model and firmware rows, and reboot goes through the shared device's system control command.
     */
    private class LoadingDeviceController extends DeviceController {
        public LoadingDeviceController(@NonNull CommonDeviceCapacity capacity) {
            super(capacity);
            // This class declares its own capacity field, hiding the private one in
            // DeviceController, so both are set to the same object.
            this.capacity = capacity;
            // The field initializer setting device to null runs right after super returns, before
            // this line, so device ends up as the activity's deviceService.
            device = deviceService;
        }

        private CommonDevice device = null;

        private CommonDeviceCapacity capacity;

        /**
         * Runs after the device property request succeeds and again on every resume, so each call
         * re-sends all four row updates.
         */
        @Override
        public void onStart4() {
            super.onStart4();
            loadIpAddress();
            loadDeviceSn();
            modelItem.setRightTitle(cameraInfo.getDeviceKind().getInsideModel());
            loadFirmwareVersion();
        }

        private void loadFirmwareVersion() {
            AppLog.error(TAG, "getFirmwareVersion");
            // onDone shows the failure toast, while onResult takes the version from the camera's
            // Aliyun entry and ignores its int argument.
            deviceService.syncDeviceState(new CameraSettingsClient.ExtendedActionListener() {
                @Override
                public void onDone() {
                    ToastHelper2.showToast(getString(R.string.get_firmware_version_fail));
                }

                @Override
                public void onResult(int i) {
                    firmwareItem.setRightTitle(cameraInfo.getAliDevice().getFirmwareVersion());
                }
            });

        }

        private void loadIpAddress() {
            // The row is made visible before the request, so it shows its earlier text until a
            // result arrives.
            ipAddressItem.setVisibility(View.VISIBLE);
            device.getSysCtrlAppCfg(new ObjectPanelCallback<DnsConfig>() {
                @Override
                public Class<DnsConfig> getType() {
                    return DnsConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DnsConfig> response) {
                    // A parsed, non-null DnsConfig supplies the Ethernet IP; any other response
                    // falls back to the Ethernet config request.
                    if (response.isParseSuccess() && (response.getData() != null)) {
                        DnsConfig dnsConfig = response.getData();
                        if (null != dnsConfig) {
                            ipAddressItem.setRightTitle(dnsConfig.getEthIp());
                        } else {
                            ipAddressItem.setRightTitle(getString(R.string.unknown));
                        }
                    } else {
                        // The fallback asks for the Ethernet config on the same device.
                        loadNetworkInfo();
                    }
                }
            });
        }

        private void loadNetworkInfo() {
            device.getEthCfg(new ObjectPanelCallback<NetworkConfig>() {
                @Override
                public Class<NetworkConfig> getType() {
                    return NetworkConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<NetworkConfig> response) {
                    // If this request also fails to parse or has no data, the IP row is left
                    // unchanged.
                    if (response.isParseSuccess() && (response.getData() != null)) {
                        NetworkConfig networkConfig = response.getData();
                        if (null != networkConfig) {
                            ipAddressItem.setRightTitle(networkConfig.getEthIp());
                        } else {
                            ipAddressItem.setRightTitle(getString(R.string.unknown));
                        }
                    }
                }
            });
        }

        private void loadDeviceSn() {
            deviceService.getVersionInfo(new ObjectPanelCallback<DeviceInfo2>() {
                @Override
                public Class<DeviceInfo2> getType() {
                    return DeviceInfo2.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DeviceInfo2> response) {
                    if (response.isParseSuccess() && (response.getData() != null)) {
                        // The serial number row shows the devId field of the version info; a
                        // failed response is only logged.
                        deviceSnItem.setRightTitle(response.getData().getDevId());
                    } else {
                        AppLog.warn(TAG, "getDeviceInfo failure onResponse: " + response);
                    }
                }
            });
        }

        @Override
        public void onFinish2() {
            super.onFinish2();
        }

        @Override
        protected void queryDeviceState() {
            // Replaces the base reboot path with the system control command on the shared device;
            // the controller's only entry to it is the reboot dialog's confirm.
            device.sendSysCtrlCmd0(new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Success requires a non-null, parsed response whose data reports success; any
                    // other result is only logged and the user sees no message.
                    if ((response != null) && response.isParseSuccess() && (response.getData() != null)
                            && (response.getData().isSuccess())) {
                        ToastHelper2.showToast(getString(R.string.reboot_success));
                    } else {
                        AppLog.warn(TAG, "jco device reboot failure.");
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}
