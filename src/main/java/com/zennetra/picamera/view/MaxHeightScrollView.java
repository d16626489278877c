/*
 * ScrollView whose height is capped by a maxHeight read from XML.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zennetra.picamera.R;

/**
 * A scroll view that controlled by max height value.
 */
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight = 0;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // Falls back to 600 pixels when the attribute is absent.
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_mhs_max_height, 600);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced rather than combined: even with an exact parent
        // height of 1000, the view measures at most maxHeight, and shorter content makes it
        // shorter.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
