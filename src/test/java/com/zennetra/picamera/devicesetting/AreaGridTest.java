/*
 * Tests `DeviceAlarmUtil`'s detection grid. A rectangle string parses back to its bounds, a
 * rectangle string round-trips through the parse and build calls, and an empty string reads as the
 * whole frame.
 */
package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

import device.alarm.util.DeviceAlarmUtil;

public class AreaGridTest {
    @Test
    public void rectangleGridReadsBackAsItsBoundsAndEmptyMeansWholeFrame() {
        // The asserts read the arguments as left 3, top 2, right 30 and bottom 5, with 30 beyond
        // the grid's columns.
        String desc = DeviceAlarmUtil.buildRectGridString(3, 2, 30, 5);
        Map<String, Integer> area = DeviceAlarmUtil.parseDetectArea(desc);
        // right is clipped to the last of the 22 columns
        assertEquals(Integer.valueOf(3), area.get("leftIndex"));
        assertEquals(Integer.valueOf(2), area.get("topIndex"));
        assertEquals(Integer.valueOf(DeviceAlarmUtil.GRID_COLUMNS - 1), area.get("rightIndex"));
        assertEquals(Integer.valueOf(5), area.get("bottomIndex"));
        assertEquals(desc, DeviceAlarmUtil.toGridString(DeviceAlarmUtil.parseGridString(desc)));

        // An empty description spans from column 0 down to the last row.
        Map<String, Integer> none = DeviceAlarmUtil.parseDetectArea("");
        assertEquals(Integer.valueOf(0), none.get("leftIndex"));
        assertEquals(Integer.valueOf(DeviceAlarmUtil.GRID_ROWS - 1), none.get("bottomIndex"));
    }
}
