/*
 * Shows and edits one day/night setting held in a DayNightConfig, covering the mode and an
 * optional daily time window. The config arrives through TimedObjectCache under a key placed in
 * the launch intent, and is re-cached under a new key when the activity saves its state so it
 * survives recreation. Each radio-style row click or picked period changes the config in place,
 * sends the whole object as a set command, and puts the old values back if the device reports
 * failure. refreshSwitch then redraws the rows and the plan text from whatever the config holds.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SkyNvrInfraredModeSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SkyNvrInfraredModeSettingActivity.class.getSimpleName();
    private CheckSettingItemView infraredSwitchView, infraredOnSwitchView, infraredAutoView;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 enableTimeView;
    private LoadingView loadingView;
    /**
     * Edited in place before each set command and restored on failure, so it always mirrors what
     * the device last accepted; null when the cache key was missing.
     */
    private DayNightConfig fillLightResponse;//填充灯
    private CameraInfo cameraInfo;
    private BaseIotDevice requestClient;
    /**
     * Request code of the latest picker launch, matched in onActivityResult2 so unrelated results
     * are ignored.
     */
    private int periodRequestCode;
    /**
     * Window shown and offered to the picker; set from the config on every refreshSwitch, so it
     * stays null only while no config is loaded.
     */
    private TimePeriod nightPlanPeriod = null;

    /**
     * Times are seconds from midnight; the period is marked enabled and covers weekdays 0 to 6 so
     * the picker gets a complete daily schedule.
     */
    private TimePeriod buildPeriod(int start, int end) {
        TimePeriod period =  new TimePeriod();
        period.setBeginTime(start);
        period.setEndTime(end);
        period.setEnable(1);
        period.setDayOfWeek(1);
        period.setDayOfWeekList(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        return period;
    }

    /**
     * Proposes a window from ten minutes from now until 23:59. At 14:20 the start is 14:30, giving
     * 52200 to 86340.
     */
    private TimePeriod defaultPeriod() {
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 10);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 0);
        // Near midnight, for example at 23:55, the start passes the end, so the window becomes
        // 00:00 to 23:59 (0 to 86340).
        if(!start.before(end)) {
            start.add(Calendar.MINUTE, 30);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            end.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Seconds are dropped here, so only whole minutes reach the period.
        return buildPeriod(start.get(Calendar.HOUR_OF_DAY) * 3600 + start.get(Calendar.MINUTE) * 60,
                end.get(Calendar.HOUR_OF_DAY) * 3600 + end.get(Calendar.MINUTE) * 60);
    }

    /**
     * Selects the row matching dayNightMode and shows the time row only for mode 3; other modes
     * are logged and leave the rows untouched.
     */
    private void refreshSwitch() {
        if (null == fillLightResponse) {
            AppLog.info(logTag, "fillLightResponse is null");
            return;
        }
        int mode = fillLightResponse.getDayNightMode();
        enableTimeView.setVisibility(View.GONE);
        if (0 == mode) {
            infraredSwitchView.setSelected(true);
        } else if (1 == mode) {
            infraredOnSwitchView.setSelected(true);
        } else if (2 == mode) {
            infraredAutoView.setSelected(true);
        } else if (3 == mode) {
            enableOnTimeView.setSelected(true);
            enableTimeView.setVisibility(View.VISIBLE);
        } else {
            AppLog.warn(logTag, String.format("refreshSwitch: unHandle mode:%s,please check!!", mode));
        }
        // Runs for every mode, so the stored window and its text are ready if the user switches to
        // mode 3 later.
        applyPlanPeriod(buildPeriod(fillLightResponse.getBeginTime(), fillLightResponse.getEndTime()));
    }

    private void showPlanTime(int startHour, int startMinute, int endHour, int endMinute) {
        String shot;
        // Compares minutes of the day. For 22:00 to 06:00, 1320 is not below 360, so the cross-day
        // text is used, as it is when the two times are equal.
        if (startHour * 60 + startMinute < endHour * 60 + endMinute) {
            shot = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day), startHour, startMinute, endHour, endMinute);
        } else {
            shot = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day), startHour, startMinute, endHour, endMinute);
        }
        enableTimeView.setOptionText(shot);
    }

    /**
     * Shows the loader and sends the full config with the new mode; the response callback runs on
     * the UI thread.
     */
    private void setInfraredMode(int nightModel) {
        if (null == fillLightResponse) {
            AppLog.warn(logTag, "setInfraredMode fillLightResponse is null");
            ToastHelper2.showToast(getString(R.string.setting_failed));
            return;
        }
        int originLightMode = fillLightResponse.getDayNightMode();
        loadingView.setVisibility(View.VISIBLE);
        // CommandBuilder serializes the whole object, so the mode has to be written into it before
        // the command is built.
        fillLightResponse.setDayNightMode(nightModel);
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        requestClient.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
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
                // Once the screen is gone its views must not be touched, so a late response is
                // dropped.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Any transport, parse or device-level failure restores the earlier mode, so the
                // redraw below shows the setting the device still has.
                if (!response.isSuccess() || !response.isParseSuccess() ||
                        null == response.getData() || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightResponse.setDayNightMode(originLightMode);
                }
                refreshSwitch();
            }
        });
    }

    /**
     * Copies the picked window into the config, sends it, and restores both times if the device
     * rejects the change.
     */
    private void setNightPlanTime() {
        loadingView.setVisibility(View.VISIBLE);
        int originBeginTime = fillLightResponse.getBeginTime();
        int originEndTime = fillLightResponse.getEndTime();
        fillLightResponse.setBeginTime(nightPlanPeriod.getBeginTime());
        fillLightResponse.setEndTime(nightPlanPeriod.getEndTime());
        String cmd = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        requestClient.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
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
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || !response.isParseSuccess() || null == response.getData() || !response.getData().isSuccess()) {
                    AppLog.warn(logTag, "setNightPlanTime onResponse: failure.");
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightResponse.setBeginTime(originBeginTime);
                    fillLightResponse.setEndTime(originEndTime);
                }
                refreshSwitch();
            }
        });
    }

    /**
     * The config object goes through TimedObjectCache, and only its key travels in the intent.
     */
    public static void start(Context context, CameraInfo cameraInfo, DayNightConfig response) {
        Intent intent = new Intent(context, SkyNvrInfraredModeSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(response));
        context.startActivity(intent);
    }

    /**
     * Shows the window as hours and minutes. A null period changes nothing.
     */
    private void applyPlanPeriod(TimePeriod period) {
        if (period != null) {
            nightPlanPeriod = period;
            int end = nightPlanPeriod.getEndTime();
            // End values past one day are folded back into it: 93600 becomes 7200 and is shown as
            // 02:00.
            if (nightPlanPeriod.getEndTime() > 24 * 3600) {
                end = nightPlanPeriod.getEndTime() - 24 * 3600;
            }
            showPlanTime(nightPlanPeriod.getBeginTime() / 3600, nightPlanPeriod.getBeginTime() / 60 % 60,
                    end / 3600, end / 60 % 60);
        }
    }

    /**
     * Loads the camera and its config from the intent. refreshSwitch touches the views, so
     * initViews2 must already have bound them.
     */
    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (null != intent) {
            cameraInfo = App.getInstance().getAppState().getCameraById(intent.getStringExtra("extra_iot_id"));
            String key = intent.getStringExtra("extra_data_key");
            fillLightResponse = (DayNightConfig) TimedObjectCache.getInstance().pop(key);
            if (cameraInfo != null) {
                requestClient = DeviceFactory.createDevice(cameraInfo);
            }
        }
        refreshSwitch();
    }

    @Override
    protected void initViews2() {
        infraredSwitchView = findViewById(R.id.view_infrared_switch);
        infraredAutoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        infraredOnSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);
        infraredSwitchView.setOnClickListener(this);
        infraredAutoView.setOnClickListener(this);
        infraredOnSwitchView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        enableTimeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int nightModel;
        switch (id) {
            case R.id.view_infrared_auto:
                nightModel = 2;
                infraredAutoView.setSelected(true);
                break;
            case R.id.view_infrared_switch:
                nightModel = 0;
                infraredSwitchView.setSelected(true);
                break;
            case R.id.view_infrared_on_switch:
                nightModel = 1;
                infraredOnSwitchView.setSelected(true);
                break;
            case R.id.view_infrared_enable_time:
                // A fresh code per launch means only the newest picker result is acted on.
                periodRequestCode = nextRequestCode();
                SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                params.isWithoutDay = true;
                params.isAllowZeroEnd = false;
                params.title = getString(R.string.setting_night_light_time);
                // Uses the defaultPeriod window only while no config has given a window.
                params.period = nightPlanPeriod == null?defaultPeriod():nightPlanPeriod;
                SelectTimePeriodActivity.start(this, params, periodRequestCode);
                // Opening the picker sends nothing; the change is sent once a period comes back.
                return;
            case R.id.view_infrared_enable_on_time:
                // No row is selected here; refreshSwitch selects it after the device answers.
                nightModel = 3;
                break;
            default:
                AppLog.error(logTag, "onClick not handle view. view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                return;
        }
        setInfraredMode(nightModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        // After recreation the original intent key has already been taken, so the key saved in
        // onSaveInstanceState is copied into the intent for onPrepare to read.
        if (savedInstanceState != null && savedInstanceState.getString("extra_data_key") != null) {
            getIntent().putExtra("extra_data_key", savedInstanceState.getString("extra_data_key"));
        }
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Caches the config again, possibly already edited, so a recreated activity starts from
        // the current values.
        if (fillLightResponse != null) {
            outState.putString("extra_data_key", TimedObjectCache.getInstance().put(fillLightResponse));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies the window locally first so the text updates at once, then sends it to the device.
     */
    public void onPeriodPicked(TimePeriod period) {
        applyPlanPeriod(period);
        setNightPlanTime();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);
        // Cancelled pickers and other result codes leave the window unchanged.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        if(requestCode == periodRequestCode) {
            TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
            onPeriodPicked(period);
        }
    }

}
