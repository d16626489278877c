/*
 * Lets the user pick the smart-detection trigger direction (entry, exit or both) and sends it to
 * the device. start() passes the device id and a TimedObjectCache key for the caller's
 * MotionConfig. onCreate runs onPrepare, which pops that config, looks up the CameraInfo and,
 * through refreshUi, fetches the device capacity on a background thread. When that fetch succeeds,
 * a TriggerModePresenter is built; it selects the stored direction and handles the clicks the
 * activity forwards to it. onStop drops a pending fetch, and onStart reissues it and re-applies
 * the stored direction.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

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
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 智能识别触发检测 - 触发方向
 */

public class JVGRectTriggerModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = "JVGRectTriggerModeActivity";

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;
    private CameraInfo deviceInfo = null;
    private CommonDevice deviceApi = null;
    private TriggerModePresenter presenter = null;
    private MotionConfig detectInfo = null;
    /**
     * True from the start of a capacity fetch until its result arrives; onStop copies it into
     * capacityRequestCancelled.
     */
    private boolean capacityRequestPending = false;
    /**
     * Set in onStop when a fetch was still pending, so the next onStart knows to fetch again.
     */
    private boolean capacityRequestCancelled = false;

    private TriggerModePresenter createPresenter(CommonDeviceCapacity capacity) {
        return new TriggerModePresenter(capacity);
    }

    /**
     * Shows the spinner and fetches capacity with DeviceRx. The work runs on the io scheduler and
     * the consumer runs on the main thread, so it can update views. Depends on loadingView already
     * being bound by updateControls.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        capacityRequestPending = true;
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(deviceInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                // Cleared first, even when the activity has stopped, so a finished fetch is not
                // repeated on the next onStart.
                capacityRequestPending = false;
                if (!isSuccess) {
                    AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                }
                // Once the activity is stopped, the spinner and presenter are left untouched.
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (isSuccess) {
                    // On success the capacity is read from the camera's cloud state, which must be
                    // a CommonDeviceCapacity for this cast to hold.
                    startPresenter((CommonDeviceCapacity) deviceInfo.getCloudState());
                } else {
                    ToastHelper2.showToast(getString(R.string.error_request_device_info));
                }
            }
        });
        if (disposable != null) {
            // Kept in disposables so onStop can cancel it.
            disposables.add(disposable);
        }
    }

    /**
     * The MotionConfig itself does not go into the intent. Only the key returned by
     * TimedObjectCache.put travels as extra_data_key, and onPrepare pops the object back with it.
     */
    public static void start(Context context, CameraInfo deviceInfo, @NonNull MotionConfig detectInfo) {
        Intent intent = new Intent(context, JVGRectTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(detectInfo));
        context.startActivity(intent);
    }

    /**
     * Replaces any earlier presenter. onStart4 marks the direction stored in detectInfo, and until
     * this runs, onClick ignores taps.
     */
    private void startPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        presenter.onFinish2();
        presenter.onStart4();
    }

    /**
     * Direction codes are 0 entry, 1 exit and 2 entry and exit. They must match the ids mapped in
     * TriggerModePresenter.onClick. The matching view is selected and the other two are
     * deselected.
     */
    private void updateDirectionViews(int dir) {
        CheckSettingItemView2 selectedView;
        switch (dir) {
            case 0: {
                selectedView = entryView;
                break;
            }
            case 1: {
                selectedView = exitView;
                break;
            }
            case 2: {
                selectedView = entryAndExitView;
                break;
            }
            default: {
                selectedView = null;
                AppLog.warn(TAG, "updateDirectionViews not match direction: " + dir);
            }
        }
        // An unknown code only logs a warning and leaves the current selection as it was.
        if (selectedView != null) {
            entryView.setSelected(selectedView == entryView);
            exitView.setSelected(selectedView == exitView);
            entryAndExitView.setSelected(selectedView == entryAndExitView);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String dataKey = getIntent().getStringExtra("extra_data_key");
            // detectInfo stays null if the cache returns nothing for the key; every later read of
            // it checks for null and then skips the direction update.
            detectInfo = (MotionConfig) TimedObjectCache.getInstance().pop(dataKey);
            String deviceId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + deviceId + ", detectInfo: " + detectInfo);
            deviceInfo = App.getInstance().getAppState().getCameraById(deviceId);
            deviceApi = (CommonDevice) DeviceFactory.createDevice(deviceInfo);
            showError();
            // refreshUi starts the capacity fetch; the presenter, and with it click handling, only
            // exists after that fetch succeeds.
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {
        // Views must be bound before hideError, which attaches click listeners to them.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        // Taps before the capacity fetch has succeeded are dropped because no presenter exists
        // yet.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: the user leaves while the fetch is running, so onStop sets this flag and clears
        // the subscription; on return the fetch starts again from scratch.
        if (capacityRequestCancelled) {
            capacityRequestCancelled = false;
            requestDeviceCapacity();
        }
        if (presenter != null) {
            // Re-applies detectInfo's direction, which may have changed through a set whose answer
            // arrived while stopped.
            presenter.refreshDirection();
        }
    }

    /**
     * Clearing here drops the pending capacity subscription. onStart reissues it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Captured before clear() so a dropped fetch can be told apart from one that already
        // finished.
        capacityRequestCancelled = capacityRequestPending;
        disposables.clear();
    }

    @Override
    public void updateControls() {
        entryView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_entry);
        exitView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Holds its own CommonDevice built from the same CameraInfo and writes the direction through
     * it; it reads and updates the activity's detectInfo and direction views.
     */
    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {

        protected CommonDevice deviceApi = null;
        protected JVGRectTriggerModeActivity activity = JVGRectTriggerModeActivity.this;
        private CommonDeviceCapacity capacity;

        public TriggerModePresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            deviceApi = (CommonDevice) DeviceFactory.createDevice(deviceInfo);
        }

        /**
         * The spinner is shown until the device answers. If the answer comes after stop, the
         * spinner is still hidden and an accepted direction is still stored in detectInfo.
         */
        private void setDetectDirection(int direction) {
            activity.loadingView.setVisibility(View.VISIBLE);
            deviceApi.setVgRectDir(direction, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Only a 200 code counts as success, and detectInfo is updated before the
                    // started check.
                    if (200 != response.getCode()) {
                        AppLog.warn(TAG, "setDetectDirection onResponse failed. ");
                    } else if (activity.detectInfo != null) {
                        activity.detectInfo.setDir(direction);
                    }
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (!activity.isStarted()) {
                        return;
                    }
                    // Failure is only reported to the user while started; the selection then stays
                    // on the previous direction.
                    if (200 != response.getCode()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        return;
                    }
                    activity.updateDirectionViews(direction);
                }
            });
        }

        @Override
        public void onStart4() {
            if (activity.detectInfo != null) {
                activity.updateDirectionViews(activity.detectInfo.getDir());
            }
        }

        @Override
        public void onFinish2() {
        }

        public void refreshDirection() {
            if (activity.detectInfo != null) {
                activity.updateDirectionViews(activity.detectInfo.getDir());
            }
        }

        @Override
        public void onClick(View v) {
            int direction;
            // Maps each option view to its direction code: entry 0, exit 1, both 2. For example,
            // tapping the exit view sends 1 and, on success, selects only the exit view. Any other
            // id is logged and nothing is sent.
            switch (v.getId()) {
                case R.id.view_detect_direction_entry: {
                    direction = 0;
                    break;
                }
                case R.id.view_detect_direction_exit: {
                    direction = 1;
                    break;
                }
                case R.id.view_detect_direction_entry_and_exit: {
                    direction = 2;
                    break;
                }
                default: {
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
                }
            }
            setDetectDirection(direction);
        }
    }
}
