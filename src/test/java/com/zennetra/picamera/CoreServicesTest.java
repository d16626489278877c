/*
 * Runs the core part's background jobs under Robolectric against the Cloud and IotCloud servers
 * that AccountKit starts for the class. Most tests first set state on those servers (a camera from
 * SettingsHubsTest.bound, a device report, a package, properties), then call the app code and wait
 * with AccountKit.await for the callback or stored value it should lead to. Services and screens
 * are built by hand from the intents Robolectric records as started, because the test framework
 * does not run them itself. Tests that change the global uncaught-exception handler restore it in
 * finally.
 */
package com.zennetra.picamera;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.SettingsHubsTest;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.receiver.PushReceiver;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.service.TempService;
import com.zennetra.picamera.utils.CameraPosterSaveTask;
import com.zennetra.picamera.utils.CrashHandler;
import com.zennetra.picamera.utils.RefreshPropertyTask;
import com.zennetra.picamera.utils.UpgradeChecker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.Cloud;
import standin.cloud.SkyPaths;
import standin.iot.IotCloud;

/** The background jobs of the core part: OTA check, crash log, poster save, push call, build info, network, polling. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        AccountKit.stopCloud();
    }

    @Test
    public void nvrFirmwareCheckFindsNewerPackage() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("03", "NVR");
        // The NVR reports its device id and current version through the SkDataService service, as
        // the device would.
        IotCloud.get().invokeService(IotCloud.get().device(nvr.getAliDeviceId()), "SkDataService", Map.of("SkParams",
                "{\"cmd_name\":\"SK_SETTING_SET_DEVICE_INFO\",\"did\":\"D7\",\"devicetype\":\"NVR\",\"version\":\"1.0.1\"}"));
        // The cloud now offers an NVR package with pkgversion 10002 for the checker to find.
        SkyPaths.of(cloud).addPackage(Map.of("devicetype", "NVR", "pkgversion", "10002"));
        List<String> seen = new ArrayList<>();
        UpgradeChecker.requestUpgradeSoftwareInfo(nvr, new UpgradeChecker.UpgradeCheckCallback() {
            public void onResult(boolean hasUpdate, com.zennetra.picamera.devices.FirmwareInfo f,
                                 com.zennetra.picamera.skyhttp.model.UpgradeResponse r, com.zennetra.picamera.net.response.UpgradeInfo u) {
                seen.add(hasUpdate + " " + r.getData().getUpgradeInfo().getPkgversion());
            }

            public void onDeviceId(String deviceId) {
                seen.add(deviceId);
            }

            public void onError() {
                seen.add("error");
            }
        });
        // Two entries are expected: one from onDeviceId and one from onResult or onError.
        await(() -> seen.size() == 2);
        // onDeviceId comes first with 10000, then onResult reports an update with the 10002
        // package.
        assertEquals(List.of("10000", "true 10002"), seen);
    }

    /** A version-5 database keeps its user and gains the columns and tables of the later versions. */
    @Test
    public void oldDatabaseIsMigratedInPlace() {
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                App.getInstance().getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE tb_user (id TEXT PRIMARY KEY NOT NULL, open_id TEXT, avatar TEXT, email TEXT,"
                + " phone_number TEXT, nick_name TEXT, create_time INTEGER)");
        old.execSQL("CREATE TABLE tb_sky_product_info (productKey TEXT PRIMARY KEY NOT NULL, aliDeviceName TEXT,"
                + " manufacturerCode TEXT, manufacturerName TEXT, deviceType TEXT, aliProductKey TEXT, deviceId TEXT,"
                + " deviceKey TEXT, insideModel TEXT, insideModelCode TEXT, outsideModel TEXT, serializeNumber TEXT,"
                + " productMorphology TEXT, networkType TEXT)");
        old.execSQL("INSERT INTO tb_user (id, nick_name) VALUES ('u5', 'Old')");
        // Version 5 marks the file as the old schema, so opening it through the helper runs the
        // upgrade steps from there.
        old.setVersion(5);
        old.close();
        com.zennetra.picamera.greendao.database.DaoSession session = new com.zennetra.picamera.greendao.database.DaoMaster(
                new com.zennetra.picamera.data.upgrade.DbOpenHelper(App.getInstance(), "old.db").getWritableDb()).newSession();
        // The old row survives the migration, and its nick_name value is read back through
        // getFirmware.
        assertEquals("Old", session.getTbUserDao().load("u5").getFirmware());
        // This insert fills the full current column set, so it succeeds only if the migration
        // added the later columns.
        session.getTbDeviceProductInfoDao().insert(new com.zennetra.picamera.data.DeviceDetail("IPC", null, null, "C1",
                "03", null, "p1", null, "cam1", null, null, "wifi", "pk1", "cam-1", "1", "C1", "Cam"));
        assertEquals("Cam", session.getTbDeviceProductInfoDao().load("p1").getPropagandaName());
        // Counting works only if the migration created the TV device table; it starts empty.
        assertEquals(0, session.getTbTvDeviceDao().count());
    }

    /** The backdoor screen lists who a device is bound to and unbinds it from the signed-in account. */
    @Test
    public void backdoorFindsBindingAndUnbinds() throws Exception {
        IotCloud iot = IotCloud.get();
        // The backdoor screen acts as this identity, which owns the device bound below.
        iot.setIdentity("backdoor-user");
        IotCloud.Device cam = iot.deviceFor("pk-bd", "bd-1");
        iot.bind("backdoor-user", cam);
        BackdoorActivity screen = Robolectric.buildActivity(BackdoorActivity.class).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.view_iot_id)).setText(cam.iotId);
        screen.findViewById(R.id.btn_find_owner).performClick();
        TextView result = screen.findViewById(R.id.view_text);
        // The owner lookup runs in the background, so the test waits until the result text names
        // the owner.
        await(() -> result.getText().toString().contains("backdoor-user"));
        screen.findViewById(R.id.btn_relieve_bind).performClick();
        await(() -> !iot.boundIds("backdoor-user").contains(cam.iotId));
        // After the unbind no account at all is left on the device.
        assertTrue(iot.accountsOf(cam.iotId).isEmpty());
        iot.bind("backdoor-user", cam); // an unbound device would show up in the scanner tests' discovery
    }

    /** The test menu opens the views screen; the picture screen shows the file it is given. */
    @Test
    public void testScreensOpenByTheirIntent() throws Exception {
        android.app.Activity menu = Robolectric.buildActivity(com.zennetra.picamera.test.MainActivity.class).setup().get();
        ((com.zennetra.picamera.test.MainActivity) menu).onUIActivityClick(null);
        Intent ui = shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(Robolectric.buildActivity(com.zennetra.picamera.test.UIActivity.class, ui).setup().get()
                .findViewById(R.id.view_trigger_capture));

        File png = new File(App.getInstance().getCacheDir(), "shown.png");
        // A real 4 by 4 PNG is written to the cache, so the picture screen has an actual file to
        // decode.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.zennetra.picamera.test.ShowPictureActivity.start(menu, png.getPath());
        android.app.Activity shown = Robolectric.buildActivity(com.zennetra.picamera.test.ShowPictureActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The screen's image view is the first child of the content view.
        android.widget.ImageView image = (android.widget.ImageView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
    }

    /** The picture screen, started again on another file while it is open, shows that file. */
    @Test
    public void pictureScreenShowsTheFileItIsStartedAgainWith() throws Exception {
        android.app.Activity menu = Robolectric.buildActivity(com.zennetra.picamera.test.MainActivity.class).setup().get();
        File[] png = {new File(App.getInstance().getCacheDir(), "first.png"), new File(App.getInstance().getCacheDir(), "second.png")};
        for (int i = 0; i < 2; i++) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png[i])) {
                // The two files are 4 and 8 pixels wide, so the shown width tells which file is on
                // screen.
                Bitmap.createBitmap(4 + 4 * i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        com.zennetra.picamera.test.ShowPictureActivity.start(menu, png[0].getPath());
        org.robolectric.android.controller.ActivityController<com.zennetra.picamera.test.ShowPictureActivity> shown =
                Robolectric.buildActivity(com.zennetra.picamera.test.ShowPictureActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        com.zennetra.picamera.test.ShowPictureActivity.start(menu, png[1].getPath());
        // newIntent hands the second start to the open screen instead of building another one.
        shown.newIntent(shadowOf(menu).getNextStartedActivity());
        android.widget.ImageView image = (android.widget.ImageView) ((android.view.ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        // Width 8 means the screen switched to the second file.
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void uncaughtCrashIsLogged() throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("core-crash-probe");
        });
        t.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the log has
        // been written.
        t.join();
        StringBuilder logs = new StringBuilder();
        // All crash log files are read, so the check does not depend on which file the crash went
        // to.
        for (File f : CrashHandler.getCrashLogFiles(App.getInstance())) {
            logs.append(new String(Files.readAllBytes(f.toPath())));
        }
        assertTrue(logs.toString().contains("core-crash-probe"));
    }

    /** An out-of-memory crash is not logged but still reaches the handler that ends the process. */
    @Test
    public void outOfMemoryCrashReachesPreviousHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before CrashHandler registers, so this recorder becomes the handler it passes
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        try {
            new CrashHandler(App.getInstance()).register();
            Thread t = new Thread(() -> {
                throw new OutOfMemoryError("core-oom-probe");
            });
            t.start();
            t.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // One entry means the out-of-memory error reached the recorder exactly once.
        assertEquals(1, seen.size());
    }

    @Test
    public void posterServiceSavesFrameAndRecord() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        // The camera's cover config is filled in the background after binding, so it is awaited
        // before use.
        await(() -> camera.getCoverConfig() != null);
        camera.getCoverConfig().setAppVersionCode(2);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        BackgroundService.startSaveCameraPoster(App.getInstance(), camera, frame);
        // startSaveCameraPoster only sends the intent; the test runs the service itself from the
        // recorded intent.
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        Robolectric.buildIntentService(BackgroundService.class, start).create().startCommand(0, 1);
        // The saved file's URI is stored in the cover config's device model field once the save
        // finishes.
        await(() -> camera.getCoverConfig().getDeviceModel() != null);
        File saved = new File(android.net.Uri.parse(camera.getCoverConfig().getDeviceModel()).getPath());
        assertTrue(saved.exists());
        // The poster must be saved inside the directory named by CAMERA_POSTER_DIR.
        assertEquals(CameraPosterSaveTask.CAMERA_POSTER_DIR, saved.getParentFile().getName());
    }

    @Test
    public void phoneCallPushStartsCallScreenThroughTempService() {
        Intent push = new Intent().putExtra("type", "notification").putExtra("title", "Call from camera")
                .putExtra("extraMap", "{\"iotId\":\"cam-9\"}");
        // The receiver does not open the call screen itself; it starts TempService, checked next.
        new PushReceiver().onReceive(App.getInstance(), push);
        Intent service = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(TempService.class.getName(), service.getComponent().getClassName());
        // Running the service command is what starts the call screen.
        Robolectric.buildService(TempService.class, service).create().startCommand(0, 1);
        Intent call = shadowOf(App.getInstance()).getNextStartedActivity();
        // The regex strips the package part, leaving only the simple class name.
        assertEquals("PhoneCallActivity", call.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The iot id comes from the push's extraMap JSON.
        assertEquals("cam-9", call.getStringExtra("extra_iot_id"));
    }

    @Test
    public void sixQuickTapsInAboutOpenTheBuildScreen() {
        android.app.Activity about = Robolectric.buildActivity(com.zennetra.picamera.mine.AboutActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            // Six taps in a row, with no time passing between them, count as quick taps.
            about.findViewById(R.id.view_logo_text).performClick();
        }
        Intent open = shadowOf(App.getInstance()).getNextStartedActivity();
        BuildActivity screen = Robolectric.buildActivity(BuildActivity.class, open).setup().get();
        TextView info = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The build screen's text view lists build fields, including the version name.
        assertTrue(info.getText().toString().contains("VERSION_NAME:" + BuildConfig.VERSION_NAME));
    }

    @Test
    public void networkMonitorReportsWifiLoss() {
        List<String> events = new ArrayList<>();
        App.getInstance().getNetworkManager().addListener(new ListRefreshCallback() {
            public void onItemChanged(int type, boolean connected) {
                events.add(type + " " + connected);
            }

            public void onRefresh2() {
                events.add("none");
            }
        });
        // acquire is called before the broadcast so the manager is listening when it is sent.
        App.getInstance().getNetworkManager().acquire();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Broadcast receivers run on the main looper, so its queue is run before reading the
        // events.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The manager reports the wifi loss as type 2 with false, then onRefresh2 because no
        // connection is left.
        assertEquals(List.of("2 false", "none"), events);
    }

    @Test
    public void propertyPollFinishesWhenDeviceReportsNewerDetection() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        List<String> seen = new ArrayList<>();
        RefreshPropertyTask task = new RefreshPropertyTask(camera.getAliDeviceId(), RefreshPropertyTask.TYPE_CODE_2,
                new RefreshPropertyTask.RefreshListener() {
                    public void onResult(boolean ok) {
                        seen.add("result " + ok);
                    }

                    public void onError(String message) {
                        seen.add(message);
                    }

                    public void onFinish() {
                        seen.add("finish");
                    }
                });
        // The device reports the new detection setting before polling starts, so the first poll
        // can already see it.
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()),
                Map.of("MotionDetect", Map.of("enable", 1, "thresh", 3)));
        task.start();
        await(() -> seen.contains("finish"));
        // One successful result and then finish, with no error message in between.
        assertEquals(List.of("result true", "finish"), seen);
        // The polled value is stored on the camera's device status, where enable reads 1 as the
        // device set it.
        assertEquals(1, ((com.zennetra.picamera.data.capacity.DeviceProperties) camera.getDeviceStatus())
                .getMotionDetect().getValue().getEnable());
    }
}
