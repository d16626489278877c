/*
 * Builds a settings entry row from a layout with an icon, a title and a red dot, then applies
 * optional XML attributes to them. Each attribute is applied only when set in XML, so unset ones
 * keep the layout's values. setRedDotVisible later toggles the dot.
 */
package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class EnterPhotoManagerView extends ConstraintLayout {
    private static final String TAG = EnterPhotoManagerView.class.getSimpleName();
    private ImageView redDot;

    public EnterPhotoManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_enter_photo_manager, this);
        ImageView iconView = findViewById(R.id.view_icon);
        TextView titleView = findViewById(R.id.view_title);
        redDot = findViewById(R.id.view_red_dot);

        // The styled attributes array is recycled only after every attribute has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnterPhotoManagerView);
        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_icon)) {
            Drawable drawable = array.getDrawable(R.styleable.EnterPhotoManagerView_enter_icon);
            iconView.setImageDrawable(drawable);
        }

        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_text)) {
            String text = array.getString(R.styleable.EnterPhotoManagerView_enter_text);
            titleView.setText(text);
        }

        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_text_size)) {
            // Read as whole pixels and set with COMPLEX_UNIT_PX so the size is not scaled a second
            // time.
            float textSize = array.getDimensionPixelSize(R.styleable.EnterPhotoManagerView_enter_text_size, 20);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_text_color)) {
            // The attribute has to reference a color or color-state-list resource, since
            // getResourceId returns its id and getColorStateList resolves it.
            int colorId = array.getResourceId(R.styleable.EnterPhotoManagerView_enter_text_color, -1);
            titleView.setTextColor(context.getResources().getColorStateList(colorId));
        }

        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_text_margin_top)) {
            // The cast relies on the title's layout params supporting margins, which
            // ConstraintLayout children's params do.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            lp.topMargin = array.getDimensionPixelSize(R.styleable.EnterPhotoManagerView_enter_text_margin_top, 0);
            titleView.setLayoutParams(lp);
        }

        // Width and height are set independently on the same params object and applied once, so
        // giving only one keeps the other from the layout.
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_icon_width)) {
            lp.width = array.getDimensionPixelSize(R.styleable.EnterPhotoManagerView_enter_icon_width, 60);
        }
        if (array.hasValue(R.styleable.EnterPhotoManagerView_enter_icon_height)) {
            lp.height = array.getDimensionPixelSize(R.styleable.EnterPhotoManagerView_enter_icon_height, 60);
        }
        iconView.setLayoutParams(lp);
        array.recycle();
    }

    public void setRedDotVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the dot keeps its space and the row layout doesn't shift.
        redDot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
