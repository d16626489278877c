/*
 * Lets the user pick a daily time period and the week days it repeats on, then returns the choice
 * to the caller as an activity result. start() packs the inputs into intent extras, and onStart
 * copies them into the picker, the week toggles, the title, the day row and the delete button. The
 * save button, and the dialog's confirm button, run saveResult, which checks the zero-end and
 * shutdown-duration limits before setResultData builds the reply intent. Back press compares the
 * picker with the original period and may show the save dialog instead of leaving.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTimePeriodActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    /**
     * 视图控件
     */
    private CommonTitleView titleView;
    /**
     * Holds the begin and end seconds that every duration check and the returned result read.
     */
    private TimePeriodPicker picker;
    private TextView cyclePeriodTitle;
    private ConstraintLayout weekLayout;
    private View deleteView;
    private LoadingView loadingView = null;

    /**
     * 操作类型
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_DELETE = 2;
    /**
     * Read from the intent in onStart; MODE_DELETE is never read in, it is only written out by the
     * delete button.
     */
    private int operate = MODE_CREATE;

    /**
     * 时间段索引值, 在params里面的index
     */
    private int index = -1;

    /**
     * 共享变量标题 KEY
     */
    private static final String KEY_TITLE = "EXTRA_TITLE";

    private SelectTimePeriodPresenter selectTimePeriodPresenter = null;

    /**
     * 关机计划及显示相关的共享变量 KEY
     */
    private static final String KEY_IS_WITHOUT_DAY = "EXTRA_IS_WITHOUT_DAY";
    private static final String KEY_IS_ALLOW_ZERO_END = "EXTRA_IS_ALLOW_ZERO_END";
    public static final String KEY_IS_SHUTDOWN_SETTINGS = "EXTRA_IS_SHUTDOWN_SETTINGS";
    private boolean isShutdownSettings = false;

    private boolean isBeginBeforeEnd() {
        TimePeriod period = picker.getTimePeriod();
        return period.getBeginTime() < period.getEndTime();
    }

    private ConfirmDialog saveDialog;
    /**
     * originalPeriod is re-read from the intent on each onStart; periodApplied makes sure the
     * picker and week toggles are filled from it only on the first onStart, so edits survive a
     * stop and restart.
     */
    private TimePeriod originalPeriod;
    private boolean periodApplied = false;

    /**
     * 供外部传入, 获取操作结果
     */
    public static final String KEY_PERIOD = "EXTRA_PERIOD";
    public static final String KEY_OPERATE = "EXTRA_OPERATE";
    public static final String KEY_INDEX = "EXTRA_INDEX";

    private static final String TAG = "SelectTimePeriodActivity";

    private SelectTimePeriodPresenter createPresenter(CommonDeviceCapacity deviceCapacity) {
        return new SelectTimePeriodPresenter(deviceCapacity);
    }

    /**
     * 返回选中周天的位掩码
     */
    private int getSelectedWeekBits() {
        // Bit i is set when child i is selected, e.g. children 0 and 2 selected give 0b101 = 5.
        int day = 0;
        int cnt = weekLayout.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            if (weekLayout.getChildAt(i).isSelected()) {
                day |= (1 << i);
            }
        }
        return day;
    }

    /**
     * 返回设置的时间段是否发生变化
     */
    private boolean hasChanged() {
        TimePeriod period = picker.getTimePeriod();
        AppLog.warn(TAG, "hasChanged: 1 " + period);
        AppLog.warn(TAG, "hasChanged: 2 " + originalPeriod);
        // Decides whether back press prompts in edit mode; the result depends entirely on what
        // TimePeriod.equals compares.
        return !period.equals(originalPeriod);
    }

    /**
     * 周天 UI 设置
     */
    private void refreshWeekSelection() {
        int cnt = weekLayout.getChildCount();
        // With no period or an empty day list, only the first child ends up selected.
        List<Integer> weekDays = originalPeriod == null ? null : originalPeriod.getDayOfWeekList();
        for (int i = 0; i < cnt; ++i) {
            View view = weekLayout.getChildAt(i);
            view.setSelected(false);
            view.setOnClickListener(weekDayClickListener);
        }

        if (weekDays == null || weekDays.isEmpty()) {
            weekLayout.getChildAt(0).setSelected(true);
            return;
        }

        for (Integer dayVal : weekDays) {
            // Maps a stored day value to a child index, the inverse of setResultData's (i + 1) %
            // 7: value 1 gives (1 + 6) % 7 = 0, value 0 gives child 6.
            dayVal = (dayVal + 6) % 7;
            // Values that map past the last child are skipped instead of throwing.
            if (dayVal < cnt) {
                weekLayout.getChildAt(dayVal).setSelected(true);
            }
        }
    }

    /**
     * Toggles the tapped day, but restores it if that would leave no day selected, so at least one
     * day always stays on.
     */
    private View.OnClickListener weekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSelected = v.isSelected();
            v.setSelected(!isSelected);
            int cnt = weekLayout.getChildCount();
            for (int i = 0; i < cnt; ++i) {
                if (weekLayout.getChildAt(i).isSelected()) {
                    return;
                }
            }
            v.setSelected(isSelected);
        }
    };

    /**
     * 判断 结束时间 与 开始时间 之差是否小于给定秒数
     */
    private boolean isDurationLessThan(int secondsValue) {
        TimePeriod period = picker.getTimePeriod();
        // Negative when the end is before the begin, so such a period counts as shorter than any
        // positive limit.
        int secondsWide = period.getEndTime() - period.getBeginTime();
        return secondsWide < secondsValue;
    }
    /**
     * 判断 结束时间 与 开始时间 之差是否大于给定秒数
     */
    private boolean isDurationMoreThan(int secondsValue) {
        TimePeriod period = picker.getTimePeriod();
        int secondsWide = period.getEndTime() - period.getBeginTime();
        return secondsWide > secondsValue;
    }


    /**
     * 结果返回前的判断
     */
    private void saveResult() {
        // When zero end is not allowed, 0 to 86400 seconds is rejected with no toast; the log
        // message says the picker has not been set to 23:59.
        if (!picker.isAllowZeroEnd()) {
            TimePeriod period = picker.getTimePeriod();
            AppLog.error(TAG, String.format("saveResult() beginTime:%s,endTime:%s", period.getBeginTime(), period.getEndTime()));
            if (period.getBeginTime() == 0 && period.getEndTime() == 86400) {
                AppLog.error(TAG, "saveResult: not allow time 0:00-0:00, but picker has not set to 23:59, ignore this click.");
                return;
            }
        }

        // 关机计划的时长必须大于 1740 秒且小于 20 小时
        if (isShutdownSettings) {
            // Strictly greater: exactly 1740 seconds (29 minutes) fails and shows the 30-minute
            // toast.
            if (!isDurationMoreThan(1740)) {
                ToastHelper2.showToast(getString(R.string.is_shutdown_plan_more_than_30_minute));
                return;
            }

            // 60 * 60 * 20 = 72000; a period of exactly 20 hours also fails.
            if (!isDurationLessThan(60 * 60 * 20)) {
                ToastHelper2.showToast(getString(R.string.is_shutdown_plan_less_than_20_hour));
                return;
            }
        }

        // The result must be set before finish so the caller receives it.
        setResultData();
        finish();
    }

    private void setResultData() {
        TimePeriod period = picker.getTimePeriod();
        List<Integer> weekDays = new ArrayList<>();
        int cnt = weekLayout.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            if (weekLayout.getChildAt(i).isSelected()) {
                // Child i is stored as (i + 1) % 7: child 0 becomes 1 and child 6 becomes 0, so
                // children 0 and 6 sort to [0, 1].
                weekDays.add((i + 1) % 7);
            }
        }
        Collections.sort(weekDays);
        period.setDayOfWeekList(weekDays);

        AppLog.error(TAG, "result:" + period.toString());

        Intent data = new Intent();
        data.putExtra(KEY_OPERATE, operate);
        // The period returned is the picker's object with the selected days written into it.
        data.putExtra(KEY_PERIOD, period);
        data.putExtra(KEY_INDEX, index);
        setResult(RESULT_OK, data);
    }

    private void showSaveDialog() {
        saveDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "saveDialog");
    }

    /**
     * isOperate true starts the screen in MODE_EDIT, otherwise MODE_CREATE; isAllowZeroEnd
     * defaults to true, the same default onStart uses.
     */
    public static class SelectTimePeriodParams {
        public boolean isOperate;
        public int index = -1;
        public TimePeriod period;
        public String title;
        public boolean isWithoutDay;
        public boolean isAllowZeroEnd = true;
        public boolean isShutdownSettings;
    }

    /**
     * Result comes back to the caller's onActivityResult under requestCode, with the extras
     * KEY_OPERATE, KEY_PERIOD and KEY_INDEX.
     */
    public static void start(Activity activity, @NonNull SelectTimePeriodParams params, int requestCode) {
        Intent intent = new Intent(activity, SelectTimePeriodActivity.class);
        intent.putExtra(KEY_OPERATE, params.isOperate ? MODE_EDIT : MODE_CREATE);
        intent.putExtra(KEY_PERIOD, params.period);
        intent.putExtra(KEY_INDEX, params.index);
        intent.putExtra(KEY_TITLE, params.title);
        intent.putExtra(KEY_IS_SHUTDOWN_SETTINGS, params.isShutdownSettings);
        intent.putExtra(KEY_IS_WITHOUT_DAY, params.isWithoutDay);
        intent.putExtra(KEY_IS_ALLOW_ZERO_END, params.isAllowZeroEnd);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_period);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 共享变量解析
        Intent intent = getIntent();
        originalPeriod = intent.getParcelableExtra(KEY_PERIOD);
        if (!periodApplied) {
            // Skipped on later onStart calls so user edits in the picker are not overwritten.
            picker.setTimePeriod(originalPeriod);
        }
        picker.setAllowZeroEnd(intent.getBooleanExtra(KEY_IS_ALLOW_ZERO_END, true));

        operate = intent.getIntExtra(KEY_OPERATE, MODE_CREATE);
        isShutdownSettings = intent.getBooleanExtra(KEY_IS_SHUTDOWN_SETTINGS, false);

        // 创建还是编辑
        if (operate == MODE_EDIT) {
            deleteView.setVisibility(View.VISIBLE);
            // index is read only in edit mode; in create mode it stays -1 and is returned as -1.
            index = intent.getIntExtra(KEY_INDEX, -1);
        } else if (operate == MODE_CREATE) {
            deleteView.setVisibility(View.INVISIBLE);
        }
        titleView.setTitle(intent.getStringExtra(KEY_TITLE));
        boolean isWithoutDay = intent.getBooleanExtra(KEY_IS_WITHOUT_DAY, false);
        // Hides the day row; setResultData still reads the week children, so the default first-day
        // selection is returned.
        if (isWithoutDay) {
            cyclePeriodTitle.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
        } else {
            cyclePeriodTitle.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.VISIBLE);
        }
        // 周天显示
        if (!periodApplied) {
            refreshWeekSelection();
            periodApplied = true;
        }
        // Runs on every onStart, so a fresh presenter is built each time.
        this.initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    @Override
    public void updateControls() {
        this.titleView = findViewById(R.id.view_title);
        this.picker = findViewById(R.id.view_picker);
        this.cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
        this.weekLayout = findViewById(R.id.view_week);
        this.deleteView = findViewById(R.id.view_delete);
        this.loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void initViews() {
        // Passes null, so the presenter's model is always null here.
        this.startPresenter(null);
    }

    private void startPresenter(CommonDeviceCapacity deviceCapacity) {
        this.selectTimePeriodPresenter = this.createPresenter(deviceCapacity);
        // onFinish2 switches the picker to show minutes; onStart4 does nothing.
        this.selectTimePeriodPresenter.onFinish2();
        this.selectTimePeriodPresenter.onStart4();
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
    public void refreshUi() {

    }

    @Override
    public void onClick(View view) {
        // The delete result carries only the operation and index, no period.
        if (view.getId() == R.id.view_delete) {
            Intent data = new Intent();
            data.putExtra(KEY_OPERATE, MODE_DELETE);
            data.putExtra(KEY_INDEX, index);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void hideError() {
        // Tapping the title bar behaves like the back button, including the save prompt.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
        deleteView.setOnClickListener(this);
        // onBackPressed calls saveDialog.isVisible, so the dialog has to be built here before any
        // back press.
        saveDialog = new ConfirmDialog();
        saveDialog.setTitle(getString(R.string.reminder));
        saveDialog.setHintText(getString(R.string.hint_save_editor));
        saveDialog.setGravity(Gravity.CENTER);
        saveDialog.setConfirmText(getString(R.string.hint_save));
        saveDialog.setCancelText(getString(R.string.hint_not_save));
        saveDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                finish();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                // If saveResult's checks fail, the toast appears and the activity stays open.
                saveResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In shutdown mode, a duration outside the allowed range leaves without prompting and
        // without setting a result.
        if (isShutdownSettings && (!isDurationMoreThan(1740) || !isDurationLessThan(60 * 60 * 20))) {
            super.onBackPressed();
        } else if (saveDialog.isVisible()) {
            saveDialog.dismiss();
        } else {
            // Create mode always prompts; edit mode prompts only when the period differs from the
            // original.
            if (operate == MODE_CREATE || hasChanged()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private class SelectTimePeriodPresenter implements TaskCallback, View.OnClickListener {
        /**
         * activity and view both point to the outer instance; model holds the capacity passed in.
         */
        final SelectTimePeriodActivity activity = SelectTimePeriodActivity.this;
        protected SelectTimePeriodActivity view;
        private CommonDeviceCapacity model;

        public SelectTimePeriodPresenter(CommonDeviceCapacity deviceCapacity) {
            this.view = SelectTimePeriodActivity.this;
            this.model = deviceCapacity;
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
            // 选择器显示分钟
            this.activity.picker.setHourOnly(false);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
