package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.hub;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.next;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.SettingsHubsTest;
import com.zennetra.picamera.device.query.AccountDeviceLoader;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.view.CommonSettingItemView2;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NvrHubJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    private static Activity advance() {
        return advance(SettingsHubsTest.bound("22", "NVR"));
    }

    private static Activity advance(CameraInfo nvr) {
        Activity hub = hub(nvr);
        tap(hub.findViewById(R.id.view_setting_advance));
        return next(hub);
    }

    private static String zoneShown(Activity advance) throws Exception {
        tap(advance.findViewById(R.id.view_time_setting));
        Activity time = next(advance);
        CommonSettingItemView2 zone = time.findViewById(R.id.view_time_zone);
        await(() -> zone.getOptionText().length() > 0);
        timeScreen = time;
        return zone.getOptionText();
    }

    private static Activity timeScreen;

    // The time screen picks a zone from the list; the device keeps it and the time screen opened
    // again shows it.
    @Test
    public void timeZoneReadsBack() throws Exception {
        Activity advance = advance();
        zoneShown(advance);
        tap(timeScreen.findViewById(R.id.view_time_zone));
        Activity zones = next(timeScreen);
        ListView list = zones.findViewById(R.id.view_list);
        list.performItemClick(null, 5, 5);
        await(zones::isFinishing);
        assertEquals(((com.zennetra.picamera.settings.device.TimeZoneInfo) list.getItemAtPosition(5)).getName(), zoneShown(advance));
    }

    // Advanced settings' infrared row on an NVR whose channels no screen has synced yet: the screen
    // syncs them and shows channel 1's mode (it threw on the missing channel list); day mode tapped
    // there is what the channel's camera then holds.
    @Test
    public void infraredShowsAndSetsTheChannelsMode() throws Exception {
        CameraInfo nvr = NvrSettingsScreensTest.channelNvr("pk22");
        IotCloud.Device cam = IotCloud.get().children(nvr.getAliDeviceId()).get(0);
        IotCloud.get().invokeService(cam, "DataServicesByJCP",
                Collections.singletonMap("jcpParams", "ircfg -act set -beginhour 18 -beginmin 0 -endhour 6 -endmin 0 -irswitchmode 1 -webturnonlux 100"));
        Activity advance = advance(nvr);
        advance.findViewById(R.id.view_setting_infrared).performClick();
        Activity infrared = next(advance);
        await(16, () -> infrared.findViewById(R.id.view_infrared_on_switch).isSelected());
        tap(infrared.findViewById(R.id.view_infrared_switch));
        await(() -> String.valueOf(IotCloud.get().invokeService(cam, "DataServicesByJCP",
                Collections.singletonMap("jcpParams", "ircfg -act list")).data).contains("webturnonlux=1;"));
        assertTrue(infrared.findViewById(R.id.view_infrared_switch).isSelected());
    }

    // The NVR of a published JCP product, listed as the Devices tab lists the account's devices: its
    // device info, opened from its settings' name row, shows the product's model names and the
    // firmware the NVR runs.
    @Test
    public void deviceInfoShowsFirmware() throws Exception {
        standin.cloud.HomePaths.publish("pkN100", "N100", "NVR", "22");
        IotCloud cloud = IotCloud.get();
        cloud.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device d = AddPaths.powerOn("pkN100", "SNN100" + UUID.randomUUID());
        cloud.bind(cloud.getIdentity(), d);
        d.firmwareVersion = "1.0.7";
        App.getInstance().getAppState().updateCameraList(DeviceLoader.toDeviceInfoList(AccountDeviceLoader.loadAllDevices()));
        Activity hub = hub(App.getInstance().getAppState().getCameraById(d.iotId));
        tap(hub.findViewById(R.id.view_setting_name));
        Activity info = next(hub);
        TextView firmware = info.findViewById(R.id.view_firmware_version).findViewById(R.id.view_right_title);
        await(() -> "1.0.7".contentEquals(firmware.getText()));
        assertEquals("N100", ((TextView) info.findViewById(R.id.view_model).findViewById(R.id.view_right_title)).getText().toString());
        assertEquals("N100", ((TextView) info.findViewById(R.id.view_inside_model).findViewById(R.id.view_right_title)).getText().toString());
    }

    private static Activity alarm(Activity hub) throws Exception {
        View item = hub.findViewById(R.id.view_setting_alarm_switch);
        await(() -> {
            tap(item);
            return shadowOf(hub).peekNextStartedActivity() != null;
        });
        Activity alarm = next(hub);
        await(() -> alarm.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        return alarm;
    }

    /** The settings hub of an NVR whose channel camera's product publishes motion detection. */
    private static Activity motionHub() {
        NvrSettingsScreensTest.publishProduct("pkMotion", "IPC", "md");
        NvrSettingsScreensTest.channelMenu("pkMotion");
        return NvrSettingsScreensTest.hubOfChannelNvr;
    }

    // The alarm screen of the NVR's channel turns motion detection on; opened again it shows it on.
    @Test
    public void motionDetectReadsBack() throws Exception {
        Activity hub = motionHub();
        Activity alarm = alarm(hub);
        assertFalse(alarm.findViewById(R.id.view_motion_detect).isSelected());
        tap(alarm.findViewById(R.id.view_motion_detect));
        await(() -> alarm.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        View again = alarm(hub).findViewById(R.id.view_motion_detect);
        // the screen reads its channel, capacity and alarm state one after the other
        await(again::isSelected);
        assertTrue(again.isSelected());
    }

    /** The JCO alarm screen a row of the NVR alarm screen opens, once its reads have ended. */
    private static Activity jco(Activity alarm, int row) throws Exception {
        View item = alarm.findViewById(row);
        await(() -> {
            tap(item);
            return shadowOf(alarm).peekNextStartedActivity() != null;
        });
        Activity a = next(alarm);
        await(() -> a.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        return a;
    }

    // The NVR alarm screen, motion detection on, opens the JCO sensitivity screen for its channel's
    // camera: high set there is on the camera, and shown again when the screen opens again.
    @Test
    public void channelSensitivityReadsBack() throws Exception {
        Activity alarm = alarm(motionHub());
        // its rows show once motion detection is on
        tap(alarm.findViewById(R.id.view_motion_detect));
        await(alarm.findViewById(R.id.view_motion_detect_sensitivity)::isShown);
        Activity level = jco(alarm, R.id.view_motion_detect_sensitivity);
        assertFalse(level.findViewById(R.id.view_sensitivity_level_high).isSelected());
        tap(level.findViewById(R.id.view_sensitivity_level_high));
        await(() -> level.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        View high = jco(alarm, R.id.view_motion_detect_sensitivity).findViewById(R.id.view_sensitivity_level_high);
        await(high::isSelected);
    }

    // The password menu opens the change by the old password, which refuses a new password its
    // confirmation does not repeat.
    @Test
    public void passwordMenuChecksConfirmation() throws Exception {
        Activity hub = hub(SettingsHubsTest.bound("22", "NVR"));
        View item = hub.findViewById(R.id.view_setting_password);
        await(() -> {
            tap(item);
            return shadowOf(hub).peekNextStartedActivity() != null;
        });
        Activity menu = next(hub);
        tap(menu.findViewById(R.id.view_change_password_use_old_password));
        Activity change = next(menu);
        ((TextView) change.findViewById(R.id.view_old_password).findViewById(R.id.view_input_text)).setText("old12345");
        ((TextView) change.findViewById(R.id.view_new_password).findViewById(R.id.view_input_text)).setText("new12345");
        ((TextView) change.findViewById(R.id.view_confirm_password).findViewById(R.id.view_input_text)).setText("new54321");
        change.findViewById(R.id.view_confirm).performClick();
        assertEquals(change.getString(R.string.entered_passwords_differ), AccountKit.toast());
    }
}
