package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.ProductKeys;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.devicesetting.jco.JAdvanceSettingActivity;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.nvrsetting.NvrSettingAdvanceActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingUpgradeActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;
import standin.cloud.SkyPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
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
        for (String pk : new String[]{ProductKeys.KEY_0, "pk22"}) {
            ProductPaths.publish(pk, null, null, null, 0, null);
        }
        AccountKit.stopCloud();
    }

    /** Publishes the version for the camera's product and opens the upgrade screen its menu item starts. */
    private static Activity upgradeScreen(CameraInfo camera, String version, Class<? extends Activity> menu, int item) throws Exception {
        ProductPaths.publish(camera.getAliDevice().getProductKey(), version, "http://127.0.0.1/fw.bin", "00", 10, "fixes");
        Activity a = AdvanceSettingsTest.open(menu, camera);
        AdvanceSettingsTest.tap(a.findViewById(item));
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
    }

    /** Runs the main looper, its clock moving on 500 ms a step, until done holds (and up to 30 s of real time). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The version a settings row shows, without the dots the screens put in. */
    private static String version(View row) {
        return String.valueOf(((TextView) row.findViewById(R.id.view_right_title)).getText()).replace(".", "");
    }

    // The new version is offered, the upgrade confirmed on the screen runs with its progress shown,
    // and the camera then reads back the new version.
    @Test
    public void skyCameraUpgrades() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity a = upgradeScreen(camera, "20001", AdvanceSettingsActivity.class, R.id.view_check_new_version);
        TextView confirm = a.findViewById(R.id.view_confirm);
        try {
            until(() -> confirm.isEnabled() && a.getString(R.string.confirm_upgrade).contentEquals(confirm.getText()));
        } catch (AssertionError e) {
            // what the screen and the platform show tell at which step the check stopped (a run
            // once timed out here without a trace)
            IotCloud iot = IotCloud.get();
            throw new AssertionError(a.getClass().getSimpleName() + " shows '" + confirm.getText() + "' (enabled "
                    + confirm.isEnabled() + "); camera bound to the signed-in account: "
                    + iot.boundIds(iot.getIdentity()).contains(camera.getAliDeviceId()), e);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_new_version).getVisibility());
        // confirmed while the camera shows offline, the screen says so; once online it upgrades
        camera.getAliDevice().setStatus(3);
        com.zennetra.picamera.home.HomeActivityTest.tap(confirm);
        assertEquals(a.getString(R.string.device_offline), AccountKit.toast());
        camera.getAliDevice().setStatus(1);
        confirm.performClick();
        // no result is shown while the camera still upgrades (a device's OTA code is -1 until it ends)
        View result = a.findViewById(R.id.view_upgrade_status);
        boolean[] shown = {false};
        until(() -> (shown[0] |= result.getVisibility() == View.VISIBLE)
                || a.findViewById(R.id.layout_hint_newest).getVisibility() == View.VISIBLE);
        assertFalse(shown[0]);
        // the download circle was shown with its progress (it keeps the value once hidden; a
        // sample of it shown could miss the step between two replies that land together)
        assertTrue(((DonutProgress) a.findViewById(R.id.view_circle_progress)).getProgress() > 0);
        assertEquals("20001", IotCloud.get().device(camera.getAliDeviceId()).firmwareVersion);
        // the version row is read again after the upgrade ends
        until(() -> "20001".equals(version(a.findViewById(R.id.view_current_version))));
    }

    // The camera's info screen shows the version the camera runs with the dots its family's
    // versions take.
    @Test
    public void skyCameraInfoShowsVersion() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity info = AdvanceSettingsTest.open(com.zennetra.picamera.devicesetting.sky.SettingDeviceInfoActivity.class, camera);
        TextView version = info.findViewById(R.id.view_firmware_version).findViewById(R.id.view_right_title);
        AccountKit.await(() -> "1.00.00".contentEquals(version.getText()));
    }

    // The JCO screen starts the upgrade with no device-side switch and times its own progress
    // ring; the camera ends on the new version all the same.
    @Test
    public void jcoCameraUpgrades() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity a = upgradeScreen(camera, "2.0.1", JAdvanceSettingActivity.class, R.id.view_check_new_version);
        TextView confirm = a.findViewById(R.id.view_confirm);
        until(() -> confirm.isEnabled() && a.getString(R.string.confirm_upgrade).contentEquals(confirm.getText()));
        confirm.performClick();
        TextView hint = a.findViewById(R.id.view_upgrade_state_hint);
        boolean[] progress = {false};
        until(() -> (progress[0] |= hint.getVisibility() == View.VISIBLE
                && a.getString(R.string.upgrading_not_disconnect_power).contentEquals(hint.getText()))
                && a.findViewById(R.id.layout_hint_newest).getVisibility() == View.VISIBLE);
        assertEquals("2.0.1", IotCloud.get().device(camera.getAliDeviceId()).firmwareVersion);
        // the version row is read again after the upgrade ends
        until(() -> "201".equals(version(a.findViewById(R.id.view_current_version))));
    }

    // The brand NVR is offered the OTA server's package, is told to upgrade by device command, and
    // the screen waits until the NVR reports the package's version.
    @Test
    public void skyNvrUpgrades() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("03", "NVR");
        IotCloud.Device d = IotCloud.get().device(nvr.getAliDeviceId());
        IotCloud.get().setProperties(d, Collections.singletonMap("OtaStatus", 0));
        IotCloud.get().invokeService(d, "SkDataService", Collections.singletonMap("SkParams",
                "{\"cmd_name\":\"SK_SETTING_SET_DEVICE_INFO\",\"devicetype\":\"NVR03\"}"));
        SkyPaths.of(cloud).addPackage(Map.of("devicetype", "NVR03", "pkgversion", "20100", "pkgdesc", "fixes"));
        ProductPaths.publish(d.productKey, "20100", "http://127.0.0.1/fw.bin", "00", 10, "fixes");
        Activity menu = AdvanceSettingsTest.open(NvrSettingAdvanceActivity.class, nvr);
        AdvanceSettingsTest.tap(menu.findViewById(R.id.view_check_new_version));
        Intent next = shadowOf(menu).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        TextView confirm = a.findViewById(R.id.view_confirm);
        until(() -> confirm.getVisibility() == View.VISIBLE && a.getString(R.string.confirm_upgrade).contentEquals(confirm.getText()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_new_version).getVisibility());
        confirm.performClick();
        boolean[] progress = {false};
        until(() -> (progress[0] |= a.findViewById(R.id.view_upgrade_anim).getVisibility() == View.VISIBLE)
                && a.findViewById(R.id.layout_hint_newest).getVisibility() == View.VISIBLE);
        assertEquals("20100", d.firmwareVersion);
        // the version row is read again after the upgrade ends
        until(() -> "20100".equals(version(a.findViewById(R.id.view_current_version))));
    }

    // A camera under a brand NVR is offered the OTA server's package on the NVR's sub-device
    // upgrade screen, told to upgrade through its channel command, and read back on the new version.
    @Test
    public void nvrCameraUpgrades() throws Exception {
        IotCloud cloud = IotCloud.get();
        cloud.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device nvr = standin.iot.AddPaths.powerOn(ProductKeys.KEY_0, "nvr-" + UUID.randomUUID());
        IotCloud.Device cam = standin.iot.AddPaths.powerOn(ProductKeys.KEY_0, "cam-" + UUID.randomUUID());
        cam.parentIotId = nvr.iotId;
        cloud.bind(cloud.getIdentity(), nvr);
        cloud.bind(cloud.getIdentity(), cam);
        cloud.setProperties(cam, Collections.singletonMap("DeviceInfo", Map.of("version", "1.01", "insideModel", "M1", "sn", "SN1")));
        App.getInstance().getAppState().updateCameraList(Arrays.asList(info(nvr, "NVR"), info(cam, "IPC")));
        SkyPaths.of(FirmwareUpgradeTest.cloud).addPackage(Map.of("customerid", "30001", "pkgversion", "2.01", "pkgdesc", "fixes"));
        ProductPaths.publish(ProductKeys.KEY_0, "2.01", "http://127.0.0.1/fw.bin", "00", 10, "fixes");
        Activity menu = AdvanceSettingsTest.open(NvrSettingAdvanceActivity.class, App.getInstance().getAppState().getCameraById(nvr.iotId));
        AdvanceSettingsTest.tap(menu.findViewById(R.id.view_sub_device_upgrade));
        Intent next = shadowOf(menu).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        RecyclerView list = a.findViewById(R.id.view_device_list);
        until(() -> only(list, R.id.view_start_upgrade));
        list.getChildAt(0).findViewById(R.id.view_start_upgrade).performClick();
        until(() -> only(list, R.id.view_upgrading));
        until(() -> only(list, R.id.view_success));
        assertEquals("2.01", cam.firmwareVersion);
    }

    // A JCP NVR asks the OTA server with its system info, is handed the package URL by device
    // command, and the screen polls the NVR until it reports the new version.
    @Test
    public void jcpNvrUpgrades() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        IotCloud.Device d = IotCloud.get().device(nvr.getAliDeviceId());
        d.firmwareVersion = "1.0.0"; // this family's versions have dots
        IotCloud.get().invokeService(d, "DataServicesByJCP", Collections.singletonMap("jcpParams", "otainfocfg -act set -cpu C1"
                + " -flash F1 -compiledate 20250101 -customer 1 -ddr D1 -devclass NVR -devtype N8 -wifi 0 -upgrade_time 0"));
        SkyPaths.of(cloud).addPackage(Map.of("devicetype", "N8", "pkgversion", "2.0.2", "pkgdesc", "fixes", "pkgurl", "http://127.0.0.1/fw.bin?v=2"));
        ProductPaths.publish(d.productKey, "2.0.2", "http://127.0.0.1/fw.bin?v=2", "00", 10, "fixes");
        // opened with the intent its opener builds (the info screen's row stays inert for a JCP
        // NVR: its OTA query is never started there)
        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        NvrSettingUpgradeActivity.startForResult(info, nvr, 1);
        Intent next = shadowOf(info).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        TextView confirm = a.findViewById(R.id.view_confirm);
        until(() -> a.getString(R.string.confirm_upgrade).contentEquals(confirm.getText()));
        assertEquals("100", version(a.findViewById(R.id.view_current_version)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_new_version).getVisibility());
        confirm.performClick();
        boolean[] progress = {false};
        until(() -> (progress[0] |= a.findViewById(R.id.view_circle_progress).getVisibility() == View.VISIBLE)
                && a.findViewById(R.id.layout_hint_newest).getVisibility() == View.VISIBLE);
        assertEquals("2.0.2", d.firmwareVersion);
    }

    // A JCP NVR whose version lookup failed (it is offline): its upgrade screen's button, tapped
    // then, does nothing, and the screen stays (it threw on the button's missing action).
    @Test
    public void jcpNvrTapAfterFailedLookupIsIgnored() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        IotCloud.get().device(nvr.getAliDeviceId()).status = 3;
        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        NvrSettingUpgradeActivity.startForResult(info, nvr, 1);
        Intent next = shadowOf(info).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        until(() -> a.getString(R.string.get_new_version_failed).equals(AccountKit.toast()));
        com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_confirm));
        assertFalse(a.isFinishing());
    }

    /** Whether the list's one row shows the given state alone. */
    private static boolean only(RecyclerView list, int state) {
        if (list.getChildCount() != 1) {
            return false;
        }
        ViewGroup status = list.getChildAt(0).findViewById(R.id.layout_status);
        int shown = 0;
        for (int i = 0; i < status.getChildCount(); i++) {
            shown += status.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown == 1 && status.findViewById(state).getVisibility() == View.VISIBLE;
    }

    private static CameraInfo info(IotCloud.Device d, String type) {
        DeviceEntity e = new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + d.productKey
                + "\",\"deviceName\":\"" + d.deviceName + "\",\"nickName\":\"" + type + "\",\"status\":1,\"owned\":1"
                + (d.parentIotId == null ? "" : ",\"netType\":\"NET_OTHER\"") + "}", DeviceEntity.class);
        CameraInfo camera = new CameraInfo(e);
        DeviceDetail kind = new DeviceDetail();
        kind.setManufacturerCode("03");
        kind.setDeviceType(type);
        kind.setInsideModelCode("M1");
        camera.setDeviceKind(kind);
        return camera;
    }
}
