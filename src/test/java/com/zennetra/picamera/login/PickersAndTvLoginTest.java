/*
 * Robolectric tests of three flows: the region picker before sign-up, the language picker reached
 * from general settings, and approving a TV's sign-in request. The region and language checks read
 * process-wide state: the app's region info, the default locale and the SDK language. The language
 * test puts the locale and SDK language back in finally, so later tests are not run in Spanish.
 * The TV test opens AuthLoginActivity with a request code while a user is signed in. It then
 * checks the box recorded under that user's account in the shared cloud.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.utils.LanguageType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** Region and language pickers, and approving a TV's QR-code sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PickersAndTvLoginTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        startCloud();
    }

    @Test
    public void regionPickedIsKeptThenSignUpGoesOn() throws Exception {
        // Opened as in sign-up (type 1, data key true), so a pick goes on to the captcha screen
        // and the picker finishes.
        Intent open = new Intent().putExtra("extra_data_key", true).putExtra("extra_activity_type", 1);
        RegionSelectActivity screen = Robolectric.buildActivity(RegionSelectActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.view_region_list);
        // The list fills after setup, so row 0 can only be clicked once the adapter has rows.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertNotNull(next("CaptchaObtainActivity"));
        // Row 0 is the cloud's first region, so its "phoneCode" must become the app's region phone
        // code.
        assertEquals(cloud.regions.get(0).get("phoneCode"), App.getInstance().getRegionInfo().getPhoneCode());
        assertTrue(screen.isFinishing());
    }

    // General settings → Language → Español, then back: the settings screen reads Spanish.
    @Test
    public void spanishPickedShowsSpanishSettings() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
            general.findViewById(R.id.view_language).performClick();
            LanguageSelectActivity picker = Robolectric.buildActivity(LanguageSelectActivity.class, next("LanguageSelectActivity")).setup().get();
            ListView list = picker.findViewById(R.id.view_region_list);
            // Row 3's title is checked before the click, so a change in the list's order fails
            // here rather than at the final label check.
            assertEquals("Español", ((TextView) list.getChildAt(3).findViewById(R.id.view_title)).getText().toString());
            list.performItemClick(list.getChildAt(3), 3, 3);
            picker.onBackPressed();
            // Back from the picker, general settings is rebuilt from the intent the picker
            // started, and its language label must now read "Idioma".
            GeneralSettingActivity again = Robolectric.buildActivity(GeneralSettingActivity.class, next("GeneralSettingActivity")).setup().get();
            assertEquals("Idioma", ((TextView) again.findViewById(R.id.view_language)).getText().toString());
        } finally {
            // the picked language is process-wide state for later tests
            java.util.Locale.setDefault(before);
            // The SDK language is set by the ENGLISH ordinal, whatever it was before the test.
            AliSdkInit.setLanguage(LanguageType.ENGLISH.ordinal());
        }
    }

    @Test
    public void tvQrLoginApprovedAddsTheBox() throws Exception {
        String user = signIn("13800000401");
        AuthLoginActivity auth = Robolectric.buildActivity(AuthLoginActivity.class,
                new Intent().putExtra("extra_auth_request_code", "box7_q1")).setup().get();
        auth.findViewById(R.id.view_right).performClick();
        assertTrue(runUntil(() -> {
            // Each check first moves the main looper one second of virtual time ahead, so the
            // screen's delayed work runs before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return auth.isFinishing();
        }));
        // Only the first key of the account's "tvBoxes" map is read, and it must be "box7".
        assertEquals("box7", ((Map<?, ?>) cloud.accounts.get(user).get("tvBoxes")).keySet().iterator().next());
    }
}
