/*
 * Positions children on and around a square region derived from this view's own measured size.
 * onMeasure first lets View.onMeasure fix this view's size, then computes the square into bounds,
 * gives the optional background drawable those bounds, and measures each child according to the
 * alignment read from its layout attribute. onLayout later reads the same bounds and alignment to
 * place each child at the square's centre, on its right edge, or on its inscribed circle above or
 * below the midline. bounds is shared state, so onLayout and dispatchDraw depend on the last
 * onMeasure having run.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class PTZPortraitLayout extends ViewGroup {
    private static final String logTag = "PTZPortraitLayout";
    private RectF arcBounds = new RectF();
    private Rect bounds = new Rect();
    private Drawable backgroundDrawable = null;
    private Paint arcPaint = new Paint();

    /**
     * Only the XML constructor reads the alignment, so params built by the copy constructors keep
     * ALIGN_NONE; values outside -1..3 reach the default branches of onMeasure and onLayout, which
     * only log a warning.
     */
    public static class PTZLayoutParams extends MarginLayoutParams {
        private static final int ALIGN_NONE = -1;
        private static final int ALIGN_UPPER = 0;
        private static final int ALIGN_RIGHT = 1;
        private static final int ALIGN_LOWER = 2;
        private static final int ALIGN_CENTER = 3;

        private int alignPosition = ALIGN_NONE;


        public PTZLayoutParams(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            AppLog.debug(logTag, "111111111");
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PTZPortraitLayout_LayoutParams);
            alignPosition = typedArray.getInt(0, ALIGN_NONE);
            AppLog.debug(logTag, "111111111 + alignPosition: " + alignPosition);
            typedArray.recycle();
        }

        public PTZLayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }

        public PTZLayoutParams(@NonNull MarginLayoutParams source) {
            super(source);
        }

        public PTZLayoutParams(@NonNull FrameLayout.LayoutParams source) {
            super(source);
        }
    }

    public PTZPortraitLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PTZPortraitLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void drawArc(@NonNull Canvas canvas) {
        float outerStartAngle = -90;
        float outerSweepAngle = 180;

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(2);
        arcPaint.setColor(Color.BLACK);

        arcBounds.set(bounds);
        canvas.drawArc(arcBounds, outerStartAngle, outerSweepAngle, false, arcPaint);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // When the attribute is missing the drawable stays null, and both dispatchDraw and
        // onMeasure then skip it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PTZPortraitLayout);
        backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * Centres the child on the circle inscribed in the square, below the midline: the two offsets
     * satisfy x² + y² = 401² (sqrt(401² − 208²) ≈ 342.84 and 208), scaled by halfWidth/401; for an
     * 802 square at (94, 0) halfWidth is 401 and the centre lands at (94 + 401 + 342, 401 + 208) =
     * (837, 609).
     */
    private void layoutLowerOnArc(@NonNull View child) {
        double halfLength_ = Math.pow(401, 2) - Math.pow(208, 2);
        double belowHalfLength = Math.sqrt(halfLength_);
        int halfWidth = bounds.width() / 2;
        int left = bounds.left + halfWidth + (int) (belowHalfLength * halfWidth / 401) - child.getMeasuredWidth() / 2;
        int top = bounds.top + halfWidth + (int) (halfWidth * 208 / 401) - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Puts the child's horizontal centre on the square's right edge, so half of it sticks out past
     * bounds.right; for bounds 94..896 and a 160-wide child, left is 816 and right is 976.
     */
    private void layoutRightCenter(@NonNull View child) {
        int left = bounds.left + bounds.width() - child.getMeasuredWidth() / 2;
        int top = bounds.top + bounds.height() / 2 - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Mirrors layoutLowerOnArc across the square's horizontal midline: the x offset is the same
     * and the y offset is subtracted, so for the 802 square at top 0 the centre is at y = 401 −
     * 208 = 193.
     */
    private void layoutUpperOnArc(@NonNull View child) {
        double halfLength_ = Math.pow(401, 2) - Math.pow(208, 2);
        double belowHalfLength = Math.sqrt(halfLength_);
        int halfWidth = bounds.width() / 2;
        int left = bounds.left + halfWidth + (int) (belowHalfLength * halfWidth / 401) - child.getMeasuredWidth() / 2;
        int top = bounds.top + halfWidth - (int) (halfWidth * 208 / 401) - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private void layoutNone(@NonNull View child) {
    }

    private void layoutCenter(@NonNull View child) {
        int left = bounds.left + (bounds.width() - child.getMeasuredWidth()) / 2;
        int top = bounds.top + (bounds.height() - child.getMeasuredHeight()) / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Offers 160/802 of the square per side, i.e. 160 px for an 802 square;
     * measureChildWithMargins resolves these EXACTLY specs against the child's own layout size
     * minus this view's padding and the child's margins, so a WRAP_CONTENT child may come out
     * smaller.
     */
    private void measureCornerChild(@NonNull View child) {
        int childWidthSize = bounds.width() * 160 / 802;
        int childHeightSize = bounds.height() * 160 / 802;

        measureChildWithMargins(
                child,
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), 0,
                MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY), 0
        );
    }

    /**
     * The side is the smaller of width·802/1080 and the height minus the lazydimen_6 margin (the
     * height-based one wins a tie), bumped to even so halving is exact; e.g. 1080×2000 with a 20
     * px margin gives 802 vs 1980, so side 802 and left 94.
     */
    private void updateSquareBounds() {
        int tmarginTop = getResources().getDimensionPixelSize(R.dimen.lazydimen_6);
        int sLength = getMeasuredWidth() * 802 / 1080;
        int tLength = getMeasuredHeight() - tmarginTop;

        if (sLength < tLength) {
            if (sLength % 2 != 0) {
                sLength += 1;
            }

            bounds.left = getMeasuredWidth() * 94 / 1080;
            bounds.top = getResources().getDimensionPixelSize(R.dimen.lazydimen_3);
            bounds.right = bounds.left + sLength;
            bounds.bottom = bounds.top + sLength;
        } else {
            if (tLength % 2 != 0) {
                tLength += 1;
            }

            bounds.left = getMeasuredWidth() *  94 / 1080;
            bounds.top = getResources().getDimensionPixelSize(R.dimen.lazydimen_3);
            bounds.right = bounds.left + tLength;
            bounds.bottom = bounds.top + tLength;
        }
    }

    /**
     * Both sides of the spec come from the square's width, 670/802 of it, so an 802 square yields
     * a 670×670 child.
     */
    private void measureWideChild(@NonNull View child) {
        int childWidthSize = bounds.width() * 670 / 802;
        AppLog.debug(logTag, "width: " + bounds.width() + ", childWidthSize: " + childWidthSize);
        measureChildWithMargins(
                child,
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), 0,
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY), 0
        );
    }


    @Override
    public PTZLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PTZLayoutParams(this.getContext(), attrs);
    }

    /**
     * The casts in onMeasure and onLayout rely on this check: params of any other class fail it
     * and are converted by generateLayoutParams(ViewGroup.LayoutParams) when the child is added.
     */
    @Override
    protected boolean checkLayoutParams(@NonNull ViewGroup.LayoutParams p) {
        return p instanceof PTZLayoutParams;
    }

    /**
     * A ViewGroup without a background skips onDraw by default, but dispatchDraw always runs;
     * drawing before super puts the drawable beneath every child.
     */
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if(null != backgroundDrawable) {
            backgroundDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Java picks the ViewGroup.LayoutParams constructor here at compile time, whatever p's runtime
     * class is, so only width and height carry over and the alignment is ALIGN_NONE.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PTZLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned when this view's own frame changed or a layout was requested
        // (e.g. by a child). A pass with neither keeps the earlier child positions.
        if(!changed && !isLayoutRequested()) {
            return;
        }

        // Each child's alignment picks its placement; for ALIGN_NONE children, layoutNone sets no
        // frame.
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            PTZLayoutParams layoutParams = (PTZLayoutParams) child.getLayoutParams();
            switch (layoutParams.alignPosition) {
                case PTZLayoutParams.ALIGN_NONE: {
                    layoutNone(child);
                    break;
                }
                case PTZLayoutParams.ALIGN_UPPER: {
                    layoutUpperOnArc(child);
                    break;
                }
                case PTZLayoutParams.ALIGN_RIGHT: {
                    layoutRightCenter(child);
                    break;
                }
                case PTZLayoutParams.ALIGN_LOWER: {
                    layoutLowerOnArc(child);
                    break;
                }
                case PTZLayoutParams.ALIGN_CENTER: {
                    layoutCenter(child);
                    break;
                }
                default: {
                    Log.w(logTag, "onLayout switch-default not match alignPositon: " + layoutParams.alignPosition);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, because updateSquareBounds reads getMeasuredWidth and getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Bounds come before any child is measured, since the child sizes are fractions of the
        // square.
        updateSquareBounds();
        if(null != backgroundDrawable) {
            backgroundDrawable.setBounds(bounds);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PTZLayoutParams layoutParams = (PTZLayoutParams) child.getLayoutParams();
            AppLog.debug(logTag, "onMeasure alignPosition: " + layoutParams.alignPosition);

            switch (layoutParams.alignPosition) {
                case PTZLayoutParams.ALIGN_NONE: {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    break;
                }
                case PTZLayoutParams.ALIGN_UPPER:
                case PTZLayoutParams.ALIGN_RIGHT:
                case PTZLayoutParams.ALIGN_LOWER: {
                    measureCornerChild(child);
                    break;
                }
                case PTZLayoutParams.ALIGN_CENTER: {
                    measureWideChild(child);
                    break;
                }
                default: {
                    Log.w(logTag, "onMeasure switch-->default not match alignPosition: " + layoutParams.alignPosition);
                    break;
                }
            }
        }
    }
}
