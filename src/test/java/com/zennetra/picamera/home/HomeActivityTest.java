package com.zennetra.picamera.home;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabmessage.MessageItemView;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.zennetra.picamera.newcamera.ScanAddTest;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.AgreementStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;
import standin.cloud.HomePaths;
import standin.iot.IotCloud;
import standin.mqtt.Broker;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    public static Cloud cloud;
    public static final IotCloud iot = IotCloud.get();

    static Broker broker;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = com.zennetra.picamera.login.AccountKit.startCloud();
        broker = Broker.launch();
    }

    /** A cloud account signed in as the login chain leaves it: token row, user row, IoT session. */
    public static String signIn(String phone) {
        String user = UUID.randomUUID().toString();
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("mobile", phone);
        account.put("nickName", "user" + phone);
        cloud.accounts.put(user, account);
        String[] tokens = cloud.signIn(user);
        LoginBusiness2.getInstance().saveRefreshToken(new FileRecord(phone, user, "user" + phone, user, tokens[0], tokens[1], 7200));
        DeviceRecord2 row = new DeviceRecord2();
        row.setOwnerName(user);
        row.setSerialNo(user);
        row.setFirmware("user" + phone);
        row.setMac(phone);
        App.getInstance().getDaoSession().getTbUserDao().insert(row);
        AgreementStore.onLoginSuccess();
        iot.setIdentity(UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString());
        return user;
    }

    public static IotCloud.Device bindCamera(String name) {
        HomePaths.publish("pk", "C100", "IPC");
        IotCloud.Device camera = iot.deviceFor("pk", "SKC100" + UUID.randomUUID());
        camera.nickName = name;
        iot.bind(iot.getIdentity(), camera);
        return camera;
    }

    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Robolectric quits a test's background loopers when it ends, before the push connection of
     * that test's app is closed: the connection is closed and the push client's thread made anew.
     */
    public static void freshPushThread() throws Exception {
        java.lang.reflect.Field dispatcher = app.cloud.mqtt.PushAgent.class.getDeclaredField("mListener");
        dispatcher.setAccessible(true);
        // a late callback of an earlier test's connection can still end the dispatcher's thread while
        // this test's App is being created (see awaitPushSetup): the dispatcher is made anew
        if (!awaitPushSetup()) {
            dispatcher.set(null, new app.cloud.mqtt.MqttMessageDispatcher());
        }
        com.zennetra.cloud.jnilib.MqttHelper.mqttClientDisconnect();
        java.lang.reflect.Field thread = app.cloud.mqtt.PushAgent.class.getDeclaredField("processThread");
        thread.setAccessible(true);
        // drop what an earlier test's push thread still has queued (a delayed reconnect after its
        // broker stopped would otherwise disturb this test's connection)
        android.os.HandlerThread old = (android.os.HandlerThread) thread.get(null);
        if (old != null) {
            old.quit();
            old.join(2000);
        }
        thread.set(null, null);
    }

    /**
     * Waits until the connection MqttService sets up on its own thread has been made (or has failed)
     * and its callbacks have run. Left running, it ended in the next test while that test's App was
     * still being created: MqttService.onTopicList read the user through App.getDaoSession(), still
     * null there, and the NullPointerException ended the push callback thread all tests share
     * (silently: each test's App chains a CrashHandler), so no later push connection reported.
     * Returns whether the dispatcher's thread is still running.
     */
    static boolean awaitPushSetup() throws Exception {
        for (int i = 0; i < 200 && Thread.getAllStackTraces().values().stream().anyMatch(HomeActivityTest::connectingService); i++) {
            Thread.sleep(50);
        }
        java.lang.reflect.Field pushHandler = app.cloud.mqtt.PushAgent.class.getDeclaredField("handler");
        java.lang.reflect.Field dispatcher = app.cloud.mqtt.PushAgent.class.getDeclaredField("mListener");
        java.lang.reflect.Field dispatcherHandler = app.cloud.mqtt.MqttMessageDispatcher.class.getDeclaredField("handler");
        pushHandler.setAccessible(true);
        dispatcher.setAccessible(true);
        dispatcherHandler.setAccessible(true);
        // the connect runs on the push thread and hands its callbacks on to the dispatcher's thread
        boolean running = true;
        for (Object handler : new Object[]{pushHandler.get(null), dispatcherHandler.get(dispatcher.get(null))}) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            try {
                running = handler != null && ((android.os.Handler) handler).post(done::countDown)
                        && done.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (IllegalStateException ended) {
                // the looper is marked ended as soon as the exception leaves it, while its thread
                // still waits for the crash log to be written
                running = false;
            }
        }
        return running;
    }

    private static boolean connectingService(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith(MqttService.class.getName() + "$") && frame.getMethodName().equals("run")) {
                return true;
            }
        }
        return false;
    }

    public static HomeActivity startHome() throws Exception {
        freshPushThread();
        com.zennetra.picamera.login.AccountKit.dropCameraLoad();
        // Android hands the bound service's binder to HomeActivity's connection
        MqttService service = Robolectric.setupService(MqttService.class);
        awaitPushSetup();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_NEED_LOAD_CAMERA, true);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    // After sign-in the home screen opens on the Devices tab and lists the account's bound camera.
    @Test
    public void devicesTabListsBoundCameras() throws Exception {
        signIn("13800000001");
        bindCamera("Porch");
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> shows(root, "Porch"));
        assertTrue(shows(root, "Porch"));
    }

    // A push sent to the signed-in user reaches the bound MqttService and HomeActivity shows it.
    @Test
    public void pushShowsItsDialog() throws Exception {
        String user = signIn("13800000002");
        HomeActivity home = startHome();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        String topic = "/sdt/down/iot/data/" + user + "/notice";
        String push = "{\"messageType\":1,\"messageTitle\":\"Hello\",\"messageText\":\"Welcome home\"}";
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Welcome home");
        // publish until the app's (re)connected subscription has it and the dialog shows
        long end = System.currentTimeMillis() + 60000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            // a message sent before the app has subscribed reaches no one: send it again until it does
            runUntil(() -> broker.publish(topic, push) > 0);
            runUntil(shown::getAsBoolean);
        }
        assertTrue(shown.getAsBoolean());
    }

    // A picture push's dialog is shown again, at its size, when a rotation makes the home screen anew.
    @Test
    public void imageDialogKeptOverRecreate() throws Exception {
        signIn("13800000029");
        HomeActivity home = startHome();
        home.showImageDialog(720, 360, "http://127.0.0.1:9/p.png", null);
        shadowOf(Looper.getMainLooper()).idle();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View image = ShadowDialog.getLatestDialog().findViewById(R.id.view_image);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && image.getLayoutParams().width > 0);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String opened(View view) throws InterruptedException {
        tap(view);
        Intent next = next();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    // A camera card opens live view, its settings and its playback.
    @Test
    public void cardOpensLiveSettingsAndPlayback() throws Exception {
        signIn("13800000003");
        // a camera with a working SD card (StorageStatus 1)
        IotCloud.Device garden = bindCamera("Garden");
        garden.status = 1; // online: an offline card's "Get help" lies over its picture
        iot.setProperties(garden, java.util.Collections.singletonMap("StorageStatus", 1));
        View root = startHome().getWindow().getDecorView();
        runUntil(() -> shows(root, "Garden"));
        CameraItemView card = find(root, CameraItemView.class);
        assertEquals(".camera.CameraActivity", opened(card.findViewById(R.id.view_player_placeholder)));
        assertEquals(".devicesetting.sky.CameraSettingsActivity", opened(card.findViewById(R.id.view_icon_setting)));
        assertEquals(".pvr.PVRActivity", opened(card.findViewById(R.id.view_icon_video)));
    }

    // A JCO camera (maker "22") added by its QR code is listed on the Devices tab, and its gear
    // opens the JCO settings hub.
    @Test
    public void jcoCameraAddedByQrCodeOpensTheJcoHub() throws Exception {
        String sn = String.format("SNJ100%015d", System.nanoTime() % 1_000_000_000_000_000L);
        HomePaths.publish("a1pkjco0001", "J100", "IPC", "22");
        standin.cloud.AddPaths.networkConfig("a1pkjco0001", "J100", "Router", "Wired");
        standin.cloud.AddPaths.make("a1pkjco0001", sn);
        standin.iot.AddPaths.powerOn("a1pkjco0001", sn);
        signIn("13800000006");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
        Robolectric.buildActivity(WiredDeviceBindActivity.class, ScanAddTest.scanFromAlbum(sn)).setup();
        NamedDeviceActivity named = Robolectric.buildActivity(NamedDeviceActivity.class, next()).setup().get();
        ((TextView) named.findViewById(R.id.view_device_name)).setText("Porch JCO");
        named.findViewById(R.id.view_complete).performClick();
        runUntil(named::isFinishing);
        View root = startHome().getWindow().getDecorView();
        runUntil(() -> shows(root, "Porch JCO"));
        CameraItemView card = find(root, CameraItemView.class);
        assertEquals(".devicesetting.jco.JSettingsActivity", opened(card.findViewById(R.id.view_icon_setting)));
    }

    public static java.util.List<View> all(View root, Class<?> type, java.util.List<View> out) {
        if (type.isInstance(root) && root.isShown()) {
            out.add(root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all(((android.view.ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    // The Messages tab lists the day's alarms; one selected and deleted is gone, here and in the cloud.
    @Test
    public void messagesTabListsAndDeletes() throws Exception {
        signIn("13800000004");
        IotCloud.Device camera = bindCamera("Hall");
        long now = System.currentTimeMillis();
        standin.iot.HomePaths.alarm(iot, camera.iotId, 1, "Motion", "motion seen", now - 120_000);
        standin.iot.HomePaths.alarm(iot, camera.iotId, 2, "Sound", "sound heard", now - 60_000);
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> shows(root, "Hall"));
        tap(home.findViewById(R.id.view_message));
        runUntil(() -> all(root, MessageItemView.class, new java.util.ArrayList<>()).size() == 2);
        java.util.List<View> items = all(root, MessageItemView.class, new java.util.ArrayList<>());
        assertEquals(2, items.size());

        View tab = home.getSupportFragmentManager().findFragmentByTag(HomeMessageFragment.class.getName()).getView();
        tab.findViewById(R.id.view_header_right_icon2).performClick();
        items.get(0).performClick();
        tab.findViewById(R.id.view_delete).performClick();
        runUntil(() -> all(root, MessageItemView.class, new java.util.ArrayList<>()).size() == 1);
        assertEquals(1, all(root, MessageItemView.class, new java.util.ArrayList<>()).size());
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("iotIds", camera.iotId);
        assertEquals(1, ((java.util.List<?>) ((Map<?, ?>) iot.dispatch("/message/center/query/push/message", null, query).data).get("data")).size());
    }

    // The banner above the camera list shows its pictures across its width.
    @Test
    public void bannerShowsItsPictures() throws Exception {
        signIn("13800000007");
        bindCamera("Loft");
        View root = startHome().getWindow().getDecorView();
        runUntil(() -> shows(root, "Loft"));
        com.zennetra.picamera.view.Banner banner = find(root, com.zennetra.picamera.view.Banner.class);
        androidx.recyclerview.widget.RecyclerView pictures = find(banner, androidx.recyclerview.widget.RecyclerView.class);
        runUntil(() -> pictures.getChildCount() > 0);
        assertTrue(pictures.getChildCount() > 0);
        assertEquals(banner.getWidth(), pictures.getWidth());
    }

    // The Me tab shows the signed-in user and opens each of its entries.
    @Test
    public void meTabEntriesOpenTheirScreens() throws Exception {
        signIn("13800000005");
        bindCamera("Den");
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> shows(root, "Den"));
        tap(home.findViewById(R.id.view_settings));
        runUntil(() -> shows(root, "user13800000005"));
        assertTrue(shows(root, "user13800000005"));
        View tab = home.getSupportFragmentManager().findFragmentByTag(HomeSettingsFragment.class.getName()).getView();
        assertEquals(".mine.PersonalProfileActivity", opened(tab.findViewById(R.id.view_user_name)));
        assertEquals(".mine.NoticeActivity", opened(tab.findViewById(R.id.layout_system_notice)));
        assertEquals(".mine.ShareManagerActivity", opened(tab.findViewById(R.id.layout_share_manager)));
        assertEquals(".friend.FriendManagerActivity", opened(tab.findViewById(R.id.view_friend_manager)));
        assertEquals(".group.GroupActivity", opened(tab.findViewById(R.id.layout_group_manager)));
        assertEquals(".gallery.GalleryActivity", opened(tab.findViewById(R.id.layout_photo_album)));
        assertEquals(".setting.GeneralSettingActivity", opened(tab.findViewById(R.id.view_common_setting)));
        assertEquals(".mine.AboutActivity", opened(tab.findViewById(R.id.view_about)));
        assertEquals(".mine.FeedBackActivity", opened(tab.findViewById(R.id.view_upload_log)));
    }

    /** A finger on the middle of a view, scrolled into sight, as its window delivers it. */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
