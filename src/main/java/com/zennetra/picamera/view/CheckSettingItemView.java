/*
 * A settings row that inflates the layout named by csv_setting_layout, looks up four views in it,
 * fills their text and icon from XML attributes, and detects clicks itself. A click fires on
 * release only when the finger moved no more than the touch slop on both axes since the press. In
 * default select mode, selecting one row deselects every sibling in the same parent, which gives
 * single choice.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class CheckSettingItemView extends ConstraintLayout {
    private static final String TAG = CheckSettingItemView.class.getSimpleName();

    private static final int MODE_DEFAULT = 0x00;

    private TextView mainTitleView = null;
    private TextView hintTitleView = null;
    private ImageView rightIconView = null;
    private TextView rightTitleView = null;

    private int selectMode;

    private float downX = 0f;
    private float downY = 0f;
    private final int touchSlop;
    private boolean clickable = true;
    private OnClickListener clickListener = null;

    public CheckSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CheckSettingItemView);
        int baseLayoutId = typedArray.getResourceId(R.styleable.CheckSettingItemView_csv_setting_layout,
                -1);
        // The layout attribute is required; without it construction fails.
        if (-1 == baseLayoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        // Inflates straight into this view, so the looked-up views are its own children.
        inflate(context, baseLayoutId, this);

        mainTitleView = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, baseLayoutId, "view_main_title");

        hintTitleView = findViewById(R.id.view_hint_title);
        ViewUtils.checkViewExists(hintTitleView, R.layout.class, baseLayoutId, "view_hint_title");

        rightTitleView = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, baseLayoutId, "view_right_title");

        rightIconView = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, baseLayoutId, "view_right_icon");

        mainTitleView.setText(typedArray.getString(R.styleable.CheckSettingItemView_csv_title));
        hintTitleView.setText(typedArray.getString(R.styleable.CheckSettingItemView_csv_hint));
        rightIconView.setImageDrawable(typedArray.getDrawable(R.styleable.CheckSettingItemView_csv_right_icon));
        rightTitleView.setText(typedArray.getString(R.styleable.CheckSettingItemView_csv_right_text));

        selectMode = typedArray.getInt(R.styleable.CheckSettingItemView_csv_select_mode, MODE_DEFAULT);

        typedArray.recycle();

        // System touch slop in pixels, used to tell a tap from a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ImageView getRightIconView() {
        return rightIconView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With clicking turned off, the touch is not consumed, so the parent can handle it.
        if (!clickable) {
            return false;
        }

        float upX = event.getX();
        float upY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = upX;
                downY = upY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving outside the view's bounds clears the pressed state.
                if (0 > upX || upX > getMeasuredWidth() || 0 > upY || upY > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (null == clickListener) {
                    break;
                }

                float offsetX = Math.abs(upX - downX);
                float offsetY = Math.abs(upY - downY);
                // Both axes must stay within slop; with slop 8, a press at (10,10) and release at
                // (15,30) moves 20 on Y, so no click fires.
                if (offsetX <= touchSlop & offsetY <= touchSlop) {
                    clickListener.onClick(this);
                }
                break;
        }

        // The touch is consumed only when the view is enabled.
        return isEnabled();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // Kept locally because onTouchEvent checks this flag first.
        this.clickable = clickable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are enabled or disabled together with the row.
        super.setEnabled(enabled);

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            child.setEnabled(enabled);
        }
    }

    public void setHintTitle(String title) {
        hintTitleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here, not passed to super, so only onTouchEvent's slop check calls
        // it.
        clickListener = l;
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state is recorded even when disabled; being disabled only skips the sibling
        // deselection.
        super.setSelected(selected);

        if (!isEnabled()) {
            return;
        }

        if (selected) {
            if (selectMode != MODE_DEFAULT) {
                return;
            }

            ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
                return;
            } else {
                // Siblings get setSelected(false), which returns without touching anything else,
                // so the loop stops after one level.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != this) {
                        child.setSelected(false);
                    }
                }
            }
        }
    }
}
