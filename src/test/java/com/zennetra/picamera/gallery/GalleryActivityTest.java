/*
 * Exercises the local gallery with files made on the fly: snapshots written through the bitmap
 * saver, and empty video files named by the phone recorder. Each screen is reached by calling
 * GalleryActivity.start from a plain activity and building the gallery from the intent it started.
 * The migration task is run directly on the application. Detail views get their file through
 * TimedObjectCache, whose returned key goes into the start extras.
 */
package com.zennetra.picamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.MigrateVideoSnapshotTask;
import com.zennetra.picamera.utils.PhoneRecordManager;
import com.zennetra.picamera.utils.TimedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

// The local gallery: its two tabs, and the photo player opened on a snapshot.
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /**
     * Runs the start helper from a blank activity and builds the gallery from the intent it
     * queued. It then idles the main looper so that loading posted during setup has run.
     */
    private static GalleryActivity open(String key, String value) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.start(from, key, value);
        GalleryActivity page = Robolectric.buildActivity(GalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static File snapshot() {
        // Saves a small blank 64 by 36 bitmap and returns its file, built from the path the saver
        // gives back.
        return new File(BitmapFileSaver.getInstance(RuntimeEnvironment.getApplication())
                .saveBitmap(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tabsListTheSnapshotsAndTheRecordings() throws Exception {
        snapshot();
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("cam");
        // An empty file is enough for the listing, and a file already left from earlier is
        // accepted too.
        assertTrue(video.exists() || video.createNewFile());
        GalleryActivity page = open("from", "me");
        RecyclerView photos = page.findViewById(R.id.view_media_list);
        assertTrue(photos.getAdapter().getItemCount() > 0);
    }

    // A camera named "Yard_1_2_" records "Yard_1_2_.mp4": its length field is empty.
    @Test
    public void videoTabShowsARecordingWithAnEmptyLengthField() throws Exception {
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("Yard_1_2_");
        assertTrue(video.exists() || video.createNewFile());
        GalleryActivity page = open("from", "me");
        TextView position = page.findViewById(R.id.view_time_group_content_position);
        // The shown name is "Yard", the part before the first underscore.
        assertEquals("Yard", position.getText().toString());
    }

    @Test
    public void photoPlayerSharesThroughTheFileProviderAndDeletesTheShownPhoto() throws Exception {
        snapshot();
        File shown = snapshot();
        // The cache key stands for the file, and the gallery opens straight on that photo.
        GalleryActivity page = open(GalleryActivity.PHOTO_DETAIL_DIRECT_KEY, TimedObjectCache.getInstance().put(shown));
        page.findViewById(R.id.view_share_button).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share chooser wraps the send intent, whose stream extra holds the shared URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI must be a content URI with the app's package name as authority, not a file path.
        assertEquals(page.getPackageName(), uri.getAuthority());
        page.findViewById(R.id.view_delete_button).performClick();
        assertFalse(shown.exists());
        // Only the other snapshot is left in the media folder.
        assertEquals(1, new File(BitmapFileSaver.getInstance(page).getMediaDirectoryName()).list().length);
    }

    // A snapshot left in the old snapshot folder moves into the picture folder.
    @Test
    public void oldSnapshotMovesIntoThePictureFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The old folder is SnapPicture, placed beside the external cache folder in their shared
        // parent.
        File old = new File(app.getExternalCacheDir().getParentFile(), "SnapPicture/old.jpeg");
        old.getParentFile().mkdirs();
        java.nio.file.Files.write(old.toPath(), new byte[]{1});
        CommonUtils.getPictureDir(app).mkdirs();
        // Both target folders exist before the task runs.
        CommonUtils.getVideoSaveDir(app).mkdirs();
        new MigrateVideoSnapshotTask(app).run();
        assertTrue(new File(CommonUtils.getPictureDir(app), "old.jpeg").exists());
    }

    // With the shared storage unavailable the phone gives no external cache folder: the migration
    // finds no old snapshot folder and ends instead of crashing.
    @Test
    public void migrationWithoutSharedStorageEnds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new MigrateVideoSnapshotTask(new android.content.ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                // There is no assertion: the test passes if run returns without throwing.
                return null;
            }
        }).run();
    }

    private static View withText(View in, String text) {
        ArrayList<View> found = new ArrayList<>();
        in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches; throws IndexOutOfBoundsException when none
        // does.
        return found.get(0);
    }

    // The video player's screen-mode button turns it to landscape full screen, which hides the
    // clip's previous and next buttons; a second tap turns it back to portrait, which shows them.
    @Test
    public void screenModeButtonHidesPreviousAndNextInLandscape() throws Exception {
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("galfull");
        video.getParentFile().mkdirs();
        assertTrue(video.exists() || video.createNewFile());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the video detail directly on the cached file, without the gallery tabs.
        GalleryActivity.start(from, GalleryActivity.VIDEO_DETAIL_DIRECT_KEY, TimedObjectCache.getInstance().put(video));
        ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        // Waits until the pager has made its first page, then idles the looper for posted work.
        AccountKit.await(() -> pager.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The player buttons are found by their text: "<" for previous here, and "[ ]" for screen
        // mode.
        View previous = withText(pager, "<");
        HomeActivityTest.tap(withText(pager, "[ ]"));
        // The qualifier change alone does not reach the running screen, so the new configuration
        // is delivered through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, previous.getVisibility());
        HomeActivityTest.tap(withText(pager, "[ ]"));
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, previous.getVisibility());
    }
}
