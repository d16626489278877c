/*
 * A settings row that inflates a layout chosen by XML attribute, then fills a main title, hint
 * line, right title and right icon, and an optional new-message badge, from the other attributes.
 * The right icon and the badge start hidden unless their boolean attributes are true. An optional
 * background drawable follows the view's drawable state. A release inside the right icon's span
 * becomes a click for the stored listener. Enabling cascades to the direct children, pressed state
 * changes only while enabled, and the getters return the current titles as strings.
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

public class OtherGroupDetailItemView extends ConstraintLayout {

    private static final String TAG = OtherGroupDetailItemView.class.getSimpleName();

    private TextView mainTitleView = null;
    private TextView hintTitleView = null;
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
     * Held here instead of being passed to View, so only onTouchEvent calls it.
     */
    private OnClickListener clickListener = null;
    /**
     * This view is not checked like the others, so it is null when the layout lacks
     * view_new_message; the badge code below allows for that.
     */
    private final TextView newMessageView;

    public OtherGroupDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every attribute is read from this array before recycle at the end of the constructor.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.OtherGroupDetailItemView);
        int layoutId = types.getResourceId(R.styleable.OtherGroupDetailItemView_group_item_layout, -1);
        // -1 is the value returned when the attribute is absent, so construction fails early.
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // group_item_layout must name the layout; the ids checked below all have to exist in it.
        inflate(context, layoutId, this);

        hintTitleView = findViewById(R.id.view_hint_title);
        ViewUtils.checkViewExists(hintTitleView, R.layout.class, layoutId, "view_hint_title");

        mainTitleView = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, layoutId, "view_main_title");

        rightTitleView = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, layoutId, "view_right_title");

        rightIconView = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, layoutId, "view_right_icon");
        newMessageView = findViewById(R.id.view_new_message);

        // An unset title attribute yields null, which leaves the main title empty.
        mainTitleView.setText(types.getString(R.styleable.OtherGroupDetailItemView_group_item_title));
        // The hint attribute sets the hint line; a row bound by OtherGroupDetailAdapter overwrites
        // it via setHintText.
        hintTitleView.setText(types.getString(R.styleable.OtherGroupDetailItemView_group_item_hint));

        Drawable iconDrawable = types.getDrawable(R.styleable.OtherGroupDetailItemView_group_item_icon);
        // Without an icon attribute the icon view keeps the drawable from the layout; the value
        // attribute is handled the same way.
        if (iconDrawable != null) {
            rightIconView.setImageDrawable(iconDrawable);
        }

        String value = types.getString(R.styleable.OtherGroupDetailItemView_group_item_value);
        if (value != null) {
            rightTitleView.setText(value);
        }
        backgroundDrawable = types.getDrawable(R.styleable.OtherGroupDetailItemView_group_item_background);

        // The right icon stays GONE unless group_item_show_right_icon is set to true.
        boolean showRightIcon = types.getBoolean(R.styleable.OtherGroupDetailItemView_group_item_show_right_icon, false);
        if (showRightIcon) {
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }

        // The badge attribute defaults to false, so the badge is GONE unless asked for, and it is
        // skipped when the layout has no badge view.
        boolean showNewMessage = types.getBoolean(R.styleable.OtherGroupDetailItemView_group_item_show_new_message, false);
        if (newMessageView != null) {
            if (showNewMessage) {
                newMessageView.setVisibility(VISIBLE);
            } else {
                newMessageView.setVisibility(GONE);
            }
        }
        types.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the background drawable is painted over them.
        super.dispatchDraw(canvas);

        if (backgroundDrawable != null) {
            // Inside a CommonSettingLayout the parent fills the rect; subtracting this row's top
            // treats it as parent coordinates, e.g. y 120–121 for a row at top 100 becomes y
            // 20–21.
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
            // Only a stateful drawable reacts to setState, and a redraw is requested only when
            // setState reports a change.
            if (backgroundDrawable.isStateful()) {
                int[] states = getDrawableState();
                if (backgroundDrawable.setState(states)) {
                    invalidate();
                }
            }
        }
    }

    public String getMainTitle() {
        // The text is converted to a String, and the check gives an empty string instead of a null
        // result.
        if (mainTitleView.getText() != null) {
            return mainTitleView.getText().toString();
        } else {
            return "";
        }
    }

    public String getRightTitle() {
        if (rightTitleView.getText() != null) {
            return rightTitleView.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The raw action is compared, so pointer actions that carry an index match neither branch.
        int action = ev.getAction();
        // A move outside the vertical bounds is not consumed.
        if (MotionEvent.ACTION_MOVE == action) {
            if (ev.getY() < 0 || ev.getY() > getMeasuredHeight()) {
                return false;
            }
        }

        // The click fires only when x is strictly inside the right icon's horizontal span.
        if (MotionEvent.ACTION_UP == action) {
            // The icon's edges are in its parent's coordinates, so the test holds only while it is
            // a direct child; while the icon has zero width, as a GONE child never laid out has,
            // no x lies strictly inside and nothing fires.
            if (ev.getX() > rightIconView.getLeft() && ev.getX() < rightIconView.getRight()) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
        }
        // An enabled row consumes the gesture to keep receiving the release; the listener call
        // does not depend on the enabled state.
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

    public void setHintText(CharSequence text) {
        // OtherGroupDetailAdapter calls this with the legacy name, replacing the hint from the
        // attribute.
        hintTitleView.setText(text);
    }

    public void setMainTitle(CharSequence text) {
        mainTitleView.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so the view is not made clickable and performClick never reaches
        // the listener.
        clickListener = l;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Press changes are ignored while disabled, so a stateful background never shows pressed
        // on a disabled row.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }

    public void setValueText(String text) {
        rightTitleView.setText(text);
    }
}
