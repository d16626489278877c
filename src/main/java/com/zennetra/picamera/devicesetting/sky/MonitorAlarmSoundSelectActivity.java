/*
 * Lets the user pick one of three alarm sound levels for a camera and sends the choice to the
 * device. Setup runs as a chain. onPrepare looks up the camera from the intent extra and requests
 * its capacity off the main thread. On success, showAlarmSettings builds an AlarmSoundPresenter,
 * wires the three rows to it and then loads device properties, after which the presenter marks the
 * row that matches the cached alarm level. Taps go through the presenter, which sends the new
 * level and, once the device answers 200, writes it into the camera's cached DeviceProperties and
 * redraws the selection from there.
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
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MonitorAlarmSoundSelectActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = "MonitorAlarmSoundSelect";

    /**
     * Alarm sound levels as passed to setAlarmSoundLevel and compared with the cached alarm-level
     * property; refreshSelection maps each of the three to one row.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_REMIND = 1;
    public static final int TYPE_ALERT = 2;

    private CheckSettingItemView warningView;
    private CheckSettingItemView promptView;
    private CheckSettingItemView2 noPromptView;
    /**
     * Bound in updateControls; made visible when a request starts and hidden when it answers.
     */
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo;
    /**
     * Null until the device capacity request succeeds; the property listener in
     * loadDeviceProperties calls into it.
     */
    private AlarmSoundPresenter alarmSoundPresenter = null;

    private AlarmSoundPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new AlarmSoundPresenter(capacity);
    }

    /**
     * Fetches capacity on an io thread and handles the Boolean result on the main thread. A false
     * result is logged before the started check, so the failure is recorded even if the screen is
     * no longer started. In that case nothing else happens and the loading view is left as it was.
     * Only a true result moves on to showAlarmSettings.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The capacity is read back from cameraInfo's cloud state and cast to
                            // CommonDeviceCapacity; any other type there throws a
                            // ClassCastException at this cast.
                            showAlarmSettings((CommonDeviceCapacity)cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Refreshes the camera's properties. On success the presenter redraws the row selection from
     * the cached alarm level. On failure a toast is shown and the current selection is kept.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                AppLog.warn(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                // showAlarmSettings assigns alarmSoundPresenter before it issues this request, so
                // alarmSoundPresenter is set by the time this runs.
                alarmSoundPresenter.onStart4();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only the device id travels in the intent; onPrepare resolves it back to a CameraInfo through
     * the app state, so the camera must already be known there.
     */
    public static void start(Context context, CameraInfo info) {
        Intent starter = new Intent(context, MonitorAlarmSoundSelectActivity.class);
        starter.putExtra("extra_iot_id", info.getAliDeviceId());
        context.startActivity(starter);
    }

    /**
     * Order matters: the presenter must exist and the rows must have their click listeners before
     * the property request starts, because its success callback calls into the presenter.
     */
    private void showAlarmSettings(CommonDeviceCapacity capacity) {
        alarmSoundPresenter = createPresenter(capacity);
        alarmSoundPresenter.onFinish2();

        loadDeviceProperties();
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    /**
     * Setup entry point, called from onCreate after the layout is set. A missing or unknown id
     * leaves cameraInfo null, and that null is what the capacity request then receives.
     */
    @Override
    protected void onPrepare() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {

    }

    /**
     * Binds the views; loadingView and the three rows must be bound by this before
     * requestDeviceCapacity or showAlarmSettings touch them.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_alarm_sound_select);
        onPrepare();
    }

    @Override
    public void updateControls() {
        warningView = findViewById(R.id.view_warning);
        promptView = findViewById(R.id.view_prompt);
        noPromptView = findViewById(R.id.view_no_prompt);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Holds the device settings client and reacts to row taps; it is built only after capacity is
     * known. Both outer-reference fields point at the enclosing activity.
     */
    private class AlarmSoundPresenter implements TaskCallback, View.OnClickListener {
        final MonitorAlarmSoundSelectActivity activity = MonitorAlarmSoundSelectActivity.this;

        private CameraSettingsClient service = null;
        private CommonDeviceCapacity alarmSetting;
        protected MonitorAlarmSoundSelectActivity ownerActivity = MonitorAlarmSoundSelectActivity.this;

        public AlarmSoundPresenter(CommonDeviceCapacity alarmSetting) {
            this.alarmSetting = alarmSetting;
            // The created device is cast to CameraSettingsClient, so DeviceFactory must return
            // that type for this camera or construction throws.
            this.service = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        }

        /**
         * Sends the level and handles the answer on the UI thread, since runOnUiThread returns
         * true. On code 200 the cached property is updated only when it exists and differs, and
         * then the rows are redrawn. Any other code shows a failure toast and leaves the cache and
         * the selection untouched. The loading view is hidden in both cases.
         */
        private void setAlarmType(final int type) {
            loadingView.setVisibility(View.VISIBLE);
            service.setAlarmSoundLevel(type, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.GONE);
                    if (response.getCode() == 200) {
                        IntProperty property = ((DeviceProperties)cameraInfo.getDeviceStatus()).getAlarmSoundLevel();
                        if (property != null) {
                            if (property.getValue() != type) {
                                property.setValue(type);
                            }
                        }
                        refreshSelection();
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Clears all three rows first so that a known level marks exactly one row. An unknown
         * value such as 5 leaves every row cleared and is only logged. If the device reports no
         * alarm-level property, the rows are left as they are.
         */
        private void refreshSelection() {
            DeviceProperties properties = (DeviceProperties) cameraInfo.getDeviceStatus();
            IntProperty property = properties.getAlarmSoundLevel();
            if (property != null) {
                noPromptView.setSelected(false);
                promptView.setSelected(false);
                warningView.setSelected(false);
                switch (property.getValue()) {
                    case TYPE_NONE:
                        noPromptView.setSelected(true);
                        break;
                    case TYPE_REMIND:
                        promptView.setSelected(true);
                        break;
                    case TYPE_ALERT:
                        warningView.setSelected(true);
                        break;
                    default:
                        AppLog.info(TAG, "refreshSkyUI: The alarm setting is set to an unknown value");
                        break;
                }
            }
        }

        @Override
        public void onStart4() {
            refreshSelection();
        }

        @Override
        public void onFinish2() {
            warningView.setOnClickListener(this);
            promptView.setOnClickListener(this);
            noPromptView.setOnClickListener(this);
        }

        /**
         * Maps the tapped row to a level and reports an analytics event for it. The level starts
         * at TYPE_REMIND, so a view id outside the three rows counts as remind and sends no event.
         * A request is sent only when the cached level exists and differs. With a cached level of
         * 2, tapping view_prompt gives 1 and calls setAlarmType(1), while tapping view_warning
         * again sends nothing.
         */
        @Override
        public void onClick(View v) {
            int alarmType = TYPE_REMIND;
            DeviceProperties properties = (DeviceProperties)cameraInfo.getDeviceStatus();

            switch (v.getId()) {
                case R.id.view_no_prompt:
                    alarmType = TYPE_NONE;
                    UmengEventReporter.reportIpcSettingAlarmSoundClick(activity, "no_remind");
                    break;
                case R.id.view_prompt:
                    alarmType = TYPE_REMIND;
                    UmengEventReporter.reportIpcSettingAlarmSoundClick(activity, "remind");
                    break;
                case R.id.view_warning:
                    alarmType = TYPE_ALERT;
                    UmengEventReporter.reportIpcSettingAlarmSoundClick(activity, "alert");
                    break;
            }

            IntProperty property = properties.getAlarmSoundLevel();
            if (property != null && property.getValue() != alarmType) {
                setAlarmType(alarmType);
            }
        }
    }
}
