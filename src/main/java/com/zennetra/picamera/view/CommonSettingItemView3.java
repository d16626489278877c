/*
 * Builds a settings row from the layout in csi3_setting_layout, with a title, a right-hand text
 * and an optional red dot. The right text's color and size can be set from XML. Touch events are
 * handled by onTouchEvent, which calls the stored listener on a tap. A background drawable, if
 * given, is drawn over the children with bounds from a CommonSettingLayout parent when present.
 * Unlike the other row classes, it does no width fitting, and the red dot simply toggles
 * visibility.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class CommonSettingItemView3 extends ConstraintLayout {

    private static final String TAG = CommonSettingItemView3.class.getSimpleName();

    /**
     * The title and right text views are resolved from the inflated layout. The red dot is looked
     * up without checkViewExists.
     */
    private TextView mainTitleView = null;
    private TextView rightTitleView = null;
    private ImageView redDotView = null;

    /**
     * Drawn by hand in dispatchDraw. drawableStateChanged updates its state.
     */
    private Drawable background = null;
    private Rect backgroundBounds = new Rect();
    /**
     * Down position, used on ACTION_UP to test drift against touchSlop.
     */
    private float downX;
    private float downY;
    private final int touchSlop;

    private float pressFloat = 0f;
    /**
     * Held privately, so the click comes only from onTouchEvent.
     */
    private OnClickListener clickListener = null;
    /**
     * Filled only when csi3_value_color or csi3_value_size is present. Otherwise they stay 0 and
     * are never applied.
     */
    private int rightTextColor;
    private float rightTextSize;

    public CommonSettingItemView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView3);

        // item layout
        final int resourceId = typedArray.getResourceId(R.styleable.CommonSettingItemView3_csi3_setting_layout, -1);

        // getResourceId gives the -1 default when no layout attribute was set, so there is nothing
        // to inflate.
        if (-1 == resourceId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // Children are attached directly to this row, and the lookups below search them.
        inflate(context, resourceId, this);

        mainTitleView = (TextView) findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, resourceId, "view_main_title");
        rightTitleView = (TextView) findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, resourceId, "view_right_title");

        //Set text of mainTitle
        mainTitleView.setText(typedArray.getString(R.styleable.CommonSettingItemView3_csi3_title));

        // Judge if right title text is set or not.
        String value = typedArray.getString(R.styleable.CommonSettingItemView3_csi3_value);
        // A missing csi3_value leaves the text defined by the layout itself.
        if (null != value) {
            rightTitleView.setText(value);
        }

        // Read before recycle(), after which the TypedArray may not be accessed.
        background = typedArray.getDrawable(R.styleable.CommonSettingItemView3_csi3_background);

        // right title color and size
        if (typedArray.hasValue(R.styleable.CommonSettingItemView3_csi3_value_color)) {
            rightTextColor = typedArray.getColor(R.styleable.CommonSettingItemView3_csi3_value_color, Color.BLACK);
            rightTitleView.setTextColor(rightTextColor);
        }
        if (typedArray.hasValue(R.styleable.CommonSettingItemView3_csi3_value_size)) {
            // The size is applied in pixels, because getDimension already converts the attribute
            // to pixels.
            rightTextSize = typedArray.getDimension(R.styleable.CommonSettingItemView3_csi3_value_size, getResources().getDimensionPixelOffset(R.dimen.lazydimen_48));
            rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }

        typedArray.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        redDotView = (ImageView) findViewById(R.id.view_red_dot);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Calling super first means the background is painted over the children.
        super.dispatchDraw(canvas);
        if (background != null) {
            //If it's in CommonSettingLayout, we get bounds from parent
            if ((getParent() instanceof CommonSettingLayout)) {
                ((CommonSettingLayout) getParent()).getDividerRect(this, backgroundBounds);
                // Converts the parent's rect to this view's coordinates.
                backgroundBounds.offset(-getLeft(), -getTop());
            } else {
                // Falls back to the row's own measured area in local coordinates.
                backgroundBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            background.setBounds(backgroundBounds);
            background.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The background is not the View's own, so its state has to be set here. invalidate runs
        // only if setState reports a change.
        if (background != null && background.isStateful()) {
            final int[] state = getDrawableState();
            if (background.setState(state)) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving out of bounds clears the pressed look, without cancelling the tap test on
                // ACTION_UP.
                if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                if (clickListener != null) {
                    boolean xWithinSlop = Math.abs(x - downX) <= touchSlop;
                    boolean yWithinSlop = Math.abs(y - downY) <= touchSlop;
                    // Both axis drifts must be at most touchSlop. With slop 8, a 9 px drift on
                    // either axis suppresses the click.
                    if (xWithinSlop & yWithinSlop) {
                        clickListener.onClick(this);
                    }
                }
                // Pressed state is reset after every ACTION_UP.
                setPressed(false);
                break;
        }
        return isEnabled();
    }

    public void setRedDotVisible(boolean flag) {
        // Unlike the other rows, the dot's margin is left as the layout sets it. INVISIBLE keeps
        // its space.
        redDotView.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        // Enabled state reaches direct children only.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setEnabled(flag);
        }
    }

    public void setMainTitle(String title) {
        // Null-guarded, so calling it on a row without a title view does nothing.
        if (mainTitleView != null)
            mainTitleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Bypasses View's own click handling. Only the tap detection in onTouchEvent calls it.
        clickListener = l;
    }

    @Override
    public void setPressed(boolean pressed) {
        // While disabled, any press request is ignored.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }

    public void setRightTitle(String title) {
        // Sets the text directly, with none of the width fitting done by the other rows.
        if (rightTitleView != null) {
            rightTitleView.setText(title);
        }
    }
}
