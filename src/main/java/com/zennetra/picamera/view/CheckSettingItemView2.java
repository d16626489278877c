/*
 * A settings row with a main title, right text and icon, inflated from the layout given by
 * csv2_setting_layout and filled from XML attributes. A click fires on release only when the
 * finger moved no more than the touch slop on both axes, and the listener is called only by
 * onTouchEvent. Selection is refused while disabled; in default select mode, selecting one row
 * deselects all its siblings.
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

/**
 * 操作标题选项View。
 * 左侧为主标题，右侧为操作文字与图标。
 */
public class CheckSettingItemView2 extends ConstraintLayout {
    private static final String TAG = CheckSettingItemView2.class.getSimpleName();

    private static final int MODE_DEFAULT = 0x00;
    //todo:扩展
    private static final int MODE_SELECT = 0x01;

    private TextView mainTitleView = null;
    private ImageView rightIconView = null;
    private TextView rightTitleView = null;

    private int selectMode;
    private final int touchSlop;
    private float downX;
    private float downY;
    private OnClickListener clickListener = null;

    public CheckSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CheckSettingItemView2);
        int baseLayoutId = typedArray.getResourceId(R.styleable.CheckSettingItemView2_csv2_setting_layout,
                -1);
        // The layout attribute is required; without it construction fails.
        if (-1 == baseLayoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        inflate(context, baseLayoutId, this);
        mainTitleView = findViewById(R.id.view_main_title);
        ViewUtils.checkViewExists(mainTitleView, R.layout.class, baseLayoutId, "view_main_title");
        rightTitleView = findViewById(R.id.view_right_title);
        ViewUtils.checkViewExists(rightTitleView, R.layout.class, baseLayoutId, "view_right_title");
        rightIconView = findViewById(R.id.view_right_icon);
        ViewUtils.checkViewExists(rightIconView, R.layout.class, baseLayoutId, "view_right_icon");

        mainTitleView.setText(typedArray.getString(R.styleable.CheckSettingItemView2_csv2_title));
        rightIconView.setImageDrawable(typedArray.getDrawable(R.styleable.CheckSettingItemView2_csv2_right_icon));
        rightTitleView.setText(typedArray.getString(R.styleable.CheckSettingItemView2_csv2_right_text));

        selectMode = typedArray.getInt(R.styleable.CheckSettingItemView2_csv2_select_mode, MODE_DEFAULT);

        typedArray.recycle();

        // System touch slop in pixels, used to tell a tap from a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }


    public ImageView getRightIconView() {
        return rightIconView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving outside the view's bounds clears the pressed state.
                if (0 > currentX || currentX > getMeasuredWidth() || 0 > currentY || currentY > getMeasuredHeight()) {
                    setPressed(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                // With no listener, the release only reports whether the view is enabled.
                if (null == clickListener) {
                    return isEnabled();
                }

                float offsetX = Math.abs(currentX - downX);
                float offsetY = Math.abs(currentY - downY);
                // Both axes must stay within slop; with slop 8, a release 5px right and 3px down
                // of the press counts as a click.
                if (offsetX <= touchSlop & offsetY <= touchSlop) {
                    clickListener.onClick(this);
                }

                break;

            default:
                break;
        }

        // The touch is consumed only when the view is enabled.
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are enabled or disabled together with the row.
        super.setEnabled(enabled);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setEnabled(enabled);
        }

    }

    public void setMainTitle(String mainTitle) {
        mainTitleView.setText(mainTitle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored here instead of passed to super, so clicks come only from the slop check in
        // onTouchEvent.
        clickListener = l;
    }


    @Override
    public void setSelected(boolean selected) {

        // refuse selected action when its disabled.
        if (!isEnabled()) {
            return;
        }

        // Only the default mode enforces single choice, and deselecting never touches the
        // siblings.
        super.setSelected(selected);
        if (!selected || selectMode != MODE_DEFAULT) {
            return;
        }

        //取消平级view的选中状态
        ViewGroup parent = (ViewGroup) getParent();
        if (null == parent) {
            return;
        }

        // Siblings are deselected with setSelected(false), which returns early in them, so there
        // is no further recursion.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == this) {
                continue;
            }

            child.setSelected(false);
        }
    }
}
