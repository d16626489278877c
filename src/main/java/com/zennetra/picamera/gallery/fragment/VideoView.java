/*
 * Builds one video page in code: a platform video widget fills the frame, a play/pause icon sits
 * in the centre, and a bottom bar holds the previous, seek bar, next and screen-mode controls.
 * Taps on the buttons, the bar and the frame go to an optional listener, and do nothing while none
 * is set. The prepared flag makes prepareSurface load the path only once. stopPlayback clears that
 * flag, so the next prepareSurface or play tap loads the file again. The seek bar works in
 * milliseconds, so its range, user drags, setProgress and seekTo all share one scale.
 */
package com.zennetra.picamera.gallery.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * One page of the gallery's video pager: plays one local recording, with a play/pause icon, a
 * progress bar and the screen-mode, previous and next buttons. Playback starts once the surface
 * is prepared when the page was made to auto-play.
 */
public class VideoView extends FrameLayout {

    /**
     * Callbacks for taps on this page; the page only forwards them, and what happens next, such as
     * paging or calling applyScreenMode, is up to the implementer.
     */
    public interface OnViewClickListener {
        void onScreenModeClick();

        void onPreviousClick();

        void onNextClick();

        void onLayoutClick();

        void onContainerClick();
    }

    /**
     * Qualified by its package because this class has the same simple name as the platform widget.
     */
    private final android.widget.VideoView player;
    private final ImageView playIcon;
    private final SeekBar progressBar;
    private final View previousButton;
    private final View nextButton;
    private final String path;
    private final boolean autoPlay;
    private OnViewClickListener listener;
    /**
     * True from the first prepareSurface until stopPlayback; it keeps a play tap from setting the
     * video path again.
     */
    private boolean prepared;

    public VideoView(Context context, String path, boolean autoPlay) {
        super(context);
        this.path = path;
        this.autoPlay = autoPlay;
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_player_start);
        // Chooses the branch from the player's own playing state, not from the icon, and each
        // branch then sets the icon to match.
        playIcon.setOnClickListener(v -> {
            if (isPlaying()) {
                pausePlayback();
            } else {
                // Loads the file first if the page has not been prepared yet or was stopped; on a
                // page made to auto-play, that call already starts playback.
                prepareSurface();
                player.start();
                showPauseIcon();
            }
        });
        addView(playIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        previousButton = button(context, bar, "<");
        progressBar = new SeekBar(context);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; without this check, values set from code, such as
                // the reset to 0 on completion, would also move the player.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Width 0 with weight 1 lets the seek bar take whatever width the three text buttons
        // leave.
        bar.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nextButton = button(context, bar, ">");
        View screenMode = button(context, bar, "[ ]");
        screenMode.setOnClickListener(v -> {
            if (listener != null) {
                listener.onScreenModeClick();
            }
        });
        previousButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPreviousClick();
            }
        });
        nextButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNextClick();
            }
        });
        bar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLayoutClick();
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The duration is in milliseconds, so a 90-second clip gives a max of 90000, and a drag to
        // the middle seeks to 45000.
        player.setOnPreparedListener(mp -> progressBar.setMax(mp.getDuration()));
        // At the end of the clip the icon shows play again and the bar returns to 0; that reset
        // comes from code, so it triggers no seek.
        player.setOnCompletionListener(mp -> {
            showPlayIcon();
            progressBar.setProgress(0);
        });
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onContainerClick();
            }
        });
    }

    /**
     * Adds a white text label to the bar and returns it. Each call appends, so the constructor's
     * call order sets the bar order: previous, seek bar, next, screen mode. The padding is in
     * pixels.
     */
    private static View button(Context context, LinearLayout bar, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(24, 12, 24, 12);
        bar.addView(button);
        return button;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /** Full screen hides the previous/next buttons; the video keeps playing. */
    public void applyScreenMode(boolean fullscreen) {
        previousButton.setVisibility(fullscreen ? GONE : VISIBLE);
        nextButton.setVisibility(fullscreen ? GONE : VISIBLE);
    }

    /** Loads the file once; a page made to auto-play starts playing. */
    public void prepareSurface() {
        // A second call while prepared does nothing, so it neither reloads the file nor restarts
        // auto-play.
        if (!prepared) {
            prepared = true;
            player.setVideoPath(path);
            if (autoPlay) {
                player.start();
                showPauseIcon();
            }
        }
    }

    public void stopPlayback() {
        player.stopPlayback();
        // Cleared so that the next prepareSurface sets the path again, because stopPlayback
        // releases the loaded file.
        prepared = false;
        showPlayIcon();
    }

    public void pausePlayback() {
        player.pause();
        showPlayIcon();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void showPlayIcon() {
        playIcon.setImageResource(R.drawable.ic_player_start);
    }

    public void showPauseIcon() {
        playIcon.setImageResource(R.drawable.ic_player_pause);
    }

    /** Moves playback and the bar to the given millisecond. */
    public void setProgress(int millis) {
        // The bar update comes from code, so the seek listener skips it and the player is not
        // moved twice.
        player.seekTo(millis);
        progressBar.setProgress(millis);
    }
}
