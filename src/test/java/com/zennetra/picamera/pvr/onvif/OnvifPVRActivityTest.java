package com.zennetra.picamera.pvr.onvif;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.onvif.CameraOnvifActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.pvr.PVRActivityTest;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.TimedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.LanCamera;

// A LAN camera's card recordings, opened from its live screen: the day's recordings listed, one played
// with no failure notice over it;
// another day picked on the calendar and seeked by the ruler.
@RunWith(RobolectricTestRunner.class)
public class OnvifPVRActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    // The playback page of a LAN camera, opened from its live screen's Playback entry, with the
    // day's recordings loaded.
    private static OnvifPVRActivity open(LanCamera camera, String serial, String day) throws Exception {
        OnvifDevice device = new OnvifDevice(camera.getAddress());
        device.setUuid("urn:uuid:" + serial); // as discovery found it
        device.enableAuth("admin", "secret");
        new DeviceInfoTask(device, null).run();

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraOnvifActivity.launch(list, TimedObjectCache.getInstance().put(device), 2);
        CameraOnvifActivity live = Robolectric.buildActivity(CameraOnvifActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        live.findViewById(R.id.view_control_open_pvr).performClick();
        Intent[] pvr = new Intent[1];
        await(() -> (pvr[0] = shadowOf(live).getNextStartedActivity()) != null);
        ActivityController<OnvifPVRActivity> c = Robolectric.buildActivity(OnvifPVRActivity.class, pvr[0]);
        // the day's recordings come back before the page's first layout
        OnvifPVRActivity page = c.create().start().postCreate(null).resume().get();
        await(() -> !page.getTimeItemList(day).isEmpty());
        c.visible();
        return page;
    }

    /** A ten-minute recording on the camera, begun within the last hour of today; returns its start. */
    private static long recordToday(LanCamera camera) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        long begin = Math.max(BoundCamera.dayStart(now), now - 3_600_000L);
        camera.record(begin, Math.min(begin + 600_000L, now));
        return begin;
    }

    @Test
    public void listsTheDaysRecordingsPlaysOneAndSeeksAnotherDay() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-PVR").start(0);
        try {
            long now = System.currentTimeMillis() / 1000 * 1000, begin = recordToday(camera);
            long yesterday = BoundCamera.dayStart(BoundCamera.dayStart(now) - 1000L);
            camera.record(yesterday + 3_600_000L, yesterday + 4_200_000L);
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(begin));
            OnvifPVRActivity page = open(camera, "SN-PVR", day);
            assertEquals(begin, page.getTimeItemList(day).get(0).getStartTime());
            await(() -> page.getRecordDateTimestamps().length >= 1);
            await(() -> page.getPlayer().isPlaying());
            // no failure notice over the playing recording
            View root = page.findViewById(R.id.layout_portrait_presenter_root);
            CameraPortraitPlayerLayout player = root.findViewById(R.id.layout_portrait_player);
            assertNotEquals(View.VISIBLE, player.getFailedView().getVisibility());

            // yesterday, picked on the calendar, plays; a ruler drag seeks into it
            PVRActivityTest.pickDay(root, yesterday);
            String before = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(yesterday));
            await(() -> before.equals(page.getPlayer().getSource()) && page.getPlayer().isPlaying());
            PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
            long at = ruler.getCurrentTimeMillSec();
            PVRActivityTest.drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 2f - 100, ruler.getHeight() / 2f, 1000);
            assertTrue(ruler.getCurrentTimeMillSec() > at + 10_000L);
            assertEquals(ruler.getCurrentTimeMillSec(), page.getPlayer().getCurrentPosition(), 1000);
        } finally {
            camera.stop();
        }
    }

    // While a recording plays, the button offers Pause and the ruler and time follow it.
    @Test
    public void rulerTimeAndButtonFollowThePlayingRecord() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-PVR2").start(0);
        try {
            long begin = recordToday(camera);
            OnvifPVRActivity page = open(camera, "SN-PVR2", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(begin)));
            View root = page.findViewById(R.id.layout_portrait_presenter_root);
            TextView button = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
            await(() -> page.getPlayer().isPlaying() && page.getString(R.string.pause).contentEquals(button.getText()));
            PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
            TextView time = root.findViewById(R.id.view_time);
            long at = ruler.getCurrentTimeMillSec();
            String shown = time.getText().toString();
            // the page reads the position every 500 ms while the looper's clock moves on
            await(1000, () -> ruler.getCurrentTimeMillSec() >= at + 2000L && !shown.contentEquals(time.getText()));
        } finally {
            camera.stop();
        }
    }
}
