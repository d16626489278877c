/*
 * A settings row that inflates a layout chosen by XML attribute and fills its main title, right
 * title and right icon from the other attributes. The constructor requires all three views to
 * exist in that layout. An optional background drawable follows the view's drawable state. A
 * release over the right icon is turned into a click for the stored listener. Enabling or
 * disabling cascades to the direct children, and pressed state changes only while the row is
 * enabled.
 */
package com.zennetra.picamera.group;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingLayout;

/**
 * Settings row whose content comes from the layout named by the group_item_layout attribute; the
 * background drawable is painted by dispatchDraw after the children rather than as the view
 * background.
 */
public class CurrentGroupDetailItemView extends ConstraintLayout {

    private static final String TAG = CurrentGroupDetailItemView.class.getSimpleName();

    private TextView mainTitleView = null;
    private TextView rightTitleView = null;
    private ImageView rightIconView = null;
    /**
     * Null when group_item_background is unset; dispatchDraw then paints nothing extra.
     */
    private Drawable backgroundDrawable = null;
    /**
     * Reused on every draw, so dispatchDraw allocates no Rect per frame.
     */
    private Rect bounds = new Rect();
    private float alpha = 0;
    /**
     * Held here instead of being passed to View, so the framework's own click handling never sees
     * it; only onTouchEvent calls it.
     */
    private OnClickListener clickListener = null;

    public CurrentGroupDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every attribute is read from this array before recycle at the end of the constructor,
        // and nothing may use it after that.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.CurrentGroupDetailItemView);
        // -1 is the value returned when the attribute is absent, so a row declared without a
        // layout fails at construction.
        int layoutId = types.getResourceId(R.styleable.CurrentGroupDetailItemView_group_item_layout, -1);
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // Passing this as root attaches the layout's views directly as children of this row, which
        // the findViewById calls below rely on.
        inflate(context, layoutId, this);

        mainTitleView = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, layoutId, "view_main_title");

        rightTitleView = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, layoutId, "view_right_title");

        rightIconView = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, layoutId, "view_right_icon");

        // An unset title attribute yields null, which leaves the main title empty.
        mainTitleView.setText(types.getString(R.styleable.CurrentGroupDetailItemView_group_item_title));
        Drawable iconDrawable = types.getDrawable(R.styleable.CurrentGroupDetailItemView_group_item_icon);
        // Without an icon attribute the icon view keeps whatever the inflated layout gave it; the
        // value attribute is handled the same way below.
        if (iconDrawable != null) {
            rightIconView.setImageDrawable(iconDrawable);
        }

        String value = types.getString(R.styleable.CurrentGroupDetailItemView_group_item_value);
        if (value != null) {
            rightTitleView.setText(value);
        }
        backgroundDrawable = types.getDrawable(R.styleable.CurrentGroupDetailItemView_group_item_background);
        types.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the background drawable is painted on top of them.
        super.dispatchDraw(canvas);

        if (backgroundDrawable != null) {
            // Inside a CommonSettingLayout the parent fills the rect; subtracting this row's top
            // treats it as being in parent coordinates, e.g. a rect at y 120–121 for a row whose
            // top is 100 becomes y 20–21 here.
            if (getParent() instanceof CommonSettingLayout) {
                CommonSettingLayout layout = (CommonSettingLayout) getParent();
                layout.getDividerRect(this, bounds);
                bounds.offset(0, -getTop());
            } else {
                // Otherwise the drawable covers the whole measured area of the row.
                bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (null != backgroundDrawable) {
            // Only a stateful drawable reacts to setState, and the redraw is requested only when
            // setState reports a visible change.
            if (backgroundDrawable.isStateful()) {
                int[] states = getDrawableState();
                if (backgroundDrawable.setState(states)) {
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The raw action is compared, so pointer-down and pointer-up actions that carry an index
        // match neither branch below.
        int action = ev.getAction();
        // A move that leaves the vertical bounds is not consumed.
        if (MotionEvent.ACTION_MOVE == action) {
            if (ev.getY() < 0 || ev.getY() > getMeasuredHeight()) {
                return false;
            }
        }

        // The click fires only when x lies strictly between the right icon's left and right
        // edges.
        if (MotionEvent.ACTION_UP == action) {
            // The icon's edges are in its parent's coordinates and x is in this row's, so the test
            // holds only while the icon is a direct child; with the icon from 300 to 348, x 320
            // fires and x 300 does not.
            if (ev.getX() > rightIconView.getLeft() && ev.getX() < rightIconView.getRight()) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
        }
        // An enabled row consumes the gesture and so keeps receiving moves and the release; the
        // listener call above does not depend on the enabled state.
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only direct children are set; deeper views change only if a child passes the state on.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void setMainTitle(CharSequence text) {
        mainTitleView.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so the view is not made clickable by this and performClick never
        // reaches the listener.
        clickListener = l;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Press changes are ignored while disabled, so a stateful background never shows the
        // pressed state on a disabled row.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }
}
