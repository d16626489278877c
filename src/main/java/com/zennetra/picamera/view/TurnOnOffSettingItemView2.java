/*
 * Provides a settings row with a title, right-hand text and a right icon, whose checked state
 * flips on each tap and is shown as the icon's selected state. The layout is supplied through a
 * required attribute and must contain the three ids checked in the constructor. An optional title
 * size overrides the size set in the layout. Tap detection compares the down and up positions
 * against the touch slop, then notifies the listener kept by setOnClickListener.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class TurnOnOffSettingItemView2 extends ConstraintLayout {

    private static final String TAG = TurnOnOffSettingItemView2.class.getSimpleName();
    private TextView mainTitle = null;
    private ImageView rightIcon = null;
    private TextView rightTitle = null;

    private boolean checked;
    private float downX;
    private float downY;
    private OnClickListener clickListener = null;
    private boolean clickable = true;
    /**
     * The density-scaled movement limit in pixels that separates a tap from a drag.
     */
    private final int touchSlop;

    public TurnOnOffSettingItemView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TurnOnOffSettingItemView2);

        int layoutId = a.getResourceId(R.styleable.TurnOnOffSettingItemView2_tos2_setting_layout, -1);
        // Without a layout resource there are no children to find, so construction stops with an
        // exception.
        if (-1 == layoutId)
            throw new IllegalArgumentException("MUST be setup setting_layout properties");

        inflate(context, layoutId, this);

        mainTitle = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitle, R.layout.class, layoutId, "view_main_title");

        rightTitle = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitle, R.layout.class, layoutId, "view_right_title");

        rightIcon = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIcon, R.layout.class, layoutId, "view_right_icon");

        mainTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView2_tos2_title));
        // -1 acts as the "not set" marker; any real dimension is applied in pixels, since
        // getDimension has already converted it.
        float size = a.getDimension(R.styleable.TurnOnOffSettingItemView2_tos2_title_size, -1);
        if (size != -1) {
            mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The icon's selected state, set later by setChecked, lets a selector drawable show on or
        // off.
        rightIcon.setImageDrawable(a.getDrawable(R.styleable.TurnOnOffSettingItemView2_tos2_right_icon));
        rightTitle.setText(a.getString(R.styleable.TurnOnOffSettingItemView2_tos2_right_text));
        a.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ImageView getRightIconView(){
        return this.rightIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable row refuses the whole gesture, so the checked state cannot change
        // through touch.
        if(!clickable){
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A disabled row receives the DOWN but shows no pressed state.
                setPressed(isEnabled());
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                // For example, with a 10 px slop, a down at (40,20) and an up at (46,24) moves 6
                // and 4 px, so the state flips and the listener runs.
                if ((deltaX <= touchSlop) & (deltaY <= touchSlop)) {
                    setChecked(!checked);
                    if (null != clickListener)
                        clickListener.onClick(this);
                }
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The pressed look is dropped once the finger leaves the view, but whether the tap
                // counts still depends only on the up-to-down distance.
                if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;
        }
        // Consuming only while enabled means a disabled row gets the DOWN and nothing after it.
        return isEnabled();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This updates the state and the icon only; the listener is not called from here.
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
