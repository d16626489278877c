package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.SettingsHubsTest;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.login.AccountKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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

    // Rebooting an NVR its user owns, from its device info (the settings' name row), sends the
    // power command; on the device's success the app returns home.
    @Test
    public void rebootGoesHome() throws Exception {
        CameraInfo bound = SettingsHubsTest.bound("22", "NVR");
        // the account that bound it owns it, as the device list the app loads says
        CameraInfo owned = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + bound.getAliDeviceId() + "\",\"productKey\":\"pk22\",\"deviceName\":\""
                + bound.getDeviceName() + "\",\"status\":1,\"owned\":1}", DeviceEntity.class));
        owned.setDeviceKind(bound.getDeviceKind());
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(owned));
        Activity hub = NvrSettingsScreensTest.hub(App.getInstance().getAppState().getCameraById(bound.getAliDeviceId()));
        NvrSettingsScreensTest.tap(hub.findViewById(R.id.view_setting_name));
        FragmentActivity screen = (FragmentActivity) NvrSettingsScreensTest.next(hub);
        assertTrue(screen.findViewById(R.id.view_confirm).isShown());
        screen.findViewById(R.id.view_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("rebootDialog");
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        await(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zennetra.picamera.home.HomeActivity", next.getComponent().getClassName());
    }
}
