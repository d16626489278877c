/*
 * Builds a settings row by inflating the layout named in csi_setting_layout into itself, then
 * fills its icon, title, value text and right icon from XML attributes. The row handles its own
 * touches: onTouchEvent tracks the press and calls the stored listener when the finger lifts close
 * to where it went down. An optional csi_background drawable is painted in dispatchDraw after the
 * children. Its bounds come from a parent CommonSettingLayout when there is one, and its state
 * follows the row's drawable state. setValueText sizes the value text against the title's measured
 * width.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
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

public class CommonSettingItemView extends ConstraintLayout {

    private static final String TAG = CommonSettingItemView.class.getSimpleName();

    /**
     * Children resolved from the inflated layout. All except redDotView go through checkViewExists
     * right after lookup.
     */
    private ImageView mainIconView = null;
    private TextView mainTitleView = null;
    private ImageView redDotView = null;
    private TextView rightTitleView = null;
    private ImageView rightIconView = null;

    /**
     * Not the View background. It is drawn manually in dispatchDraw and gets its state from
     * drawableStateChanged.
     */
    private Drawable background = null;
    /**
     * Reused on every draw instead of allocating a new Rect each frame.
     */
    private Rect backgroundBounds = new Rect();
    /**
     * Touch position at ACTION_DOWN, compared with the ACTION_UP position to decide whether the
     * gesture was a tap.
     */
    private float downX;
    private float downY;
    /**
     * Device-scaled distance from ViewConfiguration that a finger may drift and still count as a
     * tap.
     */
    private final int touchSlop;
    /**
     * When true (the default), setValueText recomputes the value view's maximum width before
     * setting text.
     */
    private boolean autoWidth;
    private int maxValueWidth;
    private float pressFloat = 0f;
    /**
     * Kept here instead of being handed to View, so the listener fires only from onTouchEvent.
     */
    private OnClickListener clickListener = null;
    /**
     * Pixels taken off the combined title-plus-value width in setValueText.
     */
    private final int defaultPadding = 10;

    /**
     * Only the XML-inflation constructor exists. The order matters: the layout is inflated before
     * any child lookup, and the title is set before setValueText, because setValueText measures
     * the title text.
     */
    public CommonSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView);

        // item layout, auto width flag and max value width
        final int resourceId = typedArray.getResourceId(R.styleable.CommonSettingItemView_csi_setting_layout, -1);
        autoWidth = typedArray.getBoolean(R.styleable.CommonSettingItemView_csi_auto_width, true);
        maxValueWidth = typedArray.getDimensionPixelSize(R.styleable.CommonSettingItemView_csi_max_value_width, getResources().getDimensionPixelSize(R.dimen.lazydimen_250));
        // getResourceId returns the -1 default when csi_setting_layout is absent, and the row
        // cannot be built without it.
        if (-1 == resourceId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout.
        inflate(context, resourceId, this);
        mainIconView = (ImageView) findViewById(R.id.view_main_icon);
        ViewUtils.checkViewExists(mainIconView, R.layout.class, resourceId, "view_main_icon");
        mainTitleView = (TextView) findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, resourceId, "view_main_title");
        rightTitleView = (TextView) findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, resourceId, "view_right_title");
        rightIconView = (ImageView) findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, resourceId, "view_right_icon");

        //Obtain drawable for main icon
        Drawable mainIcon = typedArray.getDrawable(R.styleable.CommonSettingItemView_csi_icon);
        // GONE rather than INVISIBLE, so a missing icon takes no space in the constraint layout.
        if (null == mainIcon) {
            mainIconView.setVisibility(GONE);
        } else {
            mainIconView.setImageDrawable(mainIcon);
        }

        //Set text of mainTitle
        mainTitleView.setText(typedArray.getString(R.styleable.CommonSettingItemView_csi_title));
        //setting mainTitle's Color
        if (typedArray.hasValue(R.styleable.CommonSettingItemView_csi_title_color)) {
            // getColorStateList covers both plain colors and selectors. If it returns null, the
            // plain color is used, with black as the default.
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.CommonSettingItemView_csi_title_color);
            if (colorStateList != null) {
                mainTitleView.setTextColor(colorStateList);
            } else {
                mainTitleView.setTextColor(typedArray.getColor(R.styleable.CommonSettingItemView_csi_title_color, Color.BLACK));
            }
        }
        //setting mainTitle's size
        mainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.CommonSettingItemView_csi_title_size,
                        context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45)));

        //Obtain drawable for right icon
        Drawable rightIcon = typedArray.getDrawable(R.styleable.CommonSettingItemView_csi_right_icon);
        // Without csi_right_icon, the right icon keeps whatever the inflated layout gave it.
        if (null != rightIcon) {
            rightIconView.setImageDrawable(rightIcon);
        }

        //Judge if right title text is set or not.
        String value = typedArray.getString(R.styleable.CommonSettingItemView_csi_value);
        // getString returns null only when csi_value is absent, so an explicit empty value still
        // goes through setValueText.
        if (null != value) {
            setValueText(value);
        }

        // Read before recycle(), because the TypedArray must not be used afterward.
        background = typedArray.getDrawable(R.styleable.CommonSettingItemView_csi_background);
        typedArray.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        redDotView = (ImageView) findViewById(R.id.view_red_dot);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // super runs first, so the background is painted after, and therefore over, the children.
        super.dispatchDraw(canvas);
        if (background != null) {
            //If it's in CommonSettingLayout, we get bounds from parent
            if ((getParent() instanceof CommonSettingLayout)) {
                ((CommonSettingLayout) getParent()).getDividerRect(this, backgroundBounds);
                // Shifting by -getLeft(), -getTop() moves the parent's rect into this view's
                // coordinates. A row at top 300 with a rect top of 300 draws from 0.
                backgroundBounds.offset(-getLeft(), -getTop());
            } else {
                // The row's own full area in local coordinates, used when the parent is not a
                // CommonSettingLayout.
                backgroundBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            background.setBounds(backgroundBounds);
            background.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The framework updates only its own drawables, so this one's state is pushed by hand. The
        // row is redrawn only when setState reports a visible change.
        if (background != null && background.isStateful()) {
            final int[] state = getDrawableState();
            if (background.setState(state)) {
                invalidate();
            }
        }
    }

    public String getMainTitle() {
        // Never returns null, so callers can measure the result directly.
        return mainTitleView.getText() != null ? mainTitleView.getText().toString() : "";
    }

    public String getRightTitle() {
        return rightTitleView.getText() != null ? rightTitleView.getText().toString() : "";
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
                // Leaving the row's bounds clears the pressed look, but whether a tap fires is
                // still decided on ACTION_UP by distance alone.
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
                    // Both axes must be within slop. With a touchSlop of 8, a gesture from (10,10)
                    // to (15,20) moves 10 on y, so no click fires.
                    if (xWithinSlop & yWithinSlop) {
                        clickListener.onClick(this);
                    }
                }
                // The press is cleared even when no listener is set or the finger drifted too far.
                setPressed(false);
                break;
        }
        return isEnabled();
    }

    public void setRedDotVisible(boolean flag) {
        if (flag) {
            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) redDotView.getLayoutParams();
            // Places the dot just after the title text: a title measuring 120 px plus a
            // lazydimen_10 of 10 gives a 130 px left margin.
            layout.leftMargin = (int) mainTitleView.getPaint().measureText(getMainTitle(), 0, getMainTitle().length()) + (int)getResources().getDimension(R.dimen.lazydimen_10);
            redDotView.setLayoutParams(layout);
            redDotView.requestLayout();
            redDotView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space, so hiding it does not shift other constrained
            // views.
            redDotView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        final int count = getChildCount();
        // Reaches direct children only, which here are the views inflated from the item layout.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setEnabled(flag);
        }
    }

    public void setMainTitle(String title) {
        mainTitleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Does not call super, so this does not set the View's clickable flag.
        clickListener = l;
    }

    @Override
    public void setPressed(boolean pressed) {
        // While disabled, press changes are ignored, so a disabled row never shows a pressed
        // state.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }

    public void setValueText(String value) {
        if (null == value) {
            value = "";
        }
        if (autoWidth) {
            TextPaint mainPaint;
            TextPaint rightPaint;
            float mainWidth, rightWidth;

            rightPaint = rightTitleView.getPaint();
            mainPaint = mainTitleView.getPaint();
            mainWidth = mainPaint.measureText(getMainTitle(), 0, getMainTitle().length());
            rightWidth = rightPaint.measureText(value, 0, value.length());
            // Uses the views' current widths, which are 0 until they have been laid out. Example:
            // title view 300 and value view 200 give 490 px available. Texts of 200+250 fit, so
            // the cap is 490; texts of 300+250 do not fit, so the cap is maxValueWidth.
            if (rightWidth + mainWidth > mainTitleView.getWidth() + rightTitleView.getWidth() - defaultPadding) {
                rightTitleView.setMaxWidth(maxValueWidth);
            } else {
                rightTitleView.setMaxWidth(mainTitleView.getWidth() + rightTitleView.getWidth() - defaultPadding);
            }
        }
        rightTitleView.setText(value);
    }
}
