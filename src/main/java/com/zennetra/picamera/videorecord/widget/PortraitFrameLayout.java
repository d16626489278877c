/*
 * Frame layout that keeps the width it is measured with and forces a 9:16 portrait height from it.
 */
package com.zennetra.picamera.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PortraitFrameLayout extends FrameLayout {
    public PortraitFrameLayout(@NonNull Context context) {
        super(context);
    }

    public PortraitFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Dividing before multiplying rounds the height down to a multiple of 16: width 1080 gives
        // 1920, and width 100 gives 6 * 16... 11 * 16 = 176. Children were already measured by
        // super against the original height spec.
        int height = width / 9 * 16;
        setMeasuredDimension(width, height);
    }
}
