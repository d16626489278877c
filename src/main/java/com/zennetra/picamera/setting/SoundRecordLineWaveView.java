/*
 * Draws a symmetric bar waveform: a center bar at the latest amplitude, with up to 12 older
 * heights mirrored on each side and the newest nearest the center. updateAmplitude is the only
 * input. It shifts the current height into the history, maps the new raw amplitude to a pixel
 * height and calls postInvalidate, which may be called from any thread.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.LinkedList;
import java.util.Random;

/**
 * Draw sound recording waveform
 */
public class SoundRecordLineWaveView extends View {

    private static final String TAG = "SoundRecordLineWaveView";
    /**
     * Half-heights in pixels: each bar extends this far above and below the vertical center.
     */
    private int minBarHeight, maxBarHeight, currentBarHeight;
    private int barWidth;

    private Random random;

    /**
     * Always holds 12 entries, newest first; updateAmplitude adds one at the front and drops one
     * from the back.
     */
    private LinkedList<Integer> amplitudes = new LinkedList<>();

    private RectF rect = new RectF();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SoundRecordLineWaveView(Context context) {
        this(context, null);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        minBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_5);
        maxBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_45);
        barWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_10);
        currentBarHeight = minBarHeight;

        paint.setColor(getResources().getColor(R.color.colorPrimary));

        for (int i = 0; i < 12; i++) {
            amplitudes.add(currentBarHeight);
        }
    }

    public void updateAmplitude(int value) {
        // The height being replaced moves into the history before the new one is computed, so the
        // center bar always shows the latest value.
        amplitudes.addFirst(currentBarHeight);
        amplitudes.removeLast();
        AppLog.debug(TAG, "updateAmplitude: " + value);
        // Scales linearly, with 8096 as full scale, and is not clamped. With max minus min of 40
        // px, a value of 4048 gives round(0.5 * 40) = 20, so the height is 20 + minBarHeight;
        // values above 8096 give heights beyond maxBarHeight.
        currentBarHeight = Float.valueOf(Math.round(value / 8096.0F * (maxBarHeight - minBarHeight))).intValue() + minBarHeight;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int width = getWidth();

        // Left edge of the center bar, chosen so the bar is centered horizontally.
        int centerX = (width - barWidth) / 2;
        int centerY = height / 2;

        rect.set(centerX, centerY - currentBarHeight, centerX + barWidth, centerY + currentBarHeight);
        canvas.drawRoundRect(rect, barWidth, barWidth, paint);

        // draw right part
        int x = centerX;
        // Each step moves two bar widths, leaving a one-bar gap between bars; drawing stops at the
        // first bar whose left edge passes the view's right edge.
        for (Integer amplitude : amplitudes) {
            // update current x
            x += barWidth;
            x += barWidth;
            if (x > width) {
                break;
            }
            rect.set(x, centerY - amplitude, x + barWidth, centerY + amplitude);
            canvas.drawRoundRect(rect, barWidth, barWidth, paint);
        }

        // draw left part
        x = (width - barWidth) / 2;
        // Mirrors the right side in the same newest-first order and stops once a bar's left edge
        // would fall below 0.
        for (Integer amplitude : amplitudes) {
            x -= barWidth;
            x -= barWidth;
            if (x < 0) {
                break;
            }
            rect.set(x, centerY - amplitude, x + barWidth, centerY + amplitude);
            canvas.drawRoundRect(rect, barWidth, barWidth, paint);
        }
    }
}
