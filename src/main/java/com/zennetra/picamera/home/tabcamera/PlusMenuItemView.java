package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

public class PlusMenuItemView extends RelativeLayout {
    public PlusMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.item_home_plus_menu_view, this);

        setClickable(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlusMenuItemView);
        // Index 0 is the icon and index 1 is the title in the PlusMenuItemView styleable. Each is
        // applied only when it is set; otherwise the layout's own value stays.
        Drawable iconDrawable = typedArray.getDrawable(0);
        if (iconDrawable != null) {
            ImageView iconImage = findViewById(R.id.view_icon);
            iconImage.setImageDrawable(iconDrawable);
        }

        String title = typedArray.getString(1);
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = findViewById(R.id.view_title);
            titleText.setText(title);
        }
        // The TypedArray must be recycled once both attributes have been read.
        typedArray.recycle();
    }
}
