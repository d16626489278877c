/*
 * Provides a settings row with a main title, a hint, right-hand text and a right icon, which
 * toggles an on/off state when tapped. The row's layout comes from a required attribute and must
 * contain all four child ids, each one verified through ViewUtils.checkViewExists. onTouchEvent
 * treats a down and up pair that stays within the touch slop as a tap. A tap flips the checked
 * flag, mirrors it onto the right icon's selected state, and then calls the listener kept by the
 * overridden setOnClickListener. setClickable(false) makes the row ignore touches entirely.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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

public class TurnOnOffSettingItemView extends ConstraintLayout {

    private static final String TAG = TurnOnOffSettingItemView.class.getSimpleName();

    private TextView mainTitle = null;
    private TextView hintTitle = null;
    private ImageView rightIcon = null;
    private TextView rightTitle = null;

    /**
     * Mirrors the value passed to setClickable so that onTouchEvent can refuse touches without
     * consulting the View state.
     */
    private boolean clickable = true;
    private boolean checked;
    private float downX;
    private float downY;
    private OnClickListener clickListener = null;
    /**
     * The system movement distance in pixels, scaled for screen density, below which a finger
     * still counts as tapping rather than dragging.
     */
    private final int touchSlop;

    public TurnOnOffSettingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TurnOnOffSettingItemView);

        // -1 serves as the marker for a missing layout attribute; failing here stops the child
        // lookups below from running against an empty view.
        int layoutId = a.getResourceId(R.styleable.TurnOnOffSettingItemView_tos_setting_layout, -1);
        if (-1 == layoutId)
            throw new IllegalArgumentException("MUST be setup setting_layout properties");

        inflate(context, layoutId, this);

        mainTitle = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitle, R.layout.class, layoutId, "view_main_title");

        hintTitle = findViewById(R.id.view_hint_title);
        ViewUtils.checkViewExists(hintTitle, R.layout.class, layoutId, "view_hint_title");

        rightTitle = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitle, R.layout.class, layoutId, "view_right_title");

        rightIcon = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIcon, R.layout.class, layoutId, "view_right_icon");

        // A missing attribute yields null, which leaves the TextView showing empty text.
        mainTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView_tos_title));
        hintTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView_tos_hint));
        Drawable rightDrawable = a.getDrawable(R.styleable.TurnOnOffSettingItemView_tos_right_icon);
        rightIcon.setImageDrawable(rightDrawable);
        rightTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView_tos_right_text));
        a.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ImageView getRightIconView(){
        return this.rightIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture pass to the parent, and the checked state is never
        // toggled.
        if(!clickable){
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // The pressed highlight appears only while the row is enabled.
                setPressed(isEnabled());
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                // Both comparisons are evaluated because of the non-short-circuit &. For example,
                // with a slop of 8 px, a down at (10,10) and an up at (15,30) gives deltaY 20,
                // which exceeds 8, so nothing toggles and only the press is cleared.
                if ((deltaX <= touchSlop) & (deltaY <= touchSlop)) {
                    setChecked(!checked);
                    if (null != clickListener) {
                        clickListener.onClick(this);
                    }
                }
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds only removes the pressed look; the UP check above depends on
                // distance alone.
                if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;
        }
        // When the row is disabled this returns false, so the rest of the gesture is not delivered
        // to this view.
        return isEnabled();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changing the state here does not call the listener; only a tap does.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        rightIcon.setSelected(checked);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    /**
     * Only direct children are enabled or disabled; deeper descendants keep their own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    /**
     * The listener is kept locally and super is not called, so it runs only from the tap detection
     * in onTouchEvent.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }
}
