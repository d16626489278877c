/*
 * A ConstraintLayout that draws an optional foreground drawable above its children and keeps that
 * drawable's state in step with its own pressed state. Inside a CommonSettingLayout parent, the
 * foreground is clipped to the parent's divider rectangle; otherwise it covers the whole view.
 * Only when the runtime class is exactly ForegroundLayout does it handle touches itself, turning a
 * DOWN to UP sequence into a call to the stored click listener.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class ForegroundLayout extends ConstraintLayout{
    private static final String TAG = ForegroundLayout.class.getSimpleName();
    /**
     * Set only by the attribute constructor; the single-argument constructor leaves it null, so
     * nothing is drawn.
     */
    private Drawable foreground = null;
    private Rect foregroundBounds = new Rect();
    private OnClickListener clickListener = null;
    private float downY = 0;

    public ForegroundLayout(Context context) {
        super(context);
    }

    public ForegroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLayout);
        foreground = typedArray.getDrawable(R.styleable.ForegroundLayout_fl_foreground);
        typedArray.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // 把前景图在最顶层绘制，避免被child遮盖
        super.dispatchDraw(canvas);
        if (foreground != null) {
            // The parent reports the rectangle in its own coordinates, and offsetting by -getTop
            // moves it into this view's; a rect top of 210 with a view top of 200 becomes 10.
            if (getParent() instanceof CommonSettingLayout) {
                ((CommonSettingLayout)getParent()).getDividerRect(this, foregroundBounds);
                foregroundBounds.offset(0, -getTop());
            } else {
                foregroundBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            foreground.setBounds(foregroundBounds);
            foreground.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushes the pressed state to a stateful foreground and redraws only when its appearance
        // actually changed.
        if (foreground != null && foreground.isStateful()) {
            int[] myDrawableState = getDrawableState();
            if (foreground.setState(myDrawableState)) {
                invalidate();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Subclasses fall back to ConstraintLayout's normal touch handling.
        if (this.getClass() == ForegroundLayout.class){
            return handleTouchEvent(ev);
        }else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * A MOVE that leaves the view horizontally, or drifts vertically more than a quarter of the
     * height from the DOWN point, clears the pressed state and returns false. With a height of 80,
     * the tolerance is 20 px.
     */
    protected boolean handleTouchEvent(MotionEvent ev){
        if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            int tolerance = this.getMeasuredHeight() / 4;
            if (ev.getX() < 0 || ev.getX() > this.getMeasuredWidth()
                    || Math.abs(ev.getY() - downY) > tolerance) {
                setPressed(false);
                return false;
            }
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = ev.getY();
                this.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                this.setPressed(false);
                if (null != clickListener) {
                    // Fires on UP without checking where the finger is, so the click relies on the
                    // MOVE checks above.
                    clickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.setPressed(false);
                break;
        }

        return true;
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
