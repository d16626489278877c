package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static com.zennetra.picamera.login.AccountKit.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.OnvifModifyDevicePasswordActivity;
import com.zennetra.picamera.onvif.setting.OnvifPasswordVerificationActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LanCamera;

/** LAN camera → Settings → Password verification → Change device password. */
@RunWith(RobolectricTestRunner.class)
public class OnvifDevicePasswordTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    // A wrong current password is refused and changes nothing; the right one gives the camera the new one.
    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        // Set for the length of this test only and cleared in finally, because a system property
        // is process-wide and would otherwise leak into every later test.
        System.setProperty("picamera.onvif.deskey", "0123456789abcdefGHIJKLMN");
        LanCamera camera = new LanCamera("admin", "secret", "SN-PWD").maker("ZenneTraRT").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            device.setInformation((DeviceInformation) OnvifUtils.getDeviceInformation(device)); // as the LAN list's info fetch
            // Type 2 opens the settings of a camera on the network, not a soft-AP one.
            Activity settings = OnvifStorageApTest.settings(device, 2);
            HomeActivityTest.tap(settings.findViewById(R.id.view_device_verification));
            // Each screen is built from the intent its predecessor started, so it gets the extras
            // the app itself passed along.
            Activity verification = Robolectric.buildActivity(OnvifPasswordVerificationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            HomeActivityTest.tap(verification.findViewById(R.id.view_modify_password));
            Activity screen = Robolectric.buildActivity(OnvifModifyDevicePasswordActivity.class, shadowOf(verification).getNextStartedActivity()).setup().get();
            // The wrong attempt must come first: after a successful change the current password is
            // Newpass99, so trying "secret" again would also be refused.
            assertEquals(screen.getString(R.string.password_verify_error), change(screen, "wrong7"));
            assertEquals(screen.getString(R.string.modify_password_success), change(screen, "secret"));
            // the screen gave the device the new password, which the camera now takes
            assertEquals("ZenneTraRT", ((DeviceInformation) OnvifUtils.getDeviceInformation(device)).getManufacturer());
        } finally {
            camera.stop();
            System.clearProperty("picamera.onvif.deskey");
        }
    }

    /**
     * Uses the same new password, Newpass99, on every attempt; only the current password varies
     * between calls.
     */
    private static String change(Activity screen, String current) throws InterruptedException {
        type(screen.findViewById(R.id.view_old_password), current);
        type(screen.findViewById(R.id.view_password_1), "Newpass99");
        type(screen.findViewById(R.id.view_password_2), "Newpass99");
        // Clears the toasts from earlier attempts, so the wait below returns the toast this tap
        // produced and not the one left by the previous call.
        ShadowToast.reset();
        HomeActivityTest.tap(screen.findViewById(R.id.view_confirm));
        // Polls until a toast exists and returns its text to the caller.
        return runUntil(AccountKit::toast);
    }
}
