package com.zennetra.picamera.nvr;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        NVRActivity screen = Robolectric.buildActivity(NVRActivity.class, open).setup().get();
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

    // A Sky NVR's channel cameras (Sky cameras too), opened from the NVR's card, play: no tile says "No signal on this channel".
    @Test
    public void skyNvrChannelsPlay() throws Exception {
        IotCloud cloud = IotCloud.get();
        cloud.setIdentity("nvr-user");
        List<CameraInfo> cameras = new ArrayList<>();
        IotCloud.Device nvr = AddPaths.powerOn(ProductKeys.KEY_0, "skynvrlive");
        for (IotCloud.Device d : new IotCloud.Device[]{nvr, AddPaths.powerOn(ProductKeys.KEY_0, "skynvrlivech1"), AddPaths.powerOn(ProductKeys.KEY_0, "skynvrlivech2")}) {
            d.parentIotId = d == nvr ? null : nvr.iotId;
            cloud.bind("nvr-user", d);
            CameraInfo c = known(d, d == nvr ? "NVR" : "IPC");
            c.getDeviceKind().setManufacturerCode("03");
            cameras.add(c);
        }
        App.getInstance().getAppState().updateCameraList(cameras);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        NVRActivity.launch(card, App.getInstance().getAppState().getCameraById(nvr.iotId));
        NVRActivity screen = Robolectric.buildActivity(NVRActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        await(() -> screen.getChannelState().getCameraCount() == 2);
        NVRControlPlayerView[] tiles = ((NVRFourPlayerView) screen.findViewById(R.id.layout_nvr_four_player)).getPlayerViews();
        for (int i = 0; i < 2; i++) {
            NVRPlayerPresenter slot = screen.getSlots()[i];
            await(() -> slot.getPlayer().isFirstFrameRendered());
            assertFalse(tiles[i].findViewById(R.id.view_no_signal).isShown());
        }
    }
}
