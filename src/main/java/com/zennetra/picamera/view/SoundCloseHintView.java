/*
 * Inflates a hint layout holding one text view, and hides itself five seconds after each time it
 * is made visible.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

public class SoundCloseHintView extends RelativeLayout {

    private static final int HIDE_DELAY_MS = 5 * 1000;
    private TextView contentView;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Calls the superclass directly, so hiding bypasses the override and posts no further
            // timer.
            SoundCloseHintView.super.setVisibility(INVISIBLE);
        }
    };

    public SoundCloseHintView(Context context) {
        super(context);
        initView();
    }

    public SoundCloseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SoundCloseHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_sound_close_hint, this);
        contentView = findViewById(R.id.view_content);
    }

    public void setText(SpannableStringBuilder ssb) {
        contentView.setText(ssb);
    }

    public void setText(String content) {
        contentView.setText(content);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE starts the timer. Any pending hide is dropped first, so repeated shows keep
        // the hint up five seconds after the last one. Other visibility values leave a pending
        // hide in place.
        if (visibility == VISIBLE) {
            // hide this view after 5s
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }
}
