package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.SettingsHubsTest;
import com.zennetra.picamera.login.AccountKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class NvrRebootTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    // Rebooting an NVR from its device info sends the power command; on the device's success
    // the app returns home.
    @Test
    public void rebootGoesHome() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        Intent intent = new Intent().putExtra("extra_iot_id", nvr.getAliDeviceId());
        NvrSettingDeviceInfoActivity screen = Robolectric.buildActivity(NvrSettingDeviceInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.view_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("rebootDialog");
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        await(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zennetra.picamera.home.HomeActivity", next.getComponent().getClassName());
    }

    // The reboot screen the advanced settings open confirms in its dialog, then sends the NVR
    // its power command.
    @Test
    public void rebootScreenRebootsNvr() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        Activity hub = NvrSettingsScreensTest.hub(nvr);
        NvrSettingsScreensTest.tap(hub.findViewById(R.id.view_setting_advance));
        Activity advance = NvrSettingsScreensTest.next(hub);
        NvrSettingsScreensTest.tap(advance.findViewById(R.id.view_reboot));
        FragmentActivity reboot = (FragmentActivity) NvrSettingsScreensTest.next(advance);
        reboot.findViewById(R.id.view_reboot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reboot.getSupportFragmentManager().findFragmentByTag("rebootDialog").getView().findViewById(R.id.view_confirm).performClick();
        IotCloud cloud = IotCloud.get();
        await(() -> String.valueOf(cloud.invokeService(cloud.device(nvr.getAliDeviceId()), "DataServicesByJCP",
                Collections.singletonMap("jcpParams", "power -act list")).data).contains("cmd=1"));
    }
}
