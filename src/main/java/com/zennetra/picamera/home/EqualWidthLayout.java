/*
 * Lays out its children side by side in one row, each given an equal share of this view's width
 * and its full height, and lets one child at a time be marked selected.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class EqualWidthLayout extends ViewGroup {
    private static final String TAG = EqualWidthLayout.class.getSimpleName();

    public EqualWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the view passed in ends up selected; null or a view that is not a child clears every
     * child.
     */
    public void setSelectedChild(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child == v);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }
        int height = b - t;
        // Integer division leaves the remainder unused at the right edge: 1000 px over 3 children
        // gives 333 px each and 1 px spare.
        int width = (r - l) / count;

        int left = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + width, height);
            left += width;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }
        // Children get EXACTLY specs matching the slots onLayout gives them, so their own layout
        // params do not change their size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / count, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }
}
