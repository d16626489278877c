/*
 * Draws up to two ripple drawables behind an icon and a title, each growing in a repeating loop
 * from the icon's width out to a configured size. XML attributes supply the icon, the title's
 * visibility, the two drawables and their sizes. Each layout pass creates one ValueAnimator per
 * drawable, or updates its range, with the icon's measured width as the start value. Every
 * animator frame recomputes that drawable's bounds around the icon and invalidates, and
 * dispatchDraw paints the drawables before the children. setVisibility and onAttachedToWindow
 * start the animators, while onDetachedFromWindow and any non-visible setVisibility cancel them.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class PortraitPhoneCallConnectingView extends ConstraintLayout {
    private static final String TAG = PortraitPhoneCallConnectingView.class.getSimpleName();

    /**
     * Length in milliseconds of one ripple cycle, shared by both animators; each cycle restarts
     * from the icon width.
     */
    private int animatorDuration = 1000;

    private Drawable connectingDrawable = null;         // 呼叫中 波动水纹1
    private Drawable connectingDrawable2 = null;        // 呼叫中 波动水纹2
    /**
     * Created lazily in layoutConnectingDrawable, and only for a drawable that is non-null, so
     * both stay null until the first layout pass.
     */
    private ValueAnimator drawableAnimator = null;
    private ValueAnimator drawable2Animator = null;
    /**
     * Pixel sizes read from attributes, defaulting to 1 when absent. The width fields are the
     * animation end values, while the first drawable's height field is passed as the size before
     * animation starts.
     */
    private int connectingDrawableWidth = 0;
    private int connectingDrawableHeight = 0;
    private int connectingDrawable2Width = 0;
    private int connectingDrawable2Height = 0;

    private ImageView iconView = null;                  // 图标
    private TextView titleView = null;                  // 标题

    public PortraitPhoneCallConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

        // Clipping is turned off so children are not clipped to this view's bounds or padding.
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }

    /**
     * The bounds drawn here are set by setConnectingBgWidth and setConnectingBgWidth2; a drawable
     * without bounds set draws nothing visible.
     */
    private void drawBackground(Canvas canvas) {
        if (null != connectingDrawable) {
            connectingDrawable.draw(canvas);
        }

        if (connectingDrawable2 != null) {
            connectingDrawable2.draw(canvas);
        }
    }

    /**
     * 初始化控件
      */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_portrait_phone_call_connecting, this);

        // 图标
        iconView = (ImageView) findViewById(R.id.view_icon);
        // 标题
        titleView = (TextView) findViewById(R.id.view_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitPhoneCallConnectingView);


        // icon
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.PortraitPhoneCallConnectingView_iconSrc);
        if (null != iconDrawable) {
            iconView.setImageDrawable(iconDrawable);
        }

        // title的显示状态
        int titleVisible = typedArray.getInt(R.styleable.PortraitPhoneCallConnectingView_titleVisible, 0);
        // The raw attribute int is passed to setVisibility, so it must be one of View.VISIBLE (0,
        // the default here), INVISIBLE or GONE.
        titleView.setVisibility(titleVisible);

        // 水纹1、水纹2
        connectingDrawable = typedArray.getDrawable(R.styleable.PortraitPhoneCallConnectingView_connectingDrawable);
        // Either ripple may be left unset, and every later step skips a null drawable.
        connectingDrawable2 = typedArray.getDrawable(R.styleable.PortraitPhoneCallConnectingView_connectingDrawable2);

        // 尺寸信息
        connectingDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.PortraitPhoneCallConnectingView_connectingDrawableWidth, 1);
        connectingDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.PortraitPhoneCallConnectingView_connectingDrawableHeight, 1);
        connectingDrawable2Width = typedArray.getDimensionPixelSize(R.styleable.PortraitPhoneCallConnectingView_connectingDrawable2Width, 1);
        connectingDrawable2Height = typedArray.getDimensionPixelSize(R.styleable.PortraitPhoneCallConnectingView_connectingDrawable2Height, 1);

        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this.
        typedArray.recycle();
    }

    private void layoutConnectingDrawable(boolean changed, int left, int top, int right, int bottom) {
        AppLog.error(TAG, "layoutConnectingDrawable:" + connectingDrawable);
        if (null != connectingDrawable) {
            if (null == drawableAnimator) {
                // Start value is the icon's measured width, read after super.onLayout. For
                // example, an 80 px icon and a 240 px connectingDrawableWidth give a ripple that
                // grows from 80 to 240 on each cycle.
                drawableAnimator = ValueAnimator.ofInt(iconView.getMeasuredWidth(), connectingDrawableWidth);
            } else {
                // Reusing the existing animator keeps its listener and running state and only
                // updates its range to match the current icon size.
                drawableAnimator.setIntValues(iconView.getMeasuredWidth(), connectingDrawableWidth);
            }

            // Places the ripple at its configured height-sized square so it is visible even before
            // the animator's first frame.
            setConnectingBgWidth(connectingDrawableHeight);
        }

        if (null != connectingDrawable2) {
            if (null == drawable2Animator) {
                drawable2Animator = ValueAnimator.ofInt(iconView.getMeasuredWidth(), connectingDrawable2Width);
            } else {
                drawable2Animator.setIntValues(iconView.getMeasuredWidth(), connectingDrawable2Width);
            }

            setConnectingBgWidth2(connectingDrawable2Height);
        }
    }

    /**
     * Acts only on animators that layout has already created, so a call before the first layout
     * does nothing for that drawable.
     */
    private void startAnimator() {
        AppLog.error(TAG, "startAnimator");

        if (null != drawableAnimator) {
            drawableAnimator.setDuration(animatorDuration);
            drawableAnimator.setRepeatMode(ValueAnimator.RESTART);
            drawableAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Clearing listeners first means repeated starts leave exactly one update listener
            // instead of stacking several that all set bounds.
            drawableAnimator.removeAllUpdateListeners();
            drawableAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 当前动画的宽度值（从图标宽度到水纹宽度）
                    int width = (Integer) animation.getAnimatedValue();
                    setConnectingBgWidth(width);
                }
            });
            drawableAnimator.start();
        }

        if (null != drawable2Animator) {
            drawable2Animator.setDuration(animatorDuration);
            drawable2Animator.setRepeatMode(ValueAnimator.RESTART);
            drawable2Animator.setRepeatCount(ValueAnimator.INFINITE);
            drawable2Animator.removeAllUpdateListeners();
            drawable2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 当前动画的宽度值（从图标宽度到水纹2宽度）
                    int width = (Integer) animation.getAnimatedValue();
                    setConnectingBgWidth2(width);
                }
            });
            drawable2Animator.start();
        }
    }

    /**
     * Cancels only animators that have started, so stopping twice or before any layout is
     * harmless.
     */
    private void stopAnimator() {
        AppLog.error(TAG, "stopAnimator");
        if (null != drawableAnimator) {
            if (drawableAnimator.isStarted()) {
                drawableAnimator.cancel();
            }
        }
        if (null != drawable2Animator) {
            if (drawable2Animator.isStarted()) {
                drawable2Animator.cancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when visible. On the first attach, layout has not run yet, so the animators
        // are still null and this has no effect.
        if (getVisibility() == VISIBLE) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Animators are cancelled before detaching so their listeners stop calling invalidate on a
        // view that is leaving the window.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The ripples are painted first, so the icon and title children draw on top of them.
        drawBackground(canvas);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after super.onLayout so the icon's position and measured size are final when the
        // ripple range and bounds are computed.
        layoutConnectingDrawable(changed, left, top, right, bottom);
    }

    /**
     * Grows the icon's bounds by half the size difference on each side. For example, an icon at
     * 100..180 (80 px square) and a value of 200 give an offset of (200-80)/2 = 60, so the bounds
     * are 40..240, a 200 px square centred on the icon.
     */
    public void setConnectingBgWidth(int value) {
        if (null != connectingDrawable) {
            connectingDrawable.setBounds(
                    iconView.getLeft() - (value - iconView.getMeasuredWidth()) / 2,
                    iconView.getTop() - (value - iconView.getMeasuredHeight()) / 2,
                    iconView.getRight() + (value - iconView.getMeasuredWidth()) / 2,
                    iconView.getBottom() + (value - iconView.getMeasuredHeight()) / 2
            );

            // The drawables are not child views, so invalidate is needed for dispatchDraw to
            // repaint them with the new bounds.
            invalidate();
        }
    }

    /**
     * Same centring math as setConnectingBgWidth, applied to the second drawable.
     */
    public void setConnectingBgWidth2(int value) {
        if (null != connectingDrawable2) {
            connectingDrawable2.setBounds(
                    iconView.getLeft() - (value - iconView.getMeasuredWidth()) / 2,
                    iconView.getTop() - (value - iconView.getMeasuredHeight()) / 2,
                    iconView.getRight() + (value - iconView.getMeasuredWidth()) / 2,
                    iconView.getBottom() + (value - iconView.getMeasuredHeight()) / 2
            );

            invalidate();
        }
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitleVisible(int visible) {
        titleView.setVisibility(visible);
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is applied before the animators change, so a view that becomes visible starts
        // its ripple and any other value stops it.
        super.setVisibility(visibility);

        AppLog.error(TAG, "setVisibility:" + visibility);

        if (visibility == VISIBLE) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }
}
