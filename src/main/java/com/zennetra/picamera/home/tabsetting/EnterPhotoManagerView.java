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

        // The indices are positions in the styleable array: 0 icon, 1 icon height, 2 icon width, 3
        // title, 4 title color, 5 title top margin, 6 title size. They must match that array's
        // order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnterPhotoManagerView);
        if (array.hasValue(0)) {
            Drawable drawable = array.getDrawable(0);
            iconView.setImageDrawable(drawable);
        }

        if (array.hasValue(3)) {
            String text = array.getString(3);
            titleView.setText(text);
        }

        if (array.hasValue(6)) {
            float textSize = array.getDimensionPixelSize(6, 20);
            // The value is already in pixels, so PX avoids scaling it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (array.hasValue(4)) {
            // The attribute must reference a color resource, because it is resolved by resource
            // id.
            int colorId = array.getResourceId(4, -1);
            titleView.setTextColor(context.getResources().getColorStateList(colorId));
        }

        if (array.hasValue(5)) {
            // Relies on the title's layout params being MarginLayoutParams.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            lp.topMargin = array.getDimensionPixelSize(5, 0);
            titleView.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        if (array.hasValue(2)) {
            lp.width = array.getDimensionPixelSize(2, 60);
        }
        if (array.hasValue(1)) {
            lp.height = array.getDimensionPixelSize(1, 60);
        }
        iconView.setLayoutParams(lp);
        array.recycle();
    }

    public void setRedDotVisible(boolean visible) {
        // INVISIBLE keeps the dot's space, so hiding it does not shift the layout.
        redDot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
