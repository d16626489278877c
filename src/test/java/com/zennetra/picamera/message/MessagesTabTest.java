/*
 * Robolectric tests of the home screen's Messages tab, built on HomeActivityTest's helpers for
 * signing in, binding cameras and starting home. Alarms are posted through HomePaths. messagesTab
 * opens home and waits for the camera "Yard" to show, then taps the tab and waits for the expected
 * number of MessageItemView rows. The tests cover the calendar filter, opening a message's
 * recording, marking messages read, and coming back home from a camera card or an NVR channel.
 * When coming back home, the intent is delivered to the running home by pause, new intent and
 * resume, in that order. The fragment's private popups are read through reflection.
 */
package com.zennetra.picamera.message;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabmessage.MessageItemView;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.view.BezierTabView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.iot.HomePaths;
import standin.iot.IotCloud;
import standin.iot.PlaybackPaths;

@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The same helpers and clouds that HomeActivityTest uses are started once for this class.
        HomeActivityTest.startStandIns();
    }

    /**
     * Only the hour is set, so minutes, seconds and millis keep the current value. For example,
     * days 1 at 09:30:15 gives yesterday at 12:30:15, well inside that day.
     */
    private static long noonDaysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    private static List<View> rows(View root) {
        // Rows are the MessageItemView views under root, gathered into a new list on each call, so
        // every count is read from the current view tree.
        return HomeActivityTest.all(root, MessageItemView.class, new ArrayList<>());
    }

    /** Home opened on the Messages tab, listing the given number of alarms. */
    private static HomeActivity messagesTab(int rows) throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        // Each test that calls this binds a camera named "Yard" first, so its name showing means
        // the home list has loaded.
        runUntil(() -> HomeActivityTest.shows(root, "Yard"));
        HomeActivityTest.tap(home.findViewById(R.id.view_message));
        runUntil(() -> rows(root).size() == rows);
        // The count is asserted again after the wait, so a wait that ends short of the count still
        // fails the test.
        assertEquals(rows, rows(root).size());
        return home;
    }

    private static Object field(Object owner, String name) throws Exception {
        // The field is looked up on HomeMessageFragment, so the owner must be that fragment.
        // setAccessible opens its private members.
        Field f = HomeMessageFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // A day picked on the calendar (all devices are chosen when the tab opens) lists only that day's alarms.
    @Test
    public void calendarDayListsThatDaysAlarms() throws Exception {
        HomeActivityTest.signIn("13800000021");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Yard");
        // The two alarms fall around noon on two different past days, so each one belongs to
        // exactly one calendar day.
        HomePaths.alarm(HomeActivityTest.iot, camera.iotId, 1, "Motion", "day before", noonDaysAgo(2));
        HomePaths.alarm(HomeActivityTest.iot, camera.iotId, 2, "Sound", "yesterday", noonDaysAgo(1));
        HomeActivity home = messagesTab(2);
        HomeMessageFragment tab = (HomeMessageFragment) home.getSupportFragmentManager().findFragmentByTag(HomeMessageFragment.class.getName());
        // The header's left button opens the filter popup, which must exist before its field is
        // read.
        tab.getView().findViewById(R.id.view_header_left).performClick();
        View filter = ((PopupWindow) field(tab, "filterPopup")).getContentView();
        filter.findViewById(R.id.view_calendar_button).performClick();
        View calendar = ((PopupWindow) field(tab, "calendarPopup")).getContentView();
        Calendar day = Calendar.getInstance();
        // The month is passed as Calendar.MONTH plus one, since Calendar counts months from 0.
        day.setTimeInMillis(noonDaysAgo(1));
        ((CalendarView) calendar.findViewById(R.id.view_calendar)).scrollToCalendar(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), false, true);
        calendar.findViewById(R.id.view_calendar_confirm).performClick();
        View root = home.getWindow().getDecorView();
        // Only yesterday's alarm is left after the day is confirmed.
        runUntil(() -> rows(root).size() == 1);
        assertEquals(1, rows(root).size());
    }

    private static int unread(String iotId) {
        Map<String, Object> query = new java.util.HashMap<>();
        query.put("iotIds", iotId);
        query.put("isRead", 0);
        // Unread messages are those the cloud's push-message query returns for the device with
        // isRead 0, and the method counts the reply's "data" list.
        return ((List<?>) ((Map<?, ?>) HomeActivityTest.iot.dispatch("/message/center/query/push/message", null, query).data).get("data")).size();
    }

    // A message tapped opens its recording (the camera has no cloud plan: local playback), which plays.
    @Test
    public void tappedMessageOpensItsRecording() throws Exception {
        HomeActivityTest.signIn("13800000022");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Yard");
        standin.iot.AddPaths.powerOn(camera.productKey, camera.deviceName); // on: playback reads its card
        long at = System.currentTimeMillis() - 60_000;
        HomePaths.alarm(HomeActivityTest.iot, camera.iotId, 1, "Motion", "motion seen", at);
        // The record runs from 30 s before to 30 s after the alarm. Math.max keeps it from
        // starting before BoundCamera.dayStart(at).
        PlaybackPaths.record(camera.iotId, Math.max(BoundCamera.dayStart(at), at - 30_000), at + 30_000, 0, false);
        HomeActivity home = messagesTab(1);
        rows(home.getWindow().getDecorView()).get(0).performClick();
        Intent next = next();
        // The tapped message must start PVRActivity for the alarm's camera.
        assertEquals(".pvr.PVRActivity", next.getComponent().getShortClassName());
        assertEquals(camera.iotId, next.getStringExtra("extra_iot_id"));
        // the day's records come back before the page's first layout
        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, next);
        PVRActivity page = c.create().start().postCreate(null).resume().get();
        // The day key uses yyyyMMdd with Locale.US, so its digits do not depend on the default
        // locale.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(at));
        runUntil(() -> !page.getTimeItems(day).isEmpty());
        // The page is made visible only after that day's time items are present.
        c.visible();
        assertTrue(runUntil(() -> page.getPlayer().isPlaying()));
    }

    // Messages selected and marked read are read in the cloud, and the tab's unread count drops.
    @Test
    public void selectedMessagesMarkedRead() throws Exception {
        HomeActivityTest.signIn("13800000023");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Yard");
        HomePaths.alarm(HomeActivityTest.iot, camera.iotId, 1, "Motion", "motion seen", System.currentTimeMillis() - 60_000);
        HomeActivity home = messagesTab(1);
        BezierTabView badge = home.findViewById(R.id.view_message);
        // The tab badge must show the one unread alarm before anything is marked.
        runUntil(() -> badge.getNumber() == 1);
        assertEquals(1, badge.getNumber());
        View tab = home.getSupportFragmentManager().findFragmentByTag(HomeMessageFragment.class.getName()).getView();
        // The header icon is tapped before the row, so the row tap selects the row for marking
        // rather than opening it.
        tab.findViewById(R.id.view_header_right_icon2).performClick();
        rows(tab).get(0).performClick();
        tab.findViewById(R.id.view_mark_read).performClick();
        runUntil(() -> badge.getNumber() == 0);
        assertEquals(0, badge.getNumber());
        // The cloud itself reports no unread message left for the camera.
        assertEquals(0, unread(camera.iotId));
    }

    /** A device bound to the signed-in user and known to the app as the channel sync leaves it (a channel camera is on another net). */
    private static CameraInfo known(IotCloud.Device d, String type, String netType) {
        // The device is bound in the cloud to the current identity, and CameraInfo is built from a
        // JSON entity with status 1, owned 1 and the given netType.
        HomeActivityTest.iot.bind(HomeActivityTest.iot.getIdentity(), d);
        CameraInfo camera = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + d.productKey + "\",\"deviceName\":\""
                + d.deviceName + "\",\"nickName\":\"" + d.nickName + "\",\"status\":1,\"owned\":1,\"netType\":\"" + netType + "\"}", DeviceEntity.class));
        DeviceDetail kind = new DeviceDetail();
        // The device kind gets manufacturer code "03" and the given device type ("NVR" or "IPC" in
        // the tests).
        kind.setManufacturerCode("03");
        kind.setDeviceType(type);
        camera.setDeviceKind(kind);
        return camera;
    }

    // A camera on an NVR's channel, its messages asked for as its play-list card asks, goes back home
    // to the Messages tab showing only that camera's alarms, while the filter shows the NVR folded.
    @Test
    public void nvrChannelNewsOpensThatChannelsMessages() throws Exception {
        HomeActivityTest.signIn("13800000025");
        IotCloud.Device yard = HomeActivityTest.bindCamera("Yard");
        HomePaths.alarm(HomeActivityTest.iot, yard.iotId, 1, "Motion", "yard", System.currentTimeMillis() - 60_000);
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> HomeActivityTest.shows(root, "Yard"));
        // The NVR and the porch camera are made directly rather than through bindCamera, and
        // porch's parentIotId ties it to the NVR.
        IotCloud.Device nvr = HomeActivityTest.iot.deviceFor("pk", "NVR" + java.util.UUID.randomUUID());
        IotCloud.Device porch = HomeActivityTest.iot.deviceFor("pk", "SKC100" + java.util.UUID.randomUUID());
        nvr.nickName = "Gate";
        porch.nickName = "Porch";
        porch.parentIotId = nvr.iotId;
        HomePaths.alarm(HomeActivityTest.iot, porch.iotId, 1, "Motion", "porch", System.currentTimeMillis() - 30_000);
        // The app's camera list becomes Yard plus the two known devices, with porch on NET_OTHER.
        App.getInstance().getAppState().updateCameraList(Arrays.asList(App.getInstance().getAppState().getCameraById(yard.iotId),
                known(nvr, "NVR", "NET_WIFI"), known(porch, "IPC", "NET_OTHER")));
        SparseArray<CameraInfo> channels = new SparseArray<>();
        channels.put(1, App.getInstance().getAppState().getCameraById(porch.iotId));
        // Porch is the NVR's channel 1, which the filter shows folded under the NVR.
        App.getInstance().getAppState().getCameraById(nvr.iotId).setChildCameras(channels);
        // A plain Activity is the caller that startHomeForMessage starts from.
        android.app.Activity card = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HomeActivity.startHomeForMessage(card, channels.get(1));
        // The intent startHomeForMessage started is taken from the application's queue of started
        // activities.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause, new intent and resume are called in this order, the order in which a new intent
        // reaches an activity that is already running.
        android.callActivityOnPause(home);
        android.callActivityOnNewIntent(home, back);
        android.callActivityOnResume(home);
        // Only Porch's alarm is listed, not Yard's.
        runUntil(() -> rows(root).size() == 1 && HomeActivityTest.shows(rows(root).get(0), "Porch"));
        assertEquals(1, rows(root).size());
        assertTrue(HomeActivityTest.shows(rows(root).get(0), "Porch"));
    }

    // The news icon of a camera in the play list goes back home, to the Messages tab showing only that camera's alarms.
    @Test
    public void playListNewsOpensThatCamerasMessages() throws Exception {
        HomeActivityTest.signIn("13800000024");
        IotCloud.Device yard = HomeActivityTest.bindCamera("Yard");
        IotCloud.Device pond = HomeActivityTest.bindCamera("Pond");
        HomePaths.alarm(HomeActivityTest.iot, yard.iotId, 1, "Motion", "yard", System.currentTimeMillis() - 60_000);
        HomePaths.alarm(HomeActivityTest.iot, pond.iotId, 1, "Motion", "pond", System.currentTimeMillis() - 30_000);
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> HomeActivityTest.shows(root, "Yard") && HomeActivityTest.shows(root, "Pond"));
        // The play-list screen lists both cameras, and the first CameraItemView2 found is used.
        android.app.Activity list = org.robolectric.Robolectric.buildActivity(com.zennetra.picamera.home.CameraListPlayActivity.class).setup().get();
        com.zennetra.picamera.home.tabcamera.CameraItemView2 card = HomeActivityTest.find(list.getWindow().getDecorView(), com.zennetra.picamera.home.tabcamera.CameraItemView2.class);
        // The card's title is read before the tap, so the check holds whichever of Yard or Pond
        // that card shows.
        String name = ((android.widget.TextView) card.findViewById(R.id.view_title_text)).getText().toString();
        card.findViewById(R.id.view_icon_news).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(home);
        android.callActivityOnNewIntent(home, back);
        android.callActivityOnResume(home);
        // Only the tapped camera's alarm remains, and its row shows the card's name.
        runUntil(() -> rows(root).size() == 1);
        assertEquals(1, rows(root).size());
        assertEquals(true, HomeActivityTest.shows(rows(root).get(0), name));
    }
}
