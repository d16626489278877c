/*
 * Lets the user pick the camera's day/night (infrared) mode: off, auto, on, or on during a
 * scheduled period. On creation the activity looks up the camera by the id passed to start and
 * builds a settings client for it. It then fetches the device capacity off the main thread, and
 * only when that succeeds is the inner presenter created, wired to the option views and asked to
 * load the night-mode plan. Taps send the chosen mode to the device, then redraw the switches from
 * the camera's cached status, so the cache, not the tap, decides what stays selected. The period
 * row opens a time picker whose result returns through onActivityResult2 and is sent as the
 * night-mode plan.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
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
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SettingInfraredModeActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = SettingInfraredModeActivity.class.getSimpleName();

    private LoadingView loadingView = null;

    private CheckSettingItemView offSwitch;
    private CheckSettingItemView autoSwitch;
    private CheckSettingItemView onSwitch;
    private CheckSettingItemView2 onTimeEnableView;
    private CommonSettingItemView2 enableTimeView;

    private InfraredModePresenter presenter = null;

    /**
     * Request code of the latest time-picker launch; onActivityResult2 accepts a result only when
     * its code equals this value, so a result carrying an older code is ignored.
     */
    private int requestCode;

    /**
     * Camera resolved by id in onPrepare; its cached device status is what the presenter reads and
     * updates to decide which mode switch is selected.
     */
    private CameraInfo iotDevice;
    /**
     * Client used to send mode and plan changes; the scheduled-mode feature further requires it to
     * be an IpcDetectDevice.
     */
    private CameraSettingsClient deviceSetting;

    private InfraredModePresenter createPresenter(CommonDeviceCapacity device) {
        return new InfraredModePresenter(device);
    }

    /**
     * Resolves the device capacity on an IO thread and handles the outcome on the main thread.
     * loadingView must already have been found by updateControls. On success the cached cloud
     * state, cast to CommonDeviceCapacity, becomes the presenter's device. On failure only a toast
     * is shown, so no presenter exists and the option views get no click listeners.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(iotDevice)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean res) throws Exception {
                    if (res == false) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + iotDevice.toDebugString());
                    }

                    //如果activity已经退出，不在处理UI相关的刷新
                    if (!isStarted()) {
                        return;
                    }
                    // Reached only while the screen is started; the loading view is hidden for
                    // both outcomes.
                    loadingView.setVisibility(View.INVISIBLE);
                    if (res) {
                        bindPresenter((CommonDeviceCapacity)iotDevice.getCloudState());
                    } else {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    }
                }
            });
    }

    /**
     * Only the camera's device id travels in the intent; onPrepare resolves it back to a
     * CameraInfo through the app state, so the camera must be registered there when the screen
     * opens.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, SettingInfraredModeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(starter);
    }

    /**
     * Listeners are wired by onFinish2 before onStart4 requests the plan, so the options are
     * already clickable while that request is in flight.
     */
    private void bindPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.onFinish2();
        presenter.onStart4();
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            iotDevice = App.getInstance().getAppState().getCameraById(iotId);
        }
        // The client is created before initViews starts the capacity request, so it exists by the
        // time the presenter can send any command.
        deviceSetting = (CameraSettingsClient) DeviceFactory.createDevice(iotDevice);
        initViews();
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // Finds the option views and the loading view; these lookups must happen before any
        // capacity or presenter callback touches them.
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
        // The layout is set before onPrepare so the views it holds can be found.
        setContentView(R.layout.activity_camera_setting_infrared_mode);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updateControls() {
        offSwitch = findViewById(R.id.view_infrared_switch);
        autoSwitch = findViewById(R.id.view_infrared_auto);
        onSwitch = findViewById(R.id.view_infrared_on_switch);
        onTimeEnableView = findViewById(R.id.view_infrared_enable_on_time);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a successful result for the current picker request is handled. The period read from
        // EXTRA_PERIOD is shown in the time row and sent as the night plan by the presenter.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
            presenter.onPeriodSelected(period);
        }
        super.onActivityResult2(activity, requestCode, resultCode, data);
    }

    /**
     * Created once per successful capacity load. It keeps the selected period and reaches the
     * activity's views, camera and client through the enclosing instance.
     */
    private class InfraredModePresenter implements TaskCallback, View.OnClickListener {
        protected SettingInfraredModeActivity activity;

        /**
         * Period last shown in the time row, taken from the device plan or from the picker; while
         * null, the picker is seeded from createDefaultPeriod instead.
         */
        private TimePeriod selectedPeriod = null;
        private CommonDeviceCapacity device;

        public InfraredModePresenter(CommonDeviceCapacity device) {
            this.activity = SettingInfraredModeActivity.this;
            this.device = device;
        }

        /**
         * Builds a seed period that starts ten minutes from now and ends at 23:59, in seconds
         * since midnight, enabled for all seven days. Example: at 14:07 the start is 14:17, giving
         * 14*3600+17*60 = 51420, and the end is 23*3600+59*60 = 86340. Seconds are dropped because
         * only hour and minute are read.
         */
        private TimePeriod createDefaultPeriod() {
            TimePeriod period = new TimePeriod();
            Calendar calendarEnd = Calendar.getInstance();
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.add(Calendar.MINUTE, 10);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 0);
            // When now plus ten minutes is not before 23:59 today, for example at 23:52 where it
            // lands at 00:02 tomorrow, the start is forced to 00:00, giving 0. The end moves a day
            // on but still reads 86340; day shifts never change the result, since only hour and
            // minute are read.
            if (!calendarStart.before(calendarEnd)) {
                calendarStart.add(Calendar.MINUTE, 30);
                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);
                calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
            }
            int startTime = calendarStart.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStart.get(Calendar.MINUTE) * 60;
            int endTime = calendarEnd.get(Calendar.HOUR_OF_DAY) * 3600 + calendarEnd.get(Calendar.MINUTE) * 60;
            period.setBeginTime(startTime);
            period.setEndTime(endTime);
            period.setDayOfWeek(1);
            period.setEnable(1);
            period.setDayOfWeekList(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
            return period;
        }

        /**
         * Compares both ends as minutes since midnight, so a range such as 22:00 to 06:00 (1320
         * against 360) takes the second branch, and then sets the result as the time row's option
         * text.
         */
        private void showPeriodText(int startHour, int startMinute, int endHour, int endMinute) {
            String text;
            if (startHour * 60 + startMinute < endHour * 60 + endMinute) {
                text = String.format(Locale.getDefault(),
                                     activity.getString(R.string.plan_time_format_in_one_day),
                                     startHour, startMinute, endHour, endMinute);
            } else {
                text = String.format(Locale.getDefault(),
                                     activity.getString(R.string.plan_time_format_in_one_day),
                                     startHour, startMinute, endHour, endMinute);
            }
            activity.enableTimeView.setOptionText(text);
        }

        /**
         * Asks the dispatcher for the camera's properties, with callbacks delivered on the main
         * thread. On success the first period of the night-mode plan, if there is one, is shown in
         * the time row; failure skips that. Both outcomes end in refreshModeSwitch, which reads
         * the mode from the cached status rather than from this response.
         */
        private void requestInfraredPlan() {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(activity.iotDevice,
                                                                                    new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                                                                                        @Override
                                                                                        public void onFailed() {
                                                                                            //如果当前页面已进入后台，则不再刷新数据
                                                                                            if (!activity.isStarted()) {
                                                                                                return;
                                                                                            }

                                                                                            refreshModeSwitch();
                                                                                        }

                                                                                        @Override
                                                                                        public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                                                                                            //如果当前页面已进入后台，则不再刷新数据
                                                                                            if (!activity.isStarted()) {
                                                                                                return;
                                                                                            }

                                                                                            if (propertyValue instanceof DeviceProperties) {
                                                                                                DeviceProperties properties = (DeviceProperties)propertyValue;
                                                                                                if (properties.getNightModePlan() != null) {
                                                                                                    // Only the first period is used; applyPeriod makes
                                                                                                    // it selectedPeriod and shows it.
                                                                                                    TimePeriod[] timePeriods = (TimePeriod[])properties.getNightModePlan().getValue();
                                                                                                    if (timePeriods != null && timePeriods.length > 0) {
                                                                                                        applyPeriod(timePeriods[0]);
                                                                                                    } else {
                                                                                                        AppLog.warn(TAG, "dayOfWeekTimeInfos is empty,please check!");
                                                                                                    }
                                                                                                } else {
                                                                                                    AppLog.warn(TAG, "getInfraredPlan is null");
                                                                                                }
                                                                                            }

                                                                                            refreshModeSwitch();
                                                                                        }
                                                                                    });
        }

        /**
         * Reads the mode from the cached device status, not from the device. A missing mode clears
         * every switch and hides the time row. The time row is visible only in mode 3. A known
         * mode selects its own switch and clears the others.
         */
        private void refreshModeSwitch() {
            DeviceProperties properties = (DeviceProperties)activity.iotDevice.getDeviceStatus();
            // With no cached status the switches are left untouched, so any selection made by a
            // tap stays as it was.
            if (properties == null) {
                AppLog.debug(TAG, "propertyValue is null");
                return;
            }
            IntProperty intProperty = properties.getDayNightMode();
            if (intProperty == null) {
                offSwitch.setSelected(false);
                autoSwitch.setSelected(false);
                onSwitch.setSelected(false);
                onTimeEnableView.setSelected(false);
                enableTimeView.setVisibility(View.GONE);
                return;
            }

            int mode = intProperty.getValue();
            // Everything is cleared first so that at most one option ends up selected, and the
            // time row is hidden unless mode 3 shows it again.
            offSwitch.setSelected(false);
            autoSwitch.setSelected(false);
            onSwitch.setSelected(false);
            onTimeEnableView.setSelected(false);
            enableTimeView.setVisibility(View.GONE);
            // Mode values match those sent by onClick: 0 off, 1 on, 2 auto, 3 on during the
            // scheduled period.
            if (mode == 0) {
                offSwitch.setSelected(true);
            } else if (mode == 2) {
                autoSwitch.setSelected(true);
            } else if (mode == 1) {
                onSwitch.setSelected(true);
            } else if (mode == 3) {
                onTimeEnableView.setSelected(true);
                enableTimeView.setVisibility(View.VISIBLE);
            } else {
                AppLog.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", mode));
            }
        }

        /**
         * Shows the loading view and sends the mode, with the response delivered on the UI thread.
         * On success with code 200 the cached day/night value is set to the new mode, and is
         * created if missing. On failure a toast is shown and the cache is left as it was. Either
         * way refreshModeSwitch redraws from the cache, so a failed request undoes the selection
         * made in onClick, while a camera with no cached status keeps it.
         */
        private void setInfraredMode(int mode) {
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.deviceSetting.setDayNightMode(mode, new JsonPanelCallback() {

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@androidx.annotation.NonNull PanelResponse response) {
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        DeviceProperties properties = (DeviceProperties)activity.iotDevice.getDeviceStatus();
                        IntProperty intProperty = properties == null ? null : properties.getDayNightMode();
                        if (intProperty != null) {
                            intProperty.setValue(mode);
                        }else if (properties != null) {
                            intProperty = new IntProperty();
                            intProperty.setValue(mode);
                            properties.setDayNightMode(intProperty);
                        }
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }

                    refreshModeSwitch();
                }
            });
        }

        /**
         * Sends the selected period as the night-mode plan, only when the client is an
         * IpcDetectDevice. Index 0 of the default period array gets the selected begin and end,
         * and the whole array goes out as a list. A failure only logs and toasts; selectedPeriod
         * and the time row already show the new period and are not reverted.
         */
        private void setNightPlanTime() {
            if (activity.deviceSetting instanceof IpcDetectDevice) {
                TimePeriod[] timePeriods = TimePeriod.createDefaults();
                timePeriods[0].setBeginTime(selectedPeriod.getBeginTime());
                timePeriods[0].setEndTime(selectedPeriod.getEndTime());
                activity.deviceSetting.setNightModePlan(Arrays.asList(timePeriods), new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                        AppLog.error(TAG, "setNightPlanTime onResponse");
                        if (!response.isSuccess() || response.getCode() != 200) {
                            AppLog.warn(TAG, "setNightPlanTime onResponse: failure.");
                            ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        }
                    }
                });
            } else {
                AppLog.warn(TAG, "setNightPlanTime: iotDevice is not ssc335,please check!");
            }
        }

        /**
         * Stores the period and writes its times to the time row as hours and minutes. A begin of
         * 79200 shows as 22:00.
         */
        private void applyPeriod(TimePeriod period) {
            if (period == null) {
                return;
            }
            selectedPeriod = period;
            int endTime = selectedPeriod.getEndTime();
            // end times past midnight are stored with one day added
            if (selectedPeriod.getEndTime() > 86400) {
                endTime = selectedPeriod.getEndTime() - 86400;
            }
            showPeriodText(selectedPeriod.getBeginTime() / 3600, (selectedPeriod.getBeginTime() / 60) % 60,
                           endTime / 3600, (endTime / 60) % 60);
        }

        @Override
        public void onStart4() {
            requestInfraredPlan();
        }

        /**
         * Shows the scheduled-mode option only when the client is an IpcDetectDevice, the same
         * check setNightPlanTime makes, then routes all five option views to onClick.
         */
        @Override
        public void onFinish2() {
            if (activity.deviceSetting instanceof IpcDetectDevice) {
                onTimeEnableView.setVisibility(View.VISIBLE);
            } else {
                onTimeEnableView.setVisibility(View.GONE);
            }
            offSwitch.setOnClickListener(this);
            autoSwitch.setOnClickListener(this);
            onSwitch.setOnClickListener(this);
            enableTimeView.setOnClickListener(this);
            onTimeEnableView.setOnClickListener(this);
        }

        /**
         * Called from onActivityResult2 with the picked period. The label is updated first, then
         * setNightPlanTime sends the stored selectedPeriod.
         */
        public void onPeriodSelected(TimePeriod period) {
            applyPeriod(period);
            setNightPlanTime();
        }

        /**
         * The three fixed modes are reported to analytics and selected in the UI before the
         * request goes out; setInfraredMode later redraws them from the cache. The scheduled
         * option (mode 3) is not pre-selected, so it shows as selected only once refreshModeSwitch
         * reads the updated cache.
         */
        @Override
        public void onClick(View v) {
            int mode = -1;
            switch (v.getId()) {
                case R.id.view_infrared_switch:
                    UmengEventReporter.reportIpcSettingInfraredClick(activity, "off");
                    autoSwitch.setSelected(false);
                    offSwitch.setSelected(true);
                    onSwitch.setSelected(false);
                    mode = 0;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_auto:
                    UmengEventReporter.reportIpcSettingInfraredClick(activity, "auto");
                    autoSwitch.setSelected(true);
                    offSwitch.setSelected(false);
                    onSwitch.setSelected(false);
                    mode = 2;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_on_switch:
                    UmengEventReporter.reportIpcSettingInfraredClick(activity, "on");
                    autoSwitch.setSelected(false);
                    offSwitch.setSelected(false);
                    onSwitch.setSelected(true);
                    mode = 1;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_enable_time:
                    // A fresh request code is stored before launching the picker so
                    // onActivityResult2 can match its result. The picker gets isWithoutDay set and
                    // isAllowZeroEnd cleared, and is seeded with the shown period or a default
                    // one.
                    activity.requestCode = activity.nextRequestCode();
                    SelectTimePeriodActivity.SelectTimePeriodParams param = new SelectTimePeriodActivity.SelectTimePeriodParams();
                    param.isWithoutDay = true;
                    param.isAllowZeroEnd = false;
                    param.title = activity.getString(R.string.setting_night_light_time);
                    param.period = (selectedPeriod == null) ? createDefaultPeriod() : selectedPeriod;
                    SelectTimePeriodActivity.start(activity, param, activity.requestCode);
                    break;
                case R.id.view_infrared_enable_on_time:
                    mode = 3;
                    setInfraredMode(mode);
                    break;
                default:
                    // Unknown view ids are logged by their resource name.
                    AppLog.error(TAG, "onClick not handle view. view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    break;
            }
        }
    }
}
