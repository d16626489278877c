/*
 * Tests an NVR's settings screens under Robolectric and holds the shared helpers the other NVR
 * setting tests import. The helpers bind an NVR and one channel camera to a new account on the
 * cloud, seed the camera's settings with JCP set commands, put both into the app's camera list,
 * then open screens as the app would: the hub from device settings, then each next started
 * activity, built and idled by hand. Tests change a setting, wait for the loading view to go, and
 * open the screen again to check the value reads back. The static fields storageScreen and
 * hubOfChannelNvr carry screens out of helpers that return something else.
 */
package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import standin.cloud.SkyPaths;
import standin.iot.AddPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class NvrSettingsScreensTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    /**
     * One cloud serves the whole class; each test then binds new devices under a new identity.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    /** Opens the next screen the given one started. */
    static Activity next(Activity from) {
        // Takes the next intent recorded on the shadow, so each call consumes one started
        // activity; if none was started the intent is null and getComponent throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded by name from the intent's component, so any target screen can be
            // built and taken through its set-up with the intent it was started with.
            Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            // Idling the main looper runs the work the screen posted while it was being set up,
            // before the caller looks at it.
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes a test failure instead of a checked
            // exception every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    static void tap(View v) {
        // A down and an up event 10 ms apart at point 1,1 inside the view, so views that act on
        // touch events rather than performClick see a whole tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static Activity hub(CameraInfo nvr) {
        // A bare activity is the screen the settings are opened from; next then builds the
        // settings hub it started.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.openDeviceSettings(card, nvr);
        return next(card);
    }

    private static String freeOfFirstDisk(Activity hub) throws Exception {
        // Relies on diskList having waited for details, so getJCPDiskInfo is not null; the result
        // reads free before total, for example 400/1000.
        DiskCapacityItemView disk = (DiskCapacityItemView) diskList(hub, true).getChildAt(0);
        return disk.getJCPDiskInfo().getFreeSize() + "/" + disk.getJCPDiskInfo().getTotalSize();
    }

    // Opens the storage screen from the hub and waits for its first disk row (with its details).
    private static RecyclerView diskList(Activity hub, boolean withDetails) throws Exception {
        View item = hub.findViewById(R.id.view_setting_storage);
        // The storage row is waited for with the longer form of await until it is shown and has a
        // height, before it is tapped.
        await(16, () -> item.isShown() && item.getHeight() > 0);
        tap(item);
        Activity storage = next(hub);
        RecyclerView list = storage.findViewById(R.id.view_disk_info_container);
        await(() -> {
            // Measures and lays out on each poll so the list creates its rows; with withDetails
            // the first row must also carry disk info, otherwise any row is enough.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && (!withDetails || ((DiskCapacityItemView) list.getChildAt(0)).getJCPDiskInfo() != null);
        });
        // Kept in the static field so callers can reach the storage screen itself, while the list
        // is what this returns.
        storageScreen = storage;
        return list;
    }

    private static Activity storageScreen;

    private static CameraInfo info(IotCloud.Device d, String type) {
        // Builds the app's CameraInfo from a DeviceEntity parsed out of JSON, with the given type
        // as nickname and status 1.
        DeviceEntity e = new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + d.productKey
                + "\",\"deviceName\":\"" + d.deviceName + "\",\"nickName\":\"" + type + "\",\"status\":1}", DeviceEntity.class);
        CameraInfo camera = new CameraInfo(e);
        DeviceDetail kind = new DeviceDetail();
        // The manufacturer code is 03 only for ProductKeys.KEY_0 and 22 for any other key; every
        // device gets inside model M1, the model publishProduct keys its abilities to.
        kind.setManufacturerCode(com.zennetra.picamera.constants.ProductKeys.KEY_0.equals(d.productKey) ? "03" : "22");
        kind.setDeviceType(type);
        kind.setInsideModelCode("M1");
        camera.setDeviceKind(kind);
        return camera;
    }

    /** The maker publishes the product's thing model and, for its devices of the type (model M1), the ability. */
    static void publishProduct(String productKey, String type, String ability) {
        // The same small thing model for any key: a Power bool property, an Alarm alert event and
        // a Reboot service.
        ProductPaths.publishModel(productKey, "{\"profile\":{\"productKey\":\"" + productKey + "\"},"
                + "\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        // The ability is published through AccountKit.cloud for the given device type and model
        // M1, with its flag set to 1.
        SkyPaths.of(AccountKit.cloud).publishAbility(type, "M1", Collections.singletonMap(ability, "1"));
    }

    /** An NVR with one camera on channel 1, bound to a fresh account: its IPC settings menu. */
    static Activity channelMenu() {
        return channelMenu("pk22");
    }

    static Activity channelMenu(String productKey) {
        Activity hub = hub(channelNvr(productKey));
        // Kept for callers that need the hub behind the menu, such as the motion hub in
        // NvrHubJobsTest.
        hubOfChannelNvr = hub;
        tap(hub.findViewById(R.id.view_setting_ipc));
        return next(hub);
    }

    /** An NVR with one camera on channel 1, bound to a fresh account. */
    static CameraInfo channelNvr(String productKey) {
        IotCloud cloud = IotCloud.get();
        // A new random identity for each call, so devices bound by earlier tests belong to other
        // accounts.
        cloud.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device nvr = AddPaths.powerOn(productKey, "nvr-" + UUID.randomUUID());
        IotCloud.Device cam = AddPaths.powerOn(productKey, "cam-" + UUID.randomUUID());
        // Setting parentIotId makes the camera a child of the NVR, the link NvrHubJobsTest follows
        // when it asks the cloud for the NVR's children.
        cam.parentIotId = nvr.iotId;
        cloud.bind(cloud.getIdentity(), nvr);
        cloud.bind(cloud.getIdentity(), cam);
        // Each JCP set command seeds one settings group on the camera, so the screens start from
        // known values; for example time display off, which osdReadsBack checks, and motion
        // detection off, which the alarm tests check.
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "osdcfg -act set -nameen 1 -timeen 0 -bpsen 0 -name Cam"));
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "audiocfg -act set -codetype 1 -involume 50 -outvolume 50"));
        // Automatic light is seeded on, which channelSettingsReadBack checks before turning it
        // off.
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "lightextcfg -act set -autolighten 1 -beginhour 18"
                + " -beginmin 0 -endhour 6 -endmin 0 -lightcontrol 1 -lightgrade 50 -shinemode 0 -irswitchmode 0 -whitetime 30"));
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "mdmbcfg -act set -enable 0 -level 2 -mbdesc 0 -thresh 50 -timestrategy 0"));
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "xptrebootplan -act set -enable 0 -time 0 -repeat mon"));
        cloud.invokeService(cam, "DataServicesByJCP", Collections.singletonMap("jcpParams", "vicfg -act set -reverse 0 -bright 50 -contrast 50 -saturation 50 -sharpness 50"));
        // Both devices go into the app's camera list with their NVR and IPC kinds; getCameraById
        // below reads from this list.
        App.getInstance().getAppState().updateCameraList(Arrays.asList(info(nvr, "NVR"), info(cam, "IPC")));
        return App.getInstance().getAppState().getCameraById(nvr.iotId);
    }

    static Activity hubOfChannelNvr;

    /** The settings hub of an NVR with one camera on channel 1. */
    static Activity hubOfChannelNvr() {
        channelMenu();
        return hubOfChannelNvr;
    }

    /** Opens one row of the channel menu and waits until its channel's settings have loaded. */
    static Activity channelScreen(Activity menu, int row) throws Exception {
        menu.findViewById(row).performClick();
        Activity screen = next(menu);
        View loading = screen.findViewById(R.id.view_loading);
        // Waits for the screen to have chosen its channel device and for its loading view to be
        // hidden; callers read the screen's values only after this.
        await(() -> ((BaseNvrChannelSettingActivity) screen).getSelectedDevice() != null
                && loading.getVisibility() != View.VISIBLE);
        return screen;
    }

    // The OSD screen of an NVR channel saves its switches to the channel's camera; the screen
    // opened again shows them.
    @Test
    public void osdReadsBack() throws Exception {
        Activity menu = channelMenu();
        Activity osd = channelScreen(menu, R.id.view_setting_osd);
        TurnOnOffSettingItemView2 time = osd.findViewById(R.id.view_show_time);
        // False at first because the camera was seeded with time display off.
        assertFalse(time.isChecked());
        tap(time);
        ((TextView) osd.findViewById(R.id.view_input_name).findViewById(R.id.view_input_text)).setText("Door");
        // Save is the header's right-hand text in this screen, not a separate button.
        osd.findViewById(R.id.view_title).findViewById(R.id.view_header_right_text).performClick();
        await(() -> osd.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        // A new screen from the same menu must read the switch back as on from the camera.
        assertTrue(((TurnOnOffSettingItemView2) channelScreen(menu, R.id.view_setting_osd).findViewById(R.id.view_show_time)).isChecked());
    }

    // An NVR whose product publishes a hard disk shows the storage row; its screen lists the disk,
    // and formatting it from the confirm dialog frees the disk, as the screen shows when opened again.
    @Test
    public void formatFreesTheDisk() throws Exception {
        // Publishes the hd ability for NVR devices of pkDisk, so the hub shows its storage row.
        publishProduct("pkDisk", "NVR", "hd");
        Activity hub = hub(channelNvr("pkDisk"));
        // 400/1000 is the free and total size the disk reports before formatting; 1000/1000
        // afterwards means all of it is free.
        assertEquals("400/1000", freeOfFirstDisk(hub));
        // storageScreen was set by the diskList call inside freeOfFirstDisk.
        RecyclerView list = storageScreen.findViewById(R.id.view_disk_info_container);
        list.getChildAt(0).performClick();
        // Idling lets the dialog fragment be committed before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = ((FragmentActivity) storageScreen).getSupportFragmentManager().findFragmentByTag("formatDialog");
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        // Waits for any toast, then checks that it is the format success message.
        await(() -> AccountKit.toast() != null);
        assertEquals(storageScreen.getString(R.string.format_success), AccountKit.toast());
        // Opens the storage screen again from the same hub, so the sizes are read from the device
        // once more.
        assertEquals("1000/1000", freeOfFirstDisk(hub));
        ProductPaths.publishModel("pkDisk", null);
    }

    // A disk whose details the NVR refuses shows a blank row: tapping it offers no format, whose
    // confirm would have no disk to name.
    @Test
    public void blankDiskRowOffersNoFormat() throws Exception {
        publishProduct("pkDisk", "NVR", "hd");
        Activity hub = hub(channelNvr("pkDisk"));
        // Makes diskinfo commands fail with the busy error; the returned handler is registered
        // again in finally, so later tests get disk details again.
        IotCloud.ServiceHandler jcp = com.zennetra.picamera.devicesetting.DeviceAccessTest.refuseJcp("diskinfo ", "[Error]busy");
        try {
            // Without details: a row with no disk info is enough, since that blank row is what
            // this test taps.
            RecyclerView list = diskList(hub, false);
            list.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No format dialog may be added after tapping the blank row.
            assertNull(((FragmentActivity) storageScreen).getSupportFragmentManager().findFragmentByTag("formatDialog"));
        } finally {
            IotCloud.get().registerService("DataServicesByJCP", jcp);
            ProductPaths.publishModel("pkDisk", null);
        }
    }

    // The audio screen of an NVR channel switches the codec to G.711U, the image screen flips it
    // vertically, the infrared screen of a camera whose product publishes its fill light turns
    // automatic brightness off. Each reads back when opened again.
    @Test
    public void channelSettingsReadBack() throws Exception {
        // Publishes the fill_light ability for IPC devices of pkLight, so the channel's infrared
        // screen shows its light settings.
        publishProduct("pkLight", "IPC", "fill_light");
        Activity menu = channelMenu("pkLight");
        Activity audio = channelScreen(menu, R.id.view_setting_sound);
        assertFalse(audio.findViewById(R.id.view_audio_g711u).isSelected());
        tap(audio.findViewById(R.id.view_audio_g711u));
        await(() -> audio.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        // Each check opens a new screen from the same menu, so the value comes from the camera and
        // not from the screen that changed it.
        assertTrue(channelScreen(menu, R.id.view_setting_sound).findViewById(R.id.view_audio_g711u).isSelected());

        Activity image = channelScreen(menu, R.id.view_setting_image);
        tap(image.findViewById(R.id.view_video_mirror_vertical));
        await(() -> image.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertTrue(channelScreen(menu, R.id.view_setting_image).findViewById(R.id.view_video_mirror_vertical).isSelected());

        Activity infrared = channelScreen(menu, R.id.view_setting_infrared);
        TurnOnOffSettingItemView2 auto = infrared.findViewById(R.id.view_light_auto);
        // On at first because the camera was seeded with automatic light on.
        assertTrue(auto.isChecked());
        tap(auto);
        await(() -> infrared.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertFalse(((TurnOnOffSettingItemView2) channelScreen(menu, R.id.view_setting_infrared).findViewById(R.id.view_light_auto)).isChecked());
        ProductPaths.publishModel("pkLight", null);
    }
}
