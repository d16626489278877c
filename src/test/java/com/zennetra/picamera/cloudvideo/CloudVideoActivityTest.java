package com.zennetra.picamera.cloudvideo;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.pvr.PVRActivityTest;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.cloud.Cloud;
import standin.iot.PlaybackPaths;

// Cloud recordings of a camera: the month's days, the day's records, and playing them.
@RunWith(RobolectricTestRunner.class)
public class CloudVideoActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    /** The cloud recordings page opened for the camera, laid out before the records arrive. */
    public static CloudVideoActivity open(CameraInfo camera) {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.launch(live, camera);
        ActivityController<CloudVideoActivity> c = Robolectric.buildActivity(CloudVideoActivity.class, shadowOf(live).getNextStartedActivity());
        CloudVideoActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        return page;
    }

    @Test
    public void showsTheDaysCloudRecordsAndPlaysThem() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam1");
        long now = System.currentTimeMillis() / 1000 * 1000;
        long begin = now - Math.min(600_000L, now - BoundCamera.dayStart(now));
        PlaybackPaths.record(camera.getAliDeviceId(), begin, now, 0, true);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
        // the day's records come back before the page's first layout
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.launch(live, camera);
        ActivityController<CloudVideoActivity> c = Robolectric.buildActivity(CloudVideoActivity.class, shadowOf(live).getNextStartedActivity()).create();
        CloudVideoActivity page = c.get();
        await(() -> page.hasDateRecords(day));
        c.visible().start().postCreate(null).resume();
        assertEquals(begin, page.getDateRecords(day).get(0).getStartTime());
        assertEquals(1, page.getRecordDates().length);
        TextView play = page.findViewById(R.id.layout_portrait_presenter_root)
                .findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // Dragging the time ruler left seeks later into today's playing record, which plays on.
    @Test
    public void dragOnTheRulerSeeksThePlayingRecord() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam2");
        long now = System.currentTimeMillis() / 60_000 * 60_000;
        long begin = Math.max(BoundCamera.dayStart(now), now - 1_800_000L);
        PlaybackPaths.record(camera.getAliDeviceId(), begin, now, 0, true);
        CloudVideoActivity page = open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        PVRActivityTest.drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 2f - 10, ruler.getHeight() / 2f, 1000);
        long target = ruler.getCurrentTimeMillSec();
        assertTrue(target > begin + 60_000L && target < now);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
    }
}
