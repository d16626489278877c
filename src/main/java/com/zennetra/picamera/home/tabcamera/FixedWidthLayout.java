/*
 * ViewGroup that sizes itself from the incoming specs and measures each child against its own
 * width without placing it.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixedWidthLayout extends ViewGroup implements DragMarker, DragSiblingMarker {

    private static final String TAG = FixedWidthLayout.class.getSimpleName();

    public FixedWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Empty, so children are measured but this class never calls layout on them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View's default measurement sets this layout's size from the specs alone, independent of
        // its children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child gets the same size, but UNSPECIFIED lets a child measure wider than this
            // layout; height is derived from the parent's height spec.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);

            measureChildWithMargins(child, childWidthSpec, 0, heightMeasureSpec, 0);
        }
    }
}
