package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.PhoneRecordManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.cloud.Cloud;
import standin.iot.IotCloud;
import standin.iot.PlaybackPaths;

// Playback of a camera's SD-card recordings (opened from its live page) and cloud recordings.
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    /** The SD-card playback the live page's playback button opens, once the day's record plays. */
    private static PVRActivity playback(String deviceName) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraInfo camera = BoundCamera.bind("a1livepk001", deviceName);
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()), Collections.singletonMap("StorageStatus", 1));
        long now = System.currentTimeMillis();
        long begin = Math.max(BoundCamera.dayStart(now), now - 3 * 3_600_000L) / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), begin, Math.min(begin + 600_000L, now), 0, false);

        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, camera);
        CameraActivity live = Robolectric.buildActivity(CameraActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        AccountKit.runUntil(() -> !live.isGuideRequired());
        live.findViewById(R.id.view_control_open_pvr).performClick();
        AccountKit.await(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(PVRActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<PVRActivity> c = Robolectric.buildActivity(PVRActivity.class, next);
        PVRActivity page = c.create().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        c.start().postCreate(null).resume();
        AccountKit.await(() -> page.getPlayer().isPlaying());
        return page;
    }

    // The live page's playback button opens the SD-card playback of a camera with a card in use;
    // a snapshot taken while the day's record plays is saved to the gallery folder.
    @Test
    public void snapshotOfThePlayingRecordIsSaved() throws Exception {
        PVRActivity page = playback("pvrsnap1");
        snapshotSaved(page, page.getWindow().getDecorView());
    }

    // A snapshot taken while a cloud recording plays is saved to the gallery folder.
    @Test
    public void snapshotOfThePlayingCloudRecordIsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraInfo camera = BoundCamera.bind("a1livepk001", "cloudsnap1");
        long now = System.currentTimeMillis() / 1000 * 1000;
        PlaybackPaths.record(camera.getAliDeviceId(), now - Math.min(600_000L, now - BoundCamera.dayStart(now)), now, 0, true);
        CloudVideoActivity page = com.zennetra.picamera.cloudvideo.CloudVideoActivityTest.open(camera);
        View root = page.findViewById(R.id.layout_portrait_presenter_root);
        TextView play = root.findViewById(R.id.view_control_player_start).findViewById(R.id.view_title);
        AccountKit.await(() -> page.getString(R.string.pause).contentEquals(play.getText()));
        snapshotSaved(page, root);
    }

    /** Taps the screen's snapshot button and waits for one more picture in the gallery folder. */
    static void snapshotSaved(Activity page, View root) throws Exception {
        File dir = new File(BitmapFileSaver.getInstance(page).getMediaDirectoryName());
        int before = count(dir, ".jpeg");
        root.findViewById(R.id.view_control_snap_picture).performClick();
        TextureView animation = root.findViewById(R.id.view_snap_picture_animation);
        SurfaceTexture surface = new SurfaceTexture(0);
        AccountKit.await(() -> {
            animation.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 202);
            return count(dir, ".jpeg") == before + 1;
        });
    }

    // A clip of the playing record, started and stopped on the playback page, is saved to a file.
    @Test
    public void clipOfThePlayingRecordIsSaved() throws Exception {
        clipSaved(playback("pvrclip1"));
    }

    /** Records 3 s with the screen's record button and checks one more clip file is saved. */
    static void clipSaved(Activity page) {
        File dir = new File(new PhoneRecordManager(page).getMediaDirectoryName());
        int before = count(dir, ".mp4");
        View record = page.findViewById(R.id.view_control_phone_video_record);
        record.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, count(dir, ".mp4"));
    }

    static int count(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? 0 : files.length;
    }
}
