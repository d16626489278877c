/*
 * Provides a settings row with a leading icon, a title, right-hand text and a right icon, which
 * toggles a checked state when tapped. The inflated layout comes from a required attribute and
 * must provide all four ids checked after inflation. A touch counts as a tap when the up position
 * lies within the touch slop of the down position. The tap flips checked, marks the right icon as
 * selected or not, and then calls the listener kept in clickListener.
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

public class TurnOnOffSettingItemView3 extends ConstraintLayout {

    private static final String TAG = TurnOnOffSettingItemView3.class.getSimpleName();

    private ImageView mainIcon = null;
    private TextView mainTitle = null;
    private ImageView rightIcon = null;
    private TextView rightTitle = null;

    private float downX;
    private float downY;
    private OnClickListener clickListener = null;
    /**
     * The scaled touch slop in pixels; a movement larger than this between down and up is not a
     * tap.
     */
    private final int touchSlop;
    /**
     * Starts unchecked, and the right icon's selected state stays in step only through setChecked.
     */
    private boolean checked = false;

    public TurnOnOffSettingItemView3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TurnOnOffSettingItemView3);

        int layoutId = a.getResourceId(R.styleable.TurnOnOffSettingItemView3_tos3_setting_layout, -1);
        // When the required layout attribute is missing, construction fails before anything is
        // inflated.
        if (-1 == layoutId)
            throw new IllegalArgumentException("MUST be setup setting_layout properties");

        inflate(context, layoutId, this);

        mainIcon = findViewById(R.id.view_main_icon);
        ViewUtils.checkViewExists(mainIcon, R.layout.class, layoutId, "view_main_icon");

        mainTitle = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitle, R.layout.class, layoutId, "view_main_title");

        rightTitle = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitle, R.layout.class, layoutId, "view_right_title");

        rightIcon = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIcon, R.layout.class, layoutId, "view_right_icon");

        // A missing drawable attribute yields null, which leaves the ImageView empty.
        mainIcon.setImageDrawable(a.getDrawable(R.styleable.TurnOnOffSettingItemView3_tos3_icon));
        mainTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView3_tos3_title));
        rightIcon.setImageDrawable(a.getDrawable(R.styleable.TurnOnOffSettingItemView3_tos3_right_icon));
        rightTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView3_tos3_right_text));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ImageView getRightIconView(){
        return this.rightIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // There is no clickable flag in this class, so setClickable does not stop taps from
        // toggling the row.
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // The pressed highlight appears on DOWN only while the row is enabled.
                setPressed(isEnabled());
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                // For example, with an 8 px slop, a down at (5,5) and an up at (12,5) moves 7 px
                // on x and 0 on y, so the row toggles.
                if ((deltaX <= touchSlop) & (deltaY <= touchSlop)) {
                    setChecked(!checked);
                    if (null != clickListener)
                        clickListener.onClick(this);
                }
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging outside the view clears the highlight; the toggle decision at UP uses
                // distance only.
                if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;
        }
        // While disabled this returns false, so later events of the gesture are not delivered
        // here.
        return isEnabled();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The listener is not called from here; it runs only after a detected tap.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        rightIcon.setSelected(checked);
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
