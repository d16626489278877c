package com.zennetra.picamera.nvr;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.ProductKeys;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NVRFourPlayerView;
import com.zennetra.picamera.utils.PhoneRecordManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

// NVR live view: channels synced into the four slots, then a channel's recordings opened.
@RunWith(RobolectricTestRunner.class)
public class NvrLiveTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    private static CameraInfo known(IotCloud.Device d, String type) {
        CameraInfo c = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + d.productKey
                + "\",\"deviceName\":\"" + d.deviceName + "\",\"status\":1,\"owned\":1}", DeviceEntity.class));
        c.setDeviceKind(new Gson().fromJson("{\"manufacturerCode\":\"22\",\"deviceType\":\"" + type + "\"}", DeviceDetail.class));
        return c;
    }

    /** The live view open returned, to turn it as Android does. */
    private static ActivityController<NVRActivity> page;

    /** An NVR bound with five channel cameras, opened from its card; returns the live view once all channels are synced. */
    private static NVRActivity open(String name) throws Exception {
        IotCloud cloud = IotCloud.get();
        cloud.setIdentity("nvr-user");
        IotCloud.Device nvr = AddPaths.powerOn("pk22", name);
        cloud.bind("nvr-user", nvr);
        List<CameraInfo> cameras = new ArrayList<>();
        cameras.add(known(nvr, "NVR"));
        for (int i = 0; i < 5; i++) {
            IotCloud.Device ch = AddPaths.powerOn("pk22", name + "ch" + i);
            ch.parentIotId = nvr.iotId;
            cloud.bind("nvr-user", ch);
            cameras.add(known(ch, "IPC"));
        }
        App.getInstance().getAppState().updateCameraList(cameras);

        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        NVRActivity.launch(card, App.getInstance().getAppState().getCameraById(nvr.iotId));
        Intent open = shadowOf(card).getNextStartedActivity();
        page = Robolectric.buildActivity(NVRActivity.class, open).setup();
        NVRActivity screen = page.get();
        await(() -> screen.getChannelState().getCameraCount() == 5);
        return screen;
    }

    @Test
    public void channelsFillTheSlotsAndPlaybackOpens() throws Exception {
        NVRActivity screen = open("nvrlive1");
        for (int i = 0; i < 4; i++) {
            assertEquals("nvrlive1ch" + i, screen.getSlots()[i].getCameraInfo().getDeviceName());
        }

        screen.findViewById(R.id.view_control_open_pvr).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("com.zennetra.picamera.pvr.PVRActivity", next[0].getComponent().getClassName());
    }

    /** Taps the centre of a title-bar icon, as the title layout reads taps by position. */
    private static String tapTitleIcon(NVRActivity screen, int icon) {
        android.view.View bar = screen.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.layout_title), v = bar.findViewById(icon);
        float x = (v.getLeft() + v.getRight()) / 2f, y = bar.getHeight() / 2f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // The live view's title bar opens the NVR's settings hub and the share screen.
    @Test
    public void titleOpensSettingsAndShare() throws Exception {
        NVRActivity screen = open("nvrlive2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.zennetra.picamera.nvrsetting.NvrSettingsActivity", tapTitleIcon(screen, R.id.view_title_layout_setting_icon));
        assertEquals("com.zennetra.picamera.friend.FriendShareActivity", tapTitleIcon(screen, R.id.view_title_layout_share_icon));
    }

    /** True when the view is drawn whole, at half (n 2) or all (n 1) of the pager's width and height. */
    private static boolean fills(android.view.View tile, android.view.View pager, int n) {
        android.graphics.Rect r = new android.graphics.Rect();
        return tile.getGlobalVisibleRect(r) && r.width() == tile.getWidth() && Math.abs(r.height() - tile.getHeight()) <= 1
                && Math.abs(r.width() * n - pager.getWidth()) <= 1 && Math.abs(r.height() * n - pager.getHeight()) <= 1;
    }

    // The video takes the whole pager page: four windows share it in quarters, one window fills it, no page number shows.
    @Test
    public void tilesShareThePlayerArea() throws Exception {
        NVRActivity screen = open("nvrlive3");
        android.view.View pager = screen.getViewPager();
        NVRControlPlayerView[] tiles = ((NVRFourPlayerView) screen.findViewById(R.id.layout_nvr_four_player)).getPlayerViews();
        await(16, () -> fills(tiles[0], pager, 2));
        for (NVRControlPlayerView tile : tiles) {
            assertTrue(fills(tile, pager, 2));
        }
        assertFalse(pager.findViewById(R.id.view_title).isShown());

        screen.findViewById(R.id.view_multi_channel).performClick();
        await(16, () -> fills(tiles[0], pager, 1));
    }

    /** The portrait page's view of the id (the players' control layers reuse some ids). */
    private static View portrait(Activity screen, int id) {
        return screen.findViewById(R.id.layout_portrait_presenter_root).findViewById(id);
    }

    /** The first channel's video playing, and the page's delayed tasks run on for two seconds. */
    private static void played(NVRActivity screen) throws InterruptedException {
        await(() -> screen.getCurrentSlot() != null && screen.getCurrentSlot().getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A phone's screen (411 x 892 dp): the portrait page shows whole on it, and full screen is 411 px high. */
    private static final String PHONE = "w411dp-h892dp";

    /** A finger's tap on the middle of the view, which shows whole (or enlarged) on the screen, as the window delivers it; the taps it starts run. */
    private static void touch(Activity screen, View v) {
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(v.isShown() && v.getGlobalVisibleRect(shown) && shown.height() >= v.getHeight());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        // past the wait for a second tap of a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // The portrait controls follow the playing video and the record entry the recording: a second
    // after the video starts, Record and Snapshot still take taps and Record reads Record.
    @Test
    public void controlsStayOnWhileThePlayerPlays() throws Exception {
        NVRActivity screen = open("nvrlive4");
        played(screen);
        View record = portrait(screen, R.id.view_control_phone_video_record);
        assertTrue(record.isEnabled() && portrait(screen, R.id.view_control_snap_picture).isEnabled());
        assertEquals(screen.getString(R.string.video_record), ((TextView) record.findViewById(R.id.view_title)).getText().toString());
    }

    // Record on the portrait page records the channel: a tap, a wait and a tap save a video where
    // the gallery lists the videos.
    @Test
    @Config(qualifiers = PHONE)
    public void recordEntrySavesAVideo() throws Exception {
        NVRActivity screen = open("nvrlive5");
        played(screen);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = portrait(screen, R.id.view_control_phone_video_record);
        touch(screen, record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(screen, record);
        assertEquals(1, new PhoneRecordManager(screen).getMediaFiles().length);
    }

    // The four windows' full-screen button (a tap on the video shows it, without the full-screen
    // bar's Record) turns the page on a phone's screen: the title bar gives way to the video, whose control bar shows whole, over no tile's
    // own buttons; back turns the page upright, where the video plays on.
    @Test
    @Config(qualifiers = PHONE)
    public void fullScreenShowsTheVideoAndItsBar() throws Exception {
        NVRActivity screen = open("nvrlive6");
        played(screen);
        touch(screen, screen.getCurrentSlot().getPlayerView());
        assertFalse(screen.findViewById(R.id.view_view_control_phone_video_record).isShown());
        touch(screen, screen.findViewById(R.id.view_fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        NVRActivity land = page.get();
        played(land);
        assertFalse(portrait(land, R.id.layout_title).isShown());
        View tile = land.getCurrentSlot().getPlayerView();
        touch(land, tile);
        assertTrue(land.findViewById(R.id.view_view_control_phone_video_record).isShown() && fills(tile, land.getViewPager(), 2));
        assertFalse(tile.findViewById(R.id.view_open_fullscreen).isShown() || tile.findViewById(R.id.view_player_start).isShown());

        land.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RuntimeEnvironment.setQualifiers("+port");
        page.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portrait(page.get(), R.id.layout_title).isShown() && page.get().getCurrentSlot().getPlayer().isPlaying());
    }

    /** One window, then the tile's full-screen button (a tap on the video shows it), the page turned as Android turns it; the video plays on. */
    private static NVRActivity fullScreen(NVRActivity screen) throws InterruptedException {
        played(screen);
        touch(screen, portrait(screen, R.id.view_multi_channel));
        touch(screen, screen.getCurrentSlot().getPlayerView());
        touch(screen, screen.getCurrentSlot().getPlayerView().findViewById(R.id.view_open_fullscreen));
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        played(page.get());
        return page.get();
    }

    // Full screen, one window: the tile's own bar records; its stop saves the video where the
    // gallery lists the videos, and the page goes on.
    @Test
    @Config(qualifiers = PHONE)
    public void oneWindowBarSavesARecording() throws Exception {
        NVRActivity land = fullScreen(open("nvrlive7"));
        shadowOf(land.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View tile = land.getCurrentSlot().getPlayerView(), record = tile.findViewById(R.id.view_control_phone_video_record);
        touch(land, tile);
        touch(land, record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(land, record);
        assertEquals(1, new PhoneRecordManager(land).getMediaFiles().length);
        assertFalse(land.getCurrentSlot().getPlayer().isRecording());
    }

    // A Sky NVR's channel cameras (Sky cameras too), opened from the NVR's card, play: no tile says "No signal on this channel".
    @Test
    public void skyNvrChannelsPlay() throws Exception {
        NVRActivity screen = openSky("skynvrlive");
        NVRControlPlayerView[] tiles = ((NVRFourPlayerView) screen.findViewById(R.id.layout_nvr_four_player)).getPlayerViews();
        for (int i = 0; i < 2; i++) {
            NVRPlayerPresenter slot = screen.getSlots()[i];
            await(() -> slot.getPlayer().isFirstFrameRendered());
            assertFalse(tiles[i].findViewById(R.id.view_no_signal).isShown());
        }
    }

    /** A Sky NVR ("03") bound with online Sky cameras on channels 1 and 2, opened from its card. */
    private static NVRActivity openSky(String name) throws Exception {
        IotCloud cloud = IotCloud.get();
        cloud.setIdentity("nvr-user");
        List<CameraInfo> cameras = new ArrayList<>();
        IotCloud.Device nvr = AddPaths.powerOn(ProductKeys.KEY_0, name);
        for (IotCloud.Device d : new IotCloud.Device[]{nvr, AddPaths.powerOn(ProductKeys.KEY_0, name + "ch1"), AddPaths.powerOn(ProductKeys.KEY_0, name + "ch2")}) {
            d.parentIotId = d == nvr ? null : nvr.iotId;
            cloud.bind("nvr-user", d);
            CameraInfo c = known(d, d == nvr ? "NVR" : "IPC");
            c.getDeviceKind().setManufacturerCode("03");
            cameras.add(c);
        }
        App.getInstance().getAppState().updateCameraList(cameras);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        NVRActivity.launch(card, App.getInstance().getAppState().getCameraById(nvr.iotId));
        page = Robolectric.buildActivity(NVRActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        NVRActivity screen = page.get();
        await(() -> screen.getChannelState().getCameraCount() == 2);
        return screen;
    }

    // Full screen, one window, on a Sky NVR: Speak's call button takes a finger and starts a call;
    // leaving the page mid-call ends it (the call's stop came after the page had let go of it).
    @Test
    @Config(qualifiers = PHONE)
    public void fullScreenCallStartsAndEndsWithThePage() throws Exception {
        NVRActivity land = fullScreen(openSky("skynvrcall"));
        shadowOf(land.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View tile = land.getCurrentSlot().getPlayerView();
        touch(land, tile);
        touch(land, tile.findViewById(R.id.view_speaking_panel_opener));
        touch(land, tile.findViewById(R.id.view_phonecall_mode));
        NvrSpeakerHelper call = land.getCurrentSlot().getCameraSession();
        await(() -> call.isPhoneCalling() && call.isSpeakPrepared());
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.isPhoneCalling());
    }
}
