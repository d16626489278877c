/*
 * Runs the video message screen from end to end. A signed-in user's TV call card opens the
 * recorder, and pressing then releasing the record button leaves one mp4 in the cache's video
 * folder. Tapping send must then post a message to that TV and store the clip's exact bytes at the
 * path the message carries. A second case checks that switching camera leaves exactly one preview
 * view. Each case signs in with its own phone number.
 */
package com.zennetra.picamera.videorecord;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.home.tabcamera.TvVideoCallItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import standin.cloud.LivePaths;
import standin.obs.ObsStorage;

// A video message: recorded from the TV call card, uploaded to the storage and sent to the TV.
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * The services start once for the whole class, so messages and stored objects from one case
     * are still there in the next. The sent message is therefore located by counting from its
     * index, not by position zero.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        HomeActivityTest.startStandIns();
    }

    /**
     * Builds a one-pointer event at (1,1) whose down time and event time are both now, with no
     * meta keys, and sends it straight to the view.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void recordsUploadsAndSendsTheClip() throws Exception {
        HomeActivityTest.signIn("13800000701");
        CameraInfo tv = BoundCamera.bind("a1livepk001", "tvcall1");
        // A plain activity hosts the card, so the intent the card fires can be read from that
        // activity's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric denies permissions until they are granted, so camera and audio are granted
        // before the record page is built.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TvVideoCallItemView card = new TvVideoCallItemView(home, null);
        card.setData(tv);
        card.findViewById(R.id.view_icon_send_video).performClick();
        // The page is built from the card's own intent, so it receives the TV the card was given.
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        File dir = new File(App.getInstance().getExternalCacheDir(), "video");
        View record = page.findViewById(R.id.view_record);
        // Recording has already started on touch down: exactly one .mp4 must be in the folder
        // before the release.
        touch(record, MotionEvent.ACTION_DOWN);
        File[] clips = dir.listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, clips.length);
        // Robolectric has no real decoder, so a 72x128 frame at time 1 is registered for this
        // clip's path; otherwise a frame lookup there would get nothing.
        ShadowMediaMetadataRetriever.addFrame(clips[0].getPath(), 1, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        touch(record, MotionEvent.ACTION_UP);
        View send = page.findViewById(R.id.view_send);
        // Releasing the button ends the clip and shows the send button.
        assertEquals(View.VISIBLE, send.getVisibility());

        // The size before the tap is the index of the first message this send adds.
        int before = LivePaths.MESSAGES.size();
        send.performClick();
        // The upload and send finish asynchronously, so the list is polled rather than read at
        // once.
        await(() -> LivePaths.MESSAGES.size() > before);
        JsonObject sent = LivePaths.MESSAGES.get(before);
        assertEquals(tv.getAliDeviceId(), sent.get("receiverId").getAsString());
        // The message holds a URL, and only its path part is the object's key in storage; the
        // stored bytes must match the local clip exactly.
        byte[] stored = ObsStorage.get().object(URI.create(sent.get("videoFilePath").getAsString()).getPath());
        assertArrayEquals(Files.readAllBytes(clips[0].toPath()), stored);
        // sent: the page goes back from the clip to recording
        await(() -> page.findViewById(R.id.layout_player).getVisibility() == View.GONE);
    }

    @Test
    public void switchingCameraShowsAPreviewAgain() throws Exception {
        HomeActivityTest.signIn("13800000702");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // This page is built without the card's intent, so no TV is chosen here.
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        android.view.ViewGroup preview = page.findViewById(R.id.wrap_view);
        assertEquals(1, preview.getChildCount());
        HomeActivityTest.tap(page.findViewById(R.id.view_switch_camera));
        // Running every task queued on the main looper lets the switch finish before the second
        // count. A preview that is removed and added again then counts as one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, preview.getChildCount());
    }
}
