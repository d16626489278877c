package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static com.zennetra.picamera.login.AccountKit.type;
import static com.zennetra.picamera.onvif.OnvifSettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifModifyApPasswordActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifStorageApTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /** A LAN camera's settings as its caller opens them (type 1: a soft-AP camera, 2: one on the network). */
    static Activity settings(OnvifDevice device, int type) {
        // A bare activity stands in for the caller, and the settings screen is built from the
        // intent it started.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraOnvifSettingsActivity.start(home, device, type);
        return Robolectric.buildActivity(CameraOnvifSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    // The storage row opens the card screen; choosing all-day recording reaches the camera and is
    // the mode selected when the screen opens again.
    @Test
    public void recordModeReadsBack() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-STORE").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity settings = settings(device, 2);
            tap(settings.findViewById(R.id.view_setting_storage));
            android.content.Intent intent = shadowOf(settings).getNextStartedActivity();
            ActivityController<OnvifStorageSettingActivity> screen = Robolectric.buildActivity(OnvifStorageSettingActivity.class, intent).setup();
            // Picture-change mode being selected shows that the screen has read the camera's
            // initial mode.
            assertTrue(runUntil(() -> screen.get().findViewById(R.id.view_picture_change).isSelected()));
            // The mode is chosen by touch, as the user would choose it.
            tap(screen.get().findViewById(R.id.view_record_all_day));
            String command = CommandBuilder.build("SK_SETTING_GET_STORAGE").toString();
            // Polls the camera until it reports record mode 2, the all-day mode chosen above.
            assertTrue(runUntil(() -> OnvifUtils.callSkySystemData(device, command).contains("\"recordmode\":2")));
            // Ends this screen and its poll before a second storage screen is opened against the
            // same camera.
            screen.pause().stop().destroy();

            tap(settings.findViewById(R.id.view_setting_storage));
            ActivityController<OnvifStorageSettingActivity> again = Robolectric.buildActivity(OnvifStorageSettingActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup();
            assertTrue(runUntil(() -> again.get().findViewById(R.id.view_record_all_day).isSelected()));
            // The earlier mode is no longer selected, so only one mode is selected at a time.
            assertTrue(!again.get().findViewById(R.id.view_picture_change).isSelected());
            again.pause().stop().destroy(); // ends its 3 s poll
        } finally {
            camera.stop();
        }
    }

    // The card screen's bar measures the used space against the whole card, not against what is left.
    @Test
    public void cardBarAgainstWholeCard() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-CARD").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity settings = settings(device, 2);
            tap(settings.findViewById(R.id.view_setting_storage));
            ActivityController<OnvifStorageSettingActivity> screen = Robolectric.buildActivity(OnvifStorageSettingActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup();
            android.widget.ProgressBar bar = screen.get().findViewById(R.id.view_sdcard_volume).findViewById(R.id.view_progress);
            // A progress above 0 means the card figures have arrived; before that the max below
            // could still be the bar's default.
            assertTrue(runUntil(() -> bar.getProgress() > 0));
            assertEquals(31250000, bar.getMax()); // the card's total (KB); 30,000,000 of it used
            screen.pause().stop().destroy(); // ends its 3 s poll
        } finally {
            camera.stop();
        }
    }

    // Formatting the card asks first; the dialog's Confirm button formats it.
    @Test
    public void formatConfirmFormatsCard() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-FORMAT").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity settings = settings(device, 2);
            tap(settings.findViewById(R.id.view_setting_storage));
            ActivityController<OnvifStorageSettingActivity> screen = Robolectric.buildActivity(OnvifStorageSettingActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup();
            assertTrue(runUntil(() -> screen.get().findViewById(R.id.view_picture_change).isSelected()));
            // Formatting first shows a confirm panel; nothing is sent to the camera until that
            // panel is confirmed.
            tap(screen.get().findViewById(R.id.view_sdcard_format));
            View dialog = runUntil(() -> screen.get().findViewById(R.id.view_hint_panel));
            // The button labelled "confirm" is picked by its text, since it may sit in either the
            // cancel or the confirm view.
            TextView confirm = ((TextView) dialog.getRootView().findViewById(R.id.view_cancel)).getText().toString().equals(screen.get().getString(R.string.confirm))
                    ? dialog.getRootView().findViewById(R.id.view_cancel) : dialog.getRootView().findViewById(R.id.view_confirm);
            HomeActivityTest.tap(confirm);
            String command = CommandBuilder.build("SK_SETTING_GET_STORAGE").toString();
            // The camera reports format 1 once the format command has reached it.
            assertTrue(runUntil(() -> OnvifUtils.callSkySystemData(device, command).contains("\"format\":1")));
            screen.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    // A soft-AP camera's Settings → Change hotspot password: a wrong current password is refused and
    // changes nothing; the right one becomes the hotspot's password.
    @Test
    public void apPasswordNeedsCurrentOne() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-APPWD").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity settings = settings(device, 1);
            HomeActivityTest.tap(settings.findViewById(R.id.view_change_ap_password));
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(OnvifModifyApPasswordActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            String command = CommandBuilder.build("SK_SETTING_GET_WIFIAP").toString();
            // The wrong attempt comes first; afterwards the stored password is still 12345678,
            // which is then the right current one.
            assertEquals(screen.getString(R.string.password_verify_error), change(screen, "wrongpass"));
            assertTrue(OnvifUtils.callSkySystemData(device, command).contains("\"password\":\"12345678\""));
            assertEquals(screen.getString(R.string.modify_password_success), change(screen, "12345678"));
            // After success the camera stores newpass34, the new password the helper always types.
            assertTrue(OnvifUtils.callSkySystemData(device, command).contains("\"password\":\"newpass34\""));
        } finally {
            camera.stop();
        }
    }

    /** Types the current and new passwords, taps Confirm and returns the result dialog's message, closing it. */
    private static String change(FragmentActivity screen, String current) throws InterruptedException {
        type(screen.findViewById(R.id.view_old_password), current);
        type(screen.findViewById(R.id.view_password_1), "newpass34");
        type(screen.findViewById(R.id.view_password_2), "newpass34");
        // Both password fields get the same value, so only the current password decides the
        // result.
        HomeActivityTest.tap(screen.findViewById(R.id.view_confirm));
        // Returns as soon as a dialog tagged showResultDialog exists.
        androidx.fragment.app.DialogFragment result = runUntil(() -> (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showResultDialog"));
        String message = ((TextView) result.getDialog().findViewById(R.id.view_hint)).getText().toString();
        // Taps the dialog's button to close it; otherwise the next call's lookup could find this
        // dialog and return its old message.
        HomeActivityTest.tap(result.getDialog().findViewById(R.id.view_button));
        return message;
    }
}
