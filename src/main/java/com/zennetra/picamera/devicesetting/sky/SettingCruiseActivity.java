/*
 * Shows and edits a camera's cruise settings: the on/off switch, the cruise mode (panorama or
 * fixed point), the cruise interval and one cruise time period. On create it looks up the camera
 * from the intent extra, builds a settings client for it and requests the device properties. When
 * they arrive it uploads a default plan if the device has none, then refreshes the period list,
 * interval spinner, switch and mode checks from the cached DeviceProperties held by the camera.
 * Each user change is sent through the client with a callback that runs on the UI thread, writes
 * the value into that cached object on success, and toasts on failure. Every refresh method reads
 * that same cached object, so it is the state they all share.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the switch row and the two mode rows, and selection events from the interval
 * spinner.
 */
public class SettingCruiseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = SettingCruiseActivity.class.getSimpleName();

    private TurnOnOffSettingItemView2 cruiseAutoSwitch;
    private CheckSettingItemView2 panoramaCruiseCheck;
    private CheckSettingItemView locationCruiseCheck;
    private SpinnerSettingItemView intervalSpinner;

    private LoadingView loadingView;

    /**
     * Camera found by id in app state. Its device status is cast to DeviceProperties wherever it
     * is read.
     */
    private CameraInfo iotDevice;
    private CameraSettingsClient deviceController;

    private RecyclerView timePeriodsView;
    private TimePeriodsAdapter timePeriodsAdapter;
    /**
     * Device interval values, matched by index to the names shown in the spinner, so spinner
     * position i sends intervalValues[i].
     */
    private int[] intervalValues;
    /**
     * Request code from the last launch of the period editor.
     */
    private int periodRequestCode;
    /**
     * Spinner position last shown or sent. It lets onItemSelected ignore repeat events for the
     * same position.
     */
    private int intervalSelection;

    /**
     * Only the device id travels in the intent. The activity resolves the camera again from app
     * state in onPrepare.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingCruiseActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            iotDevice = App.getInstance().getAppState().getCameraById(iotId);
            // The factory result is cast directly, so any other client type throws
            // ClassCastException here.
            deviceController = (CameraSettingsClient) DeviceFactory.createDevice(iotDevice);
            // loadDeviceProperty shows loadingView straight away, so the view fields must already
            // be bound when this runs.
            loadDeviceProperty();
        }

        // Must have the same length and order as the name list given to the spinner adapter, or
        // positions map to the wrong values.
        intervalValues = getResources().getIntArray(R.array.cruise_time_interval_value_list);
    }

    @Override
    protected void initViews2() {
        cruiseAutoSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_cruise_auto);
        panoramaCruiseCheck = (CheckSettingItemView2) findViewById(R.id.view_panorama_cruise);
        locationCruiseCheck = (CheckSettingItemView) findViewById(R.id.view_location_cruise);
        intervalSpinner = (SpinnerSettingItemView) findViewById(R.id.view_setting_cruise_time_interval);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        cruiseAutoSwitch.setOnClickListener(this);
        panoramaCruiseCheck.setOnClickListener(this);
        locationCruiseCheck.setOnClickListener(this);

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(this, R.layout.item_spiner_simple_text,
                getResources().getStringArray(R.array.cruise_time_interval_name_list));
        intervalSpinner.setAdapter(intervalAdapter);
        // If the spinner reports position 0, which equals the default intervalSelection of 0,
        // onItemSelected returns without sending anything to the device.
        intervalSpinner.setOnItemSelectedListener(this);

        initTimePeriodList();
    }

    /**
     * cruiseSwitch is 1 for on and 0 for off, as chosen in onClick. The status object is captured
     * before the request, and the callback writes into that same cached object.
     */
    private void setCruiseAutoSwitch(int cruiseSwitch) {
        AppLog.error(TAG, "setCruiseSwitch:" + cruiseSwitch);
        DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
        loadingView.setVisibility(View.VISIBLE);

        deviceController.setCruisesSwitch(cruiseSwitch, new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);

                // Success needs both the success flag and code 200. Anything else falls through to
                // the toast.
                if (response.isSuccess() && response.getCode() == 200) {
                    // 设置成功,手动修改属性数据
                    IntProperty switchProperty = propertyValue.getCruisesSwitch();
                    if (switchProperty != null) {
                        switchProperty.setValue(cruiseSwitch);
                    } else {
                        AppLog.debug(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    // 提示设置失败
                    ToastHelper2.showToast(getString(R.string.cruise_mode_open_failed));
                }
                // 重新刷新界面
                refreshCruiseSwitch();
            }
        });
    }

    //没有设置过巡航计划时,会给下默认巡航计划
    private void setDefaultCruisePlan() {
        // Redraws the list before the device plan is checked, so rows drawn by an earlier refresh
        // are shown again.
        timePeriodsAdapter.notifyDataSetChanged();

        DeviceProperties deviceValue = (DeviceProperties) iotDevice.getDeviceStatus();
        // With no cached status there is nothing to inspect, so no default plan is uploaded.
        if (deviceValue == null) {
            AppLog.debug(TAG, "setDefaultCruisePlan, SkyIPCPropertyValue is null");
            return;
        }
        GenericProperty<TimePeriod[]> cruisePlan = deviceValue.getCruisePlan();

        // 如果没有巡航计划,给一条默认的巡航计划
        if (cruisePlan == null || cruisePlan.getValue() == null || cruisePlan.getValue().length == 0) {
            List<TimePeriod> defaultPeriods = new ArrayList<>();
            defaultPeriods.add(createDefaultTimePeriod());

            // A one-item list is sent. The upload callback stores it as the cached plan on success
            // and redraws the list either way.
            uploadTimePeriods(defaultPeriods);
        }
    }



    //巡航开关打开时才显示其他选项
    private void setCruiseOptionsVisible(boolean visable) {
        int visibility = visable ? View.VISIBLE : View.GONE;

        findViewById(R.id.view_cruise_plan).setVisibility(visibility);
        findViewById(R.id.view_time_periods).setVisibility(visibility);
        findViewById(R.id.view_panorama_cruise).setVisibility(visibility);
        findViewById(R.id.view_location_cruise).setVisibility(visibility);
        findViewById(R.id.view_setting_cruise_time_interval).setVisibility(visibility);

        CommonSettingLayout layout = (CommonSettingLayout) findViewById(R.id.layout_cruise_options);
        // The divider is drawn at the end of the layout only while the options are hidden.
        layout.setDividerAtEnd(!visable);
    }

    /**
     * value is an entry of intervalValues chosen in onItemSelected. An analytics event is reported
     * before the request.
     */
    private void updateCruiseInterval(final int value) {
        UmengEventReporter.reportIpcSettingCruiseIntervalClick(this, value);
        loadingView.setVisibility(View.VISIBLE);
        deviceController.setCruiseInterval(value, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // The cached interval is updated on success; on failure the spinner is redrawn
                // from the cached value.
                AppLog.error(TAG, "updateCruiseInterval, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                // The status is read when the response arrives, and the value is stored only if
                // the device exposes an interval property.
                DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
                if (response.isSuccess() && response.getCode() == 200) {
                    if (propertyValue != null && propertyValue.getCruiseInterval() != null) {
                        propertyValue.getCruiseInterval().setValue(value);
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    refreshIntervalSpinner();
                }
            }
        });
    }

    /**
     * The whole list is sent as the cruise plan. On success it is copied into an array and stored
     * as the cached plan, and a new property object is created when none exists. The list is
     * redrawn on success and failure, so a failed upload shows the previous cached plan again.
     */
    private void uploadTimePeriods(final List<TimePeriod> list) {
        JsonPanelCallback panelCallback = new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                if (response.isSuccess() && response.getCode() == 200) {
                    //上传成功,更新本地的巡航计划
                    DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
                    GenericProperty<TimePeriod[]> cruisePlan = propertyValue.getCruisePlan();
                    if (cruisePlan != null) {
                        AppLog.error(TAG, "onResponse: cruisePlan is not null");
                    } else {
                        AppLog.error(TAG, "onResponse: cruisePlan is null");
                        cruisePlan = new GenericProperty<>();
                    }
                    TimePeriod[] timePeriods = new TimePeriod[list.size()];
                    timePeriods = list.toArray(timePeriods);
                    cruisePlan.setValue(timePeriods);
                    // Storing the property matters when it was just created, because only then is
                    // the new object attached to the cached status.
                    propertyValue.setCruisePlan(cruisePlan);
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
                refreshTimePeriodsUi();
            }
        };
        // With no controller, nothing is sent and the callback never runs, so the list is not
        // redrawn by this call.
        if (deviceController != null) {
            deviceController.setCruisePlan(list, panelCallback);
        } else {
            AppLog.warn(TAG, "uploadTimePeriod: iotDevice create failed");
        }
    }

    /**
     * Builds a four-hour period on today's weekday, starting one minute from now. Times are
     * seconds since today's local midnight. day is DAY_OF_WEEK minus 1, so Sunday gives 0 and
     * Saturday gives 6.
     */
    private TimePeriod createDefaultTimePeriod() {
        TimePeriod timePeriod = new TimePeriod();
        //获取今天的日期
        Calendar c = Calendar.getInstance();
        //获取今天是星期几
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        //截取到今天0点0分
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long todayBeginTime = c.getTimeInMillis();
        //比当前时间多1分钟
        long now = System.currentTimeMillis() + 1000L * 60;
        //默认开始时间为当前时间，结束时间加4小时，单位为秒
        timePeriod.setBeginTime((int) (now - todayBeginTime) / 1000);
        timePeriod.setEndTime((int) (now + 4 * 60 * 60 * 1000 - todayBeginTime) / 1000);
        timePeriod.setDayOfWeek(day);
        List<Integer> daysOfWeek = new ArrayList<>();
        daysOfWeek.add(day);
        timePeriod.setDayOfWeekList(daysOfWeek);
        return timePeriod;
    }

    /**
     * The value passed to onSucceeded is not used. Every refresh reads iotDevice.getDeviceStatus()
     * instead.
     */
    private void loadDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(iotDevice, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                loadingView.setVisibility(View.INVISIBLE);
                // The default plan is requested before the list is drawn. refreshTimePeriodsUi
                // then shows a freshly built default row for an empty plan, and the upload
                // callback redraws the list once the device answers.
                setDefaultCruisePlan();
                refreshTimePeriodsUi();
                refreshIntervalSpinner();
                refreshCruiseSwitch();
            }
        });
    }

    /**
     * Each row opens the period editor for that position. The edited period comes back through
     * onActivityResult2.
     */
    private void initTimePeriodList() {
        timePeriodsView = (RecyclerView) findViewById(R.id.view_time_periods);
        timePeriodsAdapter = new TimePeriodsAdapter();
        timePeriodsView.setAdapter(timePeriodsAdapter);
        timePeriodsAdapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TimePeriod period) {
                // The value kept here is the request code, passed with the row position to the
                // shared period editor. The edited period comes back in onActivityResult2.
                periodRequestCode = nextRequestCode();
                SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                params.isOperate = true;
                params.index = position;
                params.period = period;
                SelectTimePeriodActivity.start(SettingCruiseActivity.this, params, periodRequestCode);
            }
        });
        timePeriodsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        timePeriodsView.addItemDecoration(itemDecoration);
    }

    /**
     * Returns true only when the cached cruise path holds at least two locations. A null status,
     * path or location array gives false. onClick uses this to guard fixed-point mode.
     */
    private boolean hasEnoughCruisePoints() {
        DeviceProperties deviceProperties = (DeviceProperties) iotDevice.getDeviceStatus();
        if(deviceProperties != null) {
            GenericProperty<PtzLocation[]> cruisePath = deviceProperties.getCruisePath();
            if (cruisePath != null) {
                PtzLocation[] ptzLocations = cruisePath.getValue();
                if(ptzLocations != null && ptzLocations.length >= 2) {
                    return true;
                }
            }
            else {
                AppLog.error(TAG, "refreshCruisePath, cruisePath is null");
            }
        }
        return false;
    }

    /**
     * Finds the spinner position by linear search for the cached interval. A device value missing
     * from intervalValues falls back to position 0, so the first entry is shown.
     */
    private void refreshIntervalSpinner() {
        DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
        if (propertyValue != null) {
            if(propertyValue.getCruiseInterval() != null) {
                int interval = propertyValue.getCruiseInterval().getValue();
                int position = 0;
                for(int i = 0; i < intervalValues.length; i++) {
                    if(interval == intervalValues[i]) {
                        position = i;
                        break;
                    }
                }
                // The shown position is recorded first, so the onItemSelected call that follows
                // does not send the interval back to the device.
                intervalSelection = position;
                intervalSpinner.setSelection(position);
            }
        } else {
            AppLog.warn(TAG, "propertyValue is null");
        }
    }

    /**
     * Clears the switch and both mode checks before setting them, so a missing property leaves
     * them unset. The options are shown only when the switch value is exactly 1.
     */
    private void refreshCruiseSwitch() {
        AppLog.debug(TAG, "refreshSwitch: ");
        final DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
        if (propertyValue == null) {
            AppLog.warn(TAG, "propertyValue is null");
            return;
        }

        IntProperty cruiseSwitch = propertyValue.getCruisesSwitch();
        IntProperty cruiseMode = propertyValue.getCruiseMode();

        AppLog.debug(TAG, "cruiseSwitch:" + cruiseSwitch);

        cruiseAutoSwitch.setChecked(false);
        if (cruiseSwitch != null && cruiseSwitch.getValue() == 1) {
            cruiseAutoSwitch.setChecked(true);
            setCruiseOptionsVisible(true);
        }
        else {
            setCruiseOptionsVisible(false);
        }
        panoramaCruiseCheck.setSelected(false);
        locationCruiseCheck.setSelected(false);
        if(cruiseMode != null) {
            int mode = cruiseMode.getValue();
            AppLog.debug(TAG, "refreshSwitch: mode = " + mode);
            // Mode 2 selects location cruise and mode 1 selects panorama. Any other value leaves
            // both unselected.
            if(mode == 2) {
                locationCruiseCheck.setSelected(true);
            } else if (mode == 1) {
                panoramaCruiseCheck.setSelected(true);
            }
        }
    }

    /**
     * Always clears the list first and then shows at most one row, the first period of the plan.
     * An empty plan shows a newly built default that is not uploaded here, and a null plan leaves
     * the list empty.
     */
    private void refreshTimePeriodsUi() {
        timePeriodsAdapter.clearPeriods();
        timePeriodsAdapter.notifyDataSetChanged();

        //只支持一个巡航时间段
        GenericProperty<TimePeriod[]> cruisePlan = ((DeviceProperties) iotDevice.getDeviceStatus()).getCruisePlan();
        AppLog.debug(TAG, "refreshUI: " + cruisePlan);
        if (cruisePlan == null) {
            AppLog.debug(TAG, "refreshUI: cruisePlan is null");
        } else {
            TimePeriod[] value = cruisePlan.getValue();
            if (value == null || value.length == 0) {
                timePeriodsAdapter.addPeriod(createDefaultTimePeriod());
            } else {
                timePeriodsAdapter.addPeriod(value[0]);
            }
        }
    }

    /**
     * Same flow as setCruiseAutoSwitch. The cached mode changes only on success, and the refresh
     * runs in both cases, so a failed change reverts the checks to the cached mode.
     */
    private void setCruiseMode(final int mode) {
        final DeviceProperties propertyValue = (DeviceProperties) iotDevice.getDeviceStatus();
        loadingView.setVisibility(View.VISIBLE);

        deviceController.setCruiseMode(mode, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);

                if (response.isSuccess() && response.getCode() == 200) {
                    // 设置成功,手动修改属性数据
                    IntProperty cruiseModeProperty = propertyValue.getCruiseMode();
                    if (cruiseModeProperty != null) {
                        cruiseModeProperty.setValue(mode);
                    } else {
                        AppLog.debug(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    // 提示设置失败
                    ToastHelper2.showToast(getString(R.string.cruise_mode_change_failed));
                }
                // 重新刷新界面
                refreshCruiseSwitch();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_cruise_auto:
                UmengEventReporter.reportIpcSettingCruiseAutoClick(this, "auto");
                // Sends 1 when the switch reports checked at click time, otherwise 0.
                setCruiseAutoSwitch(cruiseAutoSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.view_panorama_cruise:
                UmengEventReporter.reportIpcSettingCruiseAutoClick(this, "auto");
                setCruiseMode(1);
                break;
            case R.id.view_location_cruise:
                // Fixed-point cruise needs at least two saved points. Without them a toast is
                // shown and no request is sent.
                if(!hasEnoughCruisePoints()) {
                    ToastHelper2.showToast(getString(R.string.fix_point_need_more_than_two_point));
                    return;
                }
                UmengEventReporter.reportIpcSettingCruiseAutoClick(this, "fixPoint");
                setCruiseMode(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cruise);
        // onPrepare runs after the layout is set, so findViewById calls have content to search.
        onPrepare();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside intervalValues are ignored. For example, with intervalSelection at 0,
        // choosing position 2 records 2 and sends intervalValues[2]. A later refresh back to the
        // cached position records that position first, so the resulting event returns here.
        if(intervalValues != null && position < intervalValues.length) {
            if (position == intervalSelection) {
                return;
            }
            intervalSelection = position;
            int interval = intervalValues[position];
            updateCruiseInterval(interval);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so cancelling the editor leaves both the
        // list and the device unchanged.
        if (resultCode == Activity.RESULT_OK) {
            TimePeriod timePeriod = data.getParcelableExtra("EXTRA_PERIOD");
            int operate = data.getIntExtra("EXTRA_OPERATE", 0);
            int index = data.getIntExtra("EXTRA_INDEX", -1);
            // An edit with a valid index replaces that row. In every RESULT_OK case the
            // adapter's full list is uploaded.
            if (operate == SelectTimePeriodActivity.MODE_EDIT && index != -1) {
                timePeriodsAdapter.replacePeriod(index, timePeriod);
            }
            uploadTimePeriods(timePeriodsAdapter.getPeriods());
        }
    }
}
