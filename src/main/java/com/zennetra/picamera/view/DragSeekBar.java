/*
 * A seek bar that draws a hint string centered over itself while progress is 0. While drag is
 * enabled, it accepts a gesture only if its DOWN lands on the thumb, widened by 50 px on each
 * side.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.zennetra.picamera.R;

public class DragSeekBar extends AppCompatSeekBar {

    /**
     * When true, a DOWN outside the widened thumb is refused, so the rest of that gesture never
     * arrives.
     */
    private boolean dragEnabled = true;
    private String hintText;
    private Paint textPaint;

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public DragSeekBar(Context context) {
        this(context, null);
    }

    public DragSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DragSeekBar(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        initLabel();
    }

    private void initPaint() {
        textPaint = new Paint();
        int titleColor = getResources().getColor(R.color.mainTitleTextColor);
        textPaint.setColor(titleColor);
        float txSize = getResources().getDimension(R.dimen.txsize_36);
        textPaint.setTextSize(txSize);
        textPaint.setAntiAlias(true);
    }

    private void initLabel() {
        hintText = getResources().getString(R.string.drag_thumb_validate);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getProgress() == 0) {
            Rect bound = new Rect();
            textPaint.getTextBounds(hintText, 0, hintText.length(), bound);

            // Text bounds are relative to the baseline, so subtracting centerX and centerY centers
            // the glyphs. With a height of 100 and a bound top of -30, the baseline is 65 and the
            // glyphs span 35 to 65.
            int x = (getWidth() / 2) - bound.centerX();
            int y = (getHeight() / 2) - bound.centerY();

            canvas.drawText(hintText, x, y, textPaint);
        }
    }

    private Rect thumbBounds;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Bounds are captured on every DOWN, so they follow the thumb's current position.
                thumbBounds = getThumb().getBounds();
                if (dragEnabled) {
                    // Returning here skips super for DOWN; later MOVE and UP events still go to
                    // super.
                    return isTouchInsideThumb(eventX, eventY);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchInsideThumb(float x, float y) {
        // 扩大点击范围
        if (thumbBounds == null) {
            // With no thumb bounds, any touch is accepted.
            return true;
        }
        // Widened only horizontally; a thumb spanning 100 to 140 accepts x from 50 up to, but not
        // including, 190.
        Rect largeThumbBounds = new Rect(thumbBounds.left - 50, thumbBounds.top, thumbBounds.right + 50, thumbBounds.bottom);
        return largeThumbBounds.contains((int) x, (int) y);
    }
}
