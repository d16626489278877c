/*
 * Shows and changes a camera's night-vision light mode. The activity finds the camera from the
 * launch intent, loads its device capacity off the main thread, then builds an InfraredPresenter
 * that wires the option rows and fetches the current light config. The presenter maps the device's
 * irswitchmode/lightcontrol pair to one of four selectable rows and sends a chosen pair back
 * through CommonDevice. It marks the new row only after the device reply parses as successful.
 * Scheduled mode carries a begin/end period held as seconds since midnight; it is edited in
 * SelectTimePeriodActivity and routed back through onActivityResult2 by request code.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.base.BasePresenter;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Locale;

/**
 * 红外设置页面
 */
public class JSettingInfraredActivity extends BaseActivity implements PlayerActions {
    private final static String TAG = JSettingInfraredActivity.class.getSimpleName();

    /**
     * Assigned in updateControls and shown while a capacity, config or set request is in flight.
     */
    private LoadingView loadingView = null;

    /**
     * Looked up from the app state by the device id in the launch intent; stays null if the intent
     * is missing.
     */
    private CameraInfo cameraInfo;
    //从NVR进入时隐藏补光模式
    private boolean fromNvr = false;
    /**
     * Device handle built from cameraInfo in onPrepare; every read and write of the light config
     * goes through it.
     */
    private CommonDevice commonDevice;

    /**
     * Null until the capacity load succeeds. The pickers whose results reach onActivityResult2 are
     * opened only from its click handler, so it exists by then.
     */
    private InfraredPresenter presenter = null;
    /**
     * Raised when the capacity result lands while the activity is not started; onResume clears it
     * and repeats the load instead of touching views in the background.
     */
    private boolean capacityRequestPending = false;

    //补光模式
    private CommonSettingItemView2 fillLightModeView;
    //红外开关
    private CheckSettingItemView switchView;
    //红外自动
    private CheckSettingItemView autoView;
    //是否定时开启
    private CheckSettingItemView2 enableOnTimeView;
    //红外开启
    private CheckSettingItemView onSwitchView;
    //红外开启时间
    private CommonSettingItemView2 enableTimeView;

    /**
     * Filled from nextRequestCode each time the matching picker opens; onActivityResult2 compares
     * against these to tell which picker answered.
     */
    private int fillLightRequestCode;
    private int periodRequestCode;

    /**
     * Opens the page for a camera reached directly, so the fill-light mode row may be shown if the
     * device supports it.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        startInternal(context, cameraInfo, false);
    }

    /**
     * Only the camera's device id and the NVR flag travel in the intent; the new activity looks
     * the camera up again by that id in onPrepare.
     */
    public static void startInternal(Context context, CameraInfo cameraInfo, boolean fromNvr) {
        Intent intent = new Intent(context, JSettingInfraredActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_from_nvr", fromNvr);
        context.startActivity(intent);
    }

    /**
     * Fetches device capacity on an io thread and receives the Boolean outcome on the main thread.
     * On success the capacity is read back from cameraInfo.getCloudState() and handed to
     * bindPresenter.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean loadSuccess) throws Exception {
                        if (!loadSuccess) {
                            AppLog.e(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result landing while the activity is not started only raises the
                        // pending flag and leaves the loading view up; onResume then repeats the
                        // whole load.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (loadSuccess) {
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Holds the page logic once capacity is known. onFinish2 sets row visibility and listeners,
     * onStart4 pulls the current config, and clicks become setInfraredMode calls or picker
     * launches.
     */
    private class InfraredPresenter implements BasePresenter, View.OnClickListener {
        private CommonDeviceCapacity capacity;
        /**
         * Scheduled period in seconds since midnight, where an end past 86400 means the next day.
         * Stays null until the device reports a non-zero period or the picker returns one.
         */
        private TimePeriod timePeriod = null;

        protected JSettingInfraredActivity hostActivity = JSettingInfraredActivity.this;

        public InfraredPresenter(CommonDeviceCapacity iotDeviceCapacity) {
            capacity = iotDeviceCapacity;
        }

        /**
         * Proposes a period for the picker when none is known: begin is ten minutes from now and
         * end is 23:59, both reduced to hour and minute. At 14:07 this gives 14:17 to 23:59, i.e.
         * 51420 to 86340 seconds. When now plus ten minutes is not before 23:59, begin becomes
         * midnight, giving 0 to 86340.
         */
        private TimePeriod defaultTimePeriod() {
            TimePeriod timePeriod = new TimePeriod();

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();

            calendarStart.add(Calendar.MINUTE, 10);

            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 0);

            if (!calendarStart.before(calendarEnd)) {
                calendarStart.add(Calendar.MINUTE, 30);

                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);

                calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
            }

            // Seconds of the clock are dropped; only hour and minute contribute to the stored
            // values.
            int beginTime = calendarStart.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStart.get(Calendar.MINUTE) * 60;
            int endTime = calendarEnd.get(Calendar.HOUR_OF_DAY) * 3600 + calendarEnd.get(Calendar.MINUTE) * 60;

            timePeriod.setBeginTime(beginTime);
            timePeriod.setEndTime(endTime);

            return timePeriod;
        }

        /**
         * Reverses setInfraredMode's encoding: irswitchmode 2 with lightcontrol 2, 0 or 1 gives
         * rows 0, 1 or 2, and irswitchmode 3 gives row 3 whatever lightcontrol is. Any other pair
         * yields -1, which marks no row.
         */
        private int modeIndex(LightConfig data) {
            if (data.getIrSwitchMode() == 2) {
                if (data.getLightControl() == 2) {
                    return 0;
                } else if (data.getLightControl() == 0) {
                    return 1;
                } else if (data.getLightControl() == 1) {
                    return 2;
                }
            } else if (data.getIrSwitchMode() == 3) {
                return 3;
            }

            return -1;
        }

        /**
         * Converts the config's hours and minutes to seconds, e.g. 22:30 to 06:00 becomes 81000
         * and 21600. An all-zero period counts as not set and keeps the previous timePeriod. In
         * both cases the held period, if any, is then shown.
         */
        private void applyPeriodFromConfig(LightConfig config) {
            if (config != null && (config.getBeginHour() != 0 || config.getBeginMin() != 0
                    || config.getEndHour() != 0 || config.getEndMin() != 0)) {
                if (timePeriod == null) {
                    timePeriod = new TimePeriod();
                }

                timePeriod.setBeginTime(config.getBeginHour() * 3600 + config.getBeginMin() * 60);
                timePeriod.setEndTime(config.getEndHour() * 3600 + config.getEndMin() * 60);
            }
            applyTimePeriod(timePeriod);
        }

        /**
         * Writes the label for shineMode 0 (full colour), 1 (infrared) or 2 (auto) into the
         * fill-light row; any other value is logged and the row keeps its old text.
         */
        private void refreshFillLightMode(int shineMode) {
            CommonSettingItemView2 tmpItem;
            int strRes;
            switch (shineMode) {
                case 0:
                    //彩光模式
                    tmpItem = fillLightModeView;
                    strRes = R.string.night_vision_full_color;
                    break;
                case 1:
                    //红外模式
                    tmpItem = fillLightModeView;
                    strRes = R.string.night_vision_infrared;
                    break;
                case 2:
                    //自动模式
                    tmpItem = fillLightModeView;
                    strRes = R.string.night_vision_auto;
                    break;
                default:
                    AppLog.w(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                    return;
            }
            tmpItem.setOptionText(getString(strRes));
        }

        /**
         * Compares the period in minutes of the day to choose a format: 08:00 to 20:00 (480 <
         * 1200) uses the one-day string, while 22:30 to 06:00 (1350 ≥ 360) uses the cross-day one.
         * Equal begin and end also take the cross-day format.
         */
        private void refreshPeriodText(int startHour, int startMinutes, int endHour, int endMinutes) {
            String periodText;
            int startTime = startHour * 60 + startMinutes;
            int endTime = endHour * 60 + endMinutes;

            if (startTime < endTime) {
                periodText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day),
                        startHour, startMinutes, endHour, endMinutes);
            } else {
                periodText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day),
                        startHour, startMinutes, endHour, endMinutes);
            }

            enableTimeView.setOptionText(periodText);
        }

        /**
         * Deselects all four mode rows so at most one is marked afterwards.
         */
        private void clearModeSelection() {
            switchView.setSelected(false);
            onSwitchView.setSelected(false);
            autoView.setSelected(false);
            enableOnTimeView.setSelected(false);
        }

        /**
         * Mirrors a fetched config in the rows. With no config, only the switch and auto rows are
         * cleared and the time row keeps its visibility. Otherwise the time row shows only in
         * scheduled mode, and the fill-light label is refreshed from shineMode.
         */
        private void refreshSwitches(LightConfig config) {
            if (config == null) {
                switchView.setSelected(false);
                autoView.setSelected(false);
            } else {
                int mode = modeIndex(config);
                enableTimeView.setVisibility(View.GONE);
                clearModeSelection();
                switch (mode) {
                    case 0:
                        switchView.setSelected(true);
                        break;
                    case 1:
                        onSwitchView.setSelected(true);
                        break;
                    case 2:
                        autoView.setSelected(true);
                        break;
                    case 3:
                        enableOnTimeView.setSelected(true);
                        enableTimeView.setVisibility(View.VISIBLE);
                        break;
                }
                refreshFillLightMode(config.getShineMode());
            }
        }

        /**
         * Encodes row 0 to 3 as the irswitchmode/lightcontrol pair that modeIndex reads back, then
         * sends it. The rows on screen change only after the device confirms.
         */
        private void setInfraredMode(final int mode) {
            CommandArgs setting = new CommandArgs();
            switch (mode) {
                case 0:
                    //红外开关
                    setting.putShort("irswitchmode", (short) 2);
                    setting.putShort("lightcontrol", (short) 2);
                    break;
                case 1:
                    //红外开关-开启
                    setting.putShort("irswitchmode", (short) 2);
                    setting.putShort("lightcontrol", (short) 0);
                    break;
                case 2:
                    //红外开关-自动
                    setting.putShort("irswitchmode", (short) 2);
                    setting.putShort("lightcontrol", (short) 1);
                    break;
                case 3:
                    //红外开关-定时开启
                    setting.putShort("irswitchmode", (short) 3);
                    // With no known period, scheduled mode is sent without begin or end fields.
                    // Seconds are split into hour and minute, e.g. 81000 → 22 h 30 min; a cross-day
                    // end (over 86400) is sent as its hour of the next day.
                    if (timePeriod != null) {
                        setting.putInt("beginhour", timePeriod.getBeginTime() / 3600);
                        setting.putInt("beginmin", (timePeriod.getBeginTime() / 60) % 60);
                        setting.putInt("endhour", timePeriod.getEndTime() / 3600 % 24);
                        setting.putInt("endmin", (timePeriod.getEndTime() / 60) % 60);
                    }
                    break;
                default:
                    AppLog.e(TAG, String.format("wrong param: mode=%s check it please!", mode));
            }
            loadingView.setVisibility(View.VISIBLE);
            commonDevice.setLightExtFromMap(setting, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // A reply reaching a stopped activity is dropped without touching any view,
                    // including the loading view.
                    if (!isStarted()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);

                    AppLog.i(TAG, "setInfraredMode:" + response);
                    // Success needs a parsed, non-null result that reports success. Every other
                    // outcome falls through to the failure toast and leaves the previous selection
                    // on screen.
                    if (response.isParseSuccess()) {
                        JcpResult gatewayResult = response.getData();
                        if (gatewayResult != null && gatewayResult.isSuccess()) {
                            // Same row marking as refreshSwitches, but driven by the requested
                            // mode rather than by a fetched config.
                            enableTimeView.setVisibility(View.GONE);
                            clearModeSelection();
                            switch (mode) {
                                case 0:
                                    switchView.setSelected(true);
                                    break;
                                case 1:
                                    onSwitchView.setSelected(true);
                                    break;
                                case 2:
                                    autoView.setSelected(true);
                                    break;
                                case 3:
                                    enableOnTimeView.setSelected(true);
                                    enableTimeView.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                    }

                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Stores a non-null period and shows it; null leaves both the field and the text
         * unchanged. An end past one day is shown as its next-day time, e.g. 108000 s becomes
         * 21600 s, i.e. 06:00.
         */
        private void applyTimePeriod(TimePeriod timePeriod) {
            if (timePeriod != null) {
                this.timePeriod = timePeriod;
                int endTime = this.timePeriod.getEndTime();
                if (this.timePeriod.getEndTime() > 86400) {
                    endTime = this.timePeriod.getEndTime() - 86400;
                }

                refreshPeriodText(this.timePeriod.getBeginTime() / (60 * 60),
                        (this.timePeriod.getBeginTime() / 60) % 60, endTime / (60 * 60), endTime / 60 % 60);

            }
        }

        /**
         * Loads the current light config and fills the page from it. This also reruns after the
         * fill-light picker returns so the fill-light label matches the device.
         */
        @Override
        public void onStart4() {
            loadingView.setVisibility(View.VISIBLE);
            commonDevice.getLightExtCfg(new ObjectPanelCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getType() {
                    return LightConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<LightConfig> response) {
                    // This reply is guarded by isDestroyed rather than isStarted, so one arriving
                    // while the activity is stopped still updates the views.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    AppLog.d(TAG, "response:" + response);
                    AppLog.d(TAG, "response.getData():" + response.getData());
                    if (response.isParseSuccess() && response.getData() != null) {
                        // The period is applied before refreshSwitches, so the time row already
                        // has its text when scheduled mode makes it visible.
                        applyPeriodFromConfig(response.getData());
                        cameraInfo.getSettingsConfig().getLightConfig().setValue(response.getData());
                        refreshSwitches(response.getData());
                    } else {
                        ToastHelper2.showToast(getString(R.string.fetch_info_failed));
                        // On failure, any period already held is still shown, and only the switch
                        // and auto rows are cleared.
                        applyPeriodFromConfig(null);
                        refreshSwitches(null);
                    }
                }
            });
        }

        /**
         * Shows the fill-light mode row only when the device has both an IR cutter and a fill
         * light and the page was not opened from an NVR. Then attaches this presenter as click
         * listener on all six rows.
         */
        @Override
        public void onFinish2() {
            if (capacity.hasIrCutter() && capacity.hasFillLight()) {
                fillLightModeView.setVisibility(View.VISIBLE);
            } else {
                fillLightModeView.setVisibility(View.GONE);
            }
            if (fromNvr) {
                //从NVR进入时不显示补光模式
                fillLightModeView.setVisibility(View.GONE);
            }

            fillLightModeView.setOnClickListener(this);
            switchView.setOnClickListener(this);
            autoView.setOnClickListener(this);
            onSwitchView.setOnClickListener(this);
            enableOnTimeView.setOnClickListener(this);
            enableTimeView.setOnClickListener(this);
        }

        /**
         * Receives the picker's result: stores and shows the period, then sends scheduled mode so
         * the device gets the new begin and end.
         */
        public void updateTimePeriod(TimePeriod timePeriod) {
            applyTimePeriod(timePeriod);
            setInfraredMode(3);
        }

        /**
         * Each picker gets a fresh request code stored on the activity so its result can be routed
         * back to the right handler.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_infrared_fill_light_mode:
                    fillLightRequestCode = nextRequestCode();
                    JSettingFillLightModeActivity.startForResult(JSettingInfraredActivity.this,
                            cameraInfo, fillLightRequestCode);
                    break;
                case R.id.view_infrared_enable_time:
                    periodRequestCode = nextRequestCode();

                    SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                    params.isWithoutDay = true;
                    params.isAllowZeroEnd = false;
                    params.title = getString(R.string.setting_night_light_time);
                    // Falls back to defaultTimePeriod when no period is known yet.
                    params.period = timePeriod == null ? defaultTimePeriod() : timePeriod;
                    SelectTimePeriodActivity.start(JSettingInfraredActivity.this, params, periodRequestCode);
                    break;
                case R.id.view_infrared_enable_on_time:
                    setInfraredMode(3);
                    break;
                case R.id.view_infrared_switch:
                    setInfraredMode(0);
                    break;
                case R.id.view_infrared_auto:
                    setInfraredMode(2);
                    break;
                case R.id.view_infrared_on_switch:
                    setInfraredMode(1);
                    break;
                default:
                    AppLog.e(TAG, "onClick: unHandle click event, please check!");
            }
        }
    }

    private InfraredPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new InfraredPresenter(capacity);
    }


    /**
     * onFinish2 runs first so visibility and listeners are in place before onStart4 starts the
     * config request.
     */
    private void bindPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        presenter.onFinish2();
        presenter.onStart4();
    }

    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        // The camera id and NVR flag come from the launch intent; fromNvr defaults to false when
        // the extra is absent.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            //NVR界面跳转进来，默认不使用补光灯的功能
            fromNvr = intent.getBooleanExtra("extra_from_nvr", false);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        }

        commonDevice = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
        initViews();
    }

    @Override
    public void showError() {

    }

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
        setContentView(R.layout.activity_jco_camera_setting_infrared);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats a capacity load whose result was dropped while the activity was not started.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            loadDeviceCapacity();
        }

    }

    /**
     * Binds every view field the capacity load and presenter use; each stays null until this runs.
     */
    @Override
    public void updateControls() {
        //补光模式
        fillLightModeView = findViewById(R.id.view_infrared_fill_light_mode);
        //红外开关
        switchView = findViewById(R.id.view_infrared_switch);
        //红外自动
        autoView = findViewById(R.id.view_infrared_auto);
        //是否定时开启
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        //红外开启
        onSwitchView = findViewById(R.id.view_infrared_on_switch);
        //红外开启时间
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        //正在加载
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Only RESULT_OK results are handled. A period result updates and sends the schedule, and a
     * fill-light result refetches the config so its label is current. Every result is still passed
     * to the base class.
     */
    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == BaseActivity.RESULT_OK) {
            if (requestCode == periodRequestCode) {
                // The period picker returns its choice under the EXTRA_PERIOD key.
                TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
                presenter.updateTimePeriod(period);
            } else if (requestCode == fillLightRequestCode) {
                presenter.onStart4();
            }
        }

        super.onActivityResult2(activity, requestCode, resultCode, data);
    }
}
