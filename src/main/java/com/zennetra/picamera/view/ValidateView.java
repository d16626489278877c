/*
 * Provides a slide-to-verify control: a DragSeekBar drives a sliding block whose left margin
 * follows progress across the distance between two fixed blocks. Reaching maximum progress calls
 * the OnValidatedListener. Releasing short of the maximum animates progress back to zero over 200
 * ms, and each animated step moves the block back through the same progress callback.
 */
package com.zennetra.picamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class ValidateView extends ConstraintLayout {
    private static final String TAG = "ValidateView";

    private DragSeekBar seekBar;
    private ImageView startBlock;
    private ImageView middleBlock;
    private ImageView slideBlock;
    private int maxOffset;

    public ValidateView(Context context) {
        this(context, null);
    }

    public ValidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Clipping is turned off so that the sliding block can draw outside this view's or its
        // padding's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_validate, this);
        startBlock = findViewById(R.id.view_slide_block1);
        middleBlock = findViewById(R.id.view_slide_block3);

        slideBlock = findViewById(R.id.view_slide_block4);
        seekBar = findViewById(R.id.view_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set from code that reaches the maximum also
                // calls the listener.
                if (progress == seekBar.getMax()) {
                    if (null != callback) callback.onValidated();
                }
                updateSlideBlockPosition(progress, seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // A release exactly at the maximum leaves the bar in place, keeping the validated
                // position.
                if (seekBar.getProgress() != seekBar.getMax()) {
                   final ValueAnimator valueAnimator = ValueAnimator.ofInt(seekBar.getProgress(), 0);
                   valueAnimator.setDuration(200);
                   valueAnimator.setInterpolator(new LinearInterpolator());
                   valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                       @Override
                       public void onAnimationUpdate(ValueAnimator animation) {
                           Integer value = (Integer) valueAnimator.getAnimatedValue();
                           // Each setProgress triggers onProgressChanged, which moves the block
                           // back step by step along with the bar.
                           seekBar.setProgress(value);
                       }
                   });
                   valueAnimator.start();
                }
            }
        });
    }

    private void updateSlideBlockPosition(int progress, int max){
        // This is recomputed on each call from the blocks' current left positions. For example,
        // lefts of 20 and 320 with progress 50 of 100 give a maxOffset of 300 and a margin of 150;
        // multiplying before dividing keeps integer precision.
        maxOffset = middleBlock.getLeft() - startBlock.getLeft();
        int margin = maxOffset * progress / max;
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) slideBlock.getLayoutParams();
        if (null != layoutParams) {
            AppLog.error(TAG, "margin:"+margin);
            layoutParams.leftMargin = margin;
            slideBlock.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stays null until setCallback is called, and the progress handler checks for null before
     * calling it.
     */
    public OnValidatedListener callback;
    public void setCallback(OnValidatedListener callback) {
        this.callback = callback;
    }

    public interface OnValidatedListener {
        void onValidated();
    }
}
