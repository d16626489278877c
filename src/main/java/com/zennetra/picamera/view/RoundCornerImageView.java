/*
 * An image view that clips all of its drawing to a rounded rectangle covering the whole view. The
 * corner radius is read from a styled attribute at construction.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zennetra.picamera.R;

public class RoundCornerImageView extends AppCompatImageView {

    /**
     * Fallback radius used when the attribute is absent, returned as is in raw pixels and not
     * scaled for screen density.
     */
    private final int defaultRadius = 20;
    private int radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        radius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_ic_image_radius, defaultRadius);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with zero width or height draws nothing at all, including the image.
        if (getWidth() != 0 && getHeight() != 0) {
            Path path = new Path();
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            // The same radius is used on both axes, so the corners are circular. A new path is
            // built on each draw.
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
            super.onDraw(canvas);
        }
    }
}
