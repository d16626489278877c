/*
 * Provides a settings row with a leading icon, a title, a hint, right-hand text and a right icon,
 * which toggles an on/off state on tap. The layout comes from a required attribute and must
 * contain all five ids verified after inflation. Unlike a plain touch handler, it drops the whole
 * gesture when the row is either not clickable or disabled. A tap, meaning a down and up within
 * the touch slop, flips checked, updates the right icon's selected state, and calls the listener
 * stored by setOnClickListener.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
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

public class TurnOnOffSettingItemView4 extends ConstraintLayout {

    private static final String TAG = TurnOnOffSettingItemView4.class.getSimpleName();
    private TextView mainTitle = null;
    private TextView hintTitle = null;
    private ImageView rightIcon = null;
    private TextView rightTitle = null;
    private ImageView mainIcon = null;

    /**
     * Kept alongside the View's own flag so that onTouchEvent can test it directly.
     */
    private boolean clickable = true;
    private boolean checked;
    private float downX;
    private float downY;
    private OnClickListener clickListener = null;
    /**
     * The density-scaled pixel distance within which a finger's movement still counts as a tap.
     */
    private final int touchSlop;

    public TurnOnOffSettingItemView4(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TurnOnOffSettingItemView4);

        int layoutId = a.getResourceId(R.styleable.TurnOnOffSettingItemView4_tos4_setting_layout, -1);
        // A missing layout attribute makes construction fail immediately instead of leaving the
        // child fields null.
        if (-1 == layoutId)
            throw new IllegalArgumentException("MUST be setup setting_layout properties");

        inflate(context, layoutId, this);

        // Each lookup is paired with a check so that a layout lacking one of these ids is caught
        // here.
        mainIcon = findViewById(R.id.view_main_icon);
        ViewUtils.checkViewExists(mainIcon, R.layout.class, layoutId, "view_main_icon");

        mainTitle = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitle, R.layout.class, layoutId, "view_main_title");

        hintTitle = findViewById(R.id.view_hint_title);
        ViewUtils.checkViewExists(hintTitle, R.layout.class, layoutId, "view_hint_title");

        rightTitle = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitle, R.layout.class, layoutId, "view_right_title");

        rightIcon = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIcon, R.layout.class, layoutId, "view_right_icon");

        // Attributes that are not set yield null text or drawables, which leaves the corresponding
        // view empty.
        mainIcon.setImageDrawable(a.getDrawable(R.styleable.TurnOnOffSettingItemView4_tos4_icon));
        mainTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView4_tos4_title));
        hintTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView4_tos4_hint));
        rightIcon.setImageDrawable(a.getDrawable(R.styleable.TurnOnOffSettingItemView4_tos4_right_icon));
        rightTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView4_tos4_right_text));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ImageView getRightIconView(){
        return this.rightIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both flags are checked before looking at the event, so a non-clickable or disabled row
        // never shows a pressed state and returns false for every action.
        if(clickable && isEnabled()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    // Enabled is already known to be true here, so the pressed state is set
                    // unconditionally.
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_UP:
                    float deltaX = Math.abs(x - downX);
                    float deltaY = Math.abs(y - downY);
                    // For example, with a 12 px slop, a down at (100,30) and an up at (108,35)
                    // moves 8 and 5 px, so checked flips and the listener runs; an up at (130,30)
                    // would only clear the press.
                    if ((deltaX <= touchSlop) & (deltaY <= touchSlop)) {
                        setChecked(!checked);
                        if (null != clickListener) {
                            clickListener.onClick(this);
                        }
                    }
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The highlight is cleared when the finger leaves the bounds, but a later UP
                    // can still toggle if it lands within the slop of the DOWN.
                    if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
                        setPressed(false);
                    }
                    break;
            }
            // This branch runs only when enabled, so it always returns true here and the row
            // consumes the gesture.
            return isEnabled();
        }else{
            return false;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Programmatic changes update the icon without notifying the listener.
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

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }
}
