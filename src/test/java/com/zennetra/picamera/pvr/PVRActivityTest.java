package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.cloud.Cloud;
import standin.iot.PlaybackPaths;

// SD-card playback opened from the live page: the month's days and the day's records come from
// the camera, the player plays them, seeks and changes speed.
@RunWith(RobolectricTestRunner.class)
public class PVRActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    @Test
    public void showsTheDaysRecordsAndPlaysThem() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam1");
        long now = System.currentTimeMillis();
        long begin = Math.max(BoundCamera.dayStart(now), now - 3 * 3_600_000L) / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), begin, Math.min(begin + 600_000L, now), 0, false);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(begin));

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        // the window is laid out before the camera's answers arrive, as on a phone
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        assertTrue(BoundCamera.await(() -> !page.getTimeItems(day).isEmpty()));
        assertEquals(begin, page.getTimeItems(day).get(0).getStartTime());
        assertTrue(BoundCamera.await(() -> page.getPlayer().getTimeItemList().hasMonth(day.substring(0, 6))));
        assertEquals(1, page.getPlayer().getTimeItemList().getDayTimestamps(day.substring(0, 6), TimeZone.getDefault()).length);
        assertTrue(BoundCamera.await(() -> page.getPlayer().isPlaying()));
        assertTrue(page.getPlayer().seekTo(begin + 20_000L));
        assertTrue(page.getPlayer().setPlaySpeed(4f));
        assertEquals(4f, page.getPlayer().getPlaySpeed(), 0f);
    }
}
