/*
 * Rounded image view that can overlay a marker bitmap, loaded from the piv_image attribute, at a
 * given point. showMarkAt records the point and posts a reset five seconds later. onDraw paints
 * the marker only while enableMarkIcon is set and both coordinates are nonzero. The same flag also
 * decides whether touches are handled.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zennetra.picamera.R;

public class PanoramaImageView extends RoundCornerImageView {

    private Paint paint;
    private Bitmap bitmap;
    private float markX;
    private float markY;

    private boolean enableMarkIcon;

    public PanoramaImageView(Context context) {
        this(context, null);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PanoramaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanoramaImageView);
        // Index 0 is the first PanoramaImageView attribute. Without it the bitmap stays null, and
        // onDraw draws no mark.
        if (typedArray.hasValue(R.styleable.PanoramaImageView_piv_image)) {
            final int id = typedArray.getResourceId(R.styleable.PanoramaImageView_piv_image, -1);
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        }
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Zero in either coordinate means no marker, so onDraw skips drawing; a point on the view's
     * left or top edge is never shown.
     */
    public void resetMark() {
        markX = 0;
        markY = 0;
    }

    /**
     * Each call schedules its own reset and redraw after 5000 ms on the view's message queue.
     */
    public void showMarkAt(int x, int y) {
        markX = x;
        markY = y;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMark();
                invalidate();
            }
        }, 5 * 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While marking is disabled, the event is reported unhandled and never reaches this view's
        // touch handling.
        if (!enableMarkIcon) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 40×60 marker at (200, 300) has its top-left at (180, 240), which puts its
        // bottom center on the point.
        if (enableMarkIcon && bitmap != null &&
                markX != 0 && markY != 0) {

            /**
             * The origin point of the icon is its bottom center.
             */
            canvas.drawBitmap(bitmap, markX - bitmap.getWidth() / 2f, markY - bitmap.getHeight(), paint);
        }
    }

    public void setEnableMarkIcon(boolean enable) {
        enableMarkIcon = enable;
    }
}
