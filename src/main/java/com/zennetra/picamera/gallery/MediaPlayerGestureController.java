/*
 * Turns touch gestures on a player view into playback and device actions. The host passes every
 * touch event to handleTouchEvent, which records where a gesture began and feeds a
 * GestureDetector. The first scroll of a gesture fixes a ScrollMode for the rest of that gesture:
 * horizontal drags seek through the callback, vertical drags on the left half change window
 * brightness, and vertical drags on the right half change music volume. Taps and double taps go
 * straight to the callback. Mode and seek start are cleared when the gesture ends with up or
 * cancel.
 */
package com.zennetra.picamera.gallery;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class MediaPlayerGestureController {

    private static final String TAG = "MediaPlayerGestureContr";
    private static final int NO_POSITION = -1;

    /**
     * Must be an Activity when brightness is adjusted, since that path casts it.
     */
    private Context context;
    private View view;
    private GestureCallback listener;
    /**
     * Chosen on the first scroll event and kept until up, cancel or disabled seeking resets it.
     */
    private ScrollMode scrollMode = ScrollMode.None;
    private GestureDetector gestureDetector;
    /**
     * Player position captured on the first seek scroll of a gesture; NO_POSITION means not yet
     * captured.
     */
    private int seekStartPosition = NO_POSITION;
    /**
     * Raw X at ACTION_DOWN; seek distances are measured from here, not per event.
     */
    private float startX;
    private int startPosition;

    public MediaPlayerGestureController(Context context, View view, GestureCallback listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;

        initGestureDetector();
    }

    private boolean adjustBrightness(float distanceY) {

        // distanceY is the previous Y minus the current Y, so an upward drag is positive and
        // brightens. On a 1000 px view a 50 px step gives 0.05, scaled to 0.06.
        float percent = distanceY / view.getMeasuredHeight();
        percent = percent * 1.2f;

        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        float current = attributes.screenBrightness;
        if (current < 0) {
            current = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        float value = current + percent;
        // The result is held in [0, 1]. Without an override, the system brightness is the
        // starting point.
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }

        attributes.screenBrightness = value;
        activity.getWindow().setAttributes(attributes);

        return true;
    }

    private boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (scrollMode == ScrollMode.FastBackwardOrForward) {
            // Passes the total horizontal travel since the finger went down, not the per-event
            // delta.
            return handleFastSeek(e2.getRawX() - startX);

        } else if (scrollMode == ScrollMode.Brightness) {
            return adjustBrightness(distanceY);

        } else if (scrollMode == ScrollMode.Volume) {
            return adjustVolume(distanceY);
        }

        return true;
    }

    private boolean handleFastSeek(float distanceX) {

        if (listener != null) {
            listener.onDragStart();
            if (seekStartPosition == NO_POSITION) {
                seekStartPosition = listener.getCurrentPosition();
            }
            listener.onDragProgress(seekStartPosition, distanceX);
            return true;
        }

        return false;
    }

    private boolean adjustVolume(float distanceY) {

        // Example with a maximum of 15 on a 1000 px view: a 10 px step gives delta 0.18 and no
        // change, a 15 px step gives 0.27 and one step, and a 100 px step gives 1.8, truncated to
        // 1.
        float percent = distanceY / view.getMeasuredHeight();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final int streamDefault = AudioManager.STREAM_MUSIC;
        int maxVolume = audioManager.getStreamMaxVolume(streamDefault);
        float delta = maxVolume * percent * 1.2f;
        int volume = (int) delta;
        // a small but noticeable swipe still moves the volume by one step
        if (volume == 0 && Math.abs(delta) > 0.2f) {
            if (distanceY > 0) {
                volume = 1;
            } else if (distanceY < 0) {
                volume = -1;
            }
        }

        // The step is applied to the current level and then held in [0, maxVolume]; flag 0 shows
        // no system volume UI.
        volume = audioManager.getStreamVolume(streamDefault) + volume;

        if (volume < 0) {
            volume = 0;
        } else if (volume >= maxVolume) {
            volume = maxVolume;
        }

        audioManager.setStreamVolume(streamDefault, volume, 0);
        return true;
    }

    private void initGestureDetector() {

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (scrollMode == ScrollMode.None) {
                    // A tie between axes counts as vertical. The side is taken from where the
                    // gesture started (e1), not from the current point.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        scrollMode = ScrollMode.FastBackwardOrForward;
                    } else if (e1.getX() < view.getMeasuredWidth() / 2) {
                        scrollMode = ScrollMode.Brightness;
                    } else {
                        scrollMode = ScrollMode.Volume;
                    }
                }

                return handleScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                if (listener != null) {
                    listener.togglePlayPause();
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (listener != null) {
                    listener.onSingleTap();
                }

                return super.onSingleTapUp(e);
            }
        });
    }

    private void resetScrollMode() {
        this.scrollMode = ScrollMode.None;
    }

    public void handleTouchEvent(MotionEvent event) {

        // When the host disables seeking, events never reach the detector, so taps and double taps
        // are ignored too, and any half-done gesture state is dropped.
        if (listener != null && !listener.isSeekEnabled()) {
            seekStartPosition = NO_POSITION;
            resetScrollMode();
            return;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startX = event.getRawX();
            if (listener != null) {
                startPosition = listener.getCurrentPosition();
            }
        }

        gestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            if (scrollMode == ScrollMode.FastBackwardOrForward) {
                if (listener != null) {
                    // Reports the position from ACTION_DOWN and the final horizontal travel;
                    // brightness and volume gestures need no end report.
                    listener.onEndDragProgress(startPosition, event.getRawX() - startX);
                }
                seekStartPosition = NO_POSITION;
                startPosition = 0;
                startX = 0;
            }

            resetScrollMode();
        }
    }

    private enum ScrollMode {
        None, Volume, Brightness, FastBackwardOrForward
    }

    public interface GestureCallback {

        int getCurrentPosition();

        boolean isSeekEnabled();

        void onDragStart();

        void onDragProgress(int startPosition, float movingX);

        void onEndDragProgress(int startPosition, float movingX);

        void togglePlayPause();

        void onSingleTap();
    }
}
