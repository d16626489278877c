/*
 * Draws a mask over its whole area except the rectangle taken by the view named in the
 * qrh_blank_view attribute. onDraw looks that view up in the parent by id on each draw until it
 * exists, then keeps it. From Lollipop on, the mask is drawn by clipping to the view's rectangle
 * minus the blank one. On older versions, or when the path operation fails, four bands around the
 * blank rectangle are filled instead.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zennetra.picamera.R;

/**
 * Fills the whole view with the mask color, leaving out the area of the blank view.
 */
public class QRCodeBGHelperView extends View {
    private static final String TAG = QRCodeBGHelperView.class.getSimpleName();

    private int blankViewId = -1;
    // the view whose area is left unmasked
    private View blankView = null;

    /**
     * Scratch rectangles reused on every draw: viewRect holds each area to fill, and blankRect the
     * blank view's bounds in this view's coordinates.
     */
    private Rect viewRect = new Rect();
    private Rect blankRect = new Rect();

    private Paint maskPaint = new Paint();
    private Paint clearPaint = new Paint();

    private Path outerPath = new Path();
    private Path innerPath = new Path();

    /**
     * Throws IllegalStateException when qrh_blank_view is absent. A missing qrh_mask_color
     * defaults to 0, a fully transparent mask.
     */
    public QRCodeBGHelperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QRCodeBGHelperView);

        blankViewId = typedArray.getResourceId(R.styleable.QRCodeBGHelperView_qrh_blank_view, -1);
        if (-1 == blankViewId) {
            throw new IllegalStateException("Must be setting blank_view");
        }

        final int maskColor = typedArray.getColor(R.styleable.QRCodeBGHelperView_qrh_mask_color, 0);
        typedArray.recycle();

        maskPaint.setColor(maskColor);
        maskPaint.setAntiAlias(true);

        clearPaint.setColor(0x00000000);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
    }

    /**
     * Fills up to four bands: full width above the blank rectangle, left and right of it at its
     * height, and full width below. A band with no width or height is skipped, which happens when
     * the blank area touches an edge. Example: in a 1080×1920 view with the blank at
     * (240,600,840,1200), the bands are (0,0,1080,600), (0,600,240,1200), (840,600,1080,1200) and
     * (0,1200,1080,1920).
     */
    private void drawBlankRegions(Canvas canvas) {
        final ViewGroup parent = ((ViewGroup) QRCodeBGHelperView.this.getParent());

        this.blankRect.set(blankView.getLeft(), blankView.getTop(),
                blankView.getRight(), blankView.getBottom());
        // Shifts the blank view's layout bounds from the parent's coordinates into this view's, so
        // the cut-out lines up even when this view is offset.
        parent.offsetRectIntoDescendantCoords(this, this.blankRect);

        this.viewRect.set(0, 0, this.getWidth(), this.blankRect.top);
        if (this.viewRect.width() > 0 && this.viewRect.height() > 0) {
            canvas.drawRect(this.viewRect, maskPaint);
        }

        this.viewRect.set(0, blankRect.top, blankRect.left, blankRect.bottom);
        if (this.viewRect.width() > 0 && this.viewRect.height() > 0) {
            canvas.drawRect(this.viewRect, maskPaint);
        }

        this.viewRect.set(blankRect.right, blankRect.top,
                this.getWidth(), this.blankRect.bottom);
        if (this.viewRect.width() > 0 && this.viewRect.height() > 0) {
            canvas.drawRect(this.viewRect, maskPaint);
        }

        this.viewRect.set(0, blankRect.bottom,
                this.getWidth(), this.getHeight());
        if (this.viewRect.width() > 0 && this.viewRect.height() > 0) {
            canvas.drawRect(this.viewRect, maskPaint);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void drawMaskWithPath(Canvas canvas) {
        final ViewGroup parent = ((ViewGroup) QRCodeBGHelperView.this.getParent());

        this.outerPath.reset();
        this.innerPath.reset();

        this.viewRect.set(0, 0, this.getWidth(), this.getHeight());
        this.outerPath.addRect(0, 0, this.getWidth(), this.getHeight(), Path.Direction.CW);

        this.blankRect.set(blankView.getLeft(), blankView.getTop(),
                blankView.getRight(), blankView.getBottom());
        parent.offsetRectIntoDescendantCoords(this, this.blankRect);
        this.innerPath.addRect(blankRect.left, blankRect.top,
                blankRect.right, blankRect.bottom, Path.Direction.CW);

        // XOR of the full rectangle with the blank one leaves the full area with a hole at the
        // blank rectangle. op returns false on failure, which falls back to the bands.
        if (this.outerPath.op(this.innerPath, Path.Op.XOR)) {
            // Saving and restoring to the count keeps the clip from affecting later drawing on the
            // same canvas.
            final int count = canvas.save();
            canvas.clipPath(this.outerPath);
            canvas.drawRect(this.viewRect, maskPaint);
            canvas.restoreToCount(count);
        } else {
            drawBlankRegions(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ViewGroup parent = ((ViewGroup) QRCodeBGHelperView.this.getParent());

        if (blankView == null) {
            /**
             * Find object by id. Its creation might be delay,
             * so it's possible that it is null!
             */
            blankView = parent.findViewById(blankViewId);
        }
        if (blankView == null) {
            super.onDraw(canvas);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawMaskWithPath(canvas);
        } else {
            drawBlankRegions(canvas);
        }
    }
}
