/*
 * FrameLayout that creates its own empty FrameLayout as child 0 and accepts one more child, from
 * XML or code. Its drawing-order override reverses the child order.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragRootLayout extends FrameLayout implements RootLayoutMarker {

    private static final String TAG = DragRootLayout.class.getSimpleName();

    private FrameLayout contentView;

    public DragRootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        contentView = new FrameLayout(context);
        addView(contentView);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // contentView takes one slot in the constructor, leaving one for a general child,
        // including XML children.
        if (getChildCount() >= 2) {
            throw new IllegalStateException("DragRootLayout can host only one general child.");
        }
        super.addView(child, index, params);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (childCount > 1) {
            // Reverses the order: with two children, step 0 returns child 1 and step 1 returns
            // child 0, so the internal content view comes last.
            return childCount - 1 - i;
        } else {
            return i;
        }
    }
}
