/*
 * Drives the profile screens under Robolectric against the cloud that startCloud brings up once
 * for the class. Each test signs in its own number, so accounts from different tests never meet.
 * Each test builds every screen itself from the intent the previous screen started. It then checks
 * the screen's toast or result, and also the account fields the cloud holds. The after-hook closes
 * whatever screens a test left open before the next test begins.
 */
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

/** Profile: nickname change, phone change in two steps, avatar, sign out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        // This runs once for the whole class, so every test's sign-in and its reads of
        // cloud.accounts go to the same cloud object.
        startCloud();
    }

    @Test
    public void nicknameChangeReadsBack() throws Exception {
        // signIn returns the key under which the cloud stores this account; the final asserts read
        // cloud.accounts with it.
        String user = signIn("13800000101");
        // the sign-in screen writes the user's row after the session is set; the profile reads it once
        String token = com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getAccessToken();
        // Polls the local database until a user row exists whose OpenId equals the current access
        // token.
        await(() -> com.zennetra.picamera.App.getInstance().getDaoSession().getTbUserDao().queryBuilder()
                .where(com.zennetra.picamera.greendao.database.TbUserDao.Properties.OpenId.eq(token)).count() > 0);
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        // The phone row showing the signed-in number proves the profile has read the row, which
        // the name-row tap below needs.
        await(() -> com.zennetra.picamera.home.HomeActivityTest.shows(profile.findViewById(R.id.view_setting_phone), "13800000101"));
        tap(profile.findViewById(R.id.view_setting_name)); // the row acts on its touch events, once the profile is read
        // next returns the intent the profile just started, matched by part of its class name, so
        // the edit screen gets the extras the profile set.
        Intent open = next("ChangeInfoActivity");
        ChangeInfoActivity edit = Robolectric.buildActivity(ChangeInfoActivity.class, open).setup().get();
        // The empty case is tried first on the same screen; only its toast is checked before a
        // valid name is typed into the same editor.
        type(edit.findViewById(R.id.view_editor), "");
        edit.findViewById(R.id.tv_confirm_change_info).performClick();
        assertEquals(edit.getString(R.string.cannot_be_empty), toast());
        type(edit.findViewById(R.id.view_editor), "Nick");
        edit.findViewById(R.id.tv_confirm_change_info).performClick();
        // The screen finishing marks the save as done; after that, both the cloud account and the
        // activity result carry the new name.
        assertTrue(runUntil(edit::isFinishing));
        assertEquals("Nick", cloud.accounts.get(user).get("nickName"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Nick", shadowOf(edit).getResultIntent().getStringExtra(ChangeInfoActivity.EXTRA_NEW_VALUE));
    }

    @Test
    public void phoneChangesInTwoSteps() throws Exception {
        String user = signIn("13800000102");
        // Step one is built directly with the current number in extra_old_value, not reached
        // through the profile.
        Intent open = new Intent().putExtra("extra_old_value", "13800000102");
        ChangePhoneNumberActivity step1 = Robolectric.buildActivity(ChangePhoneNumberActivity.class, open).setup().get();
        step1.findViewById(R.id.view_send_message_code).performClick();
        // runUntil keeps polling until the code sent to the old number can be read, then returns
        // it to be typed.
        type(step1.findViewById(R.id.view_verify_code), runUntil(() -> code("13800000102")));
        step1.findViewById(R.id.view_confirm).performClick();
        // The second step is built from the intent that confirming step one started.
        ChangePhoneNewNumberActivity step2 = Robolectric.buildActivity(ChangePhoneNewNumberActivity.class,
                next("ChangePhoneNewNumberActivity")).setup().get();
        type(step2.findViewById(R.id.view_new_phone), "13800000103");
        step2.findViewById(R.id.view_send_message_code).performClick();
        // This code is the one sent to the new number, not the old one.
        type(step2.findViewById(R.id.view_verify_code), runUntil(() -> code("13800000103")));
        step2.findViewById(R.id.view_confirm).performClick();
        assertTrue(runUntil(step2::isFinishing));
        // The same account key now holds the new number in its mobile field.
        assertEquals("13800000103", cloud.accounts.get(user).get("mobile"));
    }

    // A preset avatar from the picker the profile opens is uploaded; its URL is the result and the user row's.
    @Test
    public void presetAvatarIsUploadedAndKept() throws Exception {
        String user = signIn("13800000105");
        // Tapping the avatar on a freshly built profile starts the picker screen, whose intent
        // next picks up.
        Robolectric.buildActivity(PersonalProfileActivity.class).setup().get().findViewById(R.id.view_user_photo).performClick();
        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class, next("SettingUserPhotoActivity")).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = photo.findViewById(R.id.view_optional_avatar);
        // The grid is measured and laid out by hand so that the RecyclerView creates child views
        // for getChildAt(0) to click.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        // Polls the cloud account's avatar field until it is set; that URL is what the next two
        // checks compare against.
        String url = runUntil(() -> (String) cloud.accounts.get(user).get("avatar"));
        // the stand-in keeps the URL before its reply reaches the page, which sets the result then
        await(() -> shadowOf(photo).getResultIntent() != null && url.equals(shadowOf(photo).getResultIntent().getStringExtra("avatar")));
        String token = com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getAccessToken();
        // The local user row for the current access token keeps the avatar URL in its version
        // field.
        await(() -> url.equals(com.zennetra.picamera.App.getInstance().getDaoSession().getTbUserDao().queryBuilder()
                .where(com.zennetra.picamera.greendao.database.TbUserDao.Properties.OpenId.eq(token)).list().get(0).getVersion()));
    }

    // A gallery image whose provider gives no file path column ends in the "no image path" toast, not a crash.
    @Test
    public void galleryImageWithoutPathColumnDoesNotCrash() throws Exception {
        signIn("13800000106");
        // Registers standin.MediaStoreProvider under the media authority, so it answers the
        // content URI handed back below.
        Robolectric.setupContentProvider(standin.MediaStoreProvider.class, "media");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class).setup().get();
        com.zennetra.picamera.home.HomeActivityTest.tap(photo.findViewById(R.id.view_choose_from_the_gallery));
        // The picker intent is taken from the started-for-result record, so receiveResult answers
        // that same request.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is id 1 under the external images URI.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.content.ContentUris
                .withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // The expected toast is the upload-failed string and the no-image-path string joined by a
        // comma.
        assertEquals(photo.getString(R.string.upload_failed) + "," + photo.getString(R.string.no_image_path_was_obtained), toast());
    }

    @Test
    public void signOutEndsSessionAndOpensSignIn() throws Exception {
        signIn("13800000104");
        // Token count before sign-out; logging out has to leave the cloud with fewer tokens.
        int before = cloud.tokens.size();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        profile.findViewById(R.id.view_logout).performClick();
        // Matching on ".login." accepts any started screen whose class name contains that text.
        assertNotNull(next(".login."));
        await(() -> com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken() == null); // the io thread's sign-out clean-up is done
        assertTrue(cloud.tokens.size() < before);
    }
}
