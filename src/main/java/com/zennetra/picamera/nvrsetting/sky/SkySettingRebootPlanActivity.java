/*
 * Shows and edits a scheduled reboot plan for a selected NVR channel: an enable flag, a time of
 * day, and a set of weekdays. Selecting a channel loads the device capacity on an IO thread. If
 * the device reports reboot-timer support, the controls are enabled and the plan is read;
 * otherwise every control is disabled. The loaded WeekSchedule is kept in rebootPlanInfo and drawn
 * into the switch, the hour and minute wheels, and the row of weekday views, where each view's
 * selected state marks a repeat day. Both the save button and the switch write a plan built from
 * the current controls back to the device.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.settings.device.WeekSchedule;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkySettingRebootPlanActivity extends BaseNvrChannelSettingActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = SkySettingRebootPlanActivity.class.getName();

    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private TurnOnOffSettingItemView2 timingRebootSwitch;
    private TextView saveButton;
    private LoadingView loadingView = null;
    private ConstraintLayout weekLayout, timePickLayout = null;
    private CommonDevice settingClient;

    // 定时重启计划
    private WeekSchedule rebootPlanInfo;
    /**
     * Day codes listed by child position in weekLayout: child 0 maps to mon and child 6 to sun.
     */
    private static final String[] WEEK_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    /**
     * Toggles one weekday but never leaves none selected. Example: only tue is selected and the
     * user taps tue; it becomes unselected, the scan finds no selected child, and tue is selected
     * again.
     */
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            boolean before = v.isSelected();
            v.setSelected(!before);
            int childCount = weekLayout.getChildCount();
            boolean clear = false;
            for (int i = 0; i < childCount; ++i) {
                View childAt = weekLayout.getChildAt(i);
                // The variable is true once any child is selected, even though it is named clear.
                clear = clear || childAt.isSelected();
            }
            if (clear == false) {
                v.setSelected(before);
            }
        }
    };

    private void requestDeviceCapacity() {

        loadingView.setVisibility(View.VISIBLE);
        CameraInfo camera = this.getSelectedDevice();
        // The capacity is loaded on the IO scheduler, and its result is delivered on the main
        // thread where the views are touched.
        DeviceRx.singleOfDeviceCapacity(camera)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + camera.toDebugString());
                        }

                        // A failure is logged in every case, but the views are updated only while
                        // the screen is started.
                        if (!isStarted()) {
                            return;
                        }

                        // 隐藏进度框
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {

                            // After a successful load, the capacity is read from the camera's
                            // cloud state and cast to CommonDeviceCapacity.
                            CommonDeviceCapacity capacity = (CommonDeviceCapacity) camera.getCloudState();
                            onCapacityLoaded(capacity);
                        } else {

                            ToastHelper2.showToast(SkySettingRebootPlanActivity.this.getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void setupWheelViews() {
        startHourWheel = findViewById(R.id.view_start_hour);
        startMinuteWheel = findViewById(R.id.view_start_minute);

        startHourWheel.setItemsVisibleCount(5);
        startHourWheel.setDividerColor(Color.TRANSPARENT);
        startHourWheel.setLineSpacingMultiplier(1.5f);
        // Cyclic wheels wrap around, so scrolling past 23 lands on 0.
        startHourWheel.setCyclic(true);
        startHourWheel.setTextColorOut(Color.rgb(199, 199, 199));
        startHourWheel.setTextColorCenter(Color.BLACK);

        startMinuteWheel.setItemsVisibleCount(5);
        startMinuteWheel.setDividerColor(Color.TRANSPARENT);
        startMinuteWheel.setLineSpacingMultiplier(1.5f);
        startMinuteWheel.setCyclic(true);

        // 初始化时间选择
        startHourWheel.setAdapter(new IntRangeWheelAdapter(0, 23));
        // The ranges start at 0, so a wheel index equals the hour or minute value it shows.
        startHourWheel.setCurrentItem(0);

        startMinuteWheel.setAdapter(new IntRangeWheelAdapter(0, 59));
        startMinuteWheel.setCurrentItem(0);
    }

    private void initWeekChecks() {
        int childCount = weekLayout.getChildCount();
        boolean[] week = rebootPlanInfo.getRepeatDays();
        Log.d(TAG, "initWeekCheck: child count = " + childCount);
        // 先取消所有选择，设置星期选择点击监听
        for (int i = 0; i < childCount; ++i) {
            View childAt = weekLayout.getChildAt(i);
            childAt.setSelected(false);
            childAt.setOnClickListener(weekClickListener);
        }
        // Missing or short day data falls back to child 0 (mon) being selected. This keeps the
        // rule that at least one day is always selected.
        if (week == null || week.length < 7) {
            weekLayout.getChildAt(0).setSelected(true);
            return;
        }

        // The repeat-day array is read by child position, the same order WEEK_DAYS uses.
        for (int i = 0; i < childCount; ++i) {
            weekLayout.getChildAt(i).setSelected(week[i]);
        }
    }

    private void refreshUIStatus() {
        WeekSchedule param = this.rebootPlanInfo;
        if (param == null) {
            AppLog.error(TAG, "refreshUIStatus: param GetImageResponse is null.");
            return;
        }

        // Only an enable value of exactly 1 turns the switch on and shows the time picker.
        if (param.getEnable() == 1) {
            timingRebootSwitch.setChecked(true);
            timePickLayout.setVisibility(View.VISIBLE);
        } else {
            timingRebootSwitch.setChecked(false);
            timePickLayout.setVisibility(View.GONE);
        }

        // The time is in seconds from midnight. Example: 34200 gives hour 34200 / 3600 = 9 and
        // minute 34200 / 60 % 60 = 570 % 60 = 30.
        int time = param.getTime();
        int hour = time / 3600;
        int min = time / 60 % 60;
        startHourWheel.setCurrentItem(hour);
        startMinuteWheel.setCurrentItem(min);

        initWeekChecks();
    }

    private void requestRebootPlan() {
        CameraInfo selectedDevice = getSelectedDevice();
        // A fresh client is built for the currently selected device on each request.
        CommonDevice settingClient = selectedDevice != null ? (CommonDevice) DeviceFactory.createDevice(selectedDevice) : null;
        if (settingClient == null) {
            return;
        }
        settingClient.getXptRebootPlan(new ObjectPanelCallback<WeekSchedule>() {
            @Override
            public Class<WeekSchedule> getType() {
                return WeekSchedule.class;
            }

            @Override
            public void onResult(TypedPanelResponse<WeekSchedule> response) {
                AppLog.debug(TAG, "requestImageSettingInfo:" + response);
                if (isDestroyed()) {
                    return;
                }
                // If the transport and parse both succeed, the plan is stored and redrawn; a null
                // plan is only logged, and refreshUIStatus then returns early.
                if (response.isSuccess()) {
                    if (response.isParseSuccess()) {
                        rebootPlanInfo = response.getData();
                        if (rebootPlanInfo == null) {
                            AppLog.info(TAG, "requestRebootPlan failed ");
                        }
                    } else {
                        // A parse failure drops the held plan and disables the controls; it
                        // returns before the redraw below.
                        rebootPlanInfo = null;
                        ToastHelper2.showToast(
                                JcpResult.isNoSuchCommandMessage(response.getParseDataMessage()) ?
                                        getString(R.string.setting_no_support_device) :
                                        getString(R.string.request_fail));

                        disableControls();
                        return;
                    }
                } else {
                    // After a transport failure, the previously held plan, if there is one, is
                    // still redrawn.
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }

                refreshUIStatus();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }
        });
    }

    /**
     * 禁用各种控件的交互
     */
    private void disableControls() {
        // 1. 所有控件均禁用
        // 定时重启开关
        timingRebootSwitch.setEnabled(false);
        // The wheels and weekday views are disabled too, so nothing can be edited until a capacity
        // check enables them again.
        startHourWheel.setEnabled(false);
        startMinuteWheel.setEnabled(false);
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            weekLayout.getChildAt(i).setEnabled(false);
        }
        // 隐藏设置控件
        timePickLayout.setVisibility(View.GONE);
        // 关闭开关
        timingRebootSwitch.setChecked(false);
        // 设置时、分为最小
        startHourWheel.setCurrentItem(0);
        startMinuteWheel.setCurrentItem(0);

    }

    public static void start(Context context, CameraInfo cameraInfo, int channelNo) {
        Intent intent = new Intent(context, SkySettingRebootPlanActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", channelNo);

        context.startActivity(intent);
    }

    private void applyCapacity(CommonDeviceCapacity capacity) {

        // 1. 只需要判断是否支持定时重启
        if (capacity.hasRebootTimer()) {
            // 1.1 支持定时重启，启用控件
            timingRebootSwitch.setEnabled(true);
            startHourWheel.setEnabled(true);
            startMinuteWheel.setEnabled(true);
            int childCount = weekLayout.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                weekLayout.getChildAt(i).setEnabled(true);
            }
            // 隐藏定时重启设置控件
            timePickLayout.setVisibility(View.GONE);
            timingRebootSwitch.setChecked(false);
            // The plan is requested only after the controls are re-enabled; refreshUIStatus then
            // sets the switch and picker visibility from the reply.
            requestRebootPlan();

        } else {
            // 提示
            ToastHelper2.showToast(getString(R.string.setting_no_support_device));
            disableControls();
        }
    }

    private void onCapacityLoaded(CommonDeviceCapacity capacity) {

        applyCapacity(capacity);
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo camera) {
        // The capacity request reads the device through getSelectedDevice rather than through the
        // camera argument.
        this.settingClient = (CommonDevice) DeviceFactory.createDevice(this.getSelectedDevice());
        requestDeviceCapacity();
    }

    @Override
    protected void onSubDeviceLoaded() {

    }

    @Override
    protected void onSubDeviceLoadFailed() {
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        // Nothing is prepared when the activity has no launch intent.
        if (getIntent() == null) {
            return;
        }

        super.onPrepare();
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        super.initViews2();

        // Finds the views, wires the switch and save clicks, and builds the wheels.
        updateControls();
        hideError();
        initViews();
    }

    @Override
    public void hideError() {
        this.timingRebootSwitch.setOnClickListener(this);
    }

    @Override
    public void updateControls() {
        // Both the switch and the save button go to this activity's onClick, which tells them
        // apart by view id.
        this.timingRebootSwitch = findViewById(R.id.view_timing_reboot);
        this.timingRebootSwitch.setOnClickListener(this);
        this.loadingView = findViewById(R.id.view_loading);
        this.weekLayout = findViewById(R.id.view_week);
        this.saveButton = findViewById(R.id.view_save);
        this.timePickLayout = findViewById(R.id.layout_time_pick);
        this.saveButton.setOnClickListener(this::onClick);
        setupWheelViews();
    }


    /**
     * Joins the selected days in child order with commas. For example, selecting mon and wed gives
     * "mon,wed", and selecting no day gives an empty string.
     */
    private String getSelectedWeekdays() {
        StringBuilder sb = new StringBuilder();
        final int childCount = this.weekLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (this.weekLayout.getChildAt(i).isSelected()) {
                sb.append(WEEK_DAYS[i]).append(",");
            }
        }

        String result = sb.toString();
        if (result.endsWith(",")) {
            // Drops the trailing comma that the loop leaves after the last day.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public void saveRebootPlan(boolean checkWeek) {
        if (rebootPlanInfo == null) {
            Log.d(TAG, "updateRebootPlan: rebootPlanInfo is null");
            // An empty schedule is created when no plan was loaded, so a save can still be sent
            // after a failed read.
            rebootPlanInfo = new WeekSchedule();
        }

        String selectedWeekdays = getSelectedWeekdays();
        // Only the save button (checkWeek true) insists on at least one day. A write from the
        // switch may send an empty repeat string.
        if (checkWeek && TextUtils.isEmpty(selectedWeekdays)) {
            ToastHelper2.showToast(getString(R.string.repeat_period));
            return;
        }

        // 更新rebootPlanInfo参数
        // 周期
        rebootPlanInfo.setRepeat(selectedWeekdays);
        // 时间
        int time = startHourWheel.getCurrentItem() * 3600 + startMinuteWheel.getCurrentItem() * 60;
        rebootPlanInfo.setTime(time);
        // 开关
        rebootPlanInfo.setEnable(timingRebootSwitch.isChecked() ? 1 : 0);

        CameraInfo device = getSelectedDevice();
        // A separate client is created for the write, from the currently selected device.
        CommonDevice nvrClient = device != null ? (CommonDevice) DeviceFactory.createDevice(device) : null;
        if (nvrClient == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        nvrClient.setXptRebootPlan(rebootPlanInfo, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                String msg = "";
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result != null && result.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                        // On success, picker visibility follows the switch: it is shown when the
                        // switch is on and hidden when it is off.
                        if (timingRebootSwitch.isChecked()) {
                            // 显示定时重启设置控件
                            timePickLayout.setVisibility(View.VISIBLE);
                        } else {
                            timePickLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    if (result != null && result.isNoSuchCommand()) {
                        // 不支持定时重启
                        if (!checkWeek) timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                        msg = getString(R.string.setting_no_support_device);
                    } else {
                        if (!checkWeek) timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                        msg = getString(R.string.setting_failed);
                    }
                } else {
                    // fail
                    if (!checkWeek) timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                    msg = getString(R.string.setting_failed);
                }
                ToastHelper2.showToast(msg);
            }
        });
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        // The save button checks the weekdays and the reboot switch does not; clicks from any
        // other view are ignored.
        boolean checkWeek = false;

        if (v.getId() == R.id.view_save) {
            checkWeek = true;
        } else if (v.getId() != R.id.view_timing_reboot) {
            return;
        }
        saveRebootPlan(checkWeek);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_ipc_regular_reboot);
        loadingView.setVisibility(View.VISIBLE);
        onPrepare();
    }

    private class IntRangeWheelAdapter implements WheelAdapter {
        private List<Integer> items = new ArrayList<>();

        public IntRangeWheelAdapter(int from, int to) {
            // Holds the integers from `from` to `to` inclusive, so 0 to 23 gives 24 items, with
            // the item at index i equal to from + i.
            for (int i = from; i <= to; i++) {
                this.items.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return this.items.get(index);
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }

        @Override
        public int indexOf(Object o) {
            // List.indexOf compares with equals, so an Integer is found at its position, and a
            // value not in the list gives -1.
            return this.items.indexOf(o);
        }
    }
}
