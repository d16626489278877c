package com.zennetra.picamera.login;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.AccountPaths;
import standin.cloud.Cloud;

/** A password set at sign-up lets that account sign in by password; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    private static final String PHONE = "13800000010";
    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    private static void type(android.view.View input, String text) {
        ((EditText) input.findViewById(R.id.view_input_text)).setText(text);
    }

    private static boolean signIn(String password) throws InterruptedException {
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        type(login.findViewById(R.id.view_phone_no_input), PHONE);
        type(login.findViewById(R.id.view_password), password);
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        org.robolectric.shadows.ShadowToast.reset();
        login.findViewById(R.id.view_confirm).performClick();
        // signed in (the app holds a token this cloud gave), or refused with a toast
        java.util.function.Supplier<Boolean> in = () -> LoginBusiness2.getInstance().getCurrentToken() != null
                && cloud.tokens.containsKey(LoginBusiness2.getInstance().getCurrentToken().getMd5());
        runUntil(() -> in.get() || AccountKit.toast() != null);
        return in.get();
    }

    // The user switches to another app as soon as the finger lifts, while the sign-in is on its
    // way (paused and stopped): its answer still signs in.
    @Test
    public void signInAnsweredWhileAwaySignsIn() throws Exception {
        cloud.accounts.put("away", new java.util.HashMap<>(java.util.Map.of("mobile", "13800000011", "password",
                java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest("Abcdef12".getBytes())))));
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        com.zennetra.picamera.home.HomeActivityTest.tap(login.findViewById(R.id.view_agree)); // the terms, over the screen at first
        type(login.findViewById(R.id.view_phone_no_input), "13800000011");
        type(login.findViewById(R.id.view_password), "Abcdef12");
        ((CheckBox) login.findViewById(R.id.view_checkbox)).setChecked(true);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        main.post(() -> main.post(() -> { i.callActivityOnPause(login); i.callActivityOnStop(login); }));
        com.zennetra.picamera.home.HomeActivityTest.tap(login.findViewById(R.id.view_confirm));
        assertTrue("the sign-in was dropped", runUntil(() -> LoginBusiness2.getInstance().getCurrentToken() != null
                && "away".equals(cloud.tokens.get(LoginBusiness2.getInstance().getCurrentToken().getMd5()))));
    }

    @Test
    public void passwordSetAtSignUpSignsIn() throws Exception {
        // the region the user picked before signing up (splash screen), once the app's own
        // region load from its cache has ended
        AccountKit.appStarted();
        com.zennetra.picamera.login.model.RegionInfo region = new com.zennetra.picamera.login.model.RegionInfo();
        region.setPhoneCode("66");
        com.zennetra.picamera.App.getInstance().setRegionInfo(region);
        JsonObject send = new JsonObject();
        send.addProperty("phone", PHONE);
        RetrofitClients.getDnsApi().sendCaptcha(RequestBodyUtils.jsonObjectBody(send)).blockingFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordUpdateActivity.class)
                .putExtra("extra_activity_type", 1).putExtra("extra_phone", PHONE)
                .putExtra("extra_captcha", AccountPaths.of(cloud).sentCode(PHONE)).putExtra("extra_data_key", true);
        PasswordUpdateActivity signUp = Robolectric.buildActivity(PasswordUpdateActivity.class, intent).setup().get();
        type(signUp.findViewById(R.id.view_password_1), "Abcdef12");
        type(signUp.findViewById(R.id.view_password_2), "Abcdef12");
        signUp.findViewById(R.id.view_confirm).performClick();
        // the sign-up screen closes once the cloud's answer has been handled
        runUntil(signUp::isFinishing);
        assertEquals(null, AccountPaths.of(cloud).sentCode(PHONE));

        assertFalse(signIn("Abcdef13"));
        assertTrue(signIn("Abcdef12"));
        assertFalse(LoginBusiness2.getInstance().getAccessToken().isEmpty());
    }
}
