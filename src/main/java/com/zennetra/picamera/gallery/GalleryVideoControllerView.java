/*
 * Inflates a seek bar, a time label and a play/pause image, and drives them from a MediaPlayer
 * handed in through setPlayer. play starts playback and a self-reposting runnable that refreshes
 * progress once a second; pause and stop cancel it; user drags on the seek bar seek the player.
 * setPlayer must come before any of these calls or any user seek, because each reads the player
 * directly.
 */
package com.zennetra.picamera.gallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class GalleryVideoControllerView extends ConstraintLayout {

    private static final int PROGRESS_INTERVAL_MS = 1000;
    private SeekBar seekBar;
    private TextView timeText;
    private ImageView playPauseButton;
    private MediaPlayer player;
    private boolean ready;

    /**
     * Re-posts itself every PROGRESS_INTERVAL_MS only while the position is below the duration, so
     * the refresh loop ends on its own at the end of the clip.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player.getCurrentPosition() < player.getDuration()) {
                postDelayed(progressUpdater, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * Only progress changes made by the user seek the player.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            player.seekTo(progress);
            updateProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    {
        // Instance initializers run after the super constructor returns and before the constructor
        // body, so these views are found before the three-argument constructor attaches the seek
        // listener.
        inflate(getContext(), R.layout.view_gallery_video_controller, this);
        seekBar = findViewById(R.id.view_seek_bar);
        timeText = findViewById(R.id.view_time);
        playPauseButton = findViewById(R.id.view_play_or_pause);
    }

    public GalleryVideoControllerView(Context context) {
        this(context, null);
    }

    public GalleryVideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GalleryVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public void pause() {
        player.pause();
        removeCallbacks(progressUpdater);
    }

    public void play() {
        player.start();
        updateProgress();
        post(progressUpdater);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void stop() {
        player.stop();
        removeCallbacks(progressUpdater);
    }

    public void updateProgress() {
        final int current = player.getCurrentPosition();
        final int duration = player.getDuration();
        // The max is reset to the duration on each call, so progress and max share the player's
        // millisecond units. The label shows the raw numbers, for example 1500/60000 at 1.5 s into
        // a one-minute clip.
        seekBar.setMax(duration);
        seekBar.setProgress(current);
        timeText.setText(String.format("%s/%s", current, duration));
    }

}
