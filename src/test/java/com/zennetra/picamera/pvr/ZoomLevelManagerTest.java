/*
 * Pins down the time ruler's zoom levels and the seek search over recorded ranges with fixed
 * millisecond values: the coarse level's span, mark rounding and mark levels, the level picked for
 * a range, and where a start time lands.
 */
package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.pvr.view.TimeConverter;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ZoomLevelManagerTest {

    @Test
    public void rulerLevelFollowsRangeAndMarksSnapToTheUnit() {
        ZoomLevelManager levels = new ZoomLevelManager();
        // starts at the coarsest level: 5-minute span, marks rounded to the minute
        TimeConverter coarse = levels.getTimeConverter();
        assertEquals(300_000L, coarse.getMinTime());
        // Rounding goes to the nearest minute: 89 999 is under the 90 000 midpoint and falls to 60
        // 000, while 90 000 rises to 120 000.
        assertEquals(60_000L, coarse.toPosition(89_999L));
        assertEquals(120_000L, coarse.toPosition(90_000L));
        assertEquals(1, coarse.getLevelAt(3_600_000L));
        assertEquals(2, coarse.getLevelAt(1_800_000L));
        assertEquals(3, coarse.getLevelAt(600_000L));
        assertEquals(0, coarse.getLevelAt(60_000L));
        assertFalse(levels.isDragging());   // no coarser level

        // a 20-minute range picks the 50 s level; one step finer is 25 s
        levels.updateLevelByDuration(new TimeRange(0, 20 * 60_000L));
        assertEquals(50_000L, levels.getTimeConverter().getMinTime());
        assertTrue(levels.isEnabled());
        assertEquals(25_000L, levels.getTimeConverter().getMinTime());
    }

    @Test
    public void nearestStartSkipsGapsAndEndsAtMinusOne() {
        List<TimeRange> day = Arrays.asList(new TimeRange(1_000, 2_000), new TimeRange(5_000, 6_000));
        // 1 500 lies inside the first range and comes back unchanged; 3 000 sits in the gap and
        // moves on to the next start.
        assertEquals(1_500L, TimeRange.findNearestStartTime(day, 1_500));
        assertEquals(5_000L, TimeRange.findNearestStartTime(day, 3_000));
        assertEquals(-1L, TimeRange.findNearestStartTime(day, 7_000));
    }
}
