/*
 * Robolectric tests of password changes against the class-wide cloud from AccountKit. The first
 * test resets a forgotten password through the captcha screen and then the update screen. The
 * second checks that a reset for an unknown account sends no code. The third changes the password
 * after giving the old one. Each check compares the cloud's stored "password" with the Base64
 * SHA-256 that sha gives for the typed text. Each then proves the new password with a fresh
 * passwordSignIn. The After hook closes the screens that every test opens.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.zennetra.picamera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** Forgotten password reset through a captcha, and a change with the old password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        // The cloud is started once and shared by every test in the class, and each test signs in
        // with its own phone number.
        startCloud();
    }

    private static boolean passwordSignIn(String phone, String password) throws InterruptedException {
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        type(login.findViewById(R.id.view_phone_no_input), phone);
        type(login.findViewById(R.id.view_password), password);
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        // The token count is read before the click, so the sign-in shows up as the map growing
        // past this number.
        int before = cloud.tokens.size();
        login.findViewById(R.id.view_confirm).performClick();
        // The caller gets runUntil's answer for that growth, which the reset and change tests
        // assert true.
        return runUntil(() -> cloud.tokens.size() > before);
    }

    /**
     * SHA-256 of the UTF-8 bytes is 32 bytes, so the Base64 text is 44 characters with one '=' of
     * padding. This is the form compared with the cloud's "password" field.
     */
    private static String sha(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void forgottenPasswordResetSignsIn() throws Exception {
        String user = signIn("13800000201");
        // The reset and unknown-account tests both open the captcha screen with activity type 2.
        // The sign-up tests elsewhere use type 1.
        CaptchaObtainActivity captcha = Robolectric.buildActivity(CaptchaObtainActivity.class,
                new Intent().putExtra("extra_activity_type", 2)).setup().get();
        captcha.findViewById(R.id.view_switch_account_type).performClick(); // this build opens on email
        type(captcha.findViewById(R.id.view_phone_no_input), "13800000201");
        // The send button sits inside the code input view, so it is looked up from that view
        // rather than from the screen root.
        captcha.findViewById(R.id.view_message_code_input).findViewById(R.id.view_send_message_code).performClick();
        // runUntil yields the code the cloud recorded for the phone, and that code is typed
        // straight into the code field.
        type(captcha.findViewById(R.id.view_message_code_input), runUntil(() -> code("13800000201")));
        captcha.findViewById(R.id.view_confirm).performClick();
        // The update screen is built from the intent the captcha screen started, so it gets
        // whatever extras the captcha step put on it.
        PasswordUpdateActivity reset = Robolectric.buildActivity(PasswordUpdateActivity.class, next("PasswordUpdateActivity")).setup().get();
        type(reset.findViewById(R.id.view_password_1), "Newpass12");
        type(reset.findViewById(R.id.view_password_2), "Newpass12");
        reset.findViewById(R.id.view_confirm).performClick();
        // The update screen finishing is the sign that the reset was handled, and only then is the
        // stored hash compared.
        assertTrue(runUntil(reset::isFinishing));
        assertEquals(sha("Newpass12"), cloud.accounts.get(user).get("password"));
        assertTrue(passwordSignIn("13800000201", "Newpass12"));
    }

    @Test
    public void resetOfUnknownAccountSendsNoCode() throws Exception {
        CaptchaObtainActivity captcha = Robolectric.buildActivity(CaptchaObtainActivity.class,
                new Intent().putExtra("extra_activity_type", 2)).setup().get();
        // The account-type switch is not tapped here, so the address is typed into the screen's
        // default mode.
        type(captcha.findViewById(R.id.view_phone_no_input), "nobody@example.com");
        captcha.findViewById(R.id.view_message_code_input).findViewById(R.id.view_send_message_code).performClick();
        String unknown = captcha.getString(R.string.account_unregister);
        // The lambda returns the toast only when it equals the unregistered-account text and null
        // otherwise, so the check passes only once that text has been shown.
        assertEquals(unknown, runUntil(() -> unknown.equals(toast()) ? toast() : null));
        // No code was recorded for the address, which shows that nothing was sent for it.
        assertEquals(null, code("nobody@example.com"));
    }

    @Test
    public void changeWithOldPasswordThenSignsOut() throws Exception {
        String user = signIn("13800000202");
        // The stored hash is set directly, so the old password is known without a sign-up step.
        cloud.accounts.get(user).put("password", sha("Oldpass12"));
        PasswordUpdateByOldActivity change = Robolectric.buildActivity(PasswordUpdateByOldActivity.class).setup().get();
        type(change.findViewById(R.id.view_old_password), "Oldpass12");
        type(change.findViewById(R.id.view_password_1), "short");
        type(change.findViewById(R.id.view_password_2), "short");
        change.findViewById(R.id.view_confirm).performClick();
        // too short: refused on the phone, nothing sent
        assertEquals(sha("Oldpass12"), cloud.accounts.get(user).get("password"));
        type(change.findViewById(R.id.view_password_1), "Newpass12");
        type(change.findViewById(R.id.view_password_2), "Newpass12");
        change.findViewById(R.id.view_confirm).performClick();
        // Some screen whose name matches ".login." must have been started after the change,
        // sending the user back to sign in.
        assertNotNull(next(".login."));
        await(() -> com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken() == null); // the io thread's sign-out clean-up is done
        // No token left in the cloud maps to this user, so the change ended the user's sessions
        // there.
        assertFalse(cloud.tokens.containsValue(user));
        assertTrue(passwordSignIn("13800000202", "Newpass12"));
    }
}
