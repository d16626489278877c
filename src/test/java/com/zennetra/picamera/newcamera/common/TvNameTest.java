package com.zennetra.picamera.newcamera.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.login.AuthLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

// A TV box signing in by QR asks for a name: the one picked in the name picker is the box's name.
@RunWith(RobolectricTestRunner.class)
public class TvNameTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    @Test
    public void pickedNameIsGivenToTheBox() throws Exception {
        String user = AccountKit.signIn("13800000402");
        AuthLoginActivity auth = Robolectric.buildActivity(AuthLoginActivity.class, new Intent()
                .putExtra("extra_auth_request_code", "box8_q1").putExtra("needReName", true)).setup().get();
        // The rename flag makes the auth screen start the picker for a result.
        ShadowActivity.IntentForResult naming = shadowOf(auth).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(TvNamedDeviceActivity.class, naming.intent).setup().get();
        TextView first = (TextView) ((FlexboxLayout) picker.findViewById(R.id.view_recommend_name)).getChildAt(0);
        first.performClick();
        picker.findViewById(R.id.view_complete).performClick();
        // Robolectric does not pass results between screens on its own, so the picker's result is
        // delivered to the auth screen by hand.
        shadowOf(auth).receiveResult(naming.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        auth.findViewById(R.id.view_right).performClick();
        Map<?, ?> boxes = AccountKit.runUntil(() -> (Map<?, ?>) AccountKit.cloud.accounts.get(user).get("tvBoxes"));
        // Lets any work still queued on the main thread finish before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The box is stored under box8, the part of the request code box8_q1 before the
        // underscore.
        assertEquals(first.getText().toString(), boxes.get("box8"));
    }
}
