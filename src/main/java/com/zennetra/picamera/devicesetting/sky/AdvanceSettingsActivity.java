/*
 * Shows the advanced settings screen for one camera and wires each row to a sub-screen or a device
 * action. On creation it looks up the CameraInfo by the id in the intent, builds a device client
 * from it, and loads the device capacity on an IO thread. When that load succeeds, a
 * SettingsBinder shows or hides rows by capability, and a second request loads the device
 * properties, after which the reboot row is checked again. Each resume queries firmware info for
 * the version red dot and copies cached properties into the cover and status light rows. Deleting
 * unbinds the account, clears local state, asks the cloud to revoke privileges and returns home.
 * Restoring factory settings goes through a confirmation dialog and then a device reset. All
 * requests share one loading view.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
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
import com.zennetra.picamera.bean.config.CapacityMapResponse;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class AdvanceSettingsActivity extends BaseActivity implements PlayerActions,
        View.OnClickListener, BaseDialogFragment.DialogListener {
    /**
     * Timeout for the unbind and OTA requests in milliseconds: 10 * 1000 = 10000 ms, which is ten
     * seconds.
     */
    public static final int REQUEST_TIMEOUT_MS = 10 * 1000;
    private static final String TAG = AdvanceSettingsActivity.class.getSimpleName();
    private CommonSettingItemView2 coverPictureItem;
    private TurnOnOffSettingItemView statusLightItem;
    private DeleteDialogFragment deleteDialog;
    private CommonSettingItemView2 checkVersionItem;
    private CommonSettingItemView2 shareDeviceItem;
    private TextView deleteDeviceView;
    private CommonSettingItemView2 rebootItem;
    private CommonSettingItemView2 regularRebootItem;
    /**
     * Two alternative time zone rows. SettingsBinder.onFinish2 decides which of them, if any, is
     * visible.
     */
    private CommonSettingItemView2 timeZoneItem = null;
    private CommonSettingItemView2 timeZoneOldItem = null;

    private CommonSettingItemView2 soundVolumeItem;

    private TextView restoreFactoryView;
    private BottomDialog restoreDialog;

    /**
     * Set in onPrepare from the app state. Later methods read it without a null check, so the
     * intent id has to match a known camera.
     */
    private CameraInfo deviceInfo;
    /**
     * Built by DeviceFactory from deviceInfo. Its runtime type decides which upgrade screen opens,
     * and whether the status light toggle and factory reset do anything.
     */
    private BaseIotDevice device = null;
    private CommonSettingItemView2 lanSettingItem;

    private CommonSettingItemView2 mtuSettingItem;

    private LoadingView loadingView = null;
    /**
     * Stays null until the capacity request succeeds, which is why onDestroy checks it before use.
     */
    private SettingsBinder settingsBinder = null;

    /**
     * Only the Ali device id travels in the intent. onPrepare reads the CameraInfo again from the
     * app state, so the camera must already be registered there.
     */
    public static void start(Context context, CameraInfo deviceInfo) {
        Intent starter = new Intent(context, AdvanceSettingsActivity.class);
        starter.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_advance);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // The binder is missing if the capacity request failed or had not finished when the screen
        // closed.
        if (settingsBinder != null) {
            settingsBinder.setRunning(false);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible delete dialog and consumes the key. Any other key, or Back
        // with no dialog showing, goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (deleteDialog != null && deleteDialog.isAdded() && deleteDialog.isVisible()) {
                deleteDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        // Without an intent the method returns at once and skips all view setup and requests
        // below.
        if (intent != null) {
            String id = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + id);
            deviceInfo = App.getInstance().getAppState().getCameraById(id);
            device = DeviceFactory.createDevice(deviceInfo);
        } else {
            return;
        }
        // Order: owner and product rules hide rows first, refreshUi does nothing, initViews starts
        // the capacity request, and refreshUI fills the cover and light rows from cached state.
        showError();
        refreshUi();
        initViews();
        refreshUI();
    }

    @Override
    protected void initViews2() {
        // View fields are bound first, then hideError registers this activity as their click
        // listener. Reversing the two would call setOnClickListener on null fields.
        updateControls();
        hideError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so both the upgrade red dot and the cached light and
        // cover values are refreshed after a sub-screen closes.
        requestUpgradeInfo();
        refreshUI();
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    /**
     * Has an empty body. The row values are filled by refreshUI, which is a separate private
     * method.
     */
    @Override
    public void refreshUi() {
    }

    /**
     * Hides entries that don't apply. For devices the account does not own it hides sharing,
     * reboot, version check and both time zone entries; for sky product keys it hides the MTU
     * entry. Every view field it touches is assigned in updateControls, which has to run first.
     */
    @Override
    public void showError() {
        if (!deviceInfo.isOwner()) {
            shareDeviceItem.setVisibility(View.GONE);
            rebootItem.setVisibility(View.GONE);
            checkVersionItem.setVisibility(View.GONE);
            timeZoneItem.setVisibility(View.GONE);
            timeZoneOldItem.setVisibility(View.GONE);
        }
        if (CommonUtils.isSkyProductId(deviceInfo.getProductKey())) {
            mtuSettingItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideError() {
        // Each row listed here sends its clicks to onClick, which dispatches by view id.
        coverPictureItem.setOnClickListener(this);
        statusLightItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        shareDeviceItem.setOnClickListener(this);
        soundVolumeItem.setOnClickListener(this);
        rebootItem.setOnClickListener(this);
        regularRebootItem.setOnClickListener(this);
        deleteDeviceView.setOnClickListener(this);
        mtuSettingItem.setOnClickListener(this);
        lanSettingItem.setOnClickListener(this);
        restoreFactoryView.setOnClickListener(this);
        timeZoneItem.setOnClickListener(this);
        timeZoneOldItem.setOnClickListener(this);
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Most cases only open a sub-screen for deviceInfo. The status light, restore and delete
        // cases act on this screen.
        switch (view.getId()) {
            case R.id.view_setting_cover_picture:
                UmengEventReporter.reportIpcSettingCoverClick(this);
                SettingCoverActivity.start(this, deviceInfo);
                break;
            case R.id.view_status_light:
                toggleStatusLight();
                break;
            case R.id.view_check_new_version:
                // Devices of type IpcDetectDevice open the NoBurn upgrade screen and all other
                // devices open SettingUpgradeActivity. Both get false as the third argument.
                if (device instanceof IpcDetectDevice) {
                    SettingUpgradeNoBurnActivity.start(this, deviceInfo, false);
                } else {
                    SettingUpgradeActivity.start(this, deviceInfo, false);
                }
                break;
            case R.id.view_share_device:
                UmengEventReporter.reportIpcSettingShareClick(this);
                FriendShareActivity.start(this, deviceInfo);
                break;
            case R.id.view_sound_volume:
                UmengEventReporter.reportIpcSettingSoundClick(this);
                SettingSoundActivity.start(this, deviceInfo);
                break;
            case R.id.view_reboot:
                SettingShutdownActivity.start(this, deviceInfo);
                break;
            case R.id.view_regular_reboot:
                SettingRegularRebootActivity.start(this, deviceInfo);
                break;
            case R.id.view_lan_setting:
                SettingLocalAccessActivity.start(this, deviceInfo);
                break;
            case R.id.view_mtu_setting:
                MtuSettingActivity.start(this, deviceInfo);
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_setting_time_zone:
                SettingTimeZoneActivity.launch(this, deviceInfo);
                break;
            case R.id.view_setting_time_zone_old:
                SettingTimeZoneActivityOld.launch(this, deviceInfo);
                break;
            // Ids not listed above are only logged.
            default:
                AppLog.warn(TAG, "unhandle event,please check.");
                break;
        }
    }

    @Override
    public void onConfirm(BaseDialogFragment dialog) {
        UmengEventReporter.reportIpcSettingDeleteDeviceClick(this);
        loadingView.setHint(getString(R.string.deleting));
        dialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        // The unbind request is keyed by the IoT id of the Ali device. The same id is later sent
        // to recyclePrivilege.
        String iotId = deviceInfo.getAliDevice().getIotId();

        UnbindAccountDeviceRequest unbindRequest = new UnbindAccountDeviceRequest();
        unbindRequest.setIotId(iotId);
        new RequestSender<UnbindAccountDeviceRequest, Object>()
                .setRequestInfo(unbindRequest)
                .setTimeout(REQUEST_TIMEOUT_MS)
                .send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {

                    // Each failure path resets the hint to the generic loading text, so later uses
                    // of the shared loading view don't show "deleting".
                    @Override
                    public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> request) {
                        ToastHelper2.showToast(getString(R.string.connect_failed));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(ApiRequest<UnbindAccountDeviceRequest> request,
                                          Exception e) {
                        ToastHelper2.showToast(getString(R.string.unbind_failure));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request,
                                           IoTResult<Object> response) {
                        // Only code 200 counts as success. Any other code is handled the same way
                        // as onFailure.
                        if (response.getCode() == 200) {
                            ToastHelper2.showToast(getString(R.string.unbind_success));
                            // Removes the camera and its unread count locally, then broadcasts so
                            // that other screens can recount unread messages.
                            App.getInstance().getAppState().removeCamera(deviceInfo);
                            MessageUnreadCounter.getInstance().removeCount(deviceInfo.getAliDeviceId());
                            LocalBroadcastManager.getInstance(App.getInstance())
                                    .sendBroadcast(new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));
                            // The operation log entry is the log_device_delete format filled with
                            // the camera's display name.
                            ToastUtils.logOperation(String.format(
                                    getString(R.string.log_device_delete), deviceInfo.getDisplayName()));
                            // Return home once the cloud has been asked to revoke the device privileges
                            recyclePrivilege(iotId)
                                    .retry(3)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        // Adds the subscription to the inherited disposables
                                        // collection, together with the activity's other
                                        // subscriptions.
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onComplete() {
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            AppLog.debug(TAG, "onComplete: recycle privilege success");
                                            HomeActivity.startHome(
                                                    AdvanceSettingsActivity.this, true);
                                        }

                                        // With retry(3) the revoke call is made up to four times
                                        // in all. Both outcomes go home with true, because the
                                        // device is already unbound and removed locally whether or
                                        // not the revoke worked.
                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            AppLog.debug(TAG, "onError: recycle privilege failed");
                                            HomeActivity.startHome(
                                                    AdvanceSettingsActivity.this, true);
                                        }
                                    });
                        } else {
                            ToastHelper2.showToast(getString(R.string.unbind_failure));
                            loadingView.setHint(getString(R.string.loading));
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    // Returning true asks for the callbacks on the main thread, which they need
                    // because they touch views and show toasts.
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
    public void updateControls() {
        // Binds every row field that showError, hideError and the binder use. Any of them is null
        // until this runs.
        coverPictureItem = findViewById(R.id.view_setting_cover_picture);
        statusLightItem = findViewById(R.id.view_status_light);
        checkVersionItem = findViewById(R.id.view_check_new_version);
        shareDeviceItem = findViewById(R.id.view_share_device);
        soundVolumeItem = findViewById(R.id.view_sound_volume);
        rebootItem = findViewById(R.id.view_reboot);
        regularRebootItem = findViewById(R.id.view_regular_reboot);
        lanSettingItem = findViewById(R.id.view_lan_setting);
        mtuSettingItem = findViewById(R.id.view_mtu_setting);
        deleteDeviceView = findViewById(R.id.view_delete_device);
        restoreFactoryView = findViewById(R.id.view_restore_factory);
        loadingView = findViewById(R.id.view_loading);
        timeZoneItem = findViewById(R.id.view_setting_time_zone);
        timeZoneOldItem = findViewById(R.id.view_setting_time_zone_old);
    }

    /**
     * The capacity Single does its work on an IO thread and delivers its Boolean on the main
     * thread. The loading view stays up until the Boolean arrives.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }
                        // The failure is logged even if the activity is no longer started, but
                        // views are only touched while it is.
                        if (!isStarted()) {//check for activity is alive or not
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // On success the capacity is read back from deviceInfo's cloud state.
                            // The cast throws ClassCastException if something other than
                            // CommonDeviceCapacity is stored there.
                            onDeviceReady((CommonDeviceCapacity) deviceInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void onDeviceReady(CommonDeviceCapacity capacity) {
        // The binder must exist before initDeviceProperties starts, because that request's
        // completion calls settingsBinder.onStart4().
        settingsBinder = createBinder(capacity);
        // Capability rows are applied before the properties load. At this point the reboot row may
        // still be hidden for lack of a reboot plan, until onStart4 checks again.
        settingsBinder.onFinish2();
        initDeviceProperties();
    }

    /**
     * Builds a new binder for each successful capacity load. onDeviceReady replaces any earlier
     * one.
     */
    private SettingsBinder createBinder(CommonDeviceCapacity capacity) {
        return new SettingsBinder(capacity);
    }


    private void initDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        // Wraps the dispatcher's listener in a Completable: onSucceeded completes and onFailed
        // errors, and the value itself is ignored. If neither callback fires within 10 seconds,
        // timeout delivers a TimeoutException to onError.
        Completable.create(emitter -> DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(deviceInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                AppLog.warn(TAG, "initDevicePropertyValue() onFailed");
                // This message is never shown. The observer's onError shows its own toast and
                // ignores the exception text.
                emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                emitter.onComplete();
            }
        })).timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Subscriptions are added only when the inherited disposables collection
                        // exists.
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Now that the properties have loaded, the reboot row is checked again
                        // against the reboot plan in the device status.
                        settingsBinder.onStart4();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * The loading view is shown before the type check, so the early return has to hide it again.
     */
    private void toggleStatusLight() {
        loadingView.setVisibility(View.VISIBLE);
        if (!(device instanceof CameraSettingsClient)) {
            AppLog.error(TAG, "onImageFlipClick() device not skyworth");
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        // The value sent is the row's checked state at click time: 1 if checked, 0 otherwise.
        int enabled = statusLightItem.isChecked() ? 1 : 0;
        CameraSettingsClient client = (CameraSettingsClient) device;
        client.setStatusLightSwitch(enabled, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both the success flag and code 200. Anything else shows the
                // failure toast.
                if (response.isSuccess() && response.getCode() == 200) {
                    DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
                    // With no cached properties the method returns before refreshUI, so the row
                    // keeps the state it shows.
                    if (properties == null) {
                        return;
                    }
                    // Stores the new value in the cache, creating an IntProperty if none exists
                    // yet, so that refreshUI and later resumes read it.
                    if (properties.getStatusLightSwitch() != null) {
                        properties.getStatusLightSwitch().setValue(enabled);
                    } else {
                        IntProperty lightSwitch = new IntProperty();
                        lightSwitch.setValue(enabled);
                        properties.setStatusLightSwitch(lightSwitch);
                    }
                } else {
                    // After a failure refreshUI resets the row from the cached value. For example,
                    // a cached 0 turns the row back to unchecked.
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
                refreshUI();
            }
        });
    }

    /**
     * Copies cached cover and light state into the rows without any network call. It is safe to
     * run repeatedly from onPrepare, onResume and after a toggle.
     */
    private void refreshUI() {
        DeviceRecord coverPictureRecord = deviceInfo.getCoverConfig();
        if (coverPictureRecord != null) {
            // App version codes 0, 2 and 3 show the default cover text and 1 shows the custom
            // cover text. Any other code, or a null record, leaves the text as it is.
            switch (coverPictureRecord.getAppVersionCode()) {
                case 0:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
                case 1:
                    coverPictureItem.setOptionText(getString(R.string.custom_cover));
                    break;
                case 2:
                case 3:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
            }
        }
        DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
        if (properties == null) {
            AppLog.error(TAG, "refreshUI property is null, return");
            return;
        }
        // The light shows as checked only when the value is exactly 1. A missing property leaves
        // the row unchanged.
        IntProperty lightSwitch = properties.getStatusLightSwitch();
        if (lightSwitch != null) {
            statusLightItem.setChecked((lightSwitch.getValue() == 1));
        }
    }

    private void requestUpgradeInfo() {
        // Upgrade info is queried only for owned devices. This runs on every resume, so the
        // red dot is refreshed each time the screen comes back to the front.
        if (!deviceInfo.isOwner()) return;
        // Logs at error level even though this is the normal path.
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
        request.setIotId(deviceInfo.getAliDeviceId());
        new RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo>()
                .setRequestInfo(request)
                .setTimeout(REQUEST_TIMEOUT_MS)
                .send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                    @Override
                    public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {
                        AppLog.debug(TAG, "request upgrade info timeout");
                    }

                    @Override
                    public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> request,
                                          Exception e) {
                        AppLog.debug(TAG, "request upgrade info failed");
                    }

                    @Override
                    public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request,
                                           IoTResult<FirmwareInfo> response) {
                        if (response.getCode() == 200) {
                            FirmwareInfo firmwareInfo = response.getData();
                            // The red dot shows when currentVersion and version differ.
                            // TextUtils.equals treats two nulls as equal and a single null as
                            // different.
                            String currentVersion = firmwareInfo.getCurrentVersion();
                            String version = firmwareInfo.getVersion();
                            checkVersionItem.setRedDotVisible(
                                    !TextUtils.equals(currentVersion, version));
                        } else {
                            // A non-200 code is only logged, and the red dot keeps its previous
                            // state.
                            AppLog.debug(TAG,
                                    "request upgrade info failed,code = " + response.getCode() + ", msg = " +
                                            response.getLocalizedMsg());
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

    /**
     * Only a CameraSettingsClient device can be reset. For other devices the confirmation does
     * nothing and shows no message.
     */
    private void restoreFactory() {
        if (device instanceof CameraSettingsClient) {
            CameraSettingsClient client = (CameraSettingsClient) device;
            client.reset(new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    // Returns before touching the dialog or toasts once the activity is no longer
                    // started.
                    if (!isStarted()) {//check for activity is alive or not
                        return;
                    }
                    restoreDialog.dismiss();
                    if (response.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.restore_factory_success));
                        // On success the app goes home with false, unlike the true used after
                        // deletion. On failure the user stays on this screen.
                        HomeActivity.startHome(
                                AdvanceSettingsActivity.this, false);
                    } else {
                        ToastHelper2.showToast(getString(R.string.restore_factory_failed));
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        // A new fragment is created on each click and kept in the field, so that onKeyDown can
        // dismiss whichever one is visible.
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "deleteDialog");
    }

    private void showRestoreDialog() {
        restoreDialog = new BottomDialog()
                .setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContent(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));
        // The restore dialog has its own listener, so its confirm triggers the reset and not the
        // unbind in this activity's onConfirm.
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                AppLog.error(TAG, "restoreDialog onCancel");
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                dialog.dismiss();
                restoreFactory();
                AppLog.error(TAG, "restoreDialog onSubmit");
            }
        });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    // Asks the cloud to revoke the privileges of the device with the given iotId
    Completable recyclePrivilege(String iotId) {
        // Makes a blocking Retrofit execute call inside create, so it must be subscribed on a
        // background thread, as the delete flow does with Schedulers.io(). An IOException from
        // execute reaches the observer through onError.
        return Completable.create(emitter -> {
            SkyworthApi skyworthApi = RetrofitClients.getMainApi();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("iotId", iotId);

            Response<BaseResponse> response = skyworthApi.disableDevicePrivileges(
                    RequestBodyUtils.jsonObjectBody(jsonObject)).execute();
            // Counts as success only when the HTTP status is successful, the body is present and
            // the body reports success. Otherwise the error carries response.toString().
            if (response.isSuccessful()
                    && response.body() != null
                    && response.body().isSuccess()) {
                emitter.onComplete();
            } else {
                emitter.onError(new IOException(response.toString()));
            }
        });
    }

    /**
     * Asks the device for its capacity map with an SK command. The LAN row is shown only when the
     * reply succeeds, parses, and has local_access_setting enabled. Any other outcome hides the
     * row.
     */
    void refreshLocalAccessVisibility() {
        String sk = CommandBuilder.build("SK_SETTING_GET_CAPACITY").toString();
        device.invokeSkCommand(sk, new ObjectPanelCallback<CapacityMapResponse>() {
            @Override
            public Class<?> getType() {
                return CapacityMapResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<CapacityMapResponse> response) {
                if (response.isSuccess() && response.isParseSuccess()) {
                    CapacityMapResponse data = response.getData();
                    if (data.isCapacityEnabled("local_access_setting")) {
                        lanSettingItem.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                lanSettingItem.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies capability-based visibility to the outer activity's rows. onFinish2 runs once the
     * capacity arrives and onStart4 once the properties arrive. owner and settingsActivity both
     * refer to the enclosing activity.
     */
    private class SettingsBinder implements TaskCallback, View.OnClickListener {
        final AdvanceSettingsActivity owner = AdvanceSettingsActivity.this;
        protected com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity settingsActivity = com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity.this;
        private CommonDeviceCapacity capacity;

        public SettingsBinder(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        public void setRunning(boolean running) {
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Called both when capacity arrives and when properties arrive, since the reboot plan
         * comes from the device status, which is loaded after the capacity. Regular reboot is
         * shown only if the capacity has a reboot timer, the cached status holds an enabled reboot
         * plan, and the account owns the device.
         */
        private void updateRebootVisibility() {
            // The instanceof test also rules out a null status, and isValid on the reboot plan
            // counts as "enabled".
            boolean hasTimer = capacity.hasRebootTimer();
            BasePropertyValue properties = owner.deviceInfo.getDeviceStatus();
            boolean timerEnabled = (properties != null) && properties instanceof DeviceProperties
                    && ((DeviceProperties) properties).getRebootPlan() != null
                    && ((DeviceProperties) properties).getRebootPlan().isValid();
            if (hasTimer && timerEnabled && owner.deviceInfo.isOwner()) {
                owner.regularRebootItem.setVisibility(View.VISIBLE);
            } else {
                owner.regularRebootItem.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStart4() {
            updateRebootVisibility();
        }

        @Override
        public void onFinish2() {
            // The LED row follows hasStatusLed. The sound row shows if the device has either a
            // speaker or a microphone, for example a device with a microphone and no speaker still
            // shows it.
            if (capacity.hasStatusLed()) {
                owner.statusLightItem.setVisibility(View.VISIBLE);
            } else {
                owner.statusLightItem.setVisibility(View.GONE);
            }
            if (capacity.hasSpeaker() || capacity.hasMicrophone()) {
                owner.soundVolumeItem.setVisibility(View.VISIBLE);
            } else {
                owner.soundVolumeItem.setVisibility(View.GONE);
            }
            if (capacity.hasRestoreFactory()) {
                owner.restoreFactoryView.setVisibility(View.VISIBLE);
            } else {
                owner.restoreFactoryView.setVisibility(View.GONE);
            }
            // The reboot row is checked here too, although it usually has to wait for onStart4,
            // when the reboot plan in the properties is available.
            updateRebootVisibility();
            refreshLocalAccessVisibility();

            // Time zone entries are only adjusted when CommonUtils.isEnabled(); otherwise they
            // keep their current visibility. Owned devices with daylight time enabled get the new
            // entry. Other owned devices get only the old one, and devices the account does not
            // own get neither.
            if (CommonUtils.isEnabled()) {
                // The flag holds ownership, and ownership alone picks the branch below.
                boolean isSkyDevice = owner.deviceInfo.isOwner();
                if (isSkyDevice) {
                    // A device status that is null or not a DeviceProperties also falls back to
                    // the old time zone row.
                    if (owner.deviceInfo.getDeviceStatus() instanceof DeviceProperties) {
                        DeviceProperties properties = (DeviceProperties) owner.deviceInfo.getDeviceStatus();
                        if (properties != null &&
                                properties.getDaylightTime() != null && properties.getDaylightTime().isValid()) {
                            owner.timeZoneItem.setVisibility(View.VISIBLE);
                        } else {
                            owner.timeZoneItem.setVisibility(View.GONE);
                            owner.timeZoneOldItem.setVisibility(View.VISIBLE);
                            // The early return skips the shared hide at the end, which would
                            // otherwise hide the old row that was just made visible.
                            return;
                        }
                    } else {
                        owner.timeZoneItem.setVisibility(View.GONE);
                        owner.timeZoneOldItem.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    // For devices the account does not own, execution falls through to the last
                    // line, so both time zone rows end up hidden.
                    owner.timeZoneItem.setVisibility(View.GONE);
                }
                owner.timeZoneOldItem.setVisibility(View.GONE);
            }
        }
    }
}
