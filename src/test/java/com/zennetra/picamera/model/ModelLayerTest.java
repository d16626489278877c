/*
 * Model-layer checks that need no cloud. Each test builds its inputs from JSON text or literals,
 * then checks the result. The tests cover commands rebuilt from a get reply, image option ranges
 * from encoder specs, and alarm grid strings. They also cover the direction points of a detection
 * line, how copyFrom merges property sets, and JCP time strategies.
 */
package com.zennetra.picamera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.bean.config.ImageOptions;
import com.zennetra.picamera.bean.property.EncoderSpec;
import com.zennetra.picamera.utils.CommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

@RunWith(RobolectricTestRunner.class)
public class ModelLayerTest {

    @Test
    public void replyOfGetIsSentBackAsSetCommand() {
        // A get reply as the device sends it, naming the fill-light get command and carrying a
        // day/night mode of 2.
        DayNightConfig reply = new Gson().fromJson("{\"code\":\"0\",\"service_type\":\"setting\",\"ver\":\"1.0\","
                + "\"cmd_name\":\"SK_SETTING_GET_FILLLIGHT\",\"daynightmode\":2}", DayNightConfig.class);
        // The built command takes the new cmd_name but keeps the reply's service_type and setting
        // fields, so an edited reply can be sent back as a set.
        JsonObject cmd = new JsonParser().parse(CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", reply)).getAsJsonObject();
        assertEquals("SK_SETTING_SET_FILLLIGHT", cmd.get("cmd_name").getAsString());
        assertEquals("setting", cmd.get("service_type").getAsString());
        assertEquals(2, cmd.get("daynightmode").getAsInt());
        // The one-argument form gives just a command with that name.
        assertEquals("SK_SETTING_GET_IMAGE", CommandBuilder.build("SK_SETTING_GET_IMAGE").get("cmd_name").getAsString());
    }

    @Test
    public void imageOptionRangesReadFromSpecs() {
        // Brightness gives its range as a min/max object, while flip gives a list of values.
        List<EncoderSpec> specs = new Gson().fromJson("[{\"name\":\"brightness\",\"specs\":{\"min\":1,\"max\":100}},"
                + "{\"name\":\"flip\",\"specs\":[0,1]}]", new TypeToken<List<EncoderSpec>>() { }.getType());
        ImageOptions options = new ImageOptions(specs);
        assertEquals(100, options.getBrightness().getMax());
        // A spec given as a list yields no range, so its option stays null.
        assertEquals(null, options.getFlip());
    }

    @Test
    public void alarmGridKeepsTheDrawnRectangle() {
        // A rectangle from cell 2, 3 to 5, 7 is turned into a grid string and parsed back, and the
        // same edges must come out.
        Map<String, Integer> area = DeviceAlarmUtil.parseDetectArea(DeviceAlarmUtil.buildRectGridString(2, 3, 5, 7));
        assertEquals(Integer.valueOf(2), area.get("leftIndex"));
        assertEquals(Integer.valueOf(7), area.get("bottomIndex"));
        // no cell set: the whole grid
        assertEquals(Integer.valueOf(DeviceAlarmUtil.GRID_COLUMNS - 1), DeviceAlarmUtil.parseDetectArea("").get("rightIndex"));
    }

    @Test
    public void directionPointsOfALineLieOnOppositeSides() {
        // A horizontal line from x 100 to 900 at y 500, in a 1920 x 1080 frame.
        Point a = new Point(100, 500), b = new Point(900, 500);
        PointPair pair = DeviceAlarmUtil.createDetectArea(a, b, 1920, 1080);
        // The same two points are read in both orders.
        int first = DeviceAlarmUtil.getTurnDirection(a, b, pair.getPointA(), pair.getPointB());
        int second = DeviceAlarmUtil.getTurnDirection(a, b, pair.getPointB(), pair.getPointA());
        // The two readings must be different direction codes whose sum is 1, which shows the
        // points lie on opposite sides of the line.
        assertEquals(1, first + second);
        // The same point given for both sides counts as both directions.
        assertEquals(DeviceAlarmUtil.DIRECTION_A_AND_B, DeviceAlarmUtil.getTurnDirection(a, b, pair.getPointA(), pair.getPointA()));
        // A line of zero length has no sides, so no pair is made.
        assertEquals(null, DeviceAlarmUtil.createDetectArea(a, a, 1920, 1080));
    }

    @Test
    public void copyFromUpdatesPropertiesInPlaceAndClearsMissingOnes() {
        IPCPropertyValue src = new IPCPropertyValue();
        src.parseFields(new JsonParser().parse("{\"StreamVideoQuality\":{\"value\":2,\"time\":9}}").getAsJsonObject());
        IPCPropertyValue dst = new IPCPropertyValue();
        dst.parseFields(new JsonParser().parse("{\"StreamVideoQuality\":{\"value\":1,\"time\":5},"
                + "\"AlarmSwitch\":{\"value\":1,\"time\":5}}").getAsJsonObject());
        // The property object held before the copy must be the one updated, so anyone holding it
        // sees the new value.
        Object held = dst.getStreamVideoQuality();
        dst.copyFrom(src);
        assertSame(held, dst.getStreamVideoQuality());
        assertEquals(2, dst.getStreamVideoQuality().getValue());
        // The time is copied with the value: 9 replaces 5.
        assertEquals(9, dst.getStreamVideoQuality().getTimestamp());
        // AlarmSwitch is absent from the source, so copyFrom clears it instead of keeping the old
        // 1.
        assertNull(dst.getAlarmSwitch());
        // A later change to the source must not show in the target, so the value was copied and
        // not shared.
        src.getStreamVideoQuality().setValue(4);
        assertEquals(2, dst.getStreamVideoQuality().getValue());
    }

    // A string property (the serial) is copied with its value, as the other kinds are.
    @Test
    public void copyFromCopiesStringValues() {
        com.zennetra.picamera.data.capacity.DeviceProperties src = new com.zennetra.picamera.data.capacity.DeviceProperties();
        com.zennetra.picamera.data.capacity.DeviceProperties dst = new com.zennetra.picamera.data.capacity.DeviceProperties();
        src.parseFields(new JsonParser().parse("{\"SN\":{\"value\":\"new\",\"time\":9}}").getAsJsonObject());
        dst.parseFields(new JsonParser().parse("{\"SN\":{\"value\":\"old\",\"time\":5}}").getAsJsonObject());
        dst.copyFrom(src);
        assertEquals("new", dst.getSn().getValue());
    }

    // A camera's current PTZ position copied onto a held one replaces the position and its time.
    @Test
    public void copyFromCopiesPtzLocation() {
        com.zennetra.picamera.data.capacity.DeviceProperties src = new com.zennetra.picamera.data.capacity.DeviceProperties();
        com.zennetra.picamera.data.capacity.DeviceProperties dst = new com.zennetra.picamera.data.capacity.DeviceProperties();
        // The PTZ value is a nested object, so both percentages and the time have to be carried
        // over.
        src.parseFields(new JsonParser().parse("{\"PTZCurrentLocation\":{\"value\":{\"XPercentage\":40,\"YPercentage\":60},\"time\":9}}").getAsJsonObject());
        dst.parseFields(new JsonParser().parse("{\"PTZCurrentLocation\":{\"value\":{\"XPercentage\":10,\"YPercentage\":20},\"time\":5}}").getAsJsonObject());
        dst.copyFrom(src);
        assertEquals(40, dst.getPtzCurrentLocation().getValue().getXPercentage());
        assertEquals(60, dst.getPtzCurrentLocation().getValue().getYPercentage());
        assertEquals(9, dst.getPtzCurrentLocation().getTimestamp());
    }

    // Alarm hours written as a JCP time strategy read back as the same periods, one per run of hours.
    @Test
    public void timeStrategyRoundTripsHourRuns() {
        // Day 3 with two runs of hours, 8 to 17 and 20 to 20; ",bad" is appended to show that an
        // unreadable entry is skipped.
        String strategy = JcpUtils.formatStrategy(3, Arrays.asList(new Integer[]{8, 17}, new Integer[]{20, 20}));
        TimePeriod[] periods = JcpUtils.parseTimeStrategies(strategy + ",bad");
        // Two periods come out, one per run, and the bad entry adds none.
        assertEquals(2, periods.length);
        assertEquals(3, periods[0].getDayOfWeek());
        // The single-hour run comes first, starting at 20 * 3600 = 72000 seconds into the day.
        assertEquals(20 * 3600, periods[0].getBeginTime());
        assertEquals(8 * 3600, periods[1].getBeginTime());
        // The 8-to-17 run ends at 17 * 3600 = 61200 seconds.
        assertEquals(17 * 3600, periods[1].getEndTime());
        // A reply starting with "[Error]" is not a success.
        assertEquals(false, JcpUtils.parseResult("[Error]no such cmd").isSuccess());
    }
}
