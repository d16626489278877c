/*
 * Shows the advanced settings screen for one camera, found through the IoT id that start puts in
 * the launching intent. onPrepare looks up the camera, builds a device model that sends reboot and
 * factory-reset commands, hides owner-only items, and starts an IO-thread load of the device's
 * capability set. When that load succeeds, a VisibilityController shows or hides the status light
 * item, and a property request follows. Clicks go through onClick to sub-screens or to
 * confirmation dialogs, and the delete, restore and reboot confirmations report their results with
 * toasts. Pending Rx loads share the inherited disposables container, which onStop clears.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.SettingCoverActivity;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher.MainThreadDeviceListener;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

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

public class JAdvanceSettingActivity extends BaseActivity implements PlayerActions, View.OnClickListener, BaseDialogFragment.DialogListener {
    private static final String TAG = JAdvanceSettingActivity.class.getSimpleName();
    /**
     * Ten seconds, used as the timeout for the firmware query and the unbind request. The property
     * load sets its own 10-second Rx timeout instead.
     */
    public static final int REQUEST_TIMEOUT_MS = 10 * 1000;
    private CommonSettingItemView2 coverPictureItem;
    private TurnOnOffSettingItemView statusLightItem;
    private CommonSettingItemView2 changePasswordItem;
    private CommonSettingItemView2 shareDeviceItem;
    private CommonSettingItemView2 rebootItem;
    private CommonSettingItemView2 checkVersionItem;
    private CommonSettingItemView2 timeSettingItem;
    private TextView deleteDeviceView;
    private TextView restoreFactoryView;
    private DeleteDialogFragment deleteDialog;
    private BottomDialog restoreDialog;
    /**
     * Set in onPrepare from the app state by the intent's IoT id; nothing in this class checks it
     * for null before use.
     */
    private CameraInfo device;
    /**
     * Built from device by DeviceFactory and cast to CommonDevice; the reboot and factory-reset
     * commands go through it.
     */
    private CommonDevice settingsModel = null;
    private LoadingView loadingView = null;
    /**
     * Stays null until a capacity load succeeds; onRestart treats null as "capability set never
     * arrived" and loads again.
     */
    private VisibilityController controller = null;

    /**
     * Runs on every onResume, so the version item's red dot is recomputed whenever the screen
     * comes back into view.
     */
    private void checkUpgradeInfo() {
        // Devices the account does not own skip the version query. showError also hides their
        // version item.
        if (!device.isOwner()) {
            return;
        }
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> sender = new RequestSender<>();
        QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
        request.setIotId(device.getAliDeviceId());
        // runOnUiThread returns true so the callbacks may touch checkVersionItem directly. A
        // timeout or failure only logs and leaves the red dot as it was.
        sender.setRequestInfo(request).setTimeout(REQUEST_TIMEOUT_MS).send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {
                AppLog.debug(TAG, "request upgrade info timeout");
            }

            @Override
            public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> request, Exception e) {
                AppLog.debug(TAG, "request upgrade info failed");
            }

            @Override
            public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request, IoTResult<FirmwareInfo> response) {
                // Only code 200 reads the payload. The dot shows when the two version strings
                // differ, e.g. current "1.0.2" and latest "1.0.3" shows it and equal strings hide
                // it; TextUtils.equals also counts two nulls as equal.
                if (response.getCode() == 200) {
                    FirmwareInfo data = response.getData();
                    String currentVersion = data.getCurrentVersion();
                    String latestVersion = data.getVersion();
                    checkVersionItem.setRedDotVisible(!TextUtils.equals(currentVersion, latestVersion));
                } else {
                    AppLog.debug(TAG, "request upgrade info failed,code = " + response.getCode() + ", msg = " + response.getLocalizedMsg());
                }
            }

            @Override
            public Class<FirmwareInfo> getDataType() {
                return FirmwareInfo.class;
            }
        });
    }

    /**
     * Sends the factory-reset command through sendSysCtrlCmd2. Success dismisses the restore
     * dialog, shows a toast and opens the home screen; any other outcome shows a failure toast
     * only.
     */
    private void restoreFactorySettings() {
        settingsModel.sendSysCtrlCmd2(new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                // The result shows toasts and opens the home screen, so it is delivered on the
                // main thread.
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                if (result.isSuccess()) {
                    // A success flag alone is not enough. A success with no data, or with data
                    // that reports a failure, is reported as a failure, and the user stays on
                    // this screen.
                    if (result.getData() != null && result.getData().isSuccess()) {
                        restoreDialog.dismiss();
                        // show success toast and go to home activity
                        ToastHelper2.showToast(getString(R.string.restore_factory_success));
                        HomeActivity.startHome(JAdvanceSettingActivity.this, false);
                    } else {
                        ToastHelper2.showToast(getString(R.string.restore_factory_failed));
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.restore_factory_failed));
                }
            }
        });
    }

    /**
     * A new fragment is built each time, with the activity as its listener, so confirming reaches
     * onConfirm below (the unbind flow) and cancelling reaches the empty onCancel. The field is
     * kept so onKeyDown can close it on back.
     */
    private void showDeleteDialog() {
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_bottom_dialog, "deleteDialog");
    }

    /**
     * The restore dialog gets its own listener, so its confirm starts the factory reset and never
     * reaches the activity's onConfirm, which deletes the device. The field is kept so
     * restoreFactorySettings can dismiss it later.
     */
    private void showRestoreDialog() {
        restoreDialog = new BottomDialog()
                .setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContent(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment f) {
                AppLog.error(TAG, "restoreDialog onCancel");
            }

            @Override
            public void onConfirm(BaseDialogFragment f) {
                f.dismiss();
                restoreFactorySettings();
                AppLog.error(TAG, "restoreDialog onSubmit");
            }
        });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_bottom_dialog, "restoreDialog");
    }

    /**
     * Once confirmed, the camera reboots, as from its info screen.
     */
    private void showRebootDialog() {
        ConfirmDialog rebootDialog = new ConfirmDialog();
        rebootDialog.setTitle(getString(R.string.reminder)).setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm)).setCancelText(getString(R.string.cancel)).setGravity(Gravity.CENTER);
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                dialog.dismiss();
                // The reboot goes out through sendSysCtrlCmd0 after the dialog is already
                // dismissed, so the user sees no progress while the command runs.
                settingsModel.sendSysCtrlCmd0(new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> response) {
                        // Success needs a non-null, parsed response whose data is present and
                        // reports success. Every other case is only logged, so a failed reboot
                        // shows nothing to the user.
                        if (response != null && response.isParseSuccess() && response.getData() != null
                                && response.getData().isSuccess()) {
                            ToastHelper2.showToast(getString(R.string.reboot_success));
                        } else {
                            AppLog.warn(TAG, "jco device reboot failure.");
                        }
                    }
                });
            }
        });
        rebootDialog.showDialog(getSupportFragmentManager(), R.id.fragment_bottom_dialog, "rebootDialog");
    }

    /**
     * Only the IoT id travels in the intent. The new screen resolves the CameraInfo again from the
     * app state in onPrepare, so the camera must be registered there when the screen starts.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, JAdvanceSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * The order matters: the controller must exist before loadDevicePropertyValues, whose
     * completion calls controller.onStart4. onFinish2 applies the capability-based visibility
     * before the properties arrive.
     */
    private void initController(CommonDeviceCapacity capabilities) {
        controller = createController(capabilities);
        controller.onFinish2();
        loadDevicePropertyValues();
    }

    private VisibilityController createController(CommonDeviceCapacity capabilities) {
        return new VisibilityController(capabilities);
    }

    /**
     * Starts the capacity load; the controller and the property load follow from its result.
     */
    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * The capability query runs on an IO thread and delivers a Boolean on the main thread. true
     * means the capability set was fetched; false means the request failed.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable subscribe = DeviceRx.singleOfDeviceCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }

                        // If the activity is no longer started, the result is dropped and the
                        // loading view stays visible. controller stays null, so onRestart loads
                        // again.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // On success the capability set is read back from
                            // device.getCloudState() and cast to CommonDeviceCapacity.
                            CommonDeviceCapacity capabilities = (CommonDeviceCapacity) device.getCloudState();
                            initController(capabilities);
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

        // The subscription is tracked so that onStop's clear() cancels a load still in flight.
        if (subscribe != null) disposables.add(subscribe);
    }

    /**
     * Turns the dispatcher's listener callbacks into a Completable. The first onSucceeded
     * completes it and onFailed errors it, and no answer within 10 seconds errors it with a
     * timeout. Every error path shows the same toast and hides the loading view.
     */
    private void loadDevicePropertyValues() {
        loadingView.setVisibility(View.VISIBLE);
        Completable
                .create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(final CompletableEmitter emitter) throws Exception {
                        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                                device,
                                new MainThreadDeviceListener() {
                                    @Override
                                    public void onFailed() {
                                        AppLog.warn(TAG, "initDevicePropertyValue() onFailed");
                                        // Only the error path matters here; onError below ignores
                                        // the message and shows its own toast.
                                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                                    }

                                    @Override
                                    public void onSucceeded(@NonNull BasePropertyValue property) {
                                        emitter.onComplete();
                                    }
                                });
                    }
                })
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        controller.onStart4();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The observer adds its own disposable, so onStop's clear() cancels this
                        // load. onRestart does not restart it.
                        if (disposables != null) disposables.add(disposable);
                    }
                });
    }

    /**
     * Order of steps: resolve the camera and its model, hide owner-only items, start the async
     * capacity load, then fill the cover text and switch states from cached values. All of these
     * use the view fields, so updateControls must have bound them first.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId);
            device = App.getInstance().getAppState().getCameraById(iotId);
            settingsModel = (CommonDevice) DeviceFactory.createDevice(device);
            showError();
            refreshUi();
            initViews();
            refreshUI();
        }
    }

    /**
     * Fills the screen from cached state only, with no request. It also runs on every onResume, so
     * changes made on the cover or other sub-screens show when the user returns.
     */
    private void refreshUI() {
        DeviceRecord deviceRecord = device.getCoverConfig();
        if (deviceRecord != null) {
            // Cover text by the record's code: 1 shows "custom cover", 0, 2 and 3 show "default
            // cover", and any other value leaves the text as it was.
            switch (deviceRecord.getAppVersionCode()) {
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

        // Device status can be missing, for example before any property fetch has filled it. Then
        // the switch rows keep their current state.
        BasePropertyValue basePropertyValue = device.getDeviceStatus();
        if (basePropertyValue == null) {
            AppLog.debug(TAG, "propertyValue is null, return");
            return;
        }
        // Only a DeviceProperties status carries the switches read below; any other type is logged
        // as a mismatch and skipped.
        if (!PropertyTypeChecks.isDeviceProperties(basePropertyValue)) {
            ValidationLog.logPropertyMismatch(TAG, basePropertyValue, "refreshUI");
            return;
        }

        DeviceProperties properties = (DeviceProperties) basePropertyValue;
        IntProperty rebootSwitch = properties.getShutdownSwitch();
        // The reboot row shows "open" when the shutdown switch is 1 and "close" for any other
        // value, e.g. 0 shows "close". A missing property leaves the text unchanged.
        if (rebootSwitch != null) {
            if (rebootSwitch.getValue() == 1) {
                rebootItem.setOptionText(getString(R.string.open));
            } else {
                rebootItem.setOptionText(getString(R.string.close));
            }
        }

        IntProperty statusSwitch = properties.getStatusLightSwitch();
        // The status light toggle is checked only for value 1; any other value unchecks it, and a
        // missing property leaves it alone.
        if (statusSwitch != null) {
            if (statusSwitch.getValue() == 1) {
                statusLightItem.setChecked(true);
            } else {
                statusLightItem.setChecked(false);
            }
        }
    }

    @Override
    public void refreshUi() {
    }

    /**
     * For a device shared with the account, hides sharing, reboot and version checking. Delete and
     * factory restore stay visible.
     */
    @Override
    public void showError() {
        if (!device.isOwner()) {
            shareDeviceItem.setVisibility(View.GONE);
            rebootItem.setVisibility(View.GONE);
            checkVersionItem.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the view fields first and attaches the listeners after, because hideError dereferences
     * the fields that updateControls assigns.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Every item routes to this activity's onClick, which dispatches on the view id.
        coverPictureItem.setOnClickListener(this);
        statusLightItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        shareDeviceItem.setOnClickListener(this);
        rebootItem.setOnClickListener(this);
        deleteDeviceView.setOnClickListener(this);
        restoreFactoryView.setOnClickListener(this);
        changePasswordItem.setOnClickListener(this);
        timeSettingItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case either opens a sub-screen for the same device or shows a confirmation dialog.
        // An id with no case, such as the status light row, only logs a warning.
        switch (view.getId()) {
            case R.id.view_time_setting:
                JSettingDeviceTimeActivity.start(this, device);
                break;
            case R.id.view_change_device_password:
                JChangeDevicePasswordActivity.start(this, device);
                break;
            case R.id.view_share_device:
                //友盟
                UmengEventReporter.reportIpcSettingShareClick(this);
                FriendShareActivity.start(this, device);
                break;
            case R.id.view_reboot:
                showRebootDialog();
                break;
            case R.id.view_setting_cover_picture:
                //友盟
                UmengEventReporter.reportIpcSettingCoverClick(this);
                SettingCoverActivity.start(this, device);
                break;
            case R.id.view_check_new_version:
                JSettingUpgradeActivity.launch(this, device, false);
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            default:
                AppLog.warn(TAG, "onClick: unhandle view id");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_advance);
        onPrepare();
    }

    /**
     * Marks the controller disabled so its state no longer reports as active after the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        if (controller != null) controller.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open delete dialog first and consumes the key; otherwise the base
        // handling applies. The restore and reboot dialogs are not handled here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (deleteDialog != null && deleteDialog.isAdded() && deleteDialog.isVisible()) {
                deleteDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpgradeInfo();
        refreshUI();
    }

    /**
     * Coming back from the stopped state re-runs the capacity load only if it never succeeded,
     * e.g. when onStop cancelled it or the earlier result was dropped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (controller == null) {
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear() disposes pending loads but keeps the container usable. A capacity load
        // cancelled here is started again by onRestart; a property load is not.
        disposables.clear();
    }

    /**
     * Cancelling the delete dialog needs no cleanup, since nothing was sent before confirmation.
     */
    @Override
    public void onCancel(BaseDialogFragment f) {

    }

    @Override
    public void updateControls() {
        coverPictureItem = (CommonSettingItemView2) findViewById(R.id.view_setting_cover_picture);
        statusLightItem = (TurnOnOffSettingItemView) findViewById(R.id.view_status_light);
        checkVersionItem = (CommonSettingItemView2) findViewById(R.id.view_check_new_version);
        shareDeviceItem = (CommonSettingItemView2) findViewById(R.id.view_share_device);
        changePasswordItem = (CommonSettingItemView2) findViewById(R.id.view_change_device_password);
        timeSettingItem = (CommonSettingItemView2) findViewById(R.id.view_time_setting);
        rebootItem = (CommonSettingItemView2) findViewById(R.id.view_reboot);
        deleteDeviceView = (TextView) findViewById(R.id.view_delete_device);
        restoreFactoryView = (TextView) findViewById(R.id.view_restore_factory);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Makes a blocking Retrofit execute() call inside Completable.create, so subscribers must run
     * it off the main thread, as onConfirm does with Schedulers.io(). It completes only when the
     * HTTP call succeeds, the body is non-null and the body reports success; any other result, or
     * an IOException thrown by execute, ends in onError.
     */
    Completable recyclePrivilege(final String aliDeviceId) {
        return Completable
                .create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) throws Exception {
                        SkyworthApi mainApi = RetrofitClients.getMainApi();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("iotId", aliDeviceId);
                        retrofit2.Response<BaseResponse> response = mainApi.disableDevicePrivileges(RequestBodyUtils.jsonObjectBody(jsonObject)).execute();
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IOException(response.toString()));
                        }
                    }
                });
    }

    /**
     * Delete confirmation. It shows the loading view with a "deleting" hint, then unbinds the
     * device from the account. On success it drops local state and revokes device privileges
     * before going home; a timeout, failure or non-200 code shows a toast and resets the loading
     * view.
     */
    @Override
    public void onConfirm(BaseDialogFragment f) {
        UmengEventReporter.reportIpcSettingDeleteDeviceClick(this);
        loadingView.setHint(getString(R.string.deleting));
        f.dismiss();
        loadingView.setVisibility(View.VISIBLE);

        // The id is taken from the underlying device object and kept final, so the later privilege
        // call still has it after the camera is removed from the app state.
        final String iotId = device.getAliDevice().getIotId();
        RequestSender<UnbindAccountDeviceRequest, Object> sender = new RequestSender<>();
        UnbindAccountDeviceRequest unbindAccountDeviceRequest = new UnbindAccountDeviceRequest();
        unbindAccountDeviceRequest.setIotId(iotId);
        // A 10-second timeout ends in onTimeout with a "connect failed" toast rather than the
        // unbind-failure toast.
        sender.setRequestInfo(unbindAccountDeviceRequest).setTimeout(REQUEST_TIMEOUT_MS).send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> request) {
                ToastHelper2.showToast(getString(R.string.connect_failed));
                loadingView.setHint(getString(R.string.loading));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(ApiRequest<UnbindAccountDeviceRequest> request, Exception e) {
                ToastHelper2.showToast(getString(R.string.unbind_failure));
                loadingView.setHint(getString(R.string.loading));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request, IoTResult<Object> response) {
                // Only code 200 counts as unbound. The local camera, its unread count and the
                // unread badge are then updated before the privilege call, so a later privilege
                // failure does not undo the unbind.
                if (response.getCode() == 200) {
                    ToastHelper2.showToast(getString(R.string.unbind_success));
                    App.getInstance().getAppState().removeCamera(device);
                    MessageUnreadCounter.getInstance().removeCount(device.getAliDeviceId());
                    // notify to refresh unread message counts
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));
                    // retry(3) resubscribes up to three times after an error, so the HTTP call
                    // runs at most four times in all before onError.
                    recyclePrivilege(iotId)
                            .retry(3)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Tracked with the other loads, so if onStop clears it
                                    // mid-flight, neither callback runs and home is not opened
                                    // from here.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onComplete() {
                                    loadingView.setHint(getString(R.string.loading));
                                    loadingView.setVisibility(View.GONE);
                                    AppLog.debug(TAG, "onComplete: recycle privilege success");
                                    HomeActivity.startHome(JAdvanceSettingActivity.this, true);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                    loadingView.setHint(getString(R.string.loading));
                                    loadingView.setVisibility(View.GONE);
                                    AppLog.debug(TAG, "onError: recycle privilege failed");
                                    // Privilege revocation failing does not block the user: the
                                    // unbind already succeeded, so both outcomes reset the loading
                                    // view and go home the same way.
                                    HomeActivity.startHome(JAdvanceSettingActivity.this, true);
                                }
                            });
                } else {
                    ToastHelper2.showToast(getString(R.string.unbind_failure));
                    loadingView.setHint(getString(R.string.loading));
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    /**
     * Applies capability-based visibility to the outer activity's views. It is created with the
     * capability set from the capacity load, onFinish2 marks it enabled and shows the status light
     * row only when the device reports a status LED, and onDestroy disables it.
     */
    private class VisibilityController implements TaskCallback, View.OnClickListener {
        final JAdvanceSettingActivity activity = JAdvanceSettingActivity.this;
        private boolean enabled = false;
        private CommonDeviceCapacity capabilities;
        protected JAdvanceSettingActivity owner = JAdvanceSettingActivity.this;

        public VisibilityController(CommonDeviceCapacity capabilities) {
            this.capabilities = capabilities;
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
            // Only the status light row depends on capabilities here; every other item's
            // visibility comes from the layout and showError.
            enabled = true;
            activity.statusLightItem.setVisibility(capabilities.hasStatusLed() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * onDestroy calls this with false, and nothing in this class sets it back to true except
         * onFinish2.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
