/*
 * Drives CameraActivity for cameras bound with BoundCamera, opened as a card opens it: launch from
 * a plain activity, then build from the caught intent. Results are checked through IotCloud, whose
 * registered services record what the page sends and whose device properties and status change,
 * through files in the media folders, and through the page's views and speaker helper. The cloud
 * starts once per class, permissions are granted before each test and closeScreens runs after
 * each. Waits use runUntil or await on a condition, and looper time is advanced explicitly where a
 * clock must count.
 */
package com.zennetra.picamera.camera;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.PhoneRecordManager;
import com.zennetra.picamera.view.SpreadLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.iot.IotCloud;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

// The live page of a bound camera, opened as its card does.
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    @Before
    public void grants() {
        // Granted before each test so recording, talk-back and saving to the gallery pass their
        // permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static CameraActivity open(CameraInfo info) {
        return live(info).get();
    }

    /**
     * open keeps only the activity; live returns the controller for tests that pause, resume or
     * rotate the page. Building from the caught intent gives the page the extras launch put in.
     */
    private static ActivityController<CameraActivity> live(CameraInfo info) {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, info);
        Intent started = shadowOf(card).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, started).setup();
    }

    /** A finger's tap through the window at the middle of what shows of the view. */
    private static void touch(Activity page, View v) {
        // Idling first lets pending layout run so the visible rect is current; the assert fails
        // the test if the view is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(v.isShown() && v.getGlobalVisibleRect(shown));
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Down then up at one time and at the centre, sent to the decor view, so the hit test
            // runs through the view tree and an overlapping view would take the tap.
            page.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
    }

    @Test
    public void playsTheLiveStreamUntilTheFirstFrame() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam1"));
        assertFalse(page.isFinishing());
        // isGuideRequired turning false is the sign used throughout this class that play has
        // reached its first frame; captureFrame then gives a 1280-wide bitmap.
        await(() -> !page.isGuideRequired());
        assertEquals(1280, page.captureFrame().getWidth());
    }

    @Test
    public void snapshotIsSavedToTheGalleryFolder() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam2"));
        runUntil(() -> !page.isGuideRequired());
        // The saver's folder is read first so the count below looks where snapshots are written.
        File dir = new File(BitmapFileSaver.getInstance(page).getMediaDirectoryName());
        page.findViewById(R.id.view_control_snap_picture).performClick();
        // the window hands the animation view its surface
        TextureView animation = page.findViewById(R.id.view_snap_picture_animation);
        // A hand-made SurfaceTexture replaces the one a window would hand over; the callback is
        // fired on every check of the await until exactly one .jpeg exists.
        SurfaceTexture surface = new SurfaceTexture(0);
        await(() -> {
            animation.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 202);
            return count(dir, ".jpeg") == 1;
        });
        // the file holds the player's frame as a picture
        File snap = dir.listFiles((d, name) -> name.endsWith(".jpeg"))[0];
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size; the decode is repeated until the file reads
        // 1280×720, the player's frame size.
        bounds.inJustDecodeBounds = true;
        await(() -> {
            BitmapFactory.decodeFile(snap.getPath(), bounds);
            return bounds.outWidth == 1280 && bounds.outHeight == 720;
        });
    }

    // Leaving the live page with a frame on it saves that frame as the camera's cover.
    @Test
    public void leavingWithAFrameSavesTheCover() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "livecam7");
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, camera);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        runUntil(() -> !c.get().isGuideRequired());
        // Pausing and stopping with a frame on screen must start BackgroundService; Robolectric
        // does not run started services, so the test catches the intent and handles it by hand,
        // then the cover file at the camera's uri must be non-empty.
        c.pause().stop();
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(BackgroundService.class, save).create().handleIntent();
        assertTrue(new File(camera.getUri().getPath()).length() > 0);
    }

    @Test
    public void recordingStartsAndStopsIntoAFile() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam3"));
        runUntil(() -> !page.isGuideRequired());
        File dir = new File(new PhoneRecordManager(page).getMediaDirectoryName());
        View record = page.findViewById(R.id.view_control_phone_video_record);
        record.performClick();
        // Three seconds of main-looper time pass between start and stop, so the second click ends
        // a recording that has length; one .mp4 must be left.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(dir, ".mp4"));
    }

    // Leaving the live page while recording ends that recording; back on the page, Record
    // starts a new one, whose clock runs.
    @Test
    public void recordingStartsAgainAfterLeavingThePage() throws Exception {
        ActivityController<CameraActivity> c = live(BoundCamera.bind("a1livepk001", "livecam12"));
        runUntil(() -> !c.get().isGuideRequired());
        // Controls are looked up under the portrait root so the portrait record button is the one
        // tapped.
        View root = c.get().findViewById(R.id.layout_portrait_presenter_root);
        View record = root.findViewById(R.id.view_control_phone_video_record);
        touch(c.get(), record);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Pause, stop, start and resume replay leaving and returning; waiting for a frame makes
        // sure play is back before Record is tapped again.
        c.pause().stop().start().resume();
        await(() -> c.get().captureFrame() != null);
        touch(c.get(), record);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView clock = root.findViewById(R.id.view_phone_video_record_time_text);
        // Two seconds after the second tap the clock must read 00:00:02, so it counts from the new
        // recording, not on from the earlier 3 s.
        await(() -> clock.isShown() && "00:00:02".contentEquals(clock.getText()));
    }

    // While a recording runs, its clock on the live page counts the seconds.
    @Test
    public void recordingClockCountsTheSeconds() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam11"));
        runUntil(() -> !page.isGuideRequired());
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        View record = root.findViewById(R.id.view_control_phone_video_record);
        assertTrue(record.isShown());
        record.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView clock = root.findViewById(R.id.view_phone_video_record_time_text);
        // Three seconds of looper time show as 00:00:03 in hours:minutes:seconds.
        await(() -> clock.isShown() && "00:00:03".contentEquals(clock.getText()));
    }

    @Test
    public void talkBackStartsTheIntercomCall() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam4"));
        runUntil(() -> !page.isGuideRequired());
        page.findViewById(R.id.view_phone_call).performClick();
        // The call button alone must leave the speaker helper active.
        assertTrue(page.getSpeakerHelper().isActive());
    }

    // Full screen, Speak's panel: a finger on its call button starts a call, and its timer counts.
    @Test
    public void fullScreenCallButtonStartsACall() throws Exception {
        CameraInfo info = BoundCamera.bind("a1zgZCfquML", "livecall1");
        // Capacities are loaded and blocked on before the page opens, as the Devices tab loads
        // them, so the page builds its panels with them.
        com.zennetra.picamera.capacity.DeviceRx.singleOfDeviceCapacity(info).blockingGet();
        ActivityController<CameraActivity> c = live(info);
        runUntil(() -> !c.get().isGuideRequired());
        touch(c.get(), c.get().findViewById(R.id.view_open_fullscreen));
        // The qualifiers switch to landscape and the controller gets the new configuration, as on
        // a turned phone, so the landscape root takes over.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        View land = c.get().findViewById(R.id.layout_landscape_presenter_root);
        // Player, then panel opener, then call mode is the tap path a user follows; going through
        // touch makes each step fail if its view isn't shown.
        touch(c.get(), land.findViewById(R.id.layout_landscape_player));
        touch(c.get(), land.findViewById(R.id.view_speaking_panel_opener));
        touch(c.get(), land.findViewById(R.id.view_phonecall_mode));
        assertEquals(AliSpeakerHelper.STATE_PHONE_CALL, c.get().getSpeakerHelper().getState());
        TextView timer = land.findViewById(R.id.view_phonecall_timer);
        // The helper must be in the phone-call state and its timer read 00:01 in minutes:seconds.
        await(() -> timer.isShown() && "00:01".contentEquals(timer.getText()));
    }

    @Test
    public void rockerTapSendsThePtzService() throws Exception {
        List<Object> sent = new CopyOnWriteArrayList<>();
        // The handler records each ActionType that reaches the device and answers ok, so the
        // assert counts the page's calls.
        IotCloud.get().registerService("PTZActionControl", (c, d, a) -> {
            sent.add(a.get("ActionType"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam5"));
        // The tap is delivered straight to the delegate with a fresh RockerView and direction 2;
        // exactly one PTZActionControl call must follow.
        page.getPtzControlDelegate().onRockerTap(new RockerView(page, null), 2);
        await(() -> sent.size() == 1);
    }

    @Test
    public void zoomButtonZoomsWhileHeldAndStopsOnRelease() throws Exception {
        List<Object> sent = new CopyOnWriteArrayList<>();
        IotCloud.get().registerService("PTZActionControl", (c, d, a) -> {
            sent.add(a.get("ActionType"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        IotCloud.get().registerService("StopPTZAction", (c, d, a) -> {
            sent.add("stop");
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam6"));
        // The zoom-in button is the first child of the zoom group.
        View zoomIn = ((android.view.ViewGroup) page.findViewById(R.id.view_zoom_doubling)).getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        // Press and release are separate events: the press must send PTZActionControl with
        // ActionType 10 while held, the release StopPTZAction, recorded in that order.
        zoomIn.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> sent.size() == 1);
        zoomIn.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> sent.size() == 2);
        assertEquals(10, ((Number) sent.get(0)).intValue());
        assertEquals("stop", sent.get(1));
    }

    @Test
    public void presetJoinsTheCruisePathAndCruiseStarts() throws Exception {
        List<Object> sent = new CopyOnWriteArrayList<>();
        // QueryPTZLocation answers x 30 and y 40, so adding a favourite must write that position
        // into the device's CruisePath property, found by its 30.
        IotCloud.get().registerService("QueryPTZLocation", (c, d, a) -> {
            HashMap<String, Object> at = new HashMap<>();
            at.put("x", 30);
            at.put("y", 40);
            return IotCloud.Reply.ok(at);
        });
        IotCloud.get().registerService("StartCruise", (c, d, a) -> {
            sent.add("cruise");
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        CameraInfo info = BoundCamera.bind("a1livepk001", "livecam7");
        CameraActivity page = open(info);
        runUntil(() -> !page.isGuideRequired());
        page.findViewById(R.id.view_add_favorite_position).performClick();
        IotCloud.Device d = IotCloud.get().device(info.getAliDeviceId());
        await(() -> String.valueOf(IotCloud.get().properties(d).get("CruisePath")).contains("30"));
        // With a position on the path, the cruise entry must send StartCruise once.
        page.findViewById(R.id.view_entry_cruise).performClick();
        await(() -> sent.size() == 1);
    }

    @Test
    public void pushToTalkSpeaksWhileHeld() throws Exception {
        // a sky camera, its capacities loaded as the Devices tab loads them
        CameraInfo info = BoundCamera.bind("a1zgZCfquML", "livecam8");
        com.zennetra.picamera.capacity.DeviceRx.singleOfDeviceCapacity(info).blockingGet();
        CameraActivity page = open(info);
        runUntil(() -> !page.isGuideRequired());
        page.findViewById(R.id.view_entry_switch_to_tallback).performClick();
        View talk = page.findViewById(R.id.view_speaking);
        long t = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(AliSpeakerHelper.STATE_SPEAKING, page.getSpeakerHelper().getState());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(page.getSpeakerHelper().isActive());
    }

    @Test
    public void cloudVideoForAnUnpaidUserOffersTheServiceInstead() throws Exception {
        com.zennetra.picamera.home.HomeActivityTest.startStandIns();
        // Signs in an account through HomeActivityTest's helpers; for it the cloud-video tap must
        // add the fragment tagged no_cloud_storage_fragment and start no screen.
        com.zennetra.picamera.home.HomeActivityTest.signIn("13800000702");
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam9"));
        page.findViewById(R.id.view_control_open_cloud_video).performClick();
        await(() -> page.getSupportFragmentManager().findFragmentByTag("no_cloud_storage_fragment") != null);
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void ottCameraPageCallsItsTv() throws Exception {
        com.zennetra.picamera.home.HomeActivityTest.startStandIns();
        // Adding the TV's id to the user's friends lets the call open a room with it.
        standin.cloud.AddPaths rooms = standin.cloud.AddPaths.of(com.zennetra.picamera.home.HomeActivityTest.cloud);
        String user = com.zennetra.picamera.home.HomeActivityTest.signIn("13800000703");
        rooms.friendsOf(user).add("tv-call-2");
        // the TV linked to its monitor camera, as the device list links them
        CameraInfo monitor = BoundCamera.bind("a1livepk001", "livecam10");
        // The TV entry has an empty DeviceEntity and location info naming the TV id, the user and
        // a label; parent and weak parent link it to the monitor both ways.
        CameraInfo tv = new CameraInfo(new com.zennetra.picamera.discovery.DeviceEntity());
        tv.setLocationInfo(new com.zennetra.picamera.data.LocationInfo("tv-call-2", user, "Hall TV"));
        tv.setParent(monitor);
        monitor.setWeakParent(tv);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The TV card is built alone in a plain activity; its monitor icon must start the camera
        // page, built next from the caught intent.
        com.zennetra.picamera.home.tabcamera.TvVideoCallItemView card = new com.zennetra.picamera.home.tabcamera.TvVideoCallItemView(home, null);
        card.setData(tv);
        card.findViewById(R.id.view_icon_monitor).performClick();
        CameraActivity page = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.view_phone_call_btn).performClick();
        String calling = com.zennetra.picamera.tvtelephonecall.VideoCallingActivity.class.getName();
        // The one-slot array keeps what the lambda caught, since getNextStartedActivity removes
        // each intent it returns.
        Intent[] call = new Intent[1];
        await(() -> (call[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(calling, call[0].getComponent().getClassName());
        // The call must leave exactly one open room for the user.
        assertEquals(1, rooms.openRoomsOf(user).size());
    }

    // A play failing while the camera is offline is retried 2 s apart; when the retries run out
    // the page offers to play again, and a tap plays the camera, online again.
    @Test
    public void failedPlayIsRetriedThenOfferedAgain() throws Exception {
        CameraInfo info = BoundCamera.bind("a1livepk001", "liveretry1");
        IotCloud.Device d = IotCloud.get().device(info.getAliDeviceId());
        // Status 3 makes the first plays fail with the device offline; finally sets 1 again so
        // later tests sharing IotCloud find it online.
        d.status = 3;
        try {
            CameraActivity page = open(info);
            View failed = ((CameraPortraitPlayerLayout) page.findViewById(R.id.layout_portrait_player)).getFailedView();
            // The failed view is shown only once the 2 s-spaced retries run out.
            await(2000, () -> failed.getVisibility() == View.VISIBLE);
            d.status = 1;
            // Back at status 1, Retry must play through to a frame.
            failed.findViewById(R.id.view_retry).performClick();
            await(() -> !page.isGuideRequired());
        } finally {
            d.status = 1;
        }
    }

    // A model whose plays are limited to a minute stops playing when the minute is up and
    // offers to play again.
    @Test
    public void playStopsAtTheTimeLimitWithItsHint() throws Exception {
        // Publishes a model for the product so the cloud knows it; finally publishes null for it
        // afterwards.
        standin.iot.ProductPaths.publishModel("a1livepklim", "{\"profile\":{\"productKey\":\"a1livepklim\"},\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        // p2p_play_time_limit 1 is published for model code LIM1 and set as the camera's inside
        // model code, so the capacities loaded next carry the one-minute limit.
        standin.cloud.SkyPaths.of(AccountKit.cloud).publishAbility("IPC", "LIM1", java.util.Collections.singletonMap("p2p_play_time_limit", "1"));
        CameraInfo info = BoundCamera.bind("a1livepklim", "livelimit1");
        info.getDeviceKind().setInsideModelCode("LIM1");
        com.zennetra.picamera.capacity.DeviceRx.singleOfDeviceCapacity(info).blockingGet();
        // The computation scheduler becomes a TestScheduler so the minute passes through
        // advanceTimeBy; the handler is reset to null in finally so later Rx code runs on real
        // time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            CameraActivity page = open(info);
            runUntil(() -> !page.isGuideRequired());
            View failed = ((CameraPortraitPlayerLayout) page.findViewById(R.id.layout_portrait_player)).getFailedView();
            // Hidden before the minute; after it the failed view shows with the click_play text
            // and captureFrame returns null as nothing plays.
            assertFalse(failed.isShown());
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            await(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals(page.getString(R.string.click_play), ((TextView) failed.findViewById(R.id.view_retry)).getText().toString());
            assertEquals(null, page.captureFrame());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            standin.iot.ProductPaths.publishModel("a1livepklim", null);
        }
    }

    // The back-lighting quick setting of a sky camera's panel is set on the camera.
    @Test
    public void backLightingQuickSettingIsSetOnTheCamera() throws Exception {
        CameraInfo info = BoundCamera.bind("a1zgZCfquML", "livewdr1");
        com.zennetra.picamera.capacity.DeviceRx.singleOfDeviceCapacity(info).blockingGet();
        CameraActivity page = open(info);
        runUntil(() -> !page.isGuideRequired());
        // The back-lighting entry must set WDRswitch to 1 on the device, and the toast must be the
        // black_lighting_on string.
        page.findViewById(R.id.view_entry_back_lighting).performClick();
        IotCloud.Device d = IotCloud.get().device(info.getAliDeviceId());
        await(() -> "1".equals(String.valueOf(d.properties.get("WDRswitch"))));
        assertEquals(page.getString(R.string.black_lighting_on), runUntil(() -> AccountKit.toast()));
    }

    // The panel's row measures a child added in code with plain params.
    @Test
    public void panelRowTakesAChildAddedWithPlainParams() {
        // Plain ViewGroup.LayoutParams rather than margin params; the row must still measure the
        // child at its 10 px width within 100×20.
        SpreadLayout row = new SpreadLayout(RuntimeEnvironment.getApplication(), null);
        row.addView(new View(row.getContext()), new ViewGroup.LayoutParams(10, 10));
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        assertEquals(10, row.getChildAt(0).getMeasuredWidth());
    }

    // The panel's row places its children anew when its mode and spacing change.
    @Test
    public void panelRowPlacesItsChildrenAnewWhenItsModeChanges() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SpreadLayout row = new SpreadLayout(a, null);
        row.addView(new View(a), new ViewGroup.MarginLayoutParams(10, 10));
        row.addView(new View(a), new ViewGroup.MarginLayoutParams(10, 10));
        // The row is laid out at 100×20 by idling the looper, and idled again after the change so
        // the new layout runs before the left edge is read.
        a.setContentView(row, new ViewGroup.LayoutParams(100, 20));
        shadowOf(Looper.getMainLooper()).idle();
        row.setLayoutModeAndSpacing(SpreadLayout.MODE_CENTER, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // 100 wide, two children of 10 and 20 between them: 30 on each side
        assertEquals(30, row.getChildAt(0).getLeft());
    }

    private static int count(File dir, String ext) {
        // listFiles returns null for a missing or unreadable folder, which counts as no files.
        File[] files = dir.listFiles((d, n) -> n.endsWith(ext));
        return files == null ? 0 : files.length;
    }
}
