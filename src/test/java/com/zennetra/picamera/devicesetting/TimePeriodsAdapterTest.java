/*
 * Checks the time-period adapter's overlap, gap-conflict and all-day rules, with periods given as
 * seconds of the day plus a list of weekdays.
 */
package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.devicesetting.sky.TimePeriodsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePeriodsAdapterTest {
    /**
     * Builds a period from begin and end seconds. The third constructor value is fixed at 1, and
     * the days are copied into a mutable list.
     */
    private static TimePeriod period(int begin, int end, Integer... days) {
        TimePeriod p = new TimePeriod(begin, end, 1);
        p.setDayOfWeekList(new ArrayList<>(Arrays.asList(days)));
        return p;
    }

    @Test
    public void overlapSkipsOwnRowAndNeedsSharedDay() {
        List<TimePeriod> rows = new ArrayList<>();
        rows.add(period(3600, 7200, TimePeriod.MONDAY));
        TimePeriodsAdapter adapter = new TimePeriodsAdapter(rows);
        TimePeriod edited = period(5000, 9000, TimePeriod.MONDAY);
        assertTrue(adapter.isOverlappingAny(edited));
        // Index 0 is the row being edited, so it is skipped, and no other row is left to overlap
        // with.
        assertFalse(adapter.isOverlapping(0, edited));
        assertFalse(adapter.isOverlappingAny(period(5000, 9000, TimePeriod.TUESDAY)));
        // A period starting at 7200, exactly where the Monday row ends, does not count as
        // overlapping.
        assertFalse(adapter.isOverlappingAny(period(7200, 9000, TimePeriod.MONDAY)));
        // the reboot/cruise gap rule: a start within the interval after an end conflicts
        assertTrue(adapter.isConflicting(-1, period(9000, 10000, TimePeriod.MONDAY), 1800));
        // The row ends at 7200, so a start at 9000 is 1800 seconds later and falls inside the 1800
        // interval. A start at 9100 is 1900 seconds later and is clear.
        assertFalse(adapter.isConflicting(-1, period(9100, 10000, TimePeriod.MONDAY), 1800));
    }

    @Test
    public void allDayMeansSevenFullDayRows() {
        TimePeriod[] week = new TimePeriod[7];
        // Each day runs from second 0 to 86399, the last second of an 86400-second day.
        for (int i = 0; i < 7; i++) week[i] = period(0, 86399, i);
        assertTrue(TimePeriodsAdapter.isAllDay(week));
        week[3] = period(0, 86398, 3);
        assertFalse(TimePeriodsAdapter.isAllDay(week));
        assertFalse(TimePeriodsAdapter.isAllDay(TimePeriod.createDefaults()));
    }
}
