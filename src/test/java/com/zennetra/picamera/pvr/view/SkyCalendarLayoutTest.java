/*
 * Lays out the calendar at a fixed 700 by 600, marks one day of March 2024 as having records, and
 * taps grid cells to check that only the marked day gets selected while an unmarked one goes to
 * the refusal listener; clearing then leaves an empty selection.
 */
package com.zennetra.picamera.pvr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkyCalendarLayoutTest {

    /** Taps the day cell at (col,row) of the month grid. */
    private static void tap(View month, int col, int row) {
        // Touches 5 px inside the cell's top-left corner on a grid of 7 columns and 6 rows: with a
        // month 700 px wide, column 6 starts at 600, so x is 605.
        float x = month.getWidth() / 7f * col + 5, y = month.getHeight() / 6f * row + 5;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms later at the same point, so the pair reads as one tap with no
        // movement.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dayWithRecordsIsSelectedAndDayWithoutIsRefused() {
        SkyCalendarLayout layout = new SkyCalendarLayout(RuntimeEnvironment.getApplication());
        layout.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 700, 600);
        CalendarView calendarView = layout.findViewById(R.id.view_calendar);

        // March 2024 starts on a Friday: grid cell (5,0) is the 1st, (6,0) the 2nd
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Clearing first drops the current time of day, so the set date is local midnight; month 2
        // is March, since Calendar months count from 0.
        c.clear();
        c.set(2024, 2, 1);
        Calendar first = new Calendar(c.getTimeInMillis(), "rec");
        Map<String, Calendar> schemes = new HashMap<>();
        schemes.put(first.toString(), first);
        layout.setSchemeCalender(schemes);
        // One day later, 2 March, is selected; the display month comes back counted from 1, hence
        // 3.
        layout.setSelectedCalendarTime(c.getTimeInMillis() + 86400000L);
        assertEquals(2024, layout.getDisplayYear());
        assertEquals(3, layout.getDisplayMonth());

        final List<Calendar> selected = new ArrayList<>();
        final List<Calendar> refused = new ArrayList<>();
        layout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                selected.add(calendar);
            }
        });
        layout.setOnNonSchemeInterceptListener(refused::add);

        View month = calendarView.getChildAt(0);
        // The 2nd carries no scheme, so the tap reaches only the refusal listener.
        tap(month, 6, 0);
        assertTrue(selected.isEmpty());
        assertEquals("20240302", refused.get(0).toString());

        tap(month, 5, 0);
        assertEquals("20240301", selected.get(0).toString());
        assertTrue(selected.get(0).hasScheme());
        assertEquals(first, calendarView.getSelectedCalendar());

        // clearing the selection leaves an empty day, never null
        layout.clearSingleSelect();
        assertEquals(new Calendar(), calendarView.getSelectedCalendar());
        assertNull(calendarView.getSelectedCalendar().getScheme());
    }
}
