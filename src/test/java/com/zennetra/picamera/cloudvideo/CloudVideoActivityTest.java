/*
 * Drives the cloud recordings page through Robolectric against records planted with PlaybackPaths,
 * each keyed by a camera's device id, so each test binds its own camera name. The tests open the
 * page on today, pick an earlier day from the calendar or the date arrow, and list an alarm
 * record. They also drag the ruler within a record and into a gap, retry an offline camera, and
 * turn to full screen and back. Playing is detected by waiting for the start button's title to
 * read the pause string, and calendar and ruler moves reuse the helpers in PVRActivityTest. Record
 * times sit at fixed offsets from a day's start, so the ruler's position can be checked against
 * known ranges.
 */
package com.zennetra.picamera.cloudvideo;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.cloud.Cloud;
import standin.iot.IotCloud;
import standin.iot.PlaybackPaths;

// Cloud recordings of a camera: the month's days, the day's records of every type, playing them
// on any day, the ruler and clip timer following.
@RunWith(RobolectricTestRunner.class)
public class CloudVideoActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /**
     * The cloud is started once for the whole class, and every test adds its records to it.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    /** The cloud recordings page opened for the camera, laid out before the records arrive. */
    public static CloudVideoActivity open(CameraInfo camera) {
        // Public, so other tests can open this page the same way; the page comes back already
        // resumed.
        return start(camera).get();
    }

    private static ActivityController<CloudVideoActivity> start(CameraInfo camera) {
        // launch needs an activity to start from, so a plain one is set up, and its shadow yields
        // the intent the page was started with.
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.launch(live, camera);
        ActivityController<CloudVideoActivity> c = Robolectric.buildActivity(CloudVideoActivity.class, shadowOf(live).getNextStartedActivity());
        // The main looper is idled between create/visible and start, so work posted during
        // creation and the first layout runs before the page starts.
        c.create().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c.start().postCreate(null).resume();
    }

    @Test
    public void showsTheDaysCloudRecordsAndPlaysThem() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam1");
        // Rounded down to whole seconds, e.g. 1,234,567 ms becomes 1,234,000, so the record's
        // start can be compared exactly later.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Ten minutes before now, but never before today's start: four minutes after midnight, now
        // minus dayStart is 240,000, so begin is the day's start and the record stays within
        // today.
        long begin = now - Math.min(600_000L, now - BoundCamera.dayStart(now));
        PlaybackPaths.record(camera.getAliDeviceId(), begin, now, 0, true);
        // Locale.US keeps the yyyyMMdd key in ASCII digits whatever the device locale, matching
        // the keys the page is asked about.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
        // the day's records come back before the page's first layout
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.launch(live, camera);
        // Only create runs here, so the await below can see the day's records arrive before the
        // page is made visible and laid out.
        ActivityController<CloudVideoActivity> c = Robolectric.buildActivity(CloudVideoActivity.class, shadowOf(live).getNextStartedActivity()).create();
        CloudVideoActivity page = c.get();
        await(() -> page.hasDateRecords(day));
        c.visible().start().postCreate(null).resume();
        // begin is in whole seconds, so the first record's start must match it exactly.
        assertEquals(begin, page.getDateRecords(day).get(0).getStartTime());
        // Only today holds a record, so exactly one date is listed.
        assertEquals(1, page.getRecordDates().length);
        TextView play = page.findViewById(R.id.layout_portrait_presenter_root)
                .findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        // The start button's title turns to the pause string once playback runs.
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // Opens the cloud page of a camera with a record now and one yesterday, once it plays and
    // yesterday's month is shown with its records marked: on the 1st yesterday lies in the last
    // month, whose days take taps once its records have marked them (a day without a mark only
    // shows "no data").
    private static CloudVideoActivity openTodayAndYesterday(String name, long yesterday) throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", name);
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Today's record, placed as in the first test: up to ten minutes ending now and never
        // before today's start.
        PlaybackPaths.record(camera.getAliDeviceId(), now - Math.min(600_000L, now - BoundCamera.dayStart(now)), now, 0, true);
        // Yesterday's record runs from 1 h to 1 h 10 min after yesterday's start (3,600,000 to
        // 4,200,000 ms).
        PlaybackPaths.record(camera.getAliDeviceId(), yesterday + 3_600_000L, yesterday + 4_200_000L, 0, true);
        CloudVideoActivity page = open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
        // The calendar is moved to the month holding yesterday, which on the 1st is the previous
        // month.
        PVRActivityTest.showMonth(root, yesterday);
        await(() -> page.hasMonthData(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(yesterday))));
        return page;
    }

    // An earlier day picked on the calendar plays its record at the first pick.
    @Test
    public void firstPickOfAnEarlierDayPlaysIt() throws Exception {
        // dayStart of one second before today's start gives the start of the previous day.
        long yesterday = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        CloudVideoActivity page = openTodayAndYesterday("cloudcam3", yesterday);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        PVRActivityTest.pickDay(root, yesterday);
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        // The ruler must land inside yesterday's ten-minute record while the page plays.
        await(() -> ruler.getCurrentTimeMillSec() >= yesterday + 3_600_000L && ruler.getCurrentTimeMillSec() < yesterday + 4_200_000L
                && page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // The date picker's left arrow picks the day before the shown one and plays its record.
    @Test
    public void previousDayArrowPlaysThatDay() throws Exception {
        long yesterday = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        CloudVideoActivity page = openTodayAndYesterday("cloudcam9", yesterday);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        // The tap goes to the date picker, 20 px in from its left edge and halfway down.
        View picker = root.findViewById(R.id.view_date);
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        // A down then an up at the same point make a tap; it goes through the decor view, so
        // window coordinates from getLocationInWindow are used.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            page.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + picker.getHeight() / 2f, 0));
        }
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        await(() -> ruler.getCurrentTimeMillSec() >= yesterday + 3_600_000L && ruler.getCurrentTimeMillSec() < yesterday + 4_200_000L
                && page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // A day with only an alarm recording lists it and plays it.
    @Test
    public void alarmRecordingIsListedAndPlayed() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam4");
        long now = System.currentTimeMillis() / 1000 * 1000;
        // The fourth argument is 1 here, where the other tests pass 0; this is the record the
        // test's comment calls an alarm recording.
        PlaybackPaths.record(camera.getAliDeviceId(), now - Math.min(600_000L, now - BoundCamera.dayStart(now)), now, 1, true);
        CloudVideoActivity page = open(camera);
        TextView play = page.findViewById(R.id.layout_portrait_presenter_root)
                .findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
        // Today's list holds exactly that one record.
        assertEquals(1, page.getDateRecords(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now))).size());
    }

    // While a record plays the ruler follows it, and while a clip is recorded its timer counts.
    @Test
    public void rulerAndClipTimerFollowPlayback() throws Exception {
        // The permission is granted before the clip button is pressed further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam5");
        long now = System.currentTimeMillis() / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), now - Math.min(600_000L, now - BoundCamera.dayStart(now)), now, 0, true);
        CloudVideoActivity page = open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        // The ruler's time is taken once playback runs, so the wait below sees it move at least
        // two seconds past it.
        long at = ruler.getCurrentTimeMillSec();
        await(250, () -> ruler.getCurrentTimeMillSec() >= at + 2000);
        root.findViewById(R.id.view_control_phone_video_record).performClick();
        TextView clock = root.findViewById(R.id.view_phone_video_record_time_text);
        // The timer text is zero-padded and fixed width, so string order matches time order:
        // "00:00:10" compares after "00:00:02".
        await(250, () -> clock.getText().toString().compareTo("00:00:02") >= 0);
    }

    // Dragging the time ruler left seeks later into today's playing record, which plays on.
    @Test
    public void dragOnTheRulerSeeksThePlayingRecord() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam2");
        // Rounded down to whole minutes; the record runs up to thirty minutes ending now, clamped
        // to today's start.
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
        // Dragging 10 px left moves the time later: the seek must land more than a minute past the
        // record's start and before its end.
        assertTrue(target > begin + 60_000L && target < now);
        await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // The ruler dropped in a gap between two records, far from the next, plays the next from its start.
    @Test
    public void dropInAGapPlaysTheNextRecord() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam6");
        long day = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        // The two records run 1 h to 1 h 10 min and 5 h to 5 h 10 min after the day's start, with
        // a gap between them.
        PlaybackPaths.record(camera.getAliDeviceId(), day + 3_600_000L, day + 4_200_000L, 0, true);
        PlaybackPaths.record(camera.getAliDeviceId(), day + 18_000_000L, day + 18_600_000L, 0, true);
        CloudVideoActivity page = open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        PVRActivityTest.showMonth(root, day);
        await(() -> page.hasMonthData(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(day))));
        PVRActivityTest.pickDay(root, day);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        await(() -> ruler.getCurrentTimeMillSec() >= day + 3_600_000L && page.getString(R.string.pause).contentEquals(play.getText()));
        // dx is the pixel distance from the ruler's time to 1 h 40 min after the day's start: 30
        // min after the first record ends and 3 h 20 min before the second begins.
        float dx = ruler.timeToDimen(day + 6_000_000L - ruler.getCurrentTimeMillSec());
        PVRActivityTest.drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 2f - dx, ruler.getHeight() / 2f, 1000);
        // The next record must play from its start: the ruler lies within the first minute after 5
        // h (18,000,000 to 18,060,000 ms).
        await(250, () -> ruler.getCurrentTimeMillSec() > day + 18_000_000L && ruler.getCurrentTimeMillSec() < day + 18_060_000L
                && page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // An offline camera's record picked on a day doesn't play: the page shows its failed view,
    // whose replay plays the record once the camera is back online.
    @Test
    public void offlineCameraShowsTheFailedView() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam7");
        long day = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        PlaybackPaths.record(camera.getAliDeviceId(), day + 3_600_000L, day + 4_200_000L, 0, true);
        // The device's status is changed before the page opens, so picking the day shows the
        // failed view rather than playing.
        IotCloud.get().device(camera.getAliDeviceId()).status = 3;
        CloudVideoActivity page = open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        PVRActivityTest.showMonth(root, day);
        await(() -> page.hasMonthData(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(day))));
        PVRActivityTest.pickDay(root, day);
        View failed = root.findViewById(R.id.view_failed);
        await(() -> failed.getVisibility() == View.VISIBLE);
        // The status is set back before the retry, so the replay can reach the camera.
        IotCloud.get().device(camera.getAliDeviceId()).status = 1;
        failed.findViewById(R.id.view_retry).performClick();
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> failed.getVisibility() != View.VISIBLE && page.getString(R.string.pause).contentEquals(play.getText()));
    }

    // Full screen and back turn the page (it isn't rebuilt): yesterday's record picked on the
    // calendar goes on playing, and the day stays picked.
    @Test
    public void fullScreenAndBackKeepThePickedDayPlaying() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudcam8");
        long day = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        PlaybackPaths.record(camera.getAliDeviceId(), day + 3_600_000L, day + 4_200_000L, 0, true);
        // The controller is kept, so configuration changes can be sent to the page later.
        ActivityController<CloudVideoActivity> c = start(camera);
        View root = c.get().findViewById(R.id.layout_portrait_presenter_root);
        PVRActivityTest.showMonth(root, day);
        await(() -> c.get().hasMonthData(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(day))));
        PVRActivityTest.pickDay(root, day);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        await(() -> c.get().getString(R.string.pause).contentEquals(play.getText()));
        View full = root.findViewById(R.id.view_open_fullscreen);
        assertTrue(full.isShown());
        AccountKit.tap(full);
        // The full-screen tap only requests landscape; Robolectric doesn't turn the screen, so the
        // qualifiers are set and the change is delivered through the controller.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, c.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // In landscape, the title bar of the landscape root is the control that goes back.
        View back = c.get().findViewById(R.id.layout_landscape_presenter_root).findViewById(R.id.layout_title);
        assertTrue(back.isShown());
        back.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, c.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Views are looked up again from c.get() after the turn, rather than reused from before
        // it.
        View shown = c.get().findViewById(R.id.layout_portrait_presenter_root);
        TextView playing = shown.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        PVRTimeRulerView ruler = shown.findViewById(R.id.view_time_ruler);
        // Yesterday's record must still be in range and playing, which also shows the day is still
        // picked.
        await(() -> ruler.getCurrentTimeMillSec() >= day + 3_600_000L && ruler.getCurrentTimeMillSec() < day + 4_200_000L
                && c.get().getString(R.string.pause).contentEquals(playing.getText()));
    }
}
