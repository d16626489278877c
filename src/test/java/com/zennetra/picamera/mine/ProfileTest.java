package com.zennetra.picamera.mine;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile: nickname change, phone change in two steps, sign out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void start() throws Exception {
        startCloud();
    }

    @Test
    public void nicknameChangeReadsBack() throws Exception {
        String user = signIn("13800000101");
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        profile.findViewById(R.id.view_setting_name).performClick();
        Intent open = next("ChangeInfoActivity");
        ChangeInfoActivity edit = Robolectric.buildActivity(ChangeInfoActivity.class, open).setup().get();
        type(edit.findViewById(R.id.view_editor), "");
        edit.findViewById(R.id.tv_confirm_change_info).performClick();
        assertEquals(edit.getString(R.string.cannot_be_empty), toast());
        type(edit.findViewById(R.id.view_editor), "Nick");
        edit.findViewById(R.id.tv_confirm_change_info).performClick();
        assertTrue(runUntil(edit::isFinishing));
        assertEquals("Nick", cloud.accounts.get(user).get("nickName"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Nick", shadowOf(edit).getResultIntent().getStringExtra(ChangeInfoActivity.EXTRA_NEW_VALUE));
    }

    @Test
    public void phoneChangesInTwoSteps() throws Exception {
        String user = signIn("13800000102");
        Intent open = new Intent().putExtra("extra_old_value", "13800000102");
        ChangePhoneNumberActivity step1 = Robolectric.buildActivity(ChangePhoneNumberActivity.class, open).setup().get();
        step1.findViewById(R.id.view_send_message_code).performClick();
        type(step1.findViewById(R.id.view_verify_code), runUntil(() -> code("13800000102")));
        step1.findViewById(R.id.view_confirm).performClick();
        ChangePhoneNewNumberActivity step2 = Robolectric.buildActivity(ChangePhoneNewNumberActivity.class,
                next("ChangePhoneNewNumberActivity")).setup().get();
        type(step2.findViewById(R.id.view_new_phone), "13800000103");
        step2.findViewById(R.id.view_send_message_code).performClick();
        type(step2.findViewById(R.id.view_verify_code), runUntil(() -> code("13800000103")));
        step2.findViewById(R.id.view_confirm).performClick();
        assertTrue(runUntil(step2::isFinishing));
        assertEquals("13800000103", cloud.accounts.get(user).get("mobile"));
    }

    @Test
    public void signOutEndsSessionAndOpensSignIn() throws Exception {
        signIn("13800000104");
        int before = cloud.tokens.size();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        profile.findViewById(R.id.view_logout).performClick();
        assertNotNull(next(".login."));
        assertTrue(cloud.tokens.size() < before);
    }
}
