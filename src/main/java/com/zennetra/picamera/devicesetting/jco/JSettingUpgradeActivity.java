/*
 * Lets the user view a camera's firmware version, check for newer firmware, confirm an upgrade and
 * then follow its progress. onCreate calls onPrepare, which resolves the camera from the intent's
 * id and then loads the device capacity. On success an UpgradeController runs a chain of cloud
 * requests: current version, then OTA info, then upgrade status. The int upgradeState is shared by
 * the activity and the controller; it sets the confirm button's text and enabled state and decides
 * what a click does. Status polling is timed through the WeakHandler's MSG_POLL_UPGRADE, and a
 * 1%-per-second timer kept in progressTimers fills the circular progress view while the device
 * upgrades.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.ota.BatchUpgradeByUserRequest;
import com.zennetra.picamera.ota.GetUpgradeProgressByUserRequest;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.devices.UpgradeStep;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The screen and its upgrade state machine. Every view field is assigned only in updateControls
 * and handler only in hideError, so both must run before any request callback or click touches
 * them.
 */
public class JSettingUpgradeActivity extends BaseActivity implements WeakHandler.MessageListener, View.OnClickListener, PlayerActions {
    private static final String TAG = JSettingUpgradeActivity.class.getSimpleName();

    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private DonutProgress circleProgress;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView confirmButton;
    private TextView upgradeStateHint;
    private UpgradeStatusView upgradeStatusView;
    private RelativeLayout newestHintLayout;

    private WeakHandler handler;
    /**
     * Holds one of the STATE_* constants below. It is read and written both by the activity and by
     * the controller's callbacks, which all run on the UI thread.
     */
    private int upgradeState = 0;
    public final static int STATE_IDLE = 0;
    public final static int STATE_CHECKING = 1;
    public final static int STATE_WAIT_CONFIRM = 2;
    public final static int STATE_UPGRADING = 3;
    public final static int STATE_DONE = 5;

    /**
     * Posted with a delay to trigger the next call to UpgradeController.requestUpgradeStatus.
     */
    public static final int MSG_POLL_UPGRADE = 1001; // poll upgrade status
    /**
     * Number of extra polls allowed after a confirm while the device still reports status 0. Each
     * poll waits 1.5 s, so 20 polls give the device about 30 s, plus the first 1 s delay, to start
     * upgrading before the screen falls back to STATE_WAIT_CONFIRM.
     */
    public static final int MAX_POLL_RETRY = 20;
    public static final int MSG_ROTATE_ICON = 1002;

    private String currentVersion;
    private String newVersion;

    private String iotId;
    /**
     * Remaining polls in that window. It is set to MAX_POLL_RETRY only when the batch-upgrade
     * request succeeds, and set to 0 once the device reports status 1, 2 or 3. While it is 0, a
     * status 0 reply is treated as "waiting for the user".
     */
    private int retryCount = 0;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo;
    private BaseIotDevice deviceInfo;
    // upgrade related
    private UpgradeController upgradeController = null;

    /**
     * Holds the subscription of each running progress timer. clear() disposes all of them when an
     * upgrade ends, fails or the activity is destroyed.
     */
    private CompositeDisposable progressTimers = new CompositeDisposable();

    /**
     * Starts the screen for one camera. The receiver finds that camera again by its device id in
     * the app state. With isAutoCheck true, the upgrade is confirmed automatically as soon as a
     * status query shows the device waiting for confirmation.
     */
    public static void launch(final Context context, final CameraInfo cameraInfo, boolean isAutoCheck) {
        Intent intent = new Intent(context, JSettingUpgradeActivity.class);
        AppLog.error(TAG, "start: " + cameraInfo.getAliDeviceId());
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_upgrade_auto", isAutoCheck);

        context.startActivity(intent);
    }

    /**
     * Begins loading by fetching the device capacity. The controller is created only after that
     * succeeds.
     */
    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the io scheduler and delivers on the main thread, so the
        // views can be touched directly in accept.
        DeviceRx.singleOfDeviceCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is still logged for a destroyed activity, but the views are
                        // left alone once it is gone.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // On success the capacity is read back from the camera's cloud state
                            // and cast to CommonDeviceCapacity to build the controller.
                            startUpgradeFlow((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Fetches the device's current properties through the shared dispatcher. The listener is the
     * main-thread variant, so the loading view can be hidden directly. On success it calls the
     * controller's onStart4 hook.
     */
    private void requestDeviceStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                upgradeController.onStart4();
            }
        });
    }

    /**
     * Asks the cloud to upgrade this one device. The button is disabled first, so repeated taps
     * cannot send a second request while this one is in flight.
     */
    private void confirmUpgrade() {
        AppLog.error(TAG, "confirmUpgrade: ");
        confirmButton.setEnabled(false);
        BatchUpgradeByUserRequest request = new BatchUpgradeByUserRequest();
        request.addIotId(cameraInfo.getAliDeviceId());
        new RequestSender<BatchUpgradeByUserRequest, Object>()
                .setRequestInfo(request)
                .send(new RequestCallback<BatchUpgradeByUserRequest, Object>() {
                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(ApiRequest<BatchUpgradeByUserRequest> r) {
                        AppLog.warn(TAG, "onResponse: Timeout ");
                    }

                    @Override
                    public void onFailure(ApiRequest<BatchUpgradeByUserRequest> apiRequest, Exception e) {
                        Log.e(TAG, "onFailed: ", e);
                        onBatchUpgradeFailed();
                    }

                    @Override
                    public void onResponse(ApiRequest<BatchUpgradeByUserRequest> r, IoTResult<Object> apiResult) {
                        // Only code 200 counts as accepted. The device may still report status 0
                        // for a while, so the polling retry window is armed before the first poll,
                        // which runs 1 s later.
                        if (apiResult.getCode() == 200) {// success
                            circleProgress.setVisibility(View.VISIBLE);
                            upgradeStateHint.setVisibility(View.VISIBLE);
                            upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power));
                            retryCount = MAX_POLL_RETRY;
                            handler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE, 1000);
                        } else {
                            AppLog.warn(TAG, "onResponse: code = " + apiResult.getCode() + ", msg = " + apiResult.getMessage());
                            onBatchUpgradeFailed();
                        }
                    }
                });
    }

    /**
     * Rolls back after a rejected or failed batch request. It stops the progress timer that
     * startUpgrade already began, clears the progress views and returns to STATE_WAIT_CONFIRM, so
     * the button again reads "confirm upgrade" and the user can retry.
     */
    private void onBatchUpgradeFailed() {
        progressTimers.clear();
        upgradeState = STATE_WAIT_CONFIRM;
        resetProgress();
        refreshConfirmButton();
    }

    private UpgradeController createUpgradeController(CommonDeviceCapacity upgradeDevice) {
        return new UpgradeController(upgradeDevice);
    }

    @Override
    public void refreshUi() {
    }

    /**
     * Acts on a tap of the confirm button according to upgradeState. IDLE or DONE starts a new
     * check. WAIT_CONFIRM starts the upgrade. CHECKING and UPGRADING are ignored, although the
     * button is disabled in those states anyway.
     */
    private void handleConfirm() {
        AppLog.debug(TAG, "state:" + upgradeState);
        switch (upgradeState) {
            case STATE_IDLE:
            case STATE_DONE: {
                // The controller is null while the capacity request has not succeeded, so a tap
                // retries that request instead of checking for upgrades.
                if (upgradeController == null) {
                    requestDeviceCapacity();
                    return;
                }
                UmengEventReporter.reportIpcSettingUpgradeCheckClick(this);
                upgradeState = STATE_CHECKING;
                resetProgress();
                refreshConfirmButton();
                upgradeController.requestUpgradeInfo();
            }
            break;
            case STATE_WAIT_CONFIRM: // confirm to upgrade
            {
                // Only devices for which isOnline() is true go ahead. All others get the
                // offline toast and stay in STATE_WAIT_CONFIRM.
                if (cameraInfo.isOnline()) {
                    // The state is switched before startUpgrade. A later status 0 reply then sees
                    // STATE_UPGRADING and does not start a second progress timer.
                    upgradeState = STATE_UPGRADING;
                    resetProgress();
                    refreshConfirmButton();
                    upgradeController.startUpgrade();
                } else {
                    ToastHelper2.showToast(getString(R.string.device_offline));
                }
            }
            break;
            default:
                AppLog.debug(TAG, "not response state:" + upgradeState);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The isEnabled check stops a tap from reaching handleConfirm while the button is disabled
        // for CHECKING or UPGRADING.
        if (v.getId() == R.id.view_confirm && v.isEnabled()) {
            handleConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_upgrade);
        onPrepare();
    }

    /**
     * Stops the progress timers and drops every queued poll. Without this, a delayed
     * MSG_POLL_UPGRADE or a timer tick could reach views after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressTimers.clear();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The controller exists only after the capacity request succeeds, hence the null check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (upgradeController != null) {
            upgradeController.onStart4();
        }
    }

    /**
     * Reads the device id from the launch intent, looks up its CameraInfo in the app state and
     * builds the device wrapper. It then runs the showError, refreshUi and initViews hooks in that
     * order; initViews starts the capacity request.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "getData: " + iotId);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            deviceInfo = DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Maps upgradeState to the button's label and enabled flag. UPGRADING returns early to keep
     * the button hidden. Every other known state falls through to make it visible again, and an
     * unknown value leaves the button untouched.
     */
    public void refreshConfirmButton() {
        switch (upgradeState) {
            case STATE_IDLE:
                confirmButton.setText(R.string.check_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_CHECKING:
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            case STATE_WAIT_CONFIRM:
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_UPGRADING:
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.INVISIBLE);
                return;
            case STATE_DONE:
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;
            default:
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views first, then runs hideError, which uses confirmButton and circleProgress
     * and creates the handler.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    /**
     * Besides its name, this sets up the confirm button, creates the WeakHandler that carries the
     * polling messages, and shows the initial IDLE label with the button enabled.
     */
    @Override
    public void hideError() {
        circleProgress.setText("0%");
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        handler = new WeakHandler(this);
        refreshConfirmButton();
    }

    /**
     * Receives the handler's delayed messages on the UI thread. A poll message calls the
     * controller, so it must not arrive before the controller exists; only the polling paths post
     * it.
     */
    @Override
    public void handleMessage(Message msg) {
        AppLog.debug(TAG, "handle message:" + msg.what);
        switch (msg.what) {
            case MSG_POLL_UPGRADE:
                upgradeController.requestUpgradeStatus();
                break;
            // Shows the rotating clock image in the status view.
            case MSG_ROTATE_ICON:
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
        }
    }

    /**
     * Binds every view field. Until this runs those fields are null.
     */
    @Override
    public void updateControls() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        progressBar = findViewById(R.id.view_progressbar);
        circleProgress = findViewById(R.id.view_circle_progress);
        progressText = findViewById(R.id.view_progress_text);
        confirmButton = findViewById(R.id.view_confirm);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Builds the controller for this capacity. onFinish2 starts the version → OTA info → status
     * request chain, while requestDeviceStatus runs at the same time and calls onStart4 when it
     * succeeds.
     */
    private void startUpgradeFlow(CommonDeviceCapacity upgradeDevice) {
        upgradeController = createUpgradeController(upgradeDevice);
        upgradeController.onFinish2();
        requestDeviceStatus();
    }

    private void hideProgressViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
    }

    /**
     * Shows the circular progress and writes the value both as the arc and as "N%" text. For
     * example, 37 draws 37% of the ring with the text "37%".
     */
    private void updateProgress(int progress) {
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.setProgress(progress);
        circleProgress.setText(progress + "%");
    }

    /**
     * Zeroes the progress and hides the status view and all progress widgets. It is used before
     * every state change that starts a new phase.
     */
    private void resetProgress() {
        circleProgress.setProgress(0);
        circleProgress.setText("0%");

        upgradeStatusView.setVisibility(View.GONE);
        hideProgressViews();
    }

    /**
     * Drives simulated progress at 1% per second up to 99%. From 0 it reaches 99 after 99 ticks
     * and then disposes itself, so this timer never shows 100%. The subscription is kept in
     * progressTimers so onDestroy can stop it.
     */
    private void startProgressTimer() {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // Adding the subscription here, before the first tick, lets a clear() from
                        // an end-of-upgrade or failure path stop this timer at any point.
                        progressTimers.add(disposable);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // The progress read back from the view is incremented. The timer therefore
                        // continues from whatever value is on screen instead of from its own
                        // count.
                        if (circleProgress.getProgress() + 1 <= 99) {
                            updateProgress((int) (circleProgress.getProgress() + 1));
                        } else {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Removing the finished subscription keeps the composite from holding
                        // disposables that will never fire again.
                        progressTimers.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        progressTimers.remove(disposable);
                    }
                });
    }

    /**
     * Runs the cloud requests for one device's upgrade. Each callback asks runOnUiThread to return
     * true, so its results can write views and upgradeState directly. A call then chains to the
     * next request: requestCurrentVersion to requestUpgradeInfo to requestUpgradeStatus, and
     * status polling repeats through the handler.
     */
    private class UpgradeController implements TaskCallback {
        private CommonDeviceCapacity upgradeDevice;

        /**
         * Both fields point to the same enclosing activity instance.
         */
        final JSettingUpgradeActivity activity = JSettingUpgradeActivity.this;
        protected JSettingUpgradeActivity hostActivity = JSettingUpgradeActivity.this;

        public UpgradeController(CommonDeviceCapacity upgradeDevice) {
            this.upgradeDevice = upgradeDevice;
        }

        @Override
        public void onStart4() {

        }

        /**
         * Starts the request chain by fetching the current firmware version.
         */
        @Override
        public void onFinish2() {
            requestCurrentVersion();
        }

        /**
         * Reads the device's thing info to show its firmware version. Only a 200 reply continues
         * to requestUpgradeInfo. Any other code or a timeout stops the chain silently, and a
         * failure shows a toast.
         */
        protected void requestCurrentVersion() {
            ThingInfoGetRequest request = new ThingInfoGetRequest();
            request.setIotId(activity.cameraInfo.getAliDeviceId());
            new RequestSender<ThingInfoGetRequest, DeviceInfo2>()
                    .setRequestInfo(request)
                    .send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                        @Override
                        public Class<DeviceInfo2> getDataType() {
                            return DeviceInfo2.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onTimeout(ApiRequest<ThingInfoGetRequest> r) {
                        }

                        @Override
                        public void onFailure(ApiRequest<ThingInfoGetRequest> apiRequest, Exception e) {
                            ToastHelper2.showToast(activity.getString(R.string.retrieve_firmware_failed));
                        }

                        @Override
                        public void onResponse(ApiRequest<ThingInfoGetRequest> r, IoTResult<DeviceInfo2> apiResult) {
                            if (apiResult.getCode() == 200) {// success
                                DeviceInfo2 dto = apiResult.getData();
                                activity.currentVersion = dto.getFirmwareVersion();
                                currentVersionView.setRightTitle(activity.currentVersion);
                                requestUpgradeInfo();
                            }
                        }
                    });
        }

        /**
         * Queries OTA info and decides whether a newer version exists. Either way the current
         * version shown is replaced by the one in this reply.
         */
        protected void requestUpgradeInfo() {
            AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
            QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
            request.setIotId(activity.cameraInfo.getAliDeviceId());
            new RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo>()
                    .setRequestInfo(request)
                    .send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                        @Override
                        public Class<FirmwareInfo> getDataType() {
                            return FirmwareInfo.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> r) {
                        }

                        @Override
                        public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, Exception e) {
                            // On failure the screen ends in DONE, so the button offers a recheck.
                            upgradeState = STATE_DONE;
                            refreshConfirmButton();
                        }

                        @Override
                        public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> r, IoTResult<FirmwareInfo> apiResult) {
                            // The raw reply is logged as a String built from its bytes with the
                            // platform default charset.
                            AppLog.debug(TAG, "response:" + (apiResult != null ? new String(apiResult.getRawData()) : "null"));
                            if (apiResult.getCode() == 200) {
                                FirmwareInfo firmwareInfo = apiResult.getData();
                                activity.currentVersion = firmwareInfo.getCurrentVersion();
                                currentVersionView.setRightTitle(activity.currentVersion);
                                // A different version than the one stored from the last query is
                                // compared against the current version. On the first query
                                // newVersion is null, so any non-null version enters this branch.
                                // If both are null, TextUtils.equals returns true and the
                                // up-to-date path is taken.
                                if (!TextUtils.equals(activity.newVersion, firmwareInfo.getVersion())) {
                                    activity.newVersion = firmwareInfo.getVersion();
                                    AppLog.debug(TAG, "currentVersion:" + activity.currentVersion + ", newVersion:" + activity.newVersion);
                                    if (!TextUtils.equals(activity.currentVersion, activity.newVersion)) {
                                        newestHintLayout.setVisibility(View.GONE);
                                        newVersionView.setValueText(activity.newVersion);
                                        newVersionView.setHintText(firmwareInfo.getDesc());
                                        newVersionView.setVisibility(View.VISIBLE);

                                        // A newer version is available, so the device's upgrade
                                        // status is queried next. The early return skips
                                        // refreshConfirmButton, and the status reply decides the
                                        // button state.
                                        requestUpgradeStatus();
                                        return;
                                    } else {
                                        newVersionView.setVisibility(View.GONE);
                                        upgradeState = STATE_DONE;
                                        newestHintLayout.setVisibility(View.VISIBLE);
                                        upgradeStatusView.setVisibility(View.GONE);
                                        hideProgressViews();
                                    }
                                } else {
                                    newVersionView.setVisibility(View.GONE);
                                    upgradeState = STATE_DONE;
                                    newestHintLayout.setVisibility(View.VISIBLE);
                                    upgradeStatusView.setVisibility(View.GONE);
                                    hideProgressViews();
                                }
                            } else {
                                // A non-200 reply also ends in DONE, which lets the user recheck.
                                upgradeState = STATE_DONE;
                            }
                            refreshConfirmButton();
                        }
                    });
        }

        /**
         * Queries upgrade progress for the stored newVersion and advances the state machine from
         * the device's status code. Status 0 means waiting for confirm, 1 upgrading, 2 or 3
         * failed, and 4 succeeded. Further polls are scheduled only while the device is upgrading
         * or still inside the retry window.
         */
        protected void requestUpgradeStatus() {
            AppLog.error(TAG, "requestUpgradeState: ");
            GetUpgradeProgressByUserRequest request = new GetUpgradeProgressByUserRequest();
            request.setIotId(activity.cameraInfo.getAliDeviceId());
            request.setVersion(activity.newVersion);

            new RequestSender<GetUpgradeProgressByUserRequest, UpgradeStep>()
                    .setRequestInfo(request)
                    .send(new RequestCallback<GetUpgradeProgressByUserRequest, UpgradeStep>() {
                        @Override
                        public Class<UpgradeStep> getDataType() {
                            return UpgradeStep.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onTimeout(ApiRequest<GetUpgradeProgressByUserRequest> r) {
                        }

                        @Override
                        public void onFailure(ApiRequest<GetUpgradeProgressByUserRequest> apiRequest, Exception e) {
                            // Only an active upgrade keeps polling after an error, every 1.5 s. In
                            // any other state a failed status query ends polling.
                            if (upgradeState == STATE_UPGRADING) {
                                handler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE, 1500);
                            }
                        }

                        @Override
                        public void onResponse(ApiRequest<GetUpgradeProgressByUserRequest> r, IoTResult<UpgradeStep> apiResult) {
                            if (apiResult.getCode() == 200) {// success
                                UpgradeStep upgradeStep = apiResult.getData();
                                int upgradeStatus = upgradeStep.getUpgradeStatus();
                                AppLog.debug(TAG, "upgradeStatus:" + upgradeStatus);
                                switch (upgradeStatus) {
                                    case 0: // waiting for confirm
                                        AppLog.error(TAG, "onResponse: STATUS_WAIT_FOR_CONFIRM");
                                        // A positive retryCount means a confirm was just accepted
                                        // but the device has not started yet. The screen treats it
                                        // as upgrading and polls again, using one retry each time.
                                        // For example, with 20 retries left, the twentieth status
                                        // 0 reply leaves 0, and the next status 0 reply falls into
                                        // the else branch.
                                        if (retryCount > 0) {
                                            if (upgradeState != STATE_UPGRADING) {
                                                startProgressTimer();
                                            }
                                            upgradeState = STATE_UPGRADING;
                                            retryCount--;
                                            handler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE, 1500);
                                        } else {
                                            // The retry window is used up, or there was no
                                            // confirm. The simulated progress is stopped and the
                                            // user is asked to confirm.
                                            progressTimers.clear();
                                            upgradeState = STATE_WAIT_CONFIRM;
                                            boolean isAutoCheck = getIntent().getBooleanExtra("extra_upgrade_auto", false);
                                            // For an auto-check launch, handleConfirm sees
                                            // STATE_WAIT_CONFIRM and starts the upgrade without a
                                            // tap, but only for an online device.
                                            if (isAutoCheck) {
                                                handleConfirm();
                                            }
                                        }
                                        break;
                                    case 1: // upgrading
                                        AppLog.error(TAG, "checkUpgradeState, state:" + upgradeState + ", new step:" + upgradeStep.getStep());
                                        // The timer is started only on the change into UPGRADING,
                                        // so repeated status 1 replies never stack timers.
                                        if (upgradeState != STATE_UPGRADING) {
                                            upgradeState = STATE_UPGRADING;
                                            startProgressTimer();
                                        }
                                        handler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE, 1500);
                                        upgradeStateHint.setVisibility(View.VISIBLE);
                                        upgradeStatusView.setVisibility(View.INVISIBLE);
                                        upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power));
                                        // Once the device reports that it is upgrading, the retry
                                        // window is no longer needed. A later status 0 reply is
                                        // then treated as waiting for confirm.
                                        retryCount = 0;
                                        break;
                                    case 2:
                                    case 3: // failed
                                        AppLog.error(TAG, "onResponse: STATUS_FAILED");
                                        // Both 2 and 3 end the upgrade. Polling stops because
                                        // nothing is rescheduled, and the state returns to
                                        // WAIT_CONFIRM so the button offers to confirm again. The
                                        // failure text is followed by the reason from the reply.
                                        retryCount = 0;
                                        progressTimers.clear();
                                        hideProgressViews();

                                        upgradeStatusView.setVisibility(View.VISIBLE);
                                        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + upgradeStep.getDesc()); // add description of reason
                                        upgradeState = STATE_WAIT_CONFIRM;
                                        break;
                                    case 4: // succeeded
                                        AppLog.error(TAG, "onResponse: STATUS_SUCCESS");
                                        progressTimers.clear();
                                        // On success the state becomes DONE and the OTA info is
                                        // queried again. That refreshes the current version and
                                        // normally shows the up-to-date hint.
                                        upgradeState = STATE_DONE;
                                        hideProgressViews();
                                        upgradeStatusView.setVisibility(View.GONE);
                                        newVersionView.setVisibility(View.GONE);
                                        newestHintLayout.setVisibility(View.VISIBLE);
                                        upgradeController.requestUpgradeInfo();
                                        break;
                                }
                                // This runs for every 200 reply, after the switch has set
                                // upgradeState. Replies with other status codes leave the state
                                // unchanged but still refresh the button.
                                refreshConfirmButton();
                            }
                        }
                    });
        }

        /**
         * Sends the batch-upgrade request and starts the simulated progress right away. If the
         * request fails, onBatchUpgradeFailed clears that timer again.
         */
        protected void startUpgrade() {
            confirmUpgrade();
            startProgressTimer();
        }
    }
}
