package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.PhoneRecordManager;
import com.zennetra.picamera.utils.TimedObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.MediaStoreProvider;

// The local gallery's players opened on one file: saving a snapshot or a recording to the album
// and deleting a recording.
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    private static GalleryActivity open(String key, File file) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.start(from, key, TimedObjectCache.getInstance().put(file));
        GalleryActivity page = Robolectric.buildActivity(GalleryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    // A snapshot saved from the photo player is copied to the phone's album folder, which the
    // media scanner is told of.
    @Test
    public void snapshotIsSavedToTheAlbum() {
        File shown = new File(BitmapFileSaver.getInstance(RuntimeEnvironment.getApplication())
                .saveBitmap(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)));
        GalleryActivity page = open(GalleryActivity.PHOTO_DETAIL_DIRECT_KEY, shown);
        page.findViewById(R.id.view_download_button).performClick();
        File saved = new File(Environment.getExternalStorageDirectory() + "/SkyPiCamera/" + shown.getName());
        assertTrue(saved.exists());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(saved.getPath(), scan.getData().getPath());
    }

    // A recording saved from the video player goes into the phone's media store (which names the
    // file itself from Android 10 on) with its bytes.
    @Test
    public void recordingIsSavedToTheAlbum() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("galsave");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        GalleryActivity page = open(GalleryActivity.VIDEO_DETAIL_DIRECT_KEY, video);
        page.findViewById(R.id.view_download_button).performClick();
        AccountKit.await(() -> page.getString(R.string.hint_gallery_save_success).equals(AccountKit.toast()));
        assertEquals(video.getName(), media.rows.get(0).getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(16, media.fileOf(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)).length());
    }

    // A recording whose save is still running when the user leaves the player is saved all the
    // same, and its toast says so.
    @Test
    public void recordingIsSavedWhenThePlayerIsLeftDuringTheSave() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("galleave");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        GalleryActivity page = open(GalleryActivity.VIDEO_DETAIL_DIRECT_KEY, video);
        page.findViewById(R.id.view_download_button).performClick();
        AccountKit.close(page);
        AccountKit.await(() -> page.getString(R.string.hint_gallery_save_success).equals(AccountKit.toast()));
        assertEquals(video.getName(), media.rows.get(0).getAsString(MediaStore.Video.Media.DISPLAY_NAME));
    }

    // A recording deleted from the video player, once confirmed, is gone.
    @Test
    public void recordingIsDeletedOnConfirm() throws Exception {
        File video = new PhoneRecordManager(RuntimeEnvironment.getApplication()).getVideoFile("galcam");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        GalleryActivity page = open(GalleryActivity.VIDEO_DETAIL_DIRECT_KEY, video);
        page.findViewById(R.id.view_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CenterDialog dialog = (CenterDialog) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CenterDialog).findFirst().get();
        dialog.getView().findViewById(R.id.view_right).performClick();
        assertFalse(video.exists());
    }
}
