package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.SettingUpgradeNoBurnActivity;
import com.zennetra.picamera.net.device.IpcDetectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class NoBurnUpgradeTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    // An enhanced camera's advanced settings open the upgrade screen without burn progress: the
    // release offered is confirmed there and the camera ends on it, which the screen then shows.
    @Test
    public void enhancedCameraUpgrades() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        camera.getDeviceKind().setAliProductKey(IpcDetectDevice.PRODUCT_KEY);
        String pk = camera.getAliDevice().getProductKey();
        ProductPaths.publish(pk, "20002", "http://127.0.0.1/fw.bin", "00", 10, "fixes");
        try {
            Activity advance = AdvanceSettingsTest.open(AdvanceSettingsActivity.class, camera);
            AdvanceSettingsTest.tap(advance.findViewById(R.id.view_check_new_version));
            Intent next = shadowOf(advance).getNextStartedActivity();
            assertEquals(SettingUpgradeNoBurnActivity.class.getName(), next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(SettingUpgradeNoBurnActivity.class, next).setup().get();
            TextView confirm = a.findViewById(R.id.view_confirm);
            until(() -> confirm.isEnabled() && a.getString(R.string.confirm_upgrade).contentEquals(confirm.getText()));
            // confirmed while the camera shows offline, the screen says so; once online it upgrades
            camera.getAliDevice().setStatus(3);
            com.zennetra.picamera.home.HomeActivityTest.tap(confirm);
            assertEquals(a.getString(R.string.device_offline), com.zennetra.picamera.login.AccountKit.toast());
            camera.getAliDevice().setStatus(1);
            confirm.performClick();
            until(() -> a.findViewById(R.id.layout_hint_newest).getVisibility() == View.VISIBLE);
            assertEquals("20002", IotCloud.get().device(camera.getAliDeviceId()).firmwareVersion);
        } finally {
            ProductPaths.publish(pk, null, null, null, 0, null);
        }
    }

    /** Runs the main looper, its clock moving on 500 ms a step, until done holds (up to 30 s). */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }
}
