/*
 * Lets the user view and edit a camera's scheduled reboot: on or off, a time of day picked on two
 * wheels, and the weekdays it repeats on. The cached device properties on CameraInfo are the
 * shared state. loadRebootPlan asks DevicePropertyRequestDispatcher to refresh them, and refreshUI
 * copies the cached RebootPlanItem into the switch, the wheels and the weekday views. The switch
 * and save handlers send a plan through CameraSettingsClient and then redraw from the cache.
 * initViews2 must find the views before onPrepare runs, because loadRebootPlan shows loadingView
 * straight away.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.RebootPlanItem;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.ArrayList;
import java.util.List;

public class SettingRegularRebootActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private TurnOnOffSettingItemView2 rebootSwitch;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private TextView saveView;
    private ConstraintLayout timePickLayout = null;
    private LoadingView loadingView = null;
    private ConstraintLayout weekLayout;
    private CameraInfo device;

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingRegularRebootActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent()!=null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
        // Runs even when the intent is null, in which case device stays null for the request.
        loadRebootPlan();
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        // Called once from initViews2 after updateControls; it clears every weekday view and
        // attaches the shared weekday listener, so the days stay blank until refreshUI fills them
        // from a loaded plan.
        rebootSwitch.setOnClickListener(this);

        // Set click listener for each weekday view and initialize state (unselected)
        int count = weekLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = weekLayout.getChildAt(i);
            child.setSelected(false);
            child.setOnClickListener(weekDayClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_timing_reboot:
                toggleRebootSwitch();
                break;
            case R.id.view_save:
                saveRebootPlan();
                break;
            default:
                // Any other id is only logged, with its resource name looked up from R.id.
                AppLog.error(tag, "onClick no handle view: " + ViewUtils.findIdName(R.id.class, v.getId()));
        }
    }

    /**
     * Wheel adapter over an inclusive integer range where index i holds start + i; with a start of
     * 0 the index equals the value, which refreshUI and saveRebootPlan rely on when they convert
     * between wheel positions and seconds.
     */
    private class NumberRangeAdapter implements WheelAdapter {
        private List<Integer> values = new ArrayList<>();

        public NumberRangeAdapter(int startHour, int endHour) {
            // Both ends are included: (0, 23) gives 24 hours and (0, 59) gives 60 minutes.
            for (int i = startHour; i <= endHour; i++) {
                values.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return values.get(index);
        }

        @Override
        public int getItemsCount() {
            return values.size();
        }

        @Override
        public int indexOf(Object o) {
            return values.indexOf(o);
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_camera_setting_regular_reboot);
        // onPrepare starts the plan request, and the loading view it shows must already have been
        // found by initViews2.
        onPrepare();
    }

    @Override
    public void updateControls() {
        rebootSwitch = findViewById(R.id.view_timing_reboot);
        rebootSwitch.setOnClickListener(this);

        loadingView = findViewById(R.id.view_loading);
        weekLayout = findViewById(R.id.view_week);
        saveView = findViewById(R.id.view_save);
        saveView.setOnClickListener(this::onClick);
        timePickLayout = findViewById(R.id.layout_time_pick);
        initTimeWheels();
    }

    private void initTimeWheels() {
        startHourWheel = findViewById(R.id.view_start_hour);
        startMinuteWheel = findViewById(R.id.view_start_minute);

        startHourWheel.setItemsVisibleCount(5);
        startHourWheel.setDividerColor(Color.TRANSPARENT);
        startHourWheel.setLineSpacingMultiplier(1.5f);
        // Cyclic wheels wrap from the last value back to 0 when scrolled.
        startHourWheel.setCyclic(true);
        // Only the hour wheel sets its outer and centre text colours; the minute wheel keeps the
        // wheel's defaults.
        startHourWheel.setTextColorOut(0xffc7c7c7);
        startHourWheel.setTextColorCenter(0xff000000);

        startMinuteWheel.setItemsVisibleCount(5);
        startMinuteWheel.setDividerColor(Color.TRANSPARENT);
        startMinuteWheel.setLineSpacingMultiplier(1.5f);
        startMinuteWheel.setCyclic(true);

        startHourWheel.setAdapter(new NumberRangeAdapter(0, 23));
        // Both wheels start at 00:00 until refreshUI moves them to the cached reboot time.
        startHourWheel.setCurrentItem(0);
        startMinuteWheel.setAdapter(new NumberRangeAdapter(0, 59));
        startMinuteWheel.setCurrentItem(0);
    }

    private void toggleRebootSwitch() {
        BaseIotDevice baseIotDevice = DeviceFactory.createDevice(device);
        // Only CameraSettingsClient devices take a reboot plan; for any other device the click is
        // logged and nothing is sent.
        if (!(baseIotDevice instanceof CameraSettingsClient)) {
            AppLog.error(tag, "onRegularRebootSwitchClick() device not acmecam");
            return;
        }

        boolean checked = rebootSwitch.isChecked();
        int newState = checked ? 1 : 0;

        // The switch changes only the enable flag of a plan already cached by loadRebootPlan; with
        // no status, plan property or plan item, nothing is sent and the loading view is not
        // shown.
        DeviceProperties skyIPCDeviceStatus = (DeviceProperties) device.getDeviceStatus();
        if (skyIPCDeviceStatus == null) {
            Log.d(tag, "onRegularRebootSwitchClick: device status is null");
            return;
        }

        GenericProperty<RebootPlanItem> rebootPlan = skyIPCDeviceStatus.getRebootPlan();
        if (rebootPlan == null) {
            Log.d(tag, "onRegularRebootSwitchClick: rebootPlan is null");
            return;
        }
        RebootPlanItem planInfo = rebootPlan.getValue();
        if (planInfo == null) {
            Log.d(tag, "onRegularRebootSwitchClick: RebootPlanInfo is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        // Kept so the failure branch can put the cached flag back.
        int oldEnable = planInfo.getEnable();

        planInfo.setEnable(newState); // 直接修改旧的RebootPlanInfo的enable字段
        CameraSettingsClient skyIPCPanelClient = (CameraSettingsClient) baseIotDevice;

        // The cached item itself is sent, so on success the cache already holds the new flag, and
        // the success branch has nothing left to do.
        skyIPCPanelClient.setRebootPlan(planInfo, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both the transport flag and code 200; anything else takes the
                // failure branch.
                if (response.isSuccess() && response.getCode() == 200) {

                } else {
                    // 如果请求失败，更新本地属性，恢复原状
                    DeviceProperties skyIPCDeviceStatus = (DeviceProperties) device.getDeviceStatus();
                    if (skyIPCDeviceStatus == null) {
                        // With no status there is nothing to restore, and this early return also
                        // skips the toast and refreshUI.
                        return;
                    }

                    GenericProperty<RebootPlanItem> rebootPlan = skyIPCDeviceStatus.getRebootPlan();
                    if (rebootPlan != null && rebootPlan.getValue() != null) {
                        // The old flag goes back into whichever plan is cached now, looked up
                        // afresh rather than through the planInfo captured above.
                        rebootPlan.getValue().setEnable(oldEnable);
                    }

                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }

                // Redraws from the cache on both outcomes, so after a failure the switch shows the
                // restored flag again.
                refreshUI();
            }
        });
    }

    private void loadRebootPlan() {
        loadingView.setVisibility(View.VISIBLE);
        // Both outcomes hide the loading view and redraw from what the device cache holds;
        // refreshUI reads device.getDeviceStatus() rather than the deviceStatus argument.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // When isStarted() is false the callback returns at once, leaving the loading view
                // as it is.
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                refreshUI();
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue deviceStatus) {
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                refreshUI();
            }
        });
    }

    private void refreshUI() {
        // Each missing level of the cache (status, plan property, plan item) ends the redraw early
        // and leaves the controls as they were.
        DeviceProperties skyIPCDeviceStatus = (DeviceProperties) device.getDeviceStatus();
        if (skyIPCDeviceStatus == null) {
            AppLog.debug(tag, "refreshUI, SkyIPCPropertyValue is null");
            return;
        }

        GenericProperty<RebootPlanItem> rebootPlan = skyIPCDeviceStatus.getRebootPlan();
        if (rebootPlan == null) {
            AppLog.error(tag, "refreshUI, rebootPlan is null");
            return;
        }
        RebootPlanItem planInfo = rebootPlan.getValue();
        if (planInfo == null) {
            AppLog.error(tag, "refreshUI, RebootPlanInfo is null");
            return;
        }

        int enable = planInfo.getEnable();
        rebootSwitch.setChecked(enable == 1);

        int startTime = planInfo.getRebootTime();
        // rebootTime counts seconds after midnight: 12600 gives 12600 / 3600 = 3 hours and (12600
        // / 60) % 60 = 210 % 60 = 30 minutes, so the wheels show 03:30.
        int startHour = startTime / 3600;
        int startMinute = startTime / 60;
        startMinute = startMinute % 60;

        // The wheel index equals the value because both adapters start at 0.
        startHourWheel.setCurrentItem(startHour);
        startMinuteWheel.setCurrentItem(startMinute);

        initWeekCheck(planInfo.getWeekdayFlags());

        ConstraintLayout timePickLayout = this.timePickLayout;
        // The time-pick layout is shown only while enable is 1; any other value hides it.
        if (enable == 1) {
            timePickLayout.setVisibility(View.VISIBLE);
        } else {
            timePickLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the short names of the selected weekday views in child order, so child i must be the
     * day WEEK_DAYS[i]; with children 0 and 4 selected this gives "mon,fri", and with none
     * selected it gives an empty string.
     */
    private String getSelectedWeekDays() {
        int weekCount = weekLayout.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weekCount; i++) {
            if (weekLayout.getChildAt(i).isSelected()) {
                sb.append(WEEK_DAYS[i]).append(",");
            }
        }

        String weekDays = sb.toString();
        // Drops the single trailing comma the loop leaves.
        if (weekDays.endsWith(",")) {
            weekDays = weekDays.substring(0, weekDays.length() - 1);
        }

        return weekDays;
    }

    private void saveRebootPlan() {
        BaseIotDevice baseIotDevice = DeviceFactory.createDevice(device);
        if (!(baseIotDevice instanceof CameraSettingsClient)) {
            AppLog.error(tag, "onImageFlipClick() device not acmecam");
            return;
        }

        // An empty selection can reach this point before any plan is drawn, because hideError
        // starts all days unselected; the weekday listener on its own cannot produce one.
        String weekDays = getSelectedWeekDays();
        if (TextUtils.isEmpty(weekDays)) { // 重复周期为空
            ToastHelper2.showToast(getString(R.string.repeat_period));
            return;
        }

        // From here the loading view stays up until the device answers.
        loadingView.setVisibility(View.VISIBLE);

        RebootPlanItem planToSave;
        DeviceProperties skyIPCDeviceStatus = (DeviceProperties) device.getDeviceStatus();
        // A missing status gives a null plan property, which leads to a fresh item below.
        GenericProperty<RebootPlanItem> rebootPlan = skyIPCDeviceStatus != null ? skyIPCDeviceStatus.getRebootPlan() : null;
        // The cached plan object is reused, so its fields change in place before the device
        // answers. A new item is made only when no reboot plan is cached.
        if (rebootPlan != null && rebootPlan.getValue() != null) {
            planToSave = rebootPlan.getValue();
        } else {
            planToSave = new RebootPlanItem();
        }

        // The switch state is saved together with the time and days, so saving while switched off
        // stores a disabled plan with the chosen schedule.
        boolean checked = rebootSwitch.isChecked();
        int enable = checked ? 1 : 0;
        planToSave.setEnable(enable);
        planToSave.setRepeatDays(weekDays);

        int currentHourIndex = startHourWheel.getCurrentItem();
        int currentMinuteIndex = startMinuteWheel.getCurrentItem();

        // Wheel indexes are hours and minutes because both adapters start at 0: indexes 2 and 15
        // give 2 * 3600 + 15 * 60 = 8100 seconds.
        int startTimeSeconds = currentHourIndex * 3600 + currentMinuteIndex * 60;
        planToSave.setRebootTime(startTimeSeconds);

        CameraSettingsClient skyIPCPanelClient = (CameraSettingsClient) baseIotDevice;
        skyIPCPanelClient.setRebootPlan(planToSave, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastHelper2.showToast(getString(R.string.setting_success));

                    // The saved plan is written into the cache, with a new property added when
                    // none existed, so refreshUI below shows it; with no status at all the method
                    // returns before refreshUI.
                    DeviceProperties skyIPCDeviceStatus = (DeviceProperties) device.getDeviceStatus();
                    if (skyIPCDeviceStatus == null) {
                        return;
                    }

                    if (skyIPCDeviceStatus.getRebootPlan() != null) {
                        skyIPCDeviceStatus.getRebootPlan().setValue(planToSave);
                    } else {
                        GenericProperty<RebootPlanItem> item = new GenericProperty<>();
                        item.setValue(planToSave);
                        skyIPCDeviceStatus.setRebootPlan(item);
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }

                refreshUI();
            }
        });
    }

    /**
     * The order must match the weekday child views, since getSelectedWeekDays picks the name by
     * child index.
     */
    private static final String[] WEEK_DAYS = new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    /**
     * Clears every day, then applies the flags by child index; missing flags, or fewer than 7,
     * select only the first child, so a plan without usable flags still shows one day selected.
     */
    private void initWeekCheck(boolean[] weekCheck) {
        int childCount = weekLayout.getChildCount();
        Log.d(tag, "initWeekCheck: child count = " + childCount);
        for (int i = 0; i < childCount; i++) {
            weekLayout.getChildAt(i).setSelected(false);
        }

        if (weekCheck == null || weekCheck.length < 7) {
            weekLayout.getChildAt(0).setSelected(true);
            return;
        }

        for (int i = 0; i < childCount; i++) {
            weekLayout.getChildAt(i).setSelected(weekCheck[i]);
        }
    }

    /**
     * Toggles the tapped day, then rescans all days; if none is left selected the tap is undone,
     * so the last selected day cannot be turned off.
     */
    private final View.OnClickListener weekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(tag, "onClick: ");
            boolean checked = v.isSelected();
            v.setSelected(!checked);
            // 至少保留一天处于选中状态
            int count = weekLayout.getChildCount();
            boolean hasOne = false;
            for (int i = 0; i < count; i++) {
                hasOne |= weekLayout.getChildAt(i).isSelected();
            }

            if (!hasOne) {
                v.setSelected(checked);
            }
        }
    };
}
