/*
 * Shows one time-period row: the repeat-days text and a start-to-end time text, using a cross-day
 * format when the end is beyond 86400 seconds. It handles touches itself and calls performClick
 * only when the finger lifts within the touch slop of where it went down. Enabling or disabling
 * the row also toggles each of its children.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.alarm.TimePeriod;

import java.util.Locale;

public class TimePeriodsItemView extends ConstraintLayout  {
    private static final String TAG = TimePeriodsItemView.class.getSimpleName();
    private boolean checked = false;
    private ItemCheckListener checkChangedListener;
    private TextView periodText;
    private TimePeriod timePeriod;
    /**
     * The system distance in pixels a finger may move and still count as a tap.
     */
    private final int touchSlop;
    private float touchDownX;
    private float touchDownY;
    private TextView weekText;

    public TimePeriodsItemView(Context context) {
        this(context, null);
    }

    public TimePeriodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.item_time_period_view, this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initViews();
    }

    private void initViews() {
        periodText = findViewById(R.id.view_period);
        weekText = findViewById(R.id.view_week);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            // 下压的时候记录位置
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                break;
            // 抬起的时候判断位置
            case MotionEvent.ACTION_UP:
                // Both axes must stay strictly under the slop, so dragging the list does not also
                // click the row.
                if (Math.abs(x - touchDownX) < touchSlop && Math.abs(y - touchDownY) < touchSlop) {
                    this.performClick();
                }
                break;
        }
        // When disabled this returns false on ACTION_DOWN, which declines the gesture, so no UP
        // arrives and no click fires.
        return isEnabled();
    }

    /**
     * @return 不增加任何事件处理, 由 {@link OnClickListener} 处理
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void bind(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
        setWeekText(timePeriod.getRepeatDaysText(getResources()));
        int startSec = timePeriod.getBeginTime();
        int endSec = timePeriod.getEndTime();
        String text;
        // Example: begin 79200 and end 108000 is past one day, so it shows 22:00 and
        // (108000-86400)/3600 = 6 with 108000/60%60 = 0 minutes. Minutes need no folding because
        // 86400 is a whole number of minutes.
        if (endSec > 86400) {
            text = String.format(Locale.getDefault(), getResources().getString(R.string.plan_time_format_cross_day),
                    startSec / 3600, startSec / 60 % 60, (endSec - 86400) / 3600, endSec / 60 % 60);
        } else {
            text = String.format(Locale.getDefault(), getResources().getString(R.string.plan_time_format_in_one_day),
                    startSec / 3600, startSec / 60 % 60, endSec / 3600, endSec / 60 % 60);
        }
        setTimePeriodText(text);
    }

    public void setChecked(boolean isChecked) {
        if (this.checked == isChecked) return;
        // Only stores the flag.
        this.checked = isChecked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children follow the row's enabled state as well.
        for (int i = 0, count = this.getChildCount(); i < count; i++) {
            this.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * 设置勾选状态改变监听器
     *
     * @param li 要设置的监听器
     */
    public void setOnCheckChangedListener(ItemCheckListener li) {
        this.checkChangedListener = li;
    }

    /**
     * 整个视图的点击需要根据是否正在移动的状态来增加特别的处理
     * 如果只是点击, 交给 {@link OnClickListener} 来处理
     *
     * @param l 点击监听器
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setTimePeriodText(String text) {
        periodText.setText(text);
    }

    public void setWeekText(String text) {
        weekText.setText(text);
    }

    public interface ItemCheckListener {
        void onCheckChanged(View v, boolean isChecked);
    }
}
