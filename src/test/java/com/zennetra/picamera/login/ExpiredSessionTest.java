/*
 * Signs in by SMS code against a cloud launched for this class, then empties the cloud's token and
 * refresh-token maps so the session the app holds is no longer known. Opening NoticeActivity sends
 * a request the cloud then refuses. The test waits for a dialog fragment on that screen, clicks
 * its button and expects the next started activity to be in the login package.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AccountPaths;
import standin.cloud.Cloud;

/** A session the cloud no longer knows (13200) asks the user to sign in again and opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    @Test
    public void expiredSessionGoesBackToSignIn() throws Exception {
        LoginMessageCodeActivity login = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.view_phone_no_input).findViewById(R.id.view_input_text)).setText("13800000020");
        login.findViewById(R.id.view_send_message_code).performClick();
        String code = runUntil(() -> AccountPaths.of(cloud).sentCode("13800000020"));
        ((android.widget.EditText) login.findViewById(R.id.view_message_code_input).findViewById(R.id.view_input_text)).setText(code);
        ((android.widget.CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        login.findViewById(R.id.view_confirm).performClick();
        // Returning null instead of false keeps runUntil waiting until sign-in has stored an
        // access token.
        runUntil(() -> LoginBusiness2.getInstance().getAccessToken().isEmpty() ? null : true);

        // Both maps are emptied, so a token refresh can't bring the session back either.
        cloud.tokens.clear();
        cloud.refreshTokens.clear();
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The first DialogFragment on the screen is taken as the prompt to sign in again.
        DialogFragment dialog = runUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) return (DialogFragment) f;
            }
            return null;
        });
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.view_button).performClick();
        // A start outside ".login." is taken off the queue and skipped, and polling goes on until
        // a login screen starts.
        Intent next = runUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().contains(".login.") ? i : null;
        });
        assertNotNull(next);
    }
}
