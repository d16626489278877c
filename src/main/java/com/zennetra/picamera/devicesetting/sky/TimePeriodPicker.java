/*
 * Lets the user pick a daily period on four cyclic wheels (start hour, start minute, end hour, end
 * minute) and converts it to and from a TimePeriod counted in seconds from midnight. Every wheel
 * change runs onTimeChanged, which refreshes the same-day or next-day hint and, when allowZeroEnd
 * is false, moves an all-zero selection to end at 23:59. getTimePeriod adds 86400 to an end that
 * is not after the start, and setTimePeriod folds the end back into one day. Each wheel index is
 * read directly as the hour or minute, which works because every adapter starts at 0.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.alarm.TimePeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示时间段, 分别为开始时间, 结束时间和是否次日标识
 * 注意到底层的时间段是一个以秒存储的时间段, 没有定义为时分
 */
public class TimePeriodPicker extends ConstraintLayout implements OnItemSelectedListener {
    private static final String TAG = TimePeriodPicker.class.getSimpleName();
    /**
     * When false, a 00:00 to 00:00 selection is rewritten to 00:00 to 23:59 on each change.
     */
    private boolean allowZeroEnd = true;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    private TextView endDayHint;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    /**
     * getTimePeriod writes into this same object, so after setTimePeriod it returns that copy with
     * only begin and end overwritten.
     */
    private TimePeriod timePeriod;

    public TimePeriodPicker(@NonNull Context context) {
        this(context, null);
    }

    public TimePeriodPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePeriodPicker(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        View root = ViewGroup.inflate(context, R.layout.layout_time_period_picker, this);
        startHourWheel = root.findViewById(R.id.view_start_hour);
        startMinuteWheel = root.findViewById(R.id.view_start_minute);
        endHourWheel = root.findViewById(R.id.view_end_hour);
        endMinuteWheel = root.findViewById(R.id.view_end_minute);
        endDayHint = root.findViewById(R.id.view_end_day_hint);
        initWheels();
        initAdapters();
        startHourWheel.setOnItemSelectedListener(this);
        startMinuteWheel.setOnItemSelectedListener(this);
        endHourWheel.setOnItemSelectedListener(this);
        endMinuteWheel.setOnItemSelectedListener(this);
    }

    private void initAdapters() {
        // Defaults are start 00:00 and end 23:59, so a fresh picker covers one whole day on the
        // same day.
        startHourWheel.setAdapter(new NumberWheelAdapter(0, 23));
        startHourWheel.setCurrentItem(0);
        startMinuteWheel.setAdapter(new NumberWheelAdapter(0, 59));
        startMinuteWheel.setCurrentItem(0);
        endHourWheel.setAdapter(new NumberWheelAdapter(0, 23));
        endHourWheel.setCurrentItem(23);
        endMinuteWheel.setAdapter(new NumberWheelAdapter(0, 59));
        endMinuteWheel.setCurrentItem(59);
    }

    private void initWheels() {
        startHourWheel.setItemsVisibleCount(5);
        startHourWheel.setDividerColor(Color.TRANSPARENT);
        startHourWheel.setLineSpacingMultiplier(1.5f);
        // Cyclic, so scrolling past the last item wraps to 0.
        startHourWheel.setCyclic(true);
        startHourWheel.setTextColorOut(0xFFC7C7C7);
        startHourWheel.setTextColorCenter(0xFF000000);
        startMinuteWheel.setItemsVisibleCount(5);
        startMinuteWheel.setDividerColor(Color.TRANSPARENT);
        startMinuteWheel.setLineSpacingMultiplier(1.5f);
        startMinuteWheel.setCyclic(true);
        endHourWheel.setItemsVisibleCount(5);
        endHourWheel.setDividerColor(Color.TRANSPARENT);
        endHourWheel.setLineSpacingMultiplier(1.5f);
        endHourWheel.setCyclic(true);
        endMinuteWheel.setItemsVisibleCount(5);
        endMinuteWheel.setDividerColor(Color.TRANSPARENT);
        endMinuteWheel.setLineSpacingMultiplier(1.5f);
        endMinuteWheel.setCyclic(true);
    }

    private void updateEndDayHint() {
        // Seconds since midnight, e.g. 22:30 gives 22*3600+30*60 = 81000; equal start and end
        // count as the next day, the same rule getTimePeriod uses.
        int startTime = startHourWheel.getCurrentItem() * 3600 + startMinuteWheel.getCurrentItem() * 60;
        int endTime = endHourWheel.getCurrentItem() * 3600 + endMinuteWheel.getCurrentItem() * 60;
        if (endTime > startTime) {
            endDayHint.setText(R.string.current_day);
        } else {
            endDayHint.setText(R.string.morrow);
        }
    }

    private void onTimeChanged() {
        updateEndDayHint();
        if (!allowZeroEnd) {
            resetZeroEnd();
        }
    }

    private void resetZeroEnd() {
        // Only the exact all-zero case changes; it becomes 00:00 to 23:59 and the hint is set to
        // the same day directly.
        if (startHourWheel.getCurrentItem() == 0 &&
                startMinuteWheel.getCurrentItem() == 0 &&
                endHourWheel.getCurrentItem() == 0 &&
                endMinuteWheel.getCurrentItem() == 0) {
            endHourWheel.setCurrentItem(23);
            endMinuteWheel.setCurrentItem(59);
            endDayHint.setText(R.string.current_day);
        }
    }

    /**
     * 获取所选时间段
     *
     * @return 所选时间段
     */
    public TimePeriod getTimePeriod() {
        if (timePeriod == null) {
            timePeriod = new TimePeriod();
        }
        // Example: 22:00 to 06:00 gives start 79200 and end 21600; the end is not later, so the
        // stored end becomes 21600+86400 = 108000.
        int start = startHourWheel.getCurrentItem() * 3600 + startMinuteWheel.getCurrentItem() * 60;
        int end = endHourWheel.getCurrentItem() * 3600 + endMinuteWheel.getCurrentItem() * 60;
        timePeriod.setBeginTime(start);
        timePeriod.setEndTime(end);
        if (end > start) {
            timePeriod.setEndTime(end);
        } else {
            // 结束时刻不晚于开始时刻时, 表示结束于次日
            timePeriod.setEndTime(end + 86400);
        }
        return timePeriod;
    }

    @Override
    public void onItemSelected(int index) {
        onTimeChanged();
    }

    public boolean isAllowZeroEnd() {
        return allowZeroEnd;
    }

    public void setAllowZeroEnd(boolean allowZeroEnd) {
        this.allowZeroEnd = allowZeroEnd;
    }

    /**
     * Only hides the minute wheels; their current positions still count in getTimePeriod and the
     * hint.
     */
    public void setHourOnly(boolean b) {
        int visible = b ? View.GONE : View.VISIBLE;
        endMinuteWheel.setVisibility(visible);
        startMinuteWheel.setVisibility(visible);
    }

    /**
     * 设置时间段, 包括开始时间和结束时间
     * 结束时间超过一天时, 只按一天内的时刻显示
     *
     * @param timePeriod 设置的时间段
     */
    public void setTimePeriod(TimePeriod timePeriod) {
        // Keeps a copy, so later writes by getTimePeriod leave the caller's object alone; null
        // starts from a new TimePeriod.
        if (timePeriod != null) {
            this.timePeriod = new TimePeriod(timePeriod);
        } else {
            this.timePeriod = new TimePeriod();
        }
        startHourWheel.setCurrentItem(this.timePeriod.getBeginTime() / 3600);
        startMinuteWheel.setCurrentItem(this.timePeriod.getBeginTime() / 60 % 60);
        // The end is folded into one day first: 95400 gives 95400 % 86400 = 9000, hour 2, and
        // 95400 / 60 % 60 = 30 minutes. The begin is not folded, so it must be below 86400 to land
        // on items 0..23.
        endHourWheel.setCurrentItem(this.timePeriod.getEndTime() % 86400 / 3600);
        endMinuteWheel.setCurrentItem(this.timePeriod.getEndTime() / 60 % 60);
        // Applies the hint and zero-end rule just as a user scroll would.
        onTimeChanged();
    }

    /**
     * Items are min..max in order, so with min 0 each index equals its value, which all the
     * getCurrentItem() arithmetic above depends on.
     */
    private class NumberWheelAdapter implements WheelAdapter {
        private List<Integer> items;

        public NumberWheelAdapter(int min, int max) {
            items = new ArrayList<>();
            for (int i = min; i <= max; i++) {
                items.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int indexOf(Object o) {
            return items.indexOf(o);
        }
    }
}
