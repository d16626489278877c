/*
 * Draws up to two drawables behind an inflated icon-and-title layout, each as a square centred on
 * the icon, and pulses their size in a loop. The constructor reads both drawables and their sizes
 * from styled attributes. Each layout pass creates or retargets one animator per drawable, running
 * from the icon's measured width to the configured width. The animators run while the view is
 * attached and visible, and their update listeners reset the drawable bounds and invalidate, which
 * redraws through dispatchDraw.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PortraitSpeakingOnTalkingView extends ConstraintLayout {
    /**
     * Length of one animation cycle in milliseconds, applied each time startAnimator runs.
     */
    private int animatorDuration = 1000;

    private Drawable connectingDrawable = null;
    private Drawable connectingDrawable2 = null;

    /**
     * Created in layoutConnectingDrawable, so these stay null until the first layout pass;
     * startAnimator and stopAnimator skip a null animator.
     */
    private ValueAnimator drawableAnimator = null;
    private ValueAnimator drawable2Animator = null;

    /**
     * Sizes in pixels from styled attributes, defaulting to 1 when unset; the widths are animator
     * end values and the heights size the bounds set at each layout.
     */
    private int connectingDrawableWidth = 0;
    private int connectingDrawableHeight = 0;
    private int connectingDrawable2Width = 0;
    private int connectingDrawable2Height = 0;

    private ImageView iconView = null;
    private TextView titleView = null;

    /**
     * Runs before the children draw, so both drawables sit behind the icon and title.
     */
    private void drawBackground(Canvas canvas) {
        if (connectingDrawable != null) {
            connectingDrawable.draw(canvas);

        }
        if (connectingDrawable2 != null) {
            connectingDrawable2.draw(canvas);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        ViewGroup.inflate(context, R.layout.view_portrait_speaking_on_talking, this);
        iconView = findViewById(R.id.view_icon);
        titleView = findViewById(R.id.view_title);
        // Attributes are read by index: 0 and 1 are the two drawables and 2 to 5 the four sizes,
        // so reordering the styleable changes which field each value lands in.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PortraitSpeakingOnTalkingView);
        connectingDrawable = a.getDrawable(0);
        connectingDrawable2 = a.getDrawable(1);
        connectingDrawableWidth = a.getDimensionPixelSize(5, 1);
        connectingDrawableHeight = a.getDimensionPixelSize(4, 1);
        connectingDrawable2Width = a.getDimensionPixelSize(3, 1);
        connectingDrawable2Height = a.getDimensionPixelSize(2, 1);
        a.recycle();
    }

    /**
     * Runs after every layout so each animator's start value follows the icon's current measured
     * width, reusing an existing animator through setIntValues. The bounds are then reset using
     * the height attribute as the square's side, which also moves the drawables if the icon moved.
     */
    private void layoutConnectingDrawable(boolean changed, int l, int t, int r, int b) {
        if (connectingDrawable != null) {
            if (drawableAnimator == null) {
                drawableAnimator = ValueAnimator.ofInt(iconView.getMeasuredWidth(), connectingDrawableWidth);
            } else {
                drawableAnimator.setIntValues(iconView.getMeasuredWidth(), connectingDrawableWidth);
            }
            setConnectingBgWidth(connectingDrawableHeight);
        }

        if (connectingDrawable2 != null) {
            if (drawable2Animator == null) {
                drawable2Animator = ValueAnimator.ofInt(iconView.getMeasuredWidth(), connectingDrawable2Width);
            } else {
                drawable2Animator.setIntValues(iconView.getMeasuredWidth(), connectingDrawable2Width);
            }
            setConnectingBgWidth2(connectingDrawable2Height);
        }
    }

    private void startAnimator() {
        if (drawableAnimator != null) {
            drawableAnimator.setDuration(animatorDuration);
            drawableAnimator.setRepeatMode(ValueAnimator.RESTART);
            drawableAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Clearing old listeners before adding a new one keeps repeated starts from stacking
            // listeners that would each set bounds on every frame.
            drawableAnimator.removeAllUpdateListeners();
            drawableAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator was built with ofInt, so the value is an Integer between the
                    // icon width and the configured width, jumping back to the icon width at each
                    // restart.
                    int value = (int) animation.getAnimatedValue();
                    setConnectingBgWidth(value);
                }
            });
            drawableAnimator.start();
        }
        if (drawable2Animator != null) {
            drawable2Animator.setDuration(animatorDuration);
            drawable2Animator.setRepeatMode(ValueAnimator.RESTART);
            drawable2Animator.setRepeatCount(ValueAnimator.INFINITE);
            drawable2Animator.removeAllUpdateListeners();
            drawable2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setConnectingBgWidth2(value);
                }
            });
            drawable2Animator.start();
        }
    }

    /**
     * Only started animators are cancelled; they keep their values and listeners, so startAnimator
     * can run them again.
     */
    private void stopAnimator() {
        if (drawableAnimator != null && drawableAnimator.isStarted()) {
            drawableAnimator.cancel();
        }
        if (drawable2Animator != null && drawable2Animator.isStarted()) {
            drawable2Animator.cancel();
        }
    }

    public PortraitSpeakingOnTalkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        // Clipping of children, outline and padding is turned off on this layout.
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutConnectingDrawable(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matches the setVisibility rule that animation runs only while visible; animators not yet
        // created by a layout pass are skipped.
        if (getVisibility() == VISIBLE) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops update listeners from resizing drawables and invalidating after
        // the view leaves the window.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    /**
     * Grows the icon's rectangle by half the size difference on each side, giving a width-by-width
     * square. Example: icon left 100, right 148, top 200, bottom 248, width 80: offset (80-48)/2 =
     * 16, bounds 84,184,164,264. This reads the icon's laid-out position, so it is meaningful only
     * after layout.
     */
    public void setConnectingBgWidth(int width) {
        if (connectingDrawable != null) {
            int hor = iconView.getLeft() - (width - iconView.getMeasuredWidth()) / 2;
            int hor2 = iconView.getRight() + (width - iconView.getMeasuredWidth()) / 2;
            int ver = iconView.getTop() - (width - iconView.getMeasuredHeight()) / 2;
            int ver2 = iconView.getBottom() + (width - iconView.getMeasuredHeight()) / 2;
            connectingDrawable.setBounds(hor, ver, hor2, ver2);
            invalidate();
        }
    }

    /**
     * Same square computation as setConnectingBgWidth, applied to the second drawable.
     */
    public void setConnectingBgWidth2(int width) {
        if (connectingDrawable2 != null) {
            int hor = iconView.getLeft() - (width - iconView.getMeasuredWidth()) / 2;
            int hor2 = iconView.getRight() + (width - iconView.getMeasuredWidth()) / 2;
            int ver = iconView.getTop() - (width - iconView.getMeasuredHeight()) / 2;
            int ver2 = iconView.getBottom() + (width - iconView.getMeasuredHeight()) / 2;
            connectingDrawable2.setBounds(hor, ver, hor2, ver2);
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every value other than VISIBLE, including GONE, stops both animators; VISIBLE calls
        // start again, which begins from the start value.
        if (visibility == VISIBLE) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }
}
