/*
 * Binds a camera and opens the settings hub the app picks for it. bound gives IotCloud a fresh
 * identity, powers on and binds a device, wraps it in a CameraInfo with the given manufacturer
 * code and device type, and makes it the app's only camera. open starts device settings from a
 * bare activity, then builds whatever activity that start names. The test checks that each
 * manufacturer and type pair reaches its own hub class.
 */
package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.ProductKeys;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /** A camera of the given family bound to a fresh account and known to the app. */
    public static CameraInfo bound(String manufacturer, String type) {
        IotCloud cloud = IotCloud.get();
        // A new random identity on each call binds each camera to an account of its own.
        cloud.setIdentity(UUID.randomUUID().toString());
        // Manufacturer "03" maps to ProductKeys.KEY_0; any other code gets a made-up key, so "22"
        // gives "pk22".
        String pk = "03".equals(manufacturer) ? ProductKeys.KEY_0 : "pk" + manufacturer;
        IotCloud.Device d = standin.iot.AddPaths.powerOn(pk, "dev-" + UUID.randomUUID());
        cloud.bind(cloud.getIdentity(), d);
        // The entity is parsed from JSON with nickname "Cam" and status 1.
        DeviceEntity e = new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + pk
                + "\",\"deviceName\":\"" + d.deviceName + "\",\"nickName\":\"Cam\",\"status\":1}", DeviceEntity.class);
        CameraInfo camera = new CameraInfo(e);
        DeviceDetail kind = new DeviceDetail();
        kind.setManufacturerCode(manufacturer);
        kind.setDeviceType(type);
        camera.setDeviceKind(kind);
        // The camera returned is the one app state holds for this iotId, looked up after the list
        // is replaced by this single camera.
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(camera));
        return App.getInstance().getAppState().getCameraById(d.iotId);
    }

    static Activity open(CameraInfo camera) {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // openDeviceSettings only records a started intent on the bare activity, so the next
        // activity is built by hand from it.
        CommonUtils.openDeviceSettings(card, camera);
        Intent next = shadowOf(card).getNextStartedActivity();
        assertNotNull(next);
        Activity a = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Idling runs the work posted during set-up before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Class<? extends Activity> activityClass(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A component name with no matching class fails the test instead of raising a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachFamilyOpensItsHub() {
        // Type alone changes the hub ("03" IPC and "03" NVR differ), and so does manufacturer
        // alone ("03" and "22" with IPC).
        assertEquals("CameraSettingsActivity", open(bound("03", "IPC")).getClass().getSimpleName());
        assertEquals("JSettingsActivity", open(bound("22", "IPC")).getClass().getSimpleName());
        assertEquals("NvrSettingsActivity", open(bound("22", "NVR")).getClass().getSimpleName());
        assertEquals("SkyNvrSettingsActivity", open(bound("03", "NVR")).getClass().getSimpleName());
    }
}
