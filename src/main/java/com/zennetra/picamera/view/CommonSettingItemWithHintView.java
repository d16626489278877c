/*
 * A settings row that inflates the layout named by csh_setting_layout, looks up its main title,
 * hint, right value text, right icon and an optional new-message marker, and fills them from XML
 * attributes. It paints its own background drawable over its children. When the parent is a
 * CommonSettingLayout, it stretches that drawable over the surrounding divider area through
 * getDividerRect. Touch is handled by hand: the pressed look follows the finger, and the stored
 * listener fires on release only if the pointer stayed within the touch slop of its down point.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class CommonSettingItemWithHintView extends ConstraintLayout {
    private static final String tag = CommonSettingItemWithHintView.class.getSimpleName();

    private TextView mainTitleView = null;
    private TextView hintTitleView = null;
    private TextView rightTitleView = null;
    private ImageView rightIconView = null;
    /**
     * Kept apart from the real view background so dispatchDraw can size it to the parent's divider
     * rect, which is why its state is copied by hand in drawableStateChanged.
     */
    private Drawable backgroundDrawable = null;

    private Rect bounds = new Rect();
    private float alpha = 0;

    /**
     * This is the one looked-up child not passed to ViewUtils.checkViewExists, so it may be null
     * and every use checks it.
     */
    private final TextView newMessageView;

    /**
     * Stored here instead of passed to super, so only onTouchEvent calls it.
     */
    private OnClickListener clickListener = null;
    private final int touchSlop;
    private float downX;
    private float downY;

    public CommonSettingItemWithHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CommonSettingItemWithHintView);
        // -1 marks a missing csh_setting_layout attribute; without a layout there are no children
        // to bind, so construction fails at once.
        int layoutId = a.getResourceId(R.styleable.CommonSettingItemWithHintView_csh_setting_layout,
                -1);
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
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

        mainTitleView.setText(a.getString(R.styleable.CommonSettingItemWithHintView_csh_title));
        hintTitleView.setText(a.getString(R.styleable.CommonSettingItemWithHintView_csh_hint));
        Drawable icon = a.getDrawable(R.styleable.CommonSettingItemWithHintView_csh_icon);
        if (icon != null) {
            rightIconView.setImageDrawable(icon);
        }
        String valueText = a.getString(R.styleable.CommonSettingItemWithHintView_csh_value);
        if (valueText != null) {
            rightTitleView.setText(valueText);
        }
        // Falls back to lazydimen_36 when csh_title_size is unset. The value is already in pixels,
        // so it is applied with COMPLEX_UNIT_PX to avoid scaling it twice. Only the hint uses it.
        int textSize = a.getDimensionPixelSize(R.styleable.CommonSettingItemWithHintView_csh_title_size, getResources().getDimensionPixelSize(R.dimen.lazydimen_36));
        if (null != hintTitleView) {
            hintTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        backgroundDrawable = a.getDrawable(R.styleable.CommonSettingItemWithHintView_csh_background);
        // The icon stays GONE unless csh_show_right_icon is true, even when csh_icon supplied a
        // drawable.
        if (a.getBoolean(R.styleable.CommonSettingItemWithHintView_csh_show_right_icon, false)) {
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }
        boolean showNewMessage = a.getBoolean(R.styleable.CommonSettingItemWithHintView_csh_show_new_message, false);
        if (null != newMessageView) {
            if (showNewMessage) {
                newMessageView.setVisibility(VISIBLE);
            } else {
                newMessageView.setVisibility(GONE);
            }
        }

        a.recycle();

        // Distance in pixels the pointer may drift between down and up and still count as a click.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != backgroundDrawable) {
            if (getParent() instanceof CommonSettingLayout) {
                ((CommonSettingLayout) getParent()).getDividerRect(this, bounds);
                // getDividerRect works in parent coordinates, and the offset turns them into this
                // view's canvas coordinates. Example: with 2px outside dividers and this view at
                // top 100, bottom 200, width 500, the rect (0,98,500,202) becomes (0,-2,500,102).
                // The drawable then spills 2px past each edge, which stays visible because the
                // parent turns off child clipping.
                bounds.offset(-getLeft(), -getTop());
            } else {
                bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            backgroundDrawable.setBounds(bounds);
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The framework does not push pressed or enabled states to a drawable that is not the view
        // background, so they are copied here. Invalidating only when setState reports a change
        // avoids needless redraws.
        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            int[] state = getDrawableState();
            if (backgroundDrawable.setState(state)) {
                invalidate();
            }
        }
    }

    public String getMainTitle() {
        if (null != mainTitleView.getText()) {
            return mainTitleView.getText().toString();
        } else {
            return "";
        }
    }

    public String getRightTitle() {
        if (null != rightTitleView.getText()) {
            return rightTitleView.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                setPressed(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the view only clears the pressed look; the click test on ACTION_UP still
                // runs.
                if ((x < 0) || (x > getMeasuredWidth()) || (y < 0) || (y > getMeasuredHeight())) {
                    // the pointer moved outside of the view.
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != clickListener) {
                    // Only the distance from the down point is tested. Example: with slop 16 and a
                    // down at (10,10), an up at (30,12) gives dx 20, so there is no click; an up
                    // at (20,15) clicks.
                    boolean upInside = (Math.abs(x - downX) <= touchSlop) & (Math.abs(y - downY) <= touchSlop);
                    if (upInside) {
                        clickListener.onClick(this);
                    }
                }
                setPressed(false);
                break;
        }
        // A disabled row does not consume ACTION_DOWN, so it gets no later events of that gesture.
        return isEnabled();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Propagates to direct children only, so their text and icons can show the disabled
            // state.
            getChildAt(i).setEnabled(enabled);
        }
    }


    public void setHintText(CharSequence title) {
        hintTitleView.setText(title);
    }

    public void setMainTitle(CharSequence title) {
        mainTitleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // While disabled the pressed state is frozen, so the background cannot show a press.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }

    public void setValueText(String title) {
        rightTitleView.setText(title);
    }
}
