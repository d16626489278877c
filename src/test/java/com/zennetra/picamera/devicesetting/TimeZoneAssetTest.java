/*
 * Loads the timezone asset with Gson and checks each entry against the platform's own zone data.
 */
package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.settings.device.TimeZoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

/** The JCO time screens read timezone/JGTimeZone.json and match the phone zone by -offset. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneAssetTest {
    @Test
    public void everyZoneCarriesTheDeviceSignOfItsRawOffset() throws Exception {
        List<TimeZoneInfo> zones = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("timezone/JGTimeZone.json"),
                StandardCharsets.UTF_8), new TypeToken<List<TimeZoneInfo>>() {}.getType());
        // Guards against an asset that loads empty or cut short, which the loop alone would let
        // pass.
        assertTrue(zones.size() > 20);
        for (int i = 0; i < zones.size(); i++) {
            TimeZoneInfo zone = zones.get(i);
            // Ids must equal list positions, starting at 0.
            assertEquals(i, zone.getId());
            int rawMinutes = TimeZone.getTimeZone(zone.getZoneId()).getRawOffset() / 60000;
            // The stored offset is the negated raw offset in minutes. For example, a zone at UTC+8
            // has a raw offset of 480 minutes and must carry -480. Daylight saving plays no part,
            // because getRawOffset leaves it out.
            assertEquals(zone.getNameEng(), -rawMinutes, zone.getOffset());
        }
    }
}
