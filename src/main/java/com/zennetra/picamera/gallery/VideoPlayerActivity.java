/*
 * Plays one video file, named by the video.path extra, on a SurfaceView with a seek bar, a time
 * label and a play/pause button. Preparation is asynchronous; onPrepared starts playback and a
 * progress loop that refreshes the bar and label every 200 ms. Touch events on the activity go to
 * MediaPlayerGestureController, which calls back here: a double tap toggles play and pause, and
 * the end of a horizontal drag seeks. onPause pauses, onStop stops, onResume resets and reloads
 * the source, and onDestroy releases the player.
 */
package com.zennetra.picamera.gallery;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CommonTitleView;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayerGestureController.GestureCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "VideoPlayerActivity";

    private View rootView;
    private SeekBar progressBar;
    private TextView timeText;
    private CommonTitleView titleView;
    private ImageView playPauseButton;
    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady;
    private MediaPlayer mediaPlayer;

    private MediaPlayerGestureController gestureController;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself until the position reaches the duration; onPause, onStop and
            // seek-bar dragging remove it.
            int currentPosition = updateProgress();
            if (currentPosition < mediaPlayer.getDuration()) {
                progressBar.postDelayed(progressUpdater, 200);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (!fromUser) {
                return;
            }

            // Only user drags seek, so the progress loop's own setProgress calls do not trigger
            // seeks.
            mediaPlayer.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Paused while dragging so the loop does not move the thumb under the finger.
            seekBar.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            seekBar.post(progressUpdater);
        }
    };

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragProgress(int startPosition, float movingX) {

    }

    @Override
    public void onEndDragProgress(int startPosition, float movingX) {

        int width = rootView.getWidth();
        int duration = mediaPlayer.getDuration();
        // duration / width is integer math. A 60000 ms clip on a 1080 px view gives 55 ms per
        // pixel, 41.25 after the 0.75 scale, so a 200 px drag right from 10000 ms seeks to 18250
        // ms.
        int newPosition = (int) (startPosition + duration / width * 0.75f * movingX);

        AppLog.debug(TAG, "onEndDragProgress: " + startPosition + "," + movingX);
        // The bar moves at once; onSeekComplete refreshes it again from the player.
        progressBar.setProgress(newPosition);
        mediaPlayer.seekTo(newPosition);
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isSeekEnabled() {

        // Always true, so the gesture controller never drops a gesture.
        return true;
    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void togglePlayPause() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void initViews2() {

        // Setup order: the player is created here, the data source is set in onResume, and
        // prepareAsync runs in surfaceCreated once a display exists, or in onResume when the
        // display outlived a pause. onPrepared then starts playback.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        rootView = findViewById(R.id.layout_root);
        surfaceView = findViewById(R.id.view_surface);
        progressBar = findViewById(R.id.view_seek_bar);
        timeText = findViewById(R.id.view_time);
        titleView = findViewById(R.id.view_title);
        playPauseButton = findViewById(R.id.view_play_or_pause);

        progressBar.setOnSeekBarChangeListener(seekBarListener);
        playPauseButton.setOnClickListener(v -> togglePlayPause());

        // rootView's width and height scale every gesture step.
        gestureController = new MediaPlayerGestureController(this, rootView, this);

        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                // Marked so onResume knows whether a surface already exists.
                surfaceReady = true;
                mediaPlayer.setDisplay(holder);
                mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // Cleared so the next resume waits for surfaceCreated to prepare.
                surfaceReady = false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery_video_play);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mediaPlayer != null) {
            // Frees the native player resources.
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Stops the loop so it does not read the paused player.
            progressBar.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        int duration = mp.getDuration();
        // The bar's max is the duration in ms, so bar progress and player position share one
        // scale.
        progressBar.setMax(duration);
        timeText.setText(String.format("%s/%s", CommonUtils.formatDuration(mp.getCurrentPosition()),
                CommonUtils.formatDuration(duration)));

        mp.start();
        // Starts the 200 ms progress loop.
        progressBar.post(progressUpdater);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Read on every resume; a missing file closes the screen.
        String path = getIntent().getStringExtra("video.path");
        File file = new File(path);
        if (!file.exists()) {
            finish();
            return;
        }

        try {
            // onStop stopped the player; reset lets a later resume set the source again
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // A pause without onStop keeps the surface, so surfaceCreated will not prepare again
            if (surfaceReady) {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.prepareAsync();
            }
            titleView.setTitle(file.getName());
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened closes the player like a missing one
            finish();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

        // Refreshes the bar and label after any seek, including while the loop is stopped.
        updateProgress();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // The loop is removed before stop so it does not query a stopped player.
        progressBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event is forwarded, including down, up and cancel, which the controller needs to
        // start and end gestures.
        gestureController.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public int updateProgress() {

        // Returns the position so progressUpdater can decide whether to reschedule.
        int currentPosition = mediaPlayer.getCurrentPosition();
        progressBar.setProgress(currentPosition);
        timeText.setText(String.format("%s/%s", CommonUtils.formatDuration(currentPosition),
                CommonUtils.formatDuration(mediaPlayer.getDuration())));

        return currentPosition;
    }
}
