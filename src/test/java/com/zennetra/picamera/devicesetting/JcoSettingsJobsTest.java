package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceTimeActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.cloud.SkyPaths;
import standin.iot.IotCloud;

// Jobs of the JCO camera's settings, each from the settings panel as a user reaches it.
@RunWith(RobolectricTestRunner.class)
public class JcoSettingsJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void standIns() throws Exception {
        // a JCO model whose maker publishes an SD card slot
        SkyPaths.of(AccountKit.startCloud()).publishAbility("IPC", "JSD1", Collections.singletonMap("tf", "1"));
    }

    /** The screen the panel's row opens; the panel wires its rows once it knows the camera. */
    private static Intent fromPanel(CameraInfo camera, int row) throws Exception {
        camera.getDeviceKind().setInsideModelCode("JSD1");
        Activity panel = SettingsHubsTest.open(camera);
        AccountKit.await(() -> {
            AdvanceSettingsTest.tap(panel.findViewById(row));
            return shadowOf(panel).peekNextStartedActivity() != null;
        });
        return shadowOf(panel).getNextStartedActivity();
    }

    private static Activity screen(CameraInfo camera, int row) throws Exception {
        Intent next = fromPanel(camera, row);
        return Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
    }

    private static void confirm(Activity a, String dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(dialog).getView()
                .findViewById(R.id.view_confirm).performClick();
    }

    // The SD card screen opens (its all-day row was a bare View, cast on open), shows the card's
    // state and space, and a card formatted from it is all free again.
    @Test
    public void sdCardShowsAndFormats() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        IotCloud.get().setProperties(d, JSON.parseObject("{\"StorageStatus\":1,\"StorageTotalCapacity\":32768.0,"
                + "\"StorageRemainCapacity\":1024.0}"));
        Activity sd = screen(camera, R.id.view_setting_storage);
        TextView state = sd.findViewById(R.id.view_sdcard_format).findViewById(R.id.view_right_title);
        TextView space = sd.findViewById(R.id.view_sdcard_volume).findViewById(R.id.view_option);
        await(() -> sd.getString(R.string.sdcard_status_normal).contentEquals(state.getText()) && space.length() > 0);
        AdvanceSettingsTest.tap(sd.findViewById(R.id.view_sdcard_format));
        confirm(sd, "formatDialog");
        await(() -> "32768.0".equals(String.valueOf(((Map<?, ?>) IotCloud.get().properties(d).get("StorageRemainCapacity")).get("value"))));
    }

    // The panel's time zone row opens the camera's time screen.
    @Test
    public void timeZoneRowOpensCameraTime() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Intent next = fromPanel(camera, R.id.view_setting_time_zone);
        assertEquals(JSettingDeviceTimeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera.getAliDeviceId(), next.getStringExtra("extra_iot_id"));
    }

    // The advanced settings' reboot row, once confirmed, reboots the camera.
    @Test
    public void advancedRebootReachesCamera() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity advanced = screen(camera, R.id.view_setting_advance);
        AdvanceSettingsTest.tap(advanced.findViewById(R.id.view_reboot));
        confirm(advanced, "rebootDialog");
        await(() -> JcoAlarmTest.jcp(camera, "sysctrl -act list").contains("cmd=0"));
    }

    // The password menu's switch asks the camera for its password on access (its auth mode).
    @Test
    public void passwordSwitchSetsAuthMode() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity menu = screen(camera, R.id.view_setting_password);
        AdvanceSettingsTest.tap(menu.findViewById(R.id.view_turn_on_password));
        await(() -> JcoAlarmTest.jcp(camera, "authmode -act list").contains("mode=1"));
    }

    // The password menu opens with its switch showing the auth mode the camera holds.
    @Test
    public void passwordSwitchShowsAuthMode() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        JcoAlarmTest.jcp(camera, "authmode -act set -mode 1");
        Activity menu = screen(camera, R.id.view_setting_password);
        await(((TurnOnOffSettingItemView) menu.findViewById(R.id.view_turn_on_password))::isChecked);
    }
}
