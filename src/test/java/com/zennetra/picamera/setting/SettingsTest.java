/*
 * Covers general settings, account management, the ad switch and the recorded prompt sound through
 * Robolectric against a cloud started once for the class. Tests that sign in use their own phone
 * numbers; those that sign out or delete the account wait until the current token is null, so
 * clean-up on the io thread ends before the next test's set-up.
 */
package com.zennetra.picamera.setting;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.PasswordUpdateActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** General settings, account management and the personalised-ad switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        startCloud();
    }

    @Test
    public void generalSettingsOpenNotificationsAndSignOut() throws Exception {
        String user = signIn("13800000301");
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        // The notification item hands off to the system's app notification settings rather than to
        // a screen of the app.
        tap(general.findViewById(R.id.new_message_inform));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        general.findViewById(R.id.view_logout).performClick();
        assertNotNull(next(".login."));
        // The token is then gone from the cloud's table, checked by value against the user.
        assertFalse(cloud.tokens.containsValue(user));
        await(() -> com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken() == null); // the io thread's sign-out clean-up is done
    }

    @Test
    public void accountManagementSetsPasswordThenDeletesAccount() throws Exception {
        String user = signIn("13800000302");
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        CommonSettingItemView2 password = manager.findViewById(R.id.view_change_password);
        String set = manager.getString(R.string.setting_account_password);
        // The title is polled until it reads setting_account_password, so the tap comes only after
        // the item is set up.
        runUntil(() -> set.equals(password.getMainTitle()));
        tap(password);
        PasswordUpdateActivity first = Robolectric.buildActivity(PasswordUpdateActivity.class, next("PasswordUpdateActivity")).setup().get();
        // The same value goes in both fields; the cloud account then holds a password, checked
        // below.
        type(first.findViewById(R.id.view_password_1), "Firstpw12");
        type(first.findViewById(R.id.view_password_2), "Firstpw12");
        first.findViewById(R.id.view_confirm).performClick();
        assertNotNull(runUntil(() -> cloud.accounts.get(user).get("password")));

        manager.findViewById(R.id.view_logout).performClick();
        DialogFragment dialog = runUntil(() -> {
            for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) return (DialogFragment) f;
            }
            return null;
        });
        dialog.getView().findViewById(R.id.view_left).performClick(); // refused until the warning is ticked
        ((CheckBox) dialog.getView().findViewById(R.id.view_checkbox)).setChecked(true);
        dialog.getView().findViewById(R.id.view_left).performClick();
        // Deletion removes the user's entry from the cloud's accounts altogether.
        assertTrue(runUntil(() -> !cloud.accounts.containsKey(user)));
        assertNotNull(next(".login."));
        // the local session is cleared on an io thread after the sign-in screen opens: left running,
        // it cleared the session of the next test's App (seen failing on its missing database)
        await(() -> com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken() == null);
    }

    @Test
    public void personalisedAdSwitchIsStored() throws Exception {
        PersonalSettingActivity screen = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        // Reading the stored value first lets the test pass whichever way the switch starts.
        boolean before = com.zennetra.picamera.utils.AppPreferences.isAdPersonalRecommend(screen);
        tap(screen.findViewById(R.id.view_ad_recommend));
        assertEquals(!before, com.zennetra.picamera.utils.AppPreferences.isAdPersonalRecommend(screen));
    }

    // A prompt sound recorded from general settings' prompt-sound screen is kept as the message sound.
    @Test
    public void recordedPromptSoundIsSaved() throws Exception {
        // Microphone permission is granted up front so recording starts without a prompt.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        tap(general.findViewById(R.id.view_prompt_sound));
        MessageSoundActivity sound = Robolectric.buildActivity(MessageSoundActivity.class, next("MessageSoundActivity")).setup().get();
        sound.findViewById(R.id.view_record_sound).performClick();
        // Running the main looper's queue lets the dialog attach, so it can be found by its tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        SoundRecordDialog dialog = (SoundRecordDialog) sound.getSupportFragmentManager().findFragmentByTag("recordSoundDialog");
        dialog.getView().findViewById(R.id.view_record).performClick();
        // Moving the looper's clock 10 s on lets the take finish, after which the confirm button
        // shows.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(dialog.getView().findViewById(R.id.view_confirm).isShown());
        // the microphone gives no sound here: the take's file gets the bytes it would have written
        java.nio.file.Files.write(new java.io.File(dialog.recordFilePath).toPath(), new byte[]{35, 33, 65, 77, 82});
        // Confirming copies the take to custom_message_sound.amr in the app's files; its length of
        // 5 equals the five bytes written.
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        assertEquals(5, new java.io.File(sound.getFilesDir(), "custom_message_sound.amr").length());
    }
}
