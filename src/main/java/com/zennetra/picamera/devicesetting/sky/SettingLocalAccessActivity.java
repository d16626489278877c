/*
 * Shows and edits whether a camera accepts local network access. The activity finds the camera by
 * the id passed in the intent and fetches its capacity on an IO thread. Only after that succeeds
 * does it create the presenter and read the current config with SK_SETTING_GET_LOCALACCESS. The
 * switch never saves on its own: a click opens the security-code dialog, and only that dialog's
 * confirm path calls saveLocalAccess, which writes the config back and reverts the switch if the
 * write fails. localAccessInfo is the last known config, shared by updateUi, the dialog's cancel
 * handler and saveLocalAccess.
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
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.LocalAccessConfig;
import com.zennetra.picamera.bean.config.PasswordInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.dialog.OriginPasswordDialog;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.CommandBuilder;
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

import java.util.concurrent.TimeUnit;

/**
 * The PlayerActions hooks (showError, hideError, refreshUi, initViews, updateControls) set the
 * screen up in steps. The views they use are bound in updateControls, which initViews2 calls
 * before hideError.
 */
public class SettingLocalAccessActivity extends BaseActivity implements PlayerActions,
        View.OnClickListener {

    /**
     * Stays null until the capacity check succeeds, which is why onDestroy checks it before
     * calling cancel.
     */
    private LocalAccessPresenter localAccessPresenter = null;
    private TurnOnOffSettingItemView lanSwitcher = null;
    private CommonSettingItemView2 originPasswordItem = null;
    private CommonSettingItemView2 newPasswordItem = null;
    private CameraInfo cameraInfo;
    private PasswordValidateDialog passwordDialog;
    private OriginPasswordDialog originPasswordDialog;
    /**
     * Holds the last config read from the camera, and null until a read succeeds. While it is
     * null, saveLocalAccess returns without sending, and cancelling the dialog leaves the switch
     * as it reads.
     */
    private LocalAccessConfig localAccessInfo;
    /**
     * Built from cameraInfo in onPrepare and used to send every SK command on this screen.
     */
    private BaseIotDevice device;
    private LoadingView loadingView;

    /**
     * Only the device id travels in the intent. onPrepare resolves the full CameraInfo from app
     * state, so the camera must already be held there.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingLocalAccessActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Called only from the capacity callback on a successful result, so the presenter always wraps
     * a loaded capacity. The config read starts right after.
     */
    private void startPresenter(CommonDeviceCapacity iotInfo) {
        localAccessPresenter = createPresenter(iotInfo);
        localAccessPresenter.onFinish2();

        loadLocalAccessInfo();
    }

    private LocalAccessPresenter createPresenter(CommonDeviceCapacity iotInfo) {
        return new LocalAccessPresenter(iotInfo);
    }

    /**
     * Shows the loading view, resolves the capacity on an IO thread and delivers the Boolean
     * result on the main thread.
     */
    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(tag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives after the activity has stopped is dropped, and the
                        // loading view keeps its state.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The cast depends on the capacity request having stored a
                            // CommonDeviceCapacity as the camera's cloud state.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Wraps the listener-based property request in a Completable so that a 10-second timeout can
     * be applied. A timeout reaches onError the same way a reported failure does, and both show
     * the same toast.
     */
    private void initDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);

        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo,
                        new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        AppLog.warn(tag, "initDevicePropertyValue() onFailed");
                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                        emitter.onComplete();
                    }
                });
            }
        })
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the activity's disposables ties it to the
                        // activity. The null check skips this when there is no container.
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The presenter is told to start only after the properties arrive. Both
                        // outcomes hide the loading view.
                        localAccessPresenter.onStart4();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        // Wires the three clickable items and builds both dialogs once. The views must already be
        // bound, which initViews2 does by calling updateControls first.
        lanSwitcher.setOnClickListener(this);
        originPasswordItem.setOnClickListener(this);
        newPasswordItem.setOnClickListener(this);

        passwordDialog = new PasswordValidateDialog();
        // The dialog's cancel button reports onCancel, which reverts the switch to the stored
        // value. A verified code reports onConfirm, which sends whatever the switch reads.
        passwordDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                // Without a loaded config there is no stored value to restore, so the switch is
                // left as it reads.
                if (localAccessInfo != null) {
                    boolean localAccessEnabled = localAccessInfo.isLocalAccessEnabled();
                    lanSwitcher.setChecked(localAccessEnabled);
                }
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                // The dialog is dismissed first. saveLocalAccess then reads the switch's state at
                // this moment as the new value.
                dialog.dismiss();
                saveLocalAccess();
            }
        });
        originPasswordDialog = new OriginPasswordDialog();
    }

    @Override
    public void initViews() {
        checkDeviceCapacity();
    }

    // 从Intent中获取摄像头参数，生成摄像头参数对象
    @Override
    protected void onPrepare() {
        // With no intent, none of the setup below runs, so no capacity check or config read is
        // ever started.
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(tag, "iotId: " + iotId);
            // The id from start() picks the camera already held in app state, and the device built
            // from it sends this screen's commands.
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            device = DeviceFactory.createDevice(cameraInfo);

            // Runs the PlayerActions hooks in order. initViews starts the capacity check that in
            // turn leads to the config read.
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_local_access);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // The presenter exists only after a successful capacity check, so it may still be null
        // here.
        if (localAccessPresenter != null) {
            localAccessPresenter.cancel(false);
        }
        super.onDestroy();
    }

    // 从界面元素id到界面元素对象的绑定
    @Override
    public void updateControls() {
        lanSwitcher = (TurnOnOffSettingItemView) findViewById(R.id.view_lan_switcher);
        originPasswordItem = (CommonSettingItemView2) findViewById(R.id.view_origin_password);
        newPasswordItem = (CommonSettingItemView2) findViewById(R.id.view_set_new_password);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Reads the config through the device. The callback runs on the UI thread and parses the reply
     * as the type returned by getType.
     */
    private void loadLocalAccessInfo() {
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.build("SK_SETTING_GET_LOCALACCESS").toString();
        device.invokeSkCommand(command, new ObjectPanelCallback<LocalAccessConfig>() {
            @Override
            public Class<?> getType() {
                return LocalAccessConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<LocalAccessConfig> response) {
                AppLog.debug(tag, "requestImageSettingInfo:" + response);
                // A reply that arrives after destroy is ignored, so no view or toast is touched.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                // target ends up null after a transport failure or a parse failure, and
                // updateUi(null) then disables the screen. For example, a successful transport
                // with a failed parse shows request_fail, then disables all three items and hides
                // both password rows.
                LocalAccessConfig target = null;
                if (response.isSuccess()) {
                    target = response.getData();
                    if (!response.isParseSuccess()) {
                        AppLog.info(tag, "requestImageSettingInfo failed:" + (target != null ? target.getMsg() : "response is null"));
                        ToastHelper2.showToast(getString(R.string.request_fail));
                        target = null;
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
                updateUi(target);
            }
        });

    }

    /**
     * A non-null config replaces localAccessInfo, sets the switch from its flag and enables the
     * items. The two password rows are shown only while local access is on. Null disables
     * everything and hides the rows, but keeps any earlier localAccessInfo.
     */
    public void updateUi(LocalAccessConfig target) {
        if (target != null) {
            localAccessInfo = target;
            lanSwitcher.setChecked(localAccessInfo.isLocalAccessEnabled());
            lanSwitcher.setEnabled(true);
            originPasswordItem.setEnabled(true);
            newPasswordItem.setEnabled(true);

            if (localAccessInfo.isLocalAccessEnabled()) {
                originPasswordItem.setVisibility(View.VISIBLE);
                newPasswordItem.setVisibility(View.VISIBLE);
            } else {
                originPasswordItem.setVisibility(View.GONE);
                newPasswordItem.setVisibility(View.GONE);
            }
        } else {
            lanSwitcher.setEnabled(false);
            originPasswordItem.setEnabled(false);
            newPasswordItem.setEnabled(false);

            originPasswordItem.setVisibility(View.GONE);
            newPasswordItem.setVisibility(View.GONE);
        }
    }

    public void saveLocalAccess() {
        if (localAccessInfo == null) {
            return;
        }
        // The old value is taken from the stored config before it is overwritten, so a failed
        // write can restore both the switch and the stored config.
        boolean bOldLocalAccess = localAccessInfo.isLocalAccessEnabled();
        boolean bNewLocalAccess = lanSwitcher.isChecked();
        // The stored config is changed before the reply arrives, so the command carries the new
        // flag. For example, stored false with the switch checked sends true.
        localAccessInfo.setLocalAccessEnabled(bNewLocalAccess);
        String command = CommandBuilder.build("SK_SETTING_SET_LOCALACCESS", localAccessInfo);
        device.invokeSkCommand(command, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // Failure is assumed until transport, parsing and the reply's own success flag all
                // pass. Any one failing shows setting_failed and rolls the value back.
                boolean bFail = true;
                if (response.isSuccess()) {
                    BaseResponse target = response.getData();
                    if (response.isParseSuccess()) {
                        if (target != null && target.isSuccess()) {
                            bFail = false;
                        }
                    }
                }
                if (bFail) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    lanSwitcher.setChecked(bOldLocalAccess);
                    localAccessInfo.setLocalAccessEnabled(bOldLocalAccess);
                }
                // Runs on both paths so the password rows follow the final flag. They appear after
                // enabling succeeds and hide again after a rollback to off.
                updateUi(localAccessInfo);
            }
        });
    }

    /**
     * Fetches the initial password. The dialog opens only when transport, parsing and the reply
     * flag all succeed; any other outcome shows request_fail.
     */
    private void requestOriginPassword() {
        String command = CommandBuilder.build("SK_SETTING_GET_PASSWORD").toString();
        loadingView.setVisibility(View.VISIBLE);
        device.invokeSkCommand(command, new ObjectPanelCallback<PasswordInfo>() {
            @Override
            public Class<?> getType() {
                return PasswordInfo.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<PasswordInfo> response) {
                loadingView.setVisibility(View.GONE);

                boolean success = false;
                if (response.isSuccess()) {
                    if (response.isParseSuccess()) {
                        PasswordInfo info = response.getData();
                        if (info != null && info.isSuccess()) {
                            success = true;
                            String originPassword = info.getInitialPassword();
                            showOriginPasswordDialog(originPassword);
                        }
                    }
                }

                if (!success) {
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
            }
        });

    }

    /**
     * The dialog receives the device name and password as arguments under the keys sn and
     * password, and they are set again before each show.
     */
    private void showOriginPasswordDialog(String originPassword) {
        String sn = cameraInfo.getDeviceName();
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("password", originPassword);
        originPasswordDialog.setArguments(bundle);
        originPasswordDialog.showDialog(getSupportFragmentManager(),
                R.id.fragment_dialog, "OriginPasswordDialog");
    }

    @Override
    public void onClick(View v) {
        // The switch does not toggle directly; it opens the password dialog, whose confirmation
        // triggers the save.
        if (v.getId() == R.id.view_lan_switcher) {
            // 修改局域网访问，需要验证安全码
            showSecurityDialog();
        } else if (v.getId() == R.id.view_origin_password) {
            requestOriginPassword();
        } else if (v.getId() == R.id.view_set_new_password) {
            // Opens the separate screen for setting a new password, for the same camera.
            SettingAlterLocalPasswordActivity.start(this, cameraInfo);
        }
    }

    private void showSecurityDialog() {
        passwordDialog.showDialog(getSupportFragmentManager(),
                R.id.fragment_dialog, "SecurityDialog");
    }

    /**
     * Holds the capacity passed in at creation and a reference to the enclosing activity. The
     * activity calls onFinish2 right after creating it, onStart4 once properties load and
     * cancel(false) on destroy.
     */
    private class LocalAccessPresenter implements
            TaskCallback, View.OnClickListener {
        // 声明宿activity
        final SettingLocalAccessActivity owner = SettingLocalAccessActivity.this;

        protected SettingLocalAccessActivity hostActivity = null;

        private CommonDeviceCapacity device;

        public LocalAccessPresenter(CommonDeviceCapacity iotInfo) {
            hostActivity = owner;
            this.device = iotInfo;
        }

        public void cancel(boolean flag) {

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

    }

}
