/*
 * Shows and edits the camera's alarm notification schedule, which is either all day or a list of
 * specific time periods. On create the activity looks up the camera by the id in the intent and
 * loads the device capacity on an IO thread. Once that succeeds, a TimePeriodController wires the
 * click listeners and requests the device properties, then fills the list from the alarm notify
 * plan cached in the camera's device status. Each change, from SelectTimePeriodActivity or from
 * the two mode rows, goes into the adapter first and is then uploaded. The reply updates the
 * cached plan, and the screen is redrawn from that cache.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

/**
 * Desc: Camera Alarm Time Settings
 */
public class RemindTimePeriodActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = "RemindTimePeriodActivity";

    private CheckSettingItemView allDayLongView;
    private CheckSettingItemView2 specificTimeView;
    private RecyclerView periodList;
    private View addButton;
    /**
     * Made visible while the capacity request runs and hidden when its result arrives on the main
     * thread.
     */
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo;

    /**
     * Holds the working list of periods; every non-all-day upload sends this list, so it must
     * reflect the user's edits before uploadTimePeriod runs.
     */
    private TimePeriodsAdapter adapter;

    private BaseIotDevice deviceController;
    /**
     * Request code handed to SelectTimePeriodActivity; it is drawn from nextRequestCode() when an
     * item is clicked or when the specific-time row opens the picker for an empty list.
     */
    private int periodRequestCode;

    /**
     * Only the device id travels in the intent; onPrepare resolves the CameraInfo from the app
     * state by that id, so the camera must already be registered there.
     */
    public static void launch(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, RemindTimePeriodActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private TimePeriodController createController(CommonDeviceCapacity properties) {
        return new TimePeriodController(properties);
    }

    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * The capacity is fetched on an IO thread and delivered on the main thread; the controller is
     * created only when the result reports success, otherwise a toast is shown.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    // The warning is logged before the started check, so a failed request is
                    // recorded even when the screen has already gone.
                    if (!updated) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }
                    // If the activity is no longer started, the result is dropped: no controller
                    // is created and the loading view is left as it is.
                    if (!isStarted()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (updated) {
                        // The cloud state is cast to CommonDeviceCapacity and passed to the new
                        // controller.
                        startController((CommonDeviceCapacity) cameraInfo.getCloudState());
                    } else {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    }
                });
    }

    @Override
    protected void onPrepare() {
        // Key must match the one written by launch().
        final String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        deviceController = DeviceFactory.createDevice(cameraInfo);

        // showError and refreshUi have empty bodies here; initViews is what starts the capacity
        // load.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
    }

    @Override
    protected void initViews2() {

        // Views are bound before hideError builds the list; the controller's onFinish2 later sets
        // listeners on these views and on the adapter, so both must exist before startController
        // runs.
        updateControls();

        hideError();
    }

    @Override
    public void hideError() {
        setupRecyclerView();
    }

    @Override
    public void refreshUi() {
    }

    /**
     * Creates a fresh adapter each time it runs, with a vertical layout and an inset divider
     * drawable between rows.
     */
    private void setupRecyclerView() {
        adapter = new TimePeriodsAdapter();
        periodList.setAdapter(adapter);
        periodList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        periodList.addItemDecoration(dividerItemDecoration);
        // The list starts disabled until refreshTimePeriods decides between all-day and specific
        // mode; the add button is enabled from the start.
        adapter.setEnabled(false);
        addButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_time_period);

        onPrepare();
    }

    private TimePeriodController controller = null;

    /**
     * onFinish2 wires the listeners first, then onStart4 requests the device properties, whose
     * success redraws the list.
     */
    private void startController(CommonDeviceCapacity properties) {
        controller = createController(properties);
        controller.onFinish2();
        controller.onStart4();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void updateControls() {
        allDayLongView = findViewById(R.id.view_all_day_long);
        specificTimeView = findViewById(R.id.view_specific_time_period);
        addButton = findViewById(R.id.add_time_period_button);
        periodList = findViewById(R.id.view_time_period_list);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker leaves the list and the device
        // untouched.
        if (resultCode == RESULT_OK) {
            TimePeriod period = data.getParcelableExtra("EXTRA_PERIOD");
            // 0 = create, 1 = edit, anything else = delete
            int operateType = data.getIntExtra("EXTRA_OPERATE", 0);

            // Defaults to -1; an edit with -1 is skipped, while the delete branch passes the
            // position to removePeriod as received.
            int position = data.getIntExtra("EXTRA_INDEX", -1);
            if (operateType == SelectTimePeriodActivity.MODE_CREATE) {
                adapter.addPeriod(period);
            } else if (operateType == SelectTimePeriodActivity.MODE_EDIT) {
                if (position != -1) {
                    adapter.replacePeriod(position, period);
                }
            } else {
                adapter.removePeriod(position);
            }
            // Every accepted change is uploaded with isAllDay false; if the change left the list
            // empty, uploadTimePeriod turns this into an all-day upload, so deleting the last
            // period sends the default schedule.
            controller.uploadTimePeriod(false);
        }
    }

    /**
     * 控制类
     */
    private class TimePeriodController implements TaskCallback,
            View.OnClickListener {
        /**
         * host and activity both refer to the enclosing activity.
         */
        protected RemindTimePeriodActivity host;
        private CameraSettingsClient device = null;
        final RemindTimePeriodActivity activity;
        private CommonDeviceCapacity setting;

        public TimePeriodController(CommonDeviceCapacity setting) {
            super();
            host = RemindTimePeriodActivity.this;
            activity = RemindTimePeriodActivity.this;
            this.setting = setting;
            // The created device is cast to CameraSettingsClient; uploadTimePeriod checks it for
            // null before sending.
            device = (CameraSettingsClient) DeviceFactory.createDevice(activity.cameraInfo);
        }

        /**
         * On success, and only while the activity is still started, the list is redrawn from the
         * cached notify plan; a failure is ignored and the list keeps its current content.
         */
        private void requestCapacity(int requestId) {
            DevicePropertyRequestDispatcher.getInstance()
                    .requestWithDeviceListener(activity.cameraInfo,
                            new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                                @Override
                                public void onSucceeded(@NonNull BasePropertyValue value) {
                                    if (!activity.isStarted()) {
                                        return;
                                    }
                                    refreshFromDevice();
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
        }

        @Override
        public void onStart4() {
            requestCapacity(0);
        }

        @Override
        public void onFinish2() {
            // All three views share this controller's onClick, which switches on the view id.
            activity.allDayLongView.setOnClickListener(this);
            activity.specificTimeView.setOnClickListener(this);
            activity.addButton.setOnClickListener(this);
            activity.adapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int index, TimePeriod period) {
                    // The request code comes from nextRequestCode() and is stored so the add button
                    // can reuse it.
                    activity.periodRequestCode = activity.nextRequestCode();
                    SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                    params.isOperate = true;
                    params.index = index;
                    params.period = period;
                    params.isShutdownSettings = false;
                    params.title = activity.getString(R.string.setting_alarm_time);
                    SelectTimePeriodActivity.start(activity, params, activity.periodRequestCode);
                }
            });
        }

        /**
         * Reads from the cached device status, not from the network, and expects the plan value to
         * be a TimePeriod array.
         */
        public void refreshFromDevice() {
            GenericProperty notifyPlan = ((DeviceProperties) activity.cameraInfo.getDeviceStatus())
                    .getAlarmNotifyPlan();
            host.refreshTimePeriods((TimePeriod[]) notifyPlan.getValue());
        }

        public void uploadTimePeriod(final boolean isAllDay) {

            List<TimePeriod> periods = activity.adapter.getPeriods();
            // Example: isAllDay false with an empty or null adapter list gives allDay true, so the
            // default periods are sent instead of an empty list.
            boolean allDay = isAllDay || (periods == null || periods.isEmpty());
            final boolean uploadAllDay = allDay;

            JsonPanelCallback callback = new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    // A reply counts as success only when isSuccess() is true and the code is
                    // exactly 200.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    } else {
                        GenericProperty notifyPlan = ((DeviceProperties) activity.cameraInfo.getDeviceStatus())
                                .getAlarmNotifyPlan();
                        if (uploadAllDay) {
                            // The cache is set to the same value that was sent, so the redraw
                            // below matches the device.
                            notifyPlan.setValue(TimePeriod.createDefaults());
                        } else {
                            notifyPlan.setValue(activity.adapter.getPeriodsArray());
                        }
                    }
                    // Runs on both paths; after a failure the cache is unchanged, so the screen
                    // reverts to the last accepted plan, for example undoing an all-day selection
                    // made by the click.
                    refreshFromDevice();
                }
            };

            if (device != null) {
                // Sends either the default periods as a list or the adapter's current periods,
                // matching what the callback later writes to the cache.
                device.setAlarmNotifyPlan(uploadAllDay ? Arrays.asList(TimePeriod.createDefaults()) : activity.adapter.getPeriods(), callback);
            } else {
                AppLog.debug(TAG, "uploadTimePeriod: iotDevice create failed");
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_all_day_long: {
                    UmengEventReporter.reportIpcSettingAlarmPlanAllDayClick(activity);
                    // The row is selected at once, before the reply; the redraw after the reply
                    // sets the final selection.
                    activity.allDayLongView.setSelected(true);
                    uploadTimePeriod(true);
                }
                break;
                case R.id.view_specific_time_period: {
                    // With periods already listed, switching to specific mode just re-uploads them
                    // without opening the picker.
                    if (activity.adapter.getItemCount() != 0) {
                        activity.specificTimeView.setSelected(true);
                        uploadTimePeriod(false);
                        return;
                    }
                    // 如果列表是空，了自动弹出选择页
                    activity.periodRequestCode = activity.nextRequestCode();
                    // Unlike the item click, only the title is set: no index, period or operate
                    // flag.
                    SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                    params.title = activity.getString(R.string.setting_alarm_time);
                    SelectTimePeriodActivity.start(activity, params, activity.periodRequestCode);
                }
                break;
                case R.id.add_time_period_button: {
                    // Reuses the stored periodRequestCode instead of drawing a new one.
                    SelectTimePeriodActivity.SelectTimePeriodParams params = new SelectTimePeriodActivity.SelectTimePeriodParams();
                    params.title = activity.getString(R.string.setting_alarm_time);
                    SelectTimePeriodActivity.start(activity, params, activity.periodRequestCode);
                }
                break;
            }
        }
    }

    /**
     * The adapter is always cleared first, so the list shows only what this call adds.
     */
    private void refreshTimePeriods(TimePeriod[] periods) {
        adapter.clearPeriods();
        // For a null or empty plan the method only logs; the cleared adapter is not notified and
        // the row selections stay as they were.
        if (periods == null || periods.length == 0) {
            AppLog.debug(TAG, "refreshUI: data = " + Arrays.toString(periods));
        } else {
            AppLog.debug(TAG, "DayOfWeekTimeInfo : " + Arrays.toString(periods));
            // A default schedule means all-day mode: the list stays empty and disabled.
            if (TimePeriod.isDefaultSchedule(periods)) {
                adapter.setEnabled(false);
                adapter.notifyDataSetChanged();
                allDayLongView.setSelected(true);
                specificTimeView.setSelected(false);
            } else {
                specificTimeView.setSelected(true);
                allDayLongView.setSelected(false);
                // Only enabled periods are listed, and later uploads send the adapter's list, so
                // periods the device reports as disabled are not sent back.
                addEnabledPeriods(periods);
                adapter.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void addEnabledPeriods(TimePeriod[] startEndTime) {
        if (null == startEndTime || startEndTime.length == 0) {
            return;
        }
        final int timePeriodSize = startEndTime.length;
        for (int i = 0; i < timePeriodSize; i++) {
            // Null entries in the array are skipped instead of being added to the adapter.
            if (null == startEndTime[i]) {
                continue;
            }
            if (startEndTime[i].getEnable() == TimePeriod.ENABLED) {
                adapter.addPeriod(startEndTime[i]);
            }
        }
    }
}
