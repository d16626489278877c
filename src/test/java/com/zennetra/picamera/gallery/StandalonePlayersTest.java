/*
 * Robolectric tests open PhotoPlayerActivity and VideoPlayerActivity with an intent whose extra
 * ("photo.path" or "video.path") names a file, then check the file or the player after driving the
 * screen. Each video test writes a small file in the external cache dir and registers it with
 * ShadowMediaPlayer: media info lets the shadow player prepare that path, and an exception makes
 * it fail. The tests drive the lifecycle through an ActivityController and idle the main looper so
 * that posted work runs before any assert. A create listener captures the MediaPlayer the activity
 * builds, so its playing state can be read.
 */
package com.zennetra.picamera.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.BitmapFileSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

// The standalone players opened on a file path: the photo shown is the one deleted; the video
// plays again after the screen was stopped, its button pauses and plays, and a missing file closes
// either screen.
@RunWith(RobolectricTestRunner.class)
public class StandalonePlayersTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * Photo player: the delete button removes the file on screen, and a screen opened on a path
     * that no longer exists finishes.
     */
    @Test
    public void photoPlayerDeletesTheShownPhotoAndMissingFileCloses() {
        BitmapFileSaver saver = BitmapFileSaver.getInstance(RuntimeEnvironment.getApplication());
        // A first photo is saved before the one opened, so the folder holds more than the shown
        // file.
        saver.saveBitmap(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        File shown = new File(saver.saveBitmap(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoPlayerActivity.class).putExtra("photo.path", shown.getPath());
        PhotoPlayerActivity photos = Robolectric.buildActivity(PhotoPlayerActivity.class, open).setup().get();
        // performClick calls the delete button's listener directly, with no touch events.
        photos.findViewById(R.id.view_delete_button).performClick();
        assertFalse(shown.exists());

        // The extra still names the file just deleted, so this second screen is opened on a
        // missing path.
        open.putExtra("photo.path", shown.getPath());
        // The screen already reports finishing once setup returns, so the missing-file check runs
        // during create, start or resume.
        assertTrue(Robolectric.buildActivity(PhotoPlayerActivity.class, open).setup().get().isFinishing());
    }

    // The player's play/pause button pauses the playing clip and plays it on again.
    @Test
    public void playButtonPausesAndPlays() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip2.mp4");
        // These bytes only make the path an existing file; what the shadow player reports comes
        // from the media info registered below.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p'});
        // MediaInfo(4000, 0) gives a 4000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // A one-element array lets the lambda store the player, since a lambda cannot assign a
        // local variable.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video.path", video.getPath());
        VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        SurfaceView surface = page.findViewById(R.id.view_surface);
        // The test calls surfaceCreated on every callback the view registered with the shadow's
        // fake holder, which stands for the surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Idling runs the work the surface callbacks posted, so playback has begun before the
        // first assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
        page.findViewById(R.id.view_play_or_pause).performClick();
        assertFalse(player[0].isPlaying());
        page.findViewById(R.id.view_play_or_pause).performClick();
        assertTrue(player[0].isPlaying());
    }

    // A dialog over the player pauses it without stopping it; the surface stays, and the clip
    // plays again once the dialog is gone.
    @Test
    public void videoPlaysAgainAfterADialogCoveredIt() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip3.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video.path", video.getPath());
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        SurfaceView surface = c.get().findViewById(R.id.view_surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Pause then resume with no stop is what a dialog over the screen does to its lifecycle.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
    }

    // A file there but that the player cannot open closes the screen, as a missing one does.
    @Test
    public void videoPlayerClosesOnAFileItCannotOpen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip4.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p'});
        // With an IOException registered for this path, the shadow player throws when the activity
        // sets it as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new java.io.IOException("unreadable"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video.path", video.getPath());
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get().isFinishing());
    }

    /**
     * Video player: after a full stop and restart the clip is still open, and a restart after its
     * file was deleted finishes the screen.
     */
    @Test
    public void videoPlayerPlaysAgainAfterStop() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video.path", video.getPath());
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        // Stop and restart run between pause and resume, as when the screen is hidden and shown
        // again.
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());

        // The deleted file makes the next restart take the missing-file path.
        assertTrue(video.delete());
        c.pause().stop().restart().start().resume();
        // No idle is needed here: finishing happens during the lifecycle calls themselves.
        assertTrue(c.get().isFinishing());
    }
}
