/*
 * Wraps a CalendarView, inflated from a portrait or landscape layout chosen by a styled attribute,
 * beneath a title that names the shown month. When the CalendarView changes month, the title and
 * the stored year and month are updated, and then the listener set through
 * setOnMonthChangeListener is called. Other listeners, scheme dates, ranges and selection calls
 * pass straight through to the CalendarView. The layout hides itself when its title is tapped
 * (INVISIBLE) or when a tap lands outside every child (GONE).
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;

import java.util.Map;

public class SkyCalendarLayout extends ConstraintLayout {
    private static final String TAG = "SkyCalendarLayout";

    public static final int VIEW_PORTRAIT = 0;
    public static final int VIEW_LANDSCAPE = 1;
    protected static final int NO_VALUE = Integer.MIN_VALUE;

    /**
     * Stay NO_VALUE until a month change or setSelectedCalendarTime sets them.
     */
    private int currentYear = NO_VALUE;
    private int currentMonth = NO_VALUE;
    private int orientation;
    private CalendarView calendarView;
    private Rect hitRect = new Rect();
    private TextView titleView;
    private CalendarView.OnMonthChangeListener monthChangeListener;


    public SkyCalendarLayout(@NonNull Context context) {
        this(context, null);
    }

    public SkyCalendarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SkyCalendarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkyCalendarLayout);
        AppLog.debug(TAG, "SkCalendarLayout: " + a.hasValue(0));
        // Attribute index 0 selects the layout; any value other than VIEW_PORTRAIT gives the
        // landscape one.
        orientation = a.getInt(0, VIEW_PORTRAIT);
        a.recycle();
        AppLog.debug(TAG, "SkCalendarLayout: " + orientation);

        // Inflating with this as the root adds the layout's views as children, which initViews
        // then looks up by id, so both layouts must contain view_calendar and view_calendar_title.
        ViewGroup.inflate(context,
                    orientation == VIEW_PORTRAIT ? R.layout.view_pvr_portrait_calendar
                            : R.layout.view_pvr_landscape_calendar, this);

        initViews();
    }

    private void initViews() {
        calendarView = findViewById(R.id.view_calendar);
        titleView = findViewById(R.id.view_calendar_title);
        // The title is filled once here so it already shows a month before any change callback
        // arrives.
        calendarView.scrollToCurrent();
        showMonth(calendarView.getCurYear(), calendarView.getCurMonth());

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                AppLog.debug(TAG, "year: " + year + ", month: " + month);
                currentYear = year;
                currentMonth = month;
                showMonth(year, month);
                // The outer listener is read when the callback fires, so it may be set before or
                // after this wiring.
                if (monthChangeListener != null) {
                    monthChangeListener.onMonthChange(year, month);
                }
            }
        });

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the layout's space, unlike the GONE used for a tap outside the
                // children.
                setVisibility(INVISIBLE);
            }
        });
    }

    /** The title names the month on show. */
    private void showMonth(int year, int month) {
        titleView.setText(getContext().getString(R.string.playback_calendar_month, year, month));
    }

    public int getCurDay() {
        return calendarView.getCurDay();
    }

    public int getCurMonth() {
        return calendarView.getCurMonth();
    }

    public int getCurYear() {
        return calendarView.getCurYear();
    }

    public int getDisplayMonth() {
        return calendarView.getDisplayCalender().getMonth();
    }

    public int getDisplayYear() {
        return calendarView.getDisplayCalender().getYear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down is what lets this view receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                boolean inside = false;
                // Child hit rects are in this layout's coordinates, the same as the event's, so
                // they compare directly. Events reach here only when no child consumed them.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).getHitRect(hitRect);
                    if (hitRect.contains((int) (event.getX()), (int) (event.getY()))) {
                        inside = true;
                    }
                }
                // A tap outside every child hides the calendar
                if (!inside) {
                    setVisibility(GONE);
                }

                break;
            default:
                // Moves and other actions only log a warning and fall through to the superclass.
                Log.w(TAG, "onTouchEvent not match switch case: " + event.getActionMasked());
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnCalendarSelectListener(CalendarView.OnCalendarSelectListener listener) {
         calendarView.setOnCalendarSelectListener(listener);
    }

    public void setOnMonthChangeListener(CalendarView.OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnNonSchemeInterceptListener(CalendarView.OnNonSchemeInterceptListener listener) {
        calendarView.setOnNonSchemeCalendarInterceptListener(listener);
    }

    public void setSchemeCalender(Map<String, Calendar> map) {
        AppLog.debug(TAG, "setSchemeCalender: " + map);
        calendarView.setSchemeDate(map);
    }

    public void setSelectedCalendarTime(long selected) {
        // Today's year and month are read before the calendar is moved to the selected time, so
        // the stored fields hold today rather than the selected date.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        currentYear = cal.get(java.util.Calendar.YEAR);
        currentMonth = cal.get(java.util.Calendar.MONTH) + 1;

        cal.setTimeInMillis(selected);
        // java.util.Calendar.MONTH counts from 0, so 1 is added: a March date gives 2 and is
        // passed on as 3.
        calendarView.scrollToCalendar(cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH) + 1,
                cal.get(java.util.Calendar.DAY_OF_MONTH),
                false,
                false);
    }

    public void addSchemeDate(Calendar calendar) {
        calendarView.addSchemeDate(calendar);
    }

    public void addSchemeDates(Map<String, Calendar> map) {
        calendarView.addSchemeDate(map);
    }

    public void clearSchemeDates() {
        calendarView.setSchemeDate(null);
    }

    public void clearSingleSelect() {
        calendarView.clearSingleSelect();
    }

    @MainThread
    public void update() {
        calendarView.update();
    }

    public void setRange(int startYear, int startMonth, int startDay,
                         int endYear, int endMonth, int endDay) {
        calendarView.setRange(startYear, startMonth, startDay, endYear, endMonth, endDay);
    }
}
