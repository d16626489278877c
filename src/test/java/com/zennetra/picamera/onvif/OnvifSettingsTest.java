package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifAdvanceSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifInfraredSettingActivity;
import com.zennetra.picamera.onvif.setting.OnvifSettingDeviceInfoActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * A loading view that is no longer visible means the screen's request to the camera has
     * finished.
     */
    private static void await(View loading) throws InterruptedException {
        runUntil(() -> loading.getVisibility() != View.VISIBLE);
    }

    /** Taps a settings row, which takes its click from touches only. */
    static void tap(View v) {
        // Down and up share one down time, with the up 10 ms later, at point (1, 1) inside the
        // view, so the view treats them as a single tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Can be called several times against the same settings screen; each call starts a new
     * infrared screen, which reads its values from the camera again.
     */
    private static TurnOnOffSettingItemView2 openInfrared(Activity settings) throws Exception {
        tap(settings.findViewById(R.id.view_infrared_setting));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnvifInfraredSettingActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OnvifInfraredSettingActivity.class, intent).setup().get();
        // Waits for the first read, so the switch reflects the camera's state before it is
        // returned.
        await(screen.findViewById(R.id.view_loading));
        return screen.findViewById(R.id.view_light_auto);
    }

    // The LAN camera's settings open its fill-light screen; turning automatic brightness off is
    // sent to the camera and reads back when the screen opens again.
    @Test
    public void autoBrightnessReadsBack() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-SET").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            CameraOnvifSettingsActivity.start(home, device, 2);
            Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();

            TurnOnOffSettingItemView2 auto = openInfrared(settings);
            assertTrue(auto.isChecked());
            tap(auto);
            // The switch has no loading view of its own, so the screen's loading view is found
            // from the root of the switch's parent.
            await(((View) auto.getParent()).getRootView().findViewById(R.id.view_loading));

            // A new screen reads from the camera again, so unchecked here means the camera stored
            // the change.
            assertFalse(openInfrared(settings).isChecked());
        } finally {
            camera.stop();
        }
    }

    // With automatic brightness off, dragging the brightness bar sends the new value to the
    // camera; the reopened screen reads it back.
    @Test
    public void brightnessReadsBack() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-LIGHT").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            CameraOnvifSettingsActivity.start(home, device, 2);
            Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            View root = openInfrared(settings).getRootView();
            // Turns automatic brightness off first; with it off, the brightness bar sends its
            // value.
            tap(root.findViewById(R.id.view_light_auto));
            await(root.findViewById(R.id.view_loading));

            SeekBar bar = root.findViewById(R.id.view_seekbar);
            // Robolectric does not lay out views by itself; without this measure and layout the
            // bar's width is 0 and the touch position below would mean nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1000, 1800);
            long t = SystemClock.uptimeMillis();
            // 70% of the way along the track between the paddings; the assert below expects that
            // point to land on progress 7.
            float x = bar.getPaddingLeft() + 0.7f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
            // The bar gets a real touch down and up, so its own touch handling sets the progress
            // and runs the code that sends it.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1, 0));
            assertEquals(7, bar.getProgress());
            await(root.findViewById(R.id.view_loading));

            View again = openInfrared(settings).getRootView();
            assertEquals(7, ((SeekBar) again.findViewById(R.id.view_seekbar)).getProgress());
        } finally {
            camera.stop();
        }
    }

    // The fill-light delay screen turned with the phone (recreated) keeps running.
    @Test
    public void lightDelaySurvivesRecreate() throws Exception {
        // A 30 duration gives the delay screen a value to show; no camera is involved in this
        // test.
        com.zennetra.picamera.bean.config.DayNightConfig config = new com.zennetra.picamera.bean.config.DayNightConfig();
        config.setDuration(30);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.onvif.setting.OnvifLightDelaySettingActivity.start(home, new OnvifDevice("http://127.0.0.1:9/onvif/device_service"), config);
        ActivityController<com.zennetra.picamera.onvif.setting.OnvifLightDelaySettingActivity> screen = Robolectric.buildActivity(
                com.zennetra.picamera.onvif.setting.OnvifLightDelaySettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Destroys and rebuilds the activity as a rotation does; the list must still be shown on
        // the rebuilt instance.
        screen.recreate();
        assertTrue(screen.get().findViewById(R.id.view_light_delay_time_list).isShown());
    }

    // The camera's info screen, opened from its settings' name row: reboot, then factory reset,
    // each once confirmed in its dialog, reach the camera.
    @Test
    public void infoRebootsAndResets() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-INFO").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            device.setInformation((DeviceInformation) OnvifUtils.getDeviceInformation(device)); // as the LAN list's info fetch
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            CameraOnvifSettingsActivity.start(home, device, 2);
            Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            tap(settings.findViewById(R.id.view_setting_name));
            ActivityController<OnvifSettingDeviceInfoActivity> screen = Robolectric.buildActivity(OnvifSettingDeviceInfoActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup();
            OnvifSettingDeviceInfoActivity info = screen.get();
            info.findViewById(R.id.view_confirm).performClick();
            // Runs the posted work so the confirm dialog fragment exists and has a view before it
            // is looked up by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            info.getSupportFragmentManager().findFragmentByTag("rebootDialog").getView().findViewById(R.id.view_dialog_confirm).performClick();
            // The lambda returns null until the camera counts one reboot, and runUntil keeps
            // polling while it gets null.
            assertEquals(Integer.valueOf(1), runUntil(() -> camera.getReboots() == 1 ? 1 : null));
            info.findViewById(R.id.view_restore_factory).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The factory reset dialog has its own tag, "restoreDialog", separate from the reboot
            // dialog's.
            info.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(R.id.view_dialog_confirm).performClick();
            assertEquals(Integer.valueOf(1), runUntil(() -> camera.getFactoryResets() == 1 ? 1 : null));
            screen.destroy(); // ends its 10 s "leave the screen" timers, which would fire in a later test
        } finally {
            camera.stop();
        }
    }

    // A LAN camera not bound to the cloud has no cloud device for its status light: the switch
    // reports the setting failed.
    @Test
    public void statusLightWithoutCloudDevice() throws Exception {
        // No camera is listening at this address; the status light depends on a cloud device, not
        // on the camera.
        OnvifDevice device = new OnvifDevice("http://127.0.0.1:9/onvif/device_service");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraOnvifSettingsActivity.start(home, device, 2);
        Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(settings.findViewById(R.id.view_setting_advance));
        Activity advance = Robolectric.buildActivity(OnvifAdvanceSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tap(advance.findViewById(R.id.view_status_light));
        // The toast's text is read from its own view_message view inside the custom toast layout.
        assertEquals(advance.getString(R.string.setting_failed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.view_message)).getText().toString());
    }

    // A soft-AP camera's settings rename its hotspot: the new name reaches the camera (read back
    // with its own command) and the result is shown.
    @Test
    public void apNameReachesCamera() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-APNAME").start(0);
        // The Wi-Fi shadow is shared across the process, so it is reset in finally.
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            android.net.wifi.WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            // The device is made to look joined to the camera's hotspot; the rename screen takes
            // the current name from this SSID.
            shadowOf(joined).setSSID("SKY-IPC-OLD1");
            shadowOf(wifi).setConnectionInfo(joined);
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            // Type 1 is a soft-AP camera, the kind whose settings have the hotspot-name row.
            CameraOnvifSettingsActivity.start(home, device, 1);
            Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            tap(settings.findViewById(R.id.view_change_ap_name));
            androidx.fragment.app.FragmentActivity rename = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(
                    com.zennetra.picamera.onvif.setting.OnvifModifyApNameActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // The screen shows only the part after the "SKY-IPC-" prefix.
            assertEquals("OLD1", ((TextView) rename.findViewById(R.id.view_input_text)).getText().toString());
            ((TextView) rename.findViewById(R.id.view_input_text)).setText("NEW2");
            rename.findViewById(R.id.view_header_right_text).performClick();
            // Waits until the result dialog has been added, which happens once the camera has
            // answered the rename.
            runUntil(() -> rename.getSupportFragmentManager().findFragmentByTag("showResultDialog"));
            String stored = OnvifUtils.callSkySystemData(device, com.zennetra.picamera.utils.CommandBuilder.build("SK_SETTING_GET_WIFIAP").toString());
            // The camera stores the full name, with "SKY-IPC-" put back in front of the typed
            // "NEW2"; the stored reply is the assert's message, so a failure shows what was
            // actually stored.
            assertTrue(stored, stored.contains("\"wifiap_name\":\"SKY-IPC-NEW2\""));
        } finally {
            // Clears the fake connection even if an assert failed, so later tests don't see this
            // SSID.
            shadowOf(wifi).setConnectionInfo(null);
            camera.stop();
        }
    }

    // A LAN camera the signed-in account holds no cloud entry for: its settings show no Device
    // password row, which would have no cloud camera to open.
    @Test
    public void noDevicePasswordWithoutCloudEntry() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-NOCLOUD").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            device.setInformation((DeviceInformation) OnvifUtils.getDeviceInformation(device)); // as the LAN list's info fetch
            // Type 2, a camera on the network; the device's information was filled in above, as
            // the LAN list does.
            Activity settings = OnvifStorageApTest.settings(device, 2);
            // Asserting that the storage row is shown proves the screen laid out its rows, so the
            // missing password row is not just a screen that failed to load.
            assertTrue(settings.findViewById(R.id.view_setting_storage).isShown());
            assertFalse(settings.findViewById(R.id.view_setting_password).isShown());
        } finally {
            camera.stop();
        }
    }
}
