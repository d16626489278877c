/*
 * Drives LoginMessageCodeActivity through SMS sign-in against a cloud launched once for the class:
 * the code is sent, read back from the cloud, typed, the terms box ticked and confirm clicked.
 * Results are checked both in the cloud's own maps (tokens, accounts) and in the app's
 * LoginBusiness2 token. The tests also cover a sign-in answered while the screen is paused and
 * stopped, a wrong code, and a published banner reaching home through AccountKit.signIn.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountPaths;
import standin.cloud.Cloud;

/** Sign-in by SMS code against the cloud stand-in: the code sent signs in, a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginMessageCodeActivityTest {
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

    /**
     * Leaves the screen with a code sent and the terms ticked, so the caller only types a code and
     * confirms.
     */
    private static LoginMessageCodeActivity screenWithCodeSentTo(String phone) throws InterruptedException {
        LoginMessageCodeActivity a = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.view_phone_no_input).findViewById(R.id.view_input_text)).setText(phone);
        a.findViewById(R.id.view_send_message_code).performClick();
        // sentCode stays null until the cloud has handled the send request.
        runUntil(() -> AccountPaths.of(cloud).sentCode(phone) != null);
        ((CheckBox) a.findViewById(R.id.view_checkbox)).setChecked(true);
        return a;
    }

    private static void enterCodeAndConfirm(LoginMessageCodeActivity a, String code) {
        ((EditText) a.findViewById(R.id.view_message_code_input).findViewById(R.id.view_input_text)).setText(code);
        a.findViewById(R.id.view_confirm).performClick();
    }

    /** ToastHelper2 shows its text in its own toast view */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((android.widget.TextView) toast.getView().findViewById(R.id.view_message)).getText());
    }

    @Test
    public void codeSentSignsIn() throws Exception {
        LoginMessageCodeActivity a = screenWithCodeSentTo("13800000001");
        enterCodeAndConfirm(a, AccountPaths.of(cloud).sentCode("13800000001"));
        // The boolean form makes runUntil stop once the app holds a non-empty access token.
        runUntil(() -> !LoginBusiness2.getInstance().getAccessToken().isEmpty());
        // The md5 of the app's current token must be a key the cloud issued.
        assertNotNull(cloud.tokens.get(LoginBusiness2.getInstance().getCurrentToken().getMd5()));
    }

    // The user goes to another app while the sign-in is on its way (paused and stopped).
    @Test
    public void signInAnsweredWhileAwaySignsIn() throws Exception {
        LoginMessageCodeActivity a = screenWithCodeSentTo("13800000005");
        com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_agree)); // the terms, over the screen at first
        ((EditText) a.findViewById(R.id.view_message_code_input).findViewById(R.id.view_input_text)).setText(AccountPaths.of(cloud).sentCode("13800000005"));
        // The token held before confirm is kept, so the wait below can tell a new sign-in from an
        // earlier one in the same process.
        String before = LoginBusiness2.getInstance().getAccessToken();
        // the user leaves just after the finger lifts, once the sign-in has gone out
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The two nested posts delay the pause and stop by two looper turns, so they run only
        // after the tap below has been handled.
        main.post(() -> main.post(() -> { i.callActivityOnPause(a); i.callActivityOnStop(a); }));
        com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_confirm));
        // Returns null while the access token is unchanged, so runUntil keeps waiting; after 15 s
        // that null fails the assertion.
        String token = runUntil(() -> before.equals(LoginBusiness2.getInstance().getAccessToken()) ? null : LoginBusiness2.getInstance().getCurrentToken().getMd5());
        assertNotNull("the sign-in was lost", token);
        // tokens maps the token md5 to the key of the account record whose mobile is checked.
        assertEquals("13800000005", cloud.accounts.get(cloud.tokens.get(token)).get("mobile"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginMessageCodeActivity a = screenWithCodeSentTo("13800000002");
        // Picks a code that cannot equal the one sent: 123456, or 654321 if 123456 was the one
        // sent.
        String wrong = AccountPaths.of(cloud).sentCode("13800000002").equals("123456") ? "654321" : "123456";
        enterCodeAndConfirm(a, wrong);
        String refused = a.getString(R.string.error_11105);
        // toastText stays null until a toast appears, so the wait holds until the refusal shows.
        runUntil(() -> refused.equals(toastText()));
        assertEquals(refused, toastText());
        // A refused code must create no account for the number.
        assertTrue(cloud.accounts.values().stream().noneMatch(u -> "13800000002".equals(u.get("mobile"))));
    }

    @Test
    public void bannerPublishedReachesHome() throws Exception {
        java.util.Map<String, Object> page = new java.util.LinkedHashMap<>();
        page.put("id", 7);
        page.put("name", "Spring");
        // Banners are published before sign-in, which loads them on its way to home.
        AccountPaths.of(cloud).publishBanners("IPC", java.util.Map.of("normalBannerConfig", java.util.Map.of("homePageB1", page)));
        // AccountKit.signIn reads the sent code from AccountKit.cloud, so it is pointed at this
        // class's cloud.
        AccountKit.cloud = cloud;
        AccountKit.signIn("13800000003");
        // Skips any other screen started before HomeActivity.
        android.content.Intent home = AccountKit.next("HomeActivity");
        // Home receives the banner as a key into TimedObjectCache, and pop takes the cached
        // BannerPage out by that key.
        com.zennetra.picamera.banner.BannerPage banner = (com.zennetra.picamera.banner.BannerPage)
                com.zennetra.picamera.utils.TimedObjectCache.getInstance().pop(home.getStringExtra(com.zennetra.picamera.home.HomeActivity.EXTRA_BANNER_INFO));
        assertEquals("Spring", banner.getName());
    }
}
