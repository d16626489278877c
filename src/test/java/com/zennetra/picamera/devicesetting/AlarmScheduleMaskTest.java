/*
 * Tests how `AlarmTimeRectView` converts a week of seven per-day hour masks in and out, including
 * how a wrong-length input is handled.
 */
package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertArrayEquals;

import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleMaskTest {
    @Test
    public void hourBitsRoundTripWithMarkerBitAndHighBitsDropped() {
        AlarmTimeRectView view = new AlarmTimeRectView(RuntimeEnvironment.getApplication(), null);
        // day 0 08:00-18:00, day 1 00-01 and 23-24, day 2 only a stray bit 25 (no hour)
        int[] week = {0x3FF00, 1 | 1 << 23, 1 << 25, 0, 0, 0, 0};
        view.setDataFromIntBit(week);
        int mark = 1 << 31;
        // On read-back every day carries bit 31, and bits above the 24 hours are dropped: day 2's
        // bit 25 comes back as the mark alone.
        int[] expected = {mark | week[0], mark | week[1], mark, mark, mark, mark, mark};
        assertArrayEquals(expected, view.getWeekDaysAsIntBit());
        // a wrong-length mask leaves the committed schedule as it was
        view.setDataFromIntBit(new int[]{0xFFFFFF});
        assertArrayEquals(expected, view.getWeekDaysAsIntBit());
    }
}
