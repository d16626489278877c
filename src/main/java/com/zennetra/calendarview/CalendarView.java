/*
 * Keeps the calendar state: today, the selected day, the month on display, the scheme texts and an
 * optional date range held as yyyyMMdd numbers. Each showMonth call builds the 42-day grid, copies
 * each day's scheme text from the map and hands the grid to the MonthView. The MonthView draws the
 * grid and calls back scrollMonth on a swipe and onDayClick on a tap. A click passes the range,
 * intercept and non-scheme checks, in that order, before it changes the selection and notifies
 * listeners.
 */
package com.zennetra.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennetra.picamera.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar with a single selected day, days marked by schemes (keyed by
 * {@link Calendar#toString()}) and an optional selectable range. The page is drawn by the
 * {@link MonthView} subclass named by the month_view attribute; a swipe pages the month.
 */
public class CalendarView extends FrameLayout {

    /**
     * Called from showMonth only when the displayed year or month actually changes, so update and
     * scheme edits do not trigger it.
     */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        /**
         * isClick is true for a tapped day and false when scrollToCalendar reports the selection.
         */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnNonSchemeInterceptListener {
        void onNonSchemeInterceptClick(Calendar calendar);
    }

    /**
     * When onCalendarIntercept returns true for a tapped day, onCalendarInterceptClick is called
     * instead of selecting the day.
     */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final MonthView monthView;
    private final Calendar today;
    /**
     * Keys must be yyyyMMdd strings as made by Calendar.toString, or showMonth never finds them.
     */
    private final Map<String, Calendar> schemes = new HashMap<>();
    /**
     * Compared by date, not identity, against the fresh grid days built on every showMonth.
     */
    private Calendar selected;
    private int displayYear;
    private int displayMonth;
    /**
     * Inclusive bounds as yyyyMMdd numbers; the defaults let every date through.
     */
    private int minDate = 0;
    private int maxDate = Integer.MAX_VALUE;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnNonSchemeInterceptListener nonSchemeListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthViewClass = a.getString(R.styleable.CalendarView_month_view);
        monthView = createMonthView(context, monthViewClass);
        monthView.mSchemePaint.setColor(a.getColor(R.styleable.CalendarView_scheme_theme_color, 0xFFFF6F00));
        monthView.mSelectedPaint.setColor(a.getColor(R.styleable.CalendarView_selected_theme_color, 0xFF2196F3));
        monthView.mSelectTextPaint.setColor(a.getColor(R.styleable.CalendarView_selected_text_color, Color.WHITE));
        monthView.mCurMonthTextPaint.setColor(a.getColor(R.styleable.CalendarView_current_month_text_color, Color.BLACK));
        monthView.mOtherMonthTextPaint.setColor(a.getColor(R.styleable.CalendarView_other_month_text_color, Color.LTGRAY));
        monthView.mCurDayTextPaint.setColor(a.getColor(R.styleable.CalendarView_current_day_text_color, 0xFF2196F3));
        monthView.mSchemeTextPaint.setColor(a.getColor(R.styleable.CalendarView_scheme_text_color, Color.BLACK));
        a.recycle();
        // MonthView draws nothing and cannot page or select until this link is set.
        monthView.calendarView = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        today.setCurrentDay(true);
        today.setCurrentMonth(true);
        selected = today;
        showMonth(today.getYear(), today.getMonth());
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className != null) {
            try {
                // The named class must have a public constructor taking a Context; any reflective
                // failure surfaces as IllegalArgumentException from the CalendarView constructor.
                return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("month_view " + className, e);
            }
        }
        return new MonthView(context) {
            @Override
            protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
                canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f, mSelectedPaint);
                // Returning true lets MonthView also draw the scheme dot on a selected day.
                return true;
            }

            @Override
            protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
                canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
            }

            @Override
            protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
                // The default text ignores today and scheme state: selected days use the select
                // paint, all others the current-month or other-month paint.
                canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine + y,
                        isSelected ? mSelectTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without an exact height, forces six rows of 48 dp; e.g. at density 2 that is 576 px.
            int h = (int) (6 * 48 * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void showMonth(int year, int month) {
        boolean changed = year != displayYear || month != displayMonth;
        displayYear = year;
        displayMonth = month;
        // The grid is rebuilt on every call, so scheme changes show after update; days with no map
        // entry get a null scheme.
        List<Calendar> days = CalendarUtil.monthGrid(year, month, today);
        for (Calendar day : days) {
            Calendar scheme = schemes.get(day.toString());
            day.setScheme(scheme == null ? null : scheme.getScheme());
        }
        monthView.setDays(days);
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Pages by delta months, not past the months of the range. */
    void scrollMonth(int delta) {
        // Counts months from year zero to add the delta; e.g. December 2023 plus 1 gives index
        // 24288, which is January 2024 with key 202401.
        int index = displayYear * 12 + displayMonth - 1 + delta;
        int monthKey = (index / 12) * 100 + index % 12 + 1;
        // Compares yyyyMM against the range bounds with the day dropped, so a month the range only
        // partly covers can still be shown.
        if (monthKey < minDate / 100 || monthKey > maxDate / 100) {
            return;
        }
        showMonth(index / 12, index % 12 + 1);
    }

    void onDayClick(Calendar day, boolean nonSchemeClickable) {
        // Out-of-range days are reported and never selected.
        if (day.toInt() < minDate || day.toInt() > maxDate) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        // Only when the MonthView asks for it does a day without a scheme go to the non-scheme
        // listener, and it then stays unselected.
        if (nonSchemeClickable && !day.hasScheme()) {
            if (nonSchemeListener != null) {
                nonSchemeListener.onNonSchemeInterceptClick(day);
            }
            return;
        }
        selected = day;
        // Tapping a day spilled in from a neighbouring month pages to that month, which may fire
        // the month listener.
        if (!day.isCurrentMonth()) {
            showMonth(day.getYear(), day.getMonth());
        } else {
            monthView.invalidate();
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    /**
     * Lets MonthView subclasses ask the same intercept question that is used for clicks.
     */
    boolean isIntercepted(Calendar calendar) {
        return interceptListener != null && interceptListener.onCalendarIntercept(calendar);
    }

    /**
     * Today's values, not the displayed month's.
     */
    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** The first day of the month on display. */
    public Calendar getDisplayCalender() {
        // A new object with no scheme or flags on each call.
        return new Calendar(displayYear, displayMonth, 1);
    }

    /** Never null: an empty Calendar once the selection is cleared. */
    public Calendar getSelectedCalendar() {
        // Returns the live object, so changing its date moves the drawn selection.
        return selected;
    }

    public void clearSingleSelect() {
        // An empty Calendar has year 0, so it equals no grid day and nothing is drawn selected.
        selected = new Calendar();
        monthView.invalidate();
    }

    public void scrollToCurrent() {
        // Does not notify the select listener.
        selected = today;
        showMonth(today.getYear(), today.getMonth());
    }

    /** Selects the day and shows its month; invokeListener also reports it as a non-click select. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        // The target is flagged as in the displayed month because showMonth switches to its month
        // below.
        Calendar target = new Calendar(year, month, day);
        target.setCurrentDay(target.equals(today));
        target.setCurrentMonth(true);
        Calendar scheme = schemes.get(target.toString());
        target.setScheme(scheme == null ? null : scheme.getScheme());
        selected = target;
        showMonth(year, month);
        if (invokeListener && selectListener != null) {
            selectListener.onCalendarSelect(target, false);
        }
    }

    public void setRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // e.g. 2024, 3, 5 gives 20240305, and the displayed yyyyMM is compared with 202403.
        minDate = startYear * 10000 + startMonth * 100 + startDay;
        maxDate = endYear * 10000 + endMonth * 100 + endDay;
        int month = displayYear * 100 + displayMonth;
        // Only moves the display into the range; the selection is left as it is.
        if (month < minDate / 100) {
            showMonth(startYear, startMonth);
        } else if (month > maxDate / 100) {
            showMonth(endYear, endMonth);
        }
    }

    /** Replaces every scheme; null clears them. */
    public void setSchemeDate(Map<String, Calendar> map) {
        // The map's own keys are used, so they must be yyyyMMdd strings to mark any day.
        schemes.clear();
        if (map != null) {
            schemes.putAll(map);
        }
        update();
    }

    public void addSchemeDate(Calendar calendar) {
        schemes.put(calendar.toString(), calendar);
        update();
    }

    public void addSchemeDate(Map<String, Calendar> map) {
        schemes.putAll(map);
        update();
    }

    public void update() {
        // Redraws the same month, so the month listener is not called.
        showMonth(displayYear, displayMonth);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnNonSchemeCalendarInterceptListener(OnNonSchemeInterceptListener listener) {
        nonSchemeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }
}
