/*
 * Lets the user set an ONVIF device's day/night (infrared) mode 0 to 3 and, for mode 3, a daily
 * time window in seconds since midnight. A DayNightConfig arrives through TimedObjectCache;
 * refreshUi marks the item for its mode and copies its begin and end times into nightPeriod, which
 * also drives the time text. Mode changes and time changes each edit the config in place, send it
 * as an SK_SETTING_SET_FILLLIGHT command off the main thread, and on failure put back the old
 * values before redrawing. The time item opens SelectTimePeriodActivity with a request code kept
 * in a field, and onActivityResult2 feeds the chosen period back through onPeriodSelected.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class OnvifInfraredModeSettingActivity extends OnvifBaseActivity implements View.OnClickListener {
    private static final String TAG = OnvifInfraredModeSettingActivity.class.getSimpleName();
    private CheckSettingItemView switchView;
    private CheckSettingItemView autoView;
    private CheckSettingItemView2 enableOnTimeView;
    private CheckSettingItemView onSwitchView;
    private CommonSettingItemView2 enableTimeView;
    private LoadingView loadingView;

    private DayNightConfig infraredResponse;
    /**
     * Mirrors the config's begin and end after each refreshUi; null until the first refresh with a
     * config, in which case the time picker opens with defaultNightPeriod instead.
     */
    private TimePeriod nightPeriod = null;
    /**
     * Code used for the most recent picker launch; onActivityResult2 acts only on results carrying
     * this value.
     */
    private int requestCode;


    @Override
    protected void initViews2() {
        switchView =  findViewById(R.id.view_infrared_switch);
        autoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        onSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);
        switchView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        onSwitchView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        enableTimeView.setOnClickListener(this);
    }

    /**
     * Times are seconds since midnight. The period is enabled and lists all seven days, 0 to 6.
     */
    private TimePeriod buildPeriod(int startTime, int endTime) {
        TimePeriod period = new TimePeriod();
        period.setBeginTime(startTime);
        period.setEndTime(endTime);
        period.setEnable(1);
        period.setDayOfWeek(1);
        period.setDayOfWeekList(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        return period;
    }

    /**
     * Builds a start time ten minutes from now, ending at 23:59. For example, at 14:20 the start
     * is 14:30, giving 52200, and the end is 86340.
     */
    private TimePeriod defaultNightPeriod () {
        Calendar deadlineCalendar = Calendar.getInstance();
        Calendar beginCalendar = Calendar.getInstance();
        // 开始时间改为当前时间之后10分钟
        beginCalendar.add(Calendar.MINUTE, 10);
        // 起始时间的24点
        deadlineCalendar.set(Calendar.HOUR_OF_DAY, 23);
        deadlineCalendar.set(Calendar.MINUTE, 59);
        deadlineCalendar.set(Calendar.SECOND, 0);
        // When now plus ten minutes is 23:59 or later, the start is moved to midnight. For
        // example, at 23:55 it becomes 0 and the end stays 86340. The day shift on
        // deadlineCalendar does not change the result, since only hour and minute are read.
        if (!beginCalendar.before(deadlineCalendar)) {
            beginCalendar.add(Calendar.MINUTE, 30);
            beginCalendar.set(Calendar.HOUR_OF_DAY, 0);
            beginCalendar.set(Calendar.MINUTE, 0);
            beginCalendar.set(Calendar.SECOND, 0);
            deadlineCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Seconds are dropped, so the start is rounded down to the whole minute.
        return buildPeriod(
                beginCalendar.get(Calendar.HOUR_OF_DAY) * 3600
                        + beginCalendar.get(Calendar.MINUTE) * 60,
                deadlineCalendar.get(Calendar.HOUR_OF_DAY) * 3600
                        + deadlineCalendar.get(Calendar.MINUTE) * 60);
    }

    private void refreshUi() {
        if(infraredResponse == null){
            AppLog.info(TAG, "fillLightResponse is null");
            return;
        }
        int mode = infraredResponse.getDayNightMode();
        // The time item is hidden first so that only mode 3 ends up showing it.
        enableTimeView.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                switchView.setSelected(true);
                break;
            case 2:
                autoView.setSelected(true);
                break;
            case 1:
                onSwitchView.setSelected(true);
                break;
            case 3:
                enableOnTimeView.setSelected(true);
                enableTimeView.setVisibility(View.VISIBLE);
                break;
            default:
                AppLog.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", mode));
                break;
        }


        // Rebuilds nightPeriod from the config on every refresh, so a rolled-back time or mode is
        // reflected in both nightPeriod and the displayed range.
        TimePeriod period = buildPeriod(infraredResponse.getBeginTime(), infraredResponse.getEndTime());
        applyPeriod(period);
    }

    private void showTimeRange(int beginHour, int beginMin, int endHour, int endMin) {
        String text;
        // The comparison uses minutes of the day. For example, 22:00 to 06:00 compares 1320 with
        // 360 and takes the cross-day format. Equal times also count as cross-day.
        if (beginHour * 60 + beginMin < endHour * 60 + endMin) {
            text = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day),
                    beginHour, beginMin, endHour, endMin);
        } else {
            text = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day),
                    beginHour, beginMin, endHour, endMin);
        }
        enableTimeView.setOptionText(text);
    }

    private void setInfraredMode(int newMode) {
        if (infraredResponse == null) {
            AppLog.warn(TAG, "setInfraredMode fillLightResponse is null");
            ToastHelper2.showToast(getString(R.string.setting_failed));
            return;
        }
        int oldMode = infraredResponse.getDayNightMode();
        loadingView.setVisibility(View.VISIBLE);
        // The mode is written before the command is built so the request carries it; oldMode is
        // kept for the rollback.
        infraredResponse.setDayNightMode(newMode);
        String requestJson = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", infraredResponse);

        Disposable subscribe = Single.create((SingleEmitter<BaseResponse> emitter) -> {
            String resultJson = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
            emitter.onSuccess(new Gson().fromJson(resultJson, BaseResponse.class));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    // The reply can arrive after the screen is gone; in that case it returns
                    // before touching views or the config.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (baseResponse == null || !baseResponse.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        infraredResponse.setDayNightMode(oldMode);
                    }
                    refreshUi();
                }, (throwable -> {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    infraredResponse.setDayNightMode(oldMode);
                    refreshUi();
                }));
        if (subscribe != null) {
            disposables.add(subscribe);
        }
    }

    /**
     * This has no null checks, so infraredResponse and nightPeriod must both be set.
     * onPeriodSelected runs applyPeriod first for this reason.
     */
    private void setNightPlanTime() {
        int oldBegin = infraredResponse.getBeginTime();
        int oldEnd = infraredResponse.getEndTime();
        loadingView.setVisibility(View.VISIBLE);
        // The times are copied into the config before serialising; oldBegin and oldEnd are kept so
        // a failed reply can restore them.
        infraredResponse.setBeginTime(nightPeriod.getBeginTime());
        infraredResponse.setEndTime(nightPeriod.getEndTime());
        String requestJson = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", infraredResponse);

        Disposable subscribe = Single.create((SingleEmitter<BaseResponse> emitter) -> {
            String resultJson = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
            emitter.onSuccess(new Gson().fromJson(resultJson, BaseResponse.class));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (baseResponse == null || !baseResponse.isSuccess()) {
                        AppLog.warn(TAG, "setNightPlanTime onResponse: failure.");
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        infraredResponse.setBeginTime(oldBegin);
                        infraredResponse.setEndTime(oldEnd);
                    }
                    // refreshUi rebuilds nightPeriod from the config, so after a failure the
                    // picker's choice is dropped and the old window is shown again.
                    refreshUi();
                }, (throwable -> {
                    loadingView.setVisibility(View.GONE);
                    AppLog.warn(TAG, "setNightPlanTime onResponse: failure.");
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    infraredResponse.setBeginTime(oldBegin);
                    infraredResponse.setEndTime(oldEnd);
                    refreshUi();
                }));
        if (subscribe != null) {
            disposables.add(subscribe);
        }
    }

    private void applyPeriod(TimePeriod period) {
        if (period == null) {
            return;
        }
        // The period is kept unchanged; only the displayed end is adjusted.
        nightPeriod = period;
        int end = nightPeriod.getEndTime();
        // 跨天的结束时间超过24小时，显示时去掉一天
        if (nightPeriod.getEndTime() > 24 * 3600) {
            end = nightPeriod.getEndTime() - 24 * 3600;
        }

        showTimeRange(nightPeriod.getBeginTime() / 3600, nightPeriod.getBeginTime() / 60 % 60,
                end / 3600, end / 60 % 60);
    }

    public void onPeriodSelected(TimePeriod period) {
        applyPeriod(period);
        // applyPeriod must run first so nightPeriod holds the chosen times when setNightPlanTime
        // copies them into the config.
        setNightPlanTime();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);
        // Both the result code and the stored request code must match; the period is read from the
        // EXTRA_PERIOD parcelable extra.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
            onPeriodSelected(period);
        }
    }

    public static void start(Activity activity, OnvifDevice onvifDevice, DayNightConfig fillLightResponse) {
        Intent intent = new Intent(activity, OnvifInfraredModeSettingActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", key);

        String key2 = TimedObjectCache.getInstance().put(fillLightResponse);
        intent.putExtra("extra_data_key_2", key2);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if(getIntent() != null){
            String extraDataKey2 = getIntent().getStringExtra("extra_data_key_2");
            // Pops the config stored by start under extra_data_key_2; a null result makes
            // refreshUi log and return, and leaves nightPeriod null.
            infraredResponse = (DayNightConfig) TimedObjectCache.getInstance().pop(extraDataKey2);
        }
        refreshUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        onPrepare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_infrared_switch:
                switchView.setSelected(true);
                setInfraredMode(0);
                break;
            case R.id.view_infrared_auto:
                autoView.setSelected(true);
                setInfraredMode(2);
                break;
            case R.id.view_infrared_on_switch:
                onSwitchView.setSelected(true);
                setInfraredMode(1);
                break;
            case R.id.view_infrared_enable_on_time:
                // Unlike the other modes, this item is not marked in advance. It and the time item
                // appear only when refreshUi runs after the reply.
                setInfraredMode(3);
                break;
            case R.id.view_infrared_enable_time:
                // A fresh request code is kept so that onActivityResult2 can match the picker's
                // result.
                requestCode = nextRequestCode();
                SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                params.isWithoutDay = true;
                params.isAllowZeroEnd = false;
                params.title = getString(R.string.setting_night_light_time);
                // If no period has been loaded yet, the picker starts from defaultNightPeriod.
                params.period = nightPeriod != null ? nightPeriod : defaultNightPeriod();
                SelectTimePeriodActivity.start(this, params, requestCode);
                break;
            default:
                AppLog.error(TAG, "onClick not handle view. view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }
}
