/*
 * TextView that always reports itself as focused.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView runs marquee scrolling only for a focused or selected view, so returning true lets
     * a marquee-ellipsized line scroll without holding real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
