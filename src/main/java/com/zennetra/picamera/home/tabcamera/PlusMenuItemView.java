/*
 * A clickable menu row that inflates its own layout and fills its icon and title from the
 * plus_icon and plus_title XML attributes.
 */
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

        // Clickable so the row takes touch and click events itself instead of passing them on to
        // its parent.
        setClickable(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlusMenuItemView);
        // The icon and the title are each applied only when set; otherwise the layout's own value
        // stays.
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.PlusMenuItemView_plus_icon);
        if (iconDrawable != null) {
            ImageView iconImage = findViewById(R.id.view_icon);
            iconImage.setImageDrawable(iconDrawable);
        }

        String title = typedArray.getString(R.styleable.PlusMenuItemView_plus_title);
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = findViewById(R.id.view_title);
            titleText.setText(title);
        }
        // Returns the attribute array to the framework; this must come after the last read from
        // typedArray.
        typedArray.recycle();
    }
}
