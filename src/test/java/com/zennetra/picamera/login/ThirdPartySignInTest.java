/*
 * Robolectric tests of Google and WeChat sign-in, checked through the shared cloud's accounts and
 * tokens. googleAnswers registers a Play services sign-in activity so the Google button's request
 * resolves. It then feeds the given intent back to the password screen as that request's result.
 * bindPhone drives the bind screen with the code the cloud sent. It returns the account that holds
 * the phone afterward, or null when none does. The WeChat tests cover a tap with no WeChat app, an
 * empty WXEntryActivity answer, and binding with a real and with an empty identity.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.cloud;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static com.zennetra.picamera.login.AccountKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import com.zennetra.picamera.R;
import com.zennetra.picamera.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google and WeChat sign-in from the sign-in screens, and binding a phone to that identity. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        AccountKit.startCloud();
    }

    /** Taps Google on the password screen (Play services present) and gives its answer. */
    private static void googleAnswers(Intent answer) throws InterruptedException {
        AccountKit.pickRegion();
        Intent signIn = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.gms";
        info.activityInfo.name = "SignInHubActivity";
        // Registering an activity for the Google sign-in action lets that intent resolve, so the
        // screen treats Play services as present and starts its request for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(signIn, info);
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        login.findViewById(R.id.view_google_icon).performClick();
        // The request the screen started is taken back and answered with RESULT_OK and the
        // caller's intent, as the sign-in activity's reply.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    private static Intent googleAccount(String id) {
        // The account id goes in "googleSignInAccount" and a token derived from it goes in
        // "idToken". An empty intent has neither.
        return new Intent().putExtra("googleSignInAccount", id).putExtra("idToken", "id-token-" + id);
    }

    /** Binds the phone on the bind screen the sign-in opened; returns the user id signed in. */
    private static String bindPhone(Intent bindScreen, String phone) throws InterruptedException {
        AccountKit.pickRegion();
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, bindScreen).setup().get();
        type(bind.findViewById(R.id.view_phone_no_input), phone);
        bind.findViewById(R.id.view_send_message_code).performClick();
        // The code is typed only once the cloud has one recorded for this phone.
        runUntil(() -> AccountKit.code(phone));
        type(bind.findViewById(R.id.view_message_code_input), AccountKit.code(phone));
        // As in passwordSignIn, a rise above this token count marks a sign-in. The toast is reset
        // so that an earlier toast is not read as this bind's refusal.
        int before = cloud.tokens.size();
        org.robolectric.shadows.ShadowToast.reset();
        bind.findViewById(R.id.view_confirm).performClick();
        // signed in, or refused with a toast
        runUntil(() -> cloud.tokens.size() > before || AccountKit.toast() != null);
        // The user is found by the account whose "mobile" equals the phone, not from a token, so
        // the result is null only when no account holds that phone.
        return cloud.accounts.entrySet().stream().filter(e -> phone.equals(e.getValue().get("mobile")))
                .map(java.util.Map.Entry::getKey).findFirst().orElse(null);
    }

    @Test
    public void googleIdentityIsBoundToPhoneThenSignsInDirectly() throws Exception {
        googleAnswers(googleAccount("g-100"));
        Intent bindScreen = AccountKit.next("BindAccountActivity");
        // The bind screen receives the Google id as "open_id".
        assertEquals("g-100", bindScreen.getStringExtra("open_id"));
        String user = bindPhone(bindScreen, "13800000501");
        // After the bind, the account holding the phone also holds the Google id in
        // "googleOpenid".
        assertEquals("g-100", cloud.accounts.get(user).get("googleOpenid"));

        // Another account signs in first, so the second Google answer has to move the app's token
        // over to the bound user.
        AccountKit.signIn("13800000504"); // someone else signed in meanwhile
        googleAnswers(googleAccount("g-100"));
        // the app keeps the token the cloud gave that user
        assertTrue(runUntil(() -> user.equals(cloud.tokens.get(
                com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken().getMd5()))));
    }

    @Test
    public void googleAnswerWithoutAccountSignsNobodyIn() throws Exception {
        // The account count before the answer, so the test can show that no account was made.
        int accounts = cloud.accounts.size();
        googleAnswers(new Intent());
        runUntil(() -> AccountKit.toast());
        // The toast is the Google failure text with 12501 appended straight after it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_login_fail) + 12501, AccountKit.toast());
        assertEquals(accounts, cloud.accounts.size());
    }

    @Test
    public void wechatAskedOnlyWhenInstalledAndItsCodeBindsPhone() throws Exception {
        LoginMessageCodeActivity login = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        // With no WeChat app in the test environment, the tap only shows the not-installed hint.
        login.findViewById(R.id.view_wechat_icon).performClick();
        assertEquals(login.getString(R.string.hint_wechat_not_installed), AccountKit.toast());
        // an answer that is not from WeChat leaves nothing to sign in with
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        assertTrue(!WXEntryActivity.hasResp());

        // an unbound WeChat identity is sent to the bind screen with its code and open id
        BindAccountActivity.startWithAuthCode(RuntimeEnvironment.getApplication(), "wx-code-1", "wx-open-1");
        // The bind screen comes from the intent that startWithAuthCode started.
        String user = bindPhone(AccountKit.next("BindAccountActivity"), "13800000502");
        assertNotNull(user);
        // The bound account stores the WeChat open id in "wechatOpenid".
        assertEquals("wx-open-1", cloud.accounts.get(user).get("wechatOpenid"));
    }

    @Test
    public void wechatBindWithoutIdentityMakesNoAccount() throws Exception {
        // An empty code and open id are given, so bindPhone's lookup must find no account with
        // this phone.
        BindAccountActivity.startWithAuthCode(RuntimeEnvironment.getApplication(), "", "");
        assertNull(bindPhone(AccountKit.next("BindAccountActivity"), "13800000503"));
    }
}
