/*
 * Drives PVRActivity, the SD-card playback page, under Robolectric, with records put in through
 * PlaybackPaths and alarms through HomePaths, each page started by startForDevice from a blank
 * Activity. Several tests build the page step by step, making it visible and idling the main
 * looper before start and resume. The helpers showMonth, pickDay and drag turn calendar days and
 * ruler or speed positions into touch sequences, and find locates the CalendarView inside the
 * layout. The cloud is started once for the class and screens are closed after every test.
 */
package com.zennetra.picamera.pvr;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.SpeedSelectView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.iot.HomePaths;
import standin.iot.IotCloud;
import standin.iot.PlaybackPaths;

// SD-card playback opened from the live page: the month's days and the day's records come from
// the camera, the player plays them, seeks and changes speed.
@RunWith(RobolectricTestRunner.class)
public class PVRActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once, before any test binds a camera.
        AccountKit.startCloud();
    }

    @Test
    public void showsTheDaysRecordsAndPlaysThem() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam1");
        long now = System.currentTimeMillis();
        // begin is the later of today's start and three hours ago, cut to a whole second: at
        // 10:30:12.345 it is 07:30:12.000, and at 01:00 it is today's 00:00. That keeps the record
        // inside today, and the whole second lets the start time read back be compared exactly.
        long begin = Math.max(BoundCamera.dayStart(now), now - 3 * 3_600_000L) / 1000 * 1000;
        // The record lasts ten minutes, cut short at now so that none of it lies in the future.
        PlaybackPaths.record(camera.getAliDeviceId(), begin, Math.min(begin + 600_000L, now), 0, false);
        // yyyyMMdd with Locale.US gives the day key that getTimeItems takes; its first six
        // characters are the month key.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(begin));

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        // the day's records come back before the page's first layout
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        PVRActivity page = c.create().start().postCreate(null).resume().get();
        // The page gets a record for this day before visible is called.
        await(() -> !page.getTimeItems(day).isEmpty());
        c.visible();
        assertEquals(begin, page.getTimeItems(day).get(0).getStartTime());
        await(() -> page.getPlayer().getTimeItemList().hasMonth(day.substring(0, 6)));
        // Only one day of this month has records.
        assertEquals(1, page.getPlayer().getTimeItemList().getDayTimestamps(day.substring(0, 6), TimeZone.getDefault()).length);
        await(() -> page.getPlayer().isPlaying());
        // Seeks 20 seconds after the record's start, inside the record unless it began less than
        // 20 seconds ago.
        assertTrue(page.getPlayer().seekTo(begin + 20_000L));
        assertTrue(page.getPlayer().setPlaySpeed(4f));
        assertEquals(4f, page.getPlayer().getPlaySpeed(), 0f);
    }

    @Test
    public void switchesDayOnTheCalendarSeeksByDragAndChangesSpeed() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam2");
        long now = System.currentTimeMillis();
        long today = BoundCamera.dayStart(now);
        // One second before today's start falls on the previous day, so dayStart of it is
        // yesterday's start.
        long yesterday = BoundCamera.dayStart(today - 1000L);
        long begin = Math.max(today, now - 3 * 3_600_000L) / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), begin, Math.min(begin + 600_000L, now), 0, false);
        // Yesterday's record runs from one hour to one hour ten minutes after that day's start
        // (3,600,000 to 4,200,000 ms).
        PlaybackPaths.record(camera.getAliDeviceId(), yesterday + 3_600_000L, yesterday + 4_200_000L, 0, false);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String day = f.format(new Date(yesterday));

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        // Unlike the first test, the page is made visible and the looper idled before start,
        // postCreate and resume.
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        await(() -> page.getPlayer().isPlaying());
        View root = page.findViewById(R.id.layout_portrait_presenter_root);

        pickDay(root, yesterday);
        // getSource reports the day key being played, so the wait ends once yesterday is playing.
        await(() -> day.equals(page.getPlayer().getSource()) && page.getPlayer().isPlaying());
        assertEquals(yesterday + 3_600_000L, page.getTimeItems(day).get(0).getStartTime());

        // dragging the ruler left seeks later into the day
        PVRTimeRulerView ruler = root.findViewById(R.id.view_time_ruler);
        long before = ruler.getCurrentTimeMillSec();
        // Drags 100 px left from the ruler's centre over one second.
        drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 2f - 100, ruler.getHeight() / 2f, 1000);
        assertTrue(ruler.getCurrentTimeMillSec() > before);
        // The player's position must be within 1000 ms of the ruler's time.
        assertEquals(ruler.getCurrentTimeMillSec(), page.getPlayer().getCurrentPosition(), 1000);

        // the speed list, opened from its entry, sets 4X
        root.findViewById(R.id.view_control_open_pvr).performClick();
        View speeds = root.findViewById(R.id.view_video_speed_options);
        // x is the centre of the sixth of eight equal slots across the strip, (5 + 0.5) / 8 of its
        // width; a drag with no distance and no time there is a tap.
        float at = 5.5f * speeds.getWidth() / 8;
        drag(speeds, at, at, speeds.getHeight() / 2f, 0);
        assertEquals(4f, page.getPlayer().getPlaySpeed(), 0f);
    }

    // Picking a speed that lies off the strip jumps the strip to it; the arrows then show what
    // is left on each side.
    @Test
    public void speedStripArrowsFollowAJumpToAnOffScreenSpeed() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SpeedSelectView strip = new SpeedSelectView(a);
        // The strip is 300 px wide and holds 16 speeds, 1X to 16X.
        a.setContentView(strip, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<PvrDisplayItem> speeds = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            speeds.add(new PvrDisplayItem(i + "X", i, 0));
        }
        strip.setSpeedInfoList(speeds);
        // Idling lets the list be laid out before the jump, and the second idle lets the jump
        // itself finish before the arrows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        strip.setSelectText("16X");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.findViewById(R.id.view_left_arrow).isEnabled());
        // After the jump to the last speed, nothing remains on the right and the left arrow is
        // enabled.
        assertFalse(strip.findViewById(R.id.view_right_arrow).isEnabled());
    }

    // A camera gone offline while its playback page was left: back on the page its record
    // doesn't play, and once the retries are over the page shows its failed view.
    @Test
    public void offlineCameraShowsTheFailedView() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam5");
        long now = System.currentTimeMillis();
        long begin = Math.max(BoundCamera.dayStart(now), now - 3 * 3_600_000L) / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), begin, Math.min(begin + 600_000L, now), 0, false);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        await(() -> page.getPlayer().isPlaying());
        // The device's status is changed on the cloud while the page is playing.
        IotCloud.get().device(camera.getAliDeviceId()).status = 3;
        // Pause, stop, restart, start and resume are what the page goes through when left and then
        // returned to.
        c.pause().stop().restart().start().resume();
        View failed = page.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_reloading);
        await(1000, () -> failed.getVisibility() == View.VISIBLE);
        assertFalse(page.getPlayer().isPlaying());
    }

    // The date strip under the player opens on today, the day it plays.
    @Test
    public void dateStripOpensOnToday() throws Exception {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, BoundCamera.bind("a1livepk001", "pvrcam3"));
        PVRActivity page = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        PVRHorizontalDateView strip = page.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_horizontal_date_list);
        await(() -> CommonUtils.getTodayDate().equals(strip.getCurrentDateText()));
        // Today is the strip's last item, so the selected position is the item count minus one.
        assertEquals(strip.getAdapter().getItemCount() - 1, strip.getSelectedPosition());
    }

    // A day tapped on the date strip is the day the strip then reports: the day the page plays.
    @Test
    public void dateStripReportsTheTappedDay() throws Exception {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, BoundCamera.bind("a1livepk001", "pvrcam7"));
        PVRActivity page = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        PVRHorizontalDateView strip = page.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_horizontal_date_list);
        // More than one child must exist so that there is an earlier day to tap.
        await(() -> CommonUtils.getTodayDate().equals(strip.getCurrentDateText()) && strip.getChildCount() > 1);
        // Taps the child just before the last, which is today's.
        com.zennetra.picamera.home.HomeActivityTest.tap(strip.getChildAt(strip.getChildCount() - 2));
        assertFalse(CommonUtils.getTodayDate().equals(page.getPlayer().getSource()));
        assertEquals(page.getPlayer().getSource(), strip.getCurrentDateText());
    }

    // The events the SD-card page lists for a day are its own camera's alarms only.
    @Test
    public void dayEventsAreThisCamerasOnly() throws Exception {
        CameraInfo yard = BoundCamera.bind("a1livepk001", "pvrcam3");
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam4");
        // Yesterday's start, found the same way as in the calendar test.
        long yesterday = BoundCamera.dayStart(BoundCamera.dayStart(System.currentTimeMillis()) - 1000L);
        PlaybackPaths.record(camera.getAliDeviceId(), yesterday + 3_600_000L, yesterday + 4_200_000L, 0, false);
        HomePaths.alarm(IotCloud.get(), yard.getAliDeviceId(), 1, "Motion", "yard", yesterday + 3_700_000L);
        // Both alarms have the same time; only the one from this page's camera may be listed.
        HomePaths.alarm(IotCloud.get(), camera.getAliDeviceId(), 1, "Motion", "door", yesterday + 3_700_000L);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idle();
        pickDay(page.findViewById(R.id.layout_portrait_presenter_root), yesterday);
        // getDayMessageInfo can return null before the day is loaded, so the wait checks for null
        // before checking the list.
        await(() -> page.getMessageDataManager().getDayMessageInfo(page.getMessageDateText()) != null
                && !page.getMessageDataManager().getDayMessageInfo(page.getMessageDateText()).getMessageList().isEmpty());
        java.util.List<com.zennetra.picamera.alarm.AlarmMessage> events = page.getMessageDataManager().getDayMessageInfo(page.getMessageDateText()).getMessageList();
        assertEquals(1, events.size());
        assertEquals(camera.getAliDeviceId(), events.get(0).getIotId());
    }

    // An alarm of a day the camera, its card in (it reports no stream quality), recorded nothing:
    // tapped, it shows its picture saying the alarm has no video.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h892dp")
    public void alarmOfADayWithoutRecordsShowsItsPicture() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "pvrcam6");
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()), java.util.Collections.singletonMap("StorageStatus", 1));
        long now = System.currentTimeMillis();
        // The alarm time is the later of today's start and one minute ago, so it always falls
        // today, where no record exists.
        HomePaths.alarm(IotCloud.get(), camera.getAliDeviceId(), 1, "Motion", "door", Math.max(BoundCamera.dayStart(now), now - 60_000L));
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.startForDevice(live, camera);
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, shadowOf(live).getNextStartedActivity());
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        androidx.recyclerview.widget.RecyclerView list = root.findViewById(R.id.view_message_list);
        // Waits for the day to load, for at least one row in the list and for the camera's status
        // to be known.
        await(() -> page.isDateLoaded(page.getMessageDateText()) && list.getChildCount() > 0 && camera.getDeviceStatus() != null);
        com.zennetra.picamera.home.HomeActivityTest.tap(list.getChildAt(0));
        View picture = root.findViewById(R.id.view_pvr_message_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(page.getString(R.string.error_message_no_video),
                ((android.widget.TextView) picture.findViewById(R.id.view_error_message)).getText().toString());
    }

    // A fresh page of a day's events that starts with a newer call from the camera (left out of
    // the list) keeps each of the day's alarms once.
    @Test
    public void callInAFreshPageRepeatsNoAlarm() {
        // mergeMessages is given successive pages of one day; the first page adds the alarm at
        // 1000.
        PVRMessageDataManager.DayMessageInfo day = new PVRMessageDataManager.DayMessageInfo("20240101");
        day.mergeMessages(events("{alarmType:1,gmtCreate:1000}"));
        // The call at 2000 is left out and the alarm at 1000 is already held, so the list still
        // has one entry.
        day.mergeMessages(events("{alarmType:0,title:'Call from camera',gmtCreate:2000}", "{alarmType:1,gmtCreate:1000}"));
        assertEquals(1, day.getMessageList().size());
        // Adds the alarm at 500; the one at 1000 is not added again.
        day.mergeMessages(events("{alarmType:1,gmtCreate:1000}", "{alarmType:1,gmtCreate:500}"));
        // A page led by a newer call repeats both alarms, and the count stays at 2.
        day.mergeMessages(events("{alarmType:0,title:'Call from camera',gmtCreate:3000}", "{alarmType:1,gmtCreate:1000}", "{alarmType:1,gmtCreate:500}"));
        assertEquals(2, day.getMessageList().size());
    }

    /**
     * Gson accepts the unquoted names and single-quoted strings used in these test strings.
     */
    private static java.util.List<com.zennetra.picamera.alarm.AlarmMessage> events(String... json) {
        java.util.List<com.zennetra.picamera.alarm.AlarmMessage> list = new java.util.ArrayList<>();
        for (String j : json) {
            list.add(new com.google.gson.Gson().fromJson(j, com.zennetra.picamera.alarm.AlarmMessage.class));
        }
        return list;
    }

    /** Pages the month calendar under root back a month if the day lies in the last one. */
    public static void showMonth(View root, long dayStart) {
        // find searches the calendar layout's tree for the CalendarView.
        CalendarView calendar = find(root.findViewById(R.id.layout_calendar), CalendarView.class);
        View month = calendar.getChildAt(0);
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.setTimeInMillis(dayStart);
        // getMonth is compared to Calendar.MONTH plus one, since Calendar counts months from 0. On
        // a mismatch, a swipe right from x 10 to width minus 10 pages back one month only.
        if (calendar.getDisplayCalender().getMonth() != d.get(java.util.Calendar.MONTH) + 1) {
            drag(month, 10, month.getWidth() - 10, 0, 0);
        }
    }

    /** Taps the day on the month calendar under root (paged back a month if it lies in the last one). */
    public static void pickDay(View root, long dayStart) {
        showMonth(root, dayStart);
        View month = find(root.findViewById(R.id.layout_calendar), CalendarView.class).getChildAt(0);
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.setTimeInMillis(dayStart);
        // first is the weekday of the month's first day, with Sunday = 1, and it may come out at
        // or below 0: on the 10th, a Wednesday (4), it is 4 - 9 % 7 = 2, a Monday.
        int first = d.get(java.util.Calendar.DAY_OF_WEEK) - (d.get(java.util.Calendar.DAY_OF_MONTH) - 1) % 7;
        // (first + 6) % 7 gives the blank cells before the 1st, with Sunday in column 0. For the
        // 10th with a Monday 1st, the cell is 9 + 1 = 10: row 1, column 3.
        int cell = d.get(java.util.Calendar.DAY_OF_MONTH) - 1 + (first + 6) % 7;
        // Aims at the centre of that cell in a grid of 7 columns and 6 rows over the month view.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        // A drag with no distance and no time serves as a tap.
        drag(month, x, x, y, 0);
    }

    /** A finger put down at x0 and lifted at x1, the move taking ms milliseconds. */
    public static void drag(View v, float x0, float x1, float y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A move at the midpoint, halfway through the time, then a move to x1 and the lift there.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y, 0));
        // Idling runs the work the gesture posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first, checking v itself before its children, and returns the first match or
     * null; the loop's condition also ends the search at a view that is not a ViewGroup.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
