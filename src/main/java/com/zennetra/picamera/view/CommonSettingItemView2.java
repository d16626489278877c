/*
 * Builds a settings row from the layout in csi2_setting_layout, with a title, an option text and a
 * right icon. Unlike the other rows, it lets callers set compound drawables and padding on the
 * title. Touch handling goes through onTouchEvent and a stored listener, and the optional
 * csi2_background drawable is drawn after the children with bounds from a CommonSettingLayout
 * parent if present. setOptionText caps the option text's width against the measured title text
 * when csi2_auto_width is true.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class CommonSettingItemView2 extends ConstraintLayout {

    private static final String TAG = CommonSettingItemView2.class.getSimpleName();

    /**
     * Looked up once in the constructor. optionTextView is the view with id view_right_title.
     */
    private TextView mainTitleView = null;
    private TextView optionTextView = null;
    private ImageView redDotView = null;
    private ImageView rightIconView = null;

    /**
     * Painted manually in dispatchDraw and kept in step with the row's drawable state by
     * drawableStateChanged.
     */
    private Drawable background = null;
    private Rect backgroundBounds = new Rect();
    /**
     * Where the finger went down. ACTION_UP measures its drift from here.
     */
    private float downX;
    private float downY;
    /**
     * Maximum drift, scaled for the device by ViewConfiguration, for a gesture to count as a tap.
     */
    private final int touchSlop;
    /**
     * Defaults to true. When set, setOptionText adjusts the option view's max width before
     * assigning text.
     */
    private boolean autoWidth;
    private int maxValueWidth;
    private float pressFloat = 0f;
    /**
     * Stored here rather than in View, so only onTouchEvent invokes it.
     */
    private OnClickListener clickListener = null;
    private final int defaultPadding = 10;

    /**
     * The title must be set before setOptionText runs, since setOptionText measures the title text
     * to size the option view.
     */
    public CommonSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView2);

        // item layout, auto width flag and max value width
        final int resourceId = typedArray.getResourceId(R.styleable.CommonSettingItemView2_csi2_setting_layout, -1);
        autoWidth = typedArray.getBoolean(R.styleable.CommonSettingItemView2_csi2_auto_width, true);
        maxValueWidth = typedArray.getDimensionPixelSize(R.styleable.CommonSettingItemView2_csi2_max_value_width, getResources().getDimensionPixelSize(R.dimen.lazydimen_250));

        // -1 is the default passed to getResourceId, meaning csi2_setting_layout was not given.
        if (-1 == resourceId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // Inflates the item layout straight into this view so findViewById below can find its
        // children.
        inflate(context, resourceId, this);

        mainTitleView = (TextView) findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, resourceId, "view_main_title");
        optionTextView = (TextView) findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(optionTextView, R.layout.class, resourceId, "view_right_title");
        rightIconView = (ImageView) findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, resourceId, "view_right_icon");

        //Set text of mainTitle
        mainTitleView.setText(typedArray.getString(R.styleable.CommonSettingItemView2_csi2_title));

        //Obtain drawable for right icon
        Drawable rightIcon = typedArray.getDrawable(R.styleable.CommonSettingItemView2_csi2_right_icon);
        // With no csi2_right_icon, the icon from the inflated layout stays as it is.
        if (null != rightIcon) {
            rightIconView.setImageDrawable(rightIcon);
        }

        //Judge if right title text is set or not.
        String value = typedArray.getString(R.styleable.CommonSettingItemView2_csi2_value);
        // Only an explicit csi2_value triggers setOptionText. An absent attribute yields null and
        // leaves the layout's own text.
        if (null != value) {
            setOptionText(value);
        }

        // Must be fetched before the TypedArray is recycled on the next line.
        background = typedArray.getDrawable(R.styleable.CommonSettingItemView2_csi2_background);
        typedArray.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        redDotView = (ImageView) findViewById(R.id.view_red_dot);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the background drawable ends up on top of them.
        super.dispatchDraw(canvas);
        if (background != null) {
            //If it's in CommonSettingLayout, we get bounds from parent
            if ((getParent() instanceof CommonSettingLayout)) {
                ((CommonSettingLayout) getParent()).getDividerRect(this, backgroundBounds);
                // Converts the parent's rect to this view's coordinates. A row at top 120
                // with a rect top of 120 draws from 0.
                backgroundBounds.offset(-getLeft(), -getTop());
            } else {
                // Without a CommonSettingLayout parent, the background fills this row's measured
                // size.
                backgroundBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            background.setBounds(backgroundBounds);
            background.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards the current pressed and enabled state to the drawable, and redraws only if
        // setState reports a change.
        if (background != null && background.isStateful()) {
            final int[] state = getDrawableState();
            if (background.setState(state)) {
                invalidate();
            }
        }
    }

    public String getMainTitle() {
        // Guards against a null view, unlike the TextView getter on the first row class, and
        // returns "" in that case.
        return null == mainTitleView ? "" : mainTitleView.getText().toString();
    }

    public String getOptionText() {
        return null == optionTextView ? "" : optionTextView.getText().toString();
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
                // Dragging out of bounds only clears the press look. The tap test on ACTION_UP
                // compares distance from the down point.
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
                    // A tap needs both axes within touchSlop. With slop 8, down at (40,40) and up
                    // at (46,45) moves 6 and 5, so the listener runs.
                    if (xWithinSlop & yWithinSlop) {
                        clickListener.onClick(this);
                    }
                }
                // Cleared after dispatching, whether or not a click fired.
                setPressed(false);
                break;
        }
        return isEnabled();
    }

    /**
     * Sets the compound drawables of the main title.
     *
     * @param left   left drawable
     * @param top    top drawable
     * @param right  right drawable
     * @param bottom bottom drawable
     */
    public void setMainTitleDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Uses each drawable's intrinsic size as its bounds. Null arguments leave that side
        // without a drawable.
        mainTitleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setRedDotVisible(boolean flag) {
        if (flag) {
            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) redDotView.getLayoutParams();
            // The margin equals the title text width plus lazydimen_10. A 90 px title and a 10 px
            // dimension place the dot 100 px from its anchor.
            layout.leftMargin = (int) mainTitleView.getPaint().measureText(getMainTitle(), 0, getMainTitle().length()) + (int)getResources().getDimension(R.dimen.lazydimen_10);
            redDotView.setLayoutParams(layout);
            redDotView.requestLayout();
            redDotView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the dot's slot stays reserved.
            redDotView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        final int count = getChildCount();
        // Only direct children are toggled, matching the views inflated from the item layout.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setEnabled(flag);
        }
    }

    public void setMainTitle(String title) {
        mainTitleView.setText(title);
    }

    /**
     * Set drawable padding
     *
     * @param pads padding between the main title and its drawables
     */
    public void setMainTitleDrawablePad(int pads) {
        mainTitleView.setCompoundDrawablePadding(pads);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so the listener is reachable only through this view's onTouchEvent.
        clickListener = l;
    }

    public void setOptionText(String value) {
        if (null == value) {
            value = "";
        }
        if (autoWidth) {
            TextPaint mainPaint;
            TextPaint rightPaint;
            float mainWidth, rightWidth;

            rightPaint = optionTextView.getPaint();
            mainPaint = mainTitleView.getPaint();
            mainWidth = mainPaint.measureText(getMainTitle(), 0, getMainTitle().length());
            rightWidth = rightPaint.measureText(value, 0, value.length());
            // Available space is the two views' current widths minus 10, and both are 0 before
            // layout. Example: 250+150-10 = 390. Texts totalling 400 get maxValueWidth, and texts
            // totalling 350 get 390.
            if (rightWidth + mainWidth > mainTitleView.getWidth() + optionTextView.getWidth() - defaultPadding) {
                optionTextView.setMaxWidth(maxValueWidth);
            } else {
                optionTextView.setMaxWidth(mainTitleView.getWidth() + optionTextView.getWidth() - defaultPadding);
            }
        }
        optionTextView.setText(value);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Press changes are dropped while disabled, so the row never looks pressed then.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }
}
