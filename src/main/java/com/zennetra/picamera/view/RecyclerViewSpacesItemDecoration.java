/*
 * A RecyclerView item decoration that gives every item the same fixed pixel offsets on each side,
 * and getItemOffsets copies them into the offset rectangle for each item. The offsets are set at
 * construction and default to zero, so a constructor that sets one edge leaves the other three at
 * zero.
 */
package com.zennetra.picamera.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.StringDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TOP_DECORATION = "top_decoration";
    public static final String BOTTOM_DECORATION = "bottom_decoration";
    public static final String LEFT_DECORATION = "left_decoration";
    public static final String RIGHT_DECORATION = "right_decoration";

    /**
     * Limits the edge argument to the four constants for lint checks only; source retention means
     * nothing checks the value at run time.
     */
    @StringDef({TOP_DECORATION, BOTTOM_DECORATION, LEFT_DECORATION, RIGHT_DECORATION})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Edge {}

    private int top = 0;
    private int bottom = 0;
    private int left = 0;
    private int right = 0;

    /**
     * @param space bottom spacing
     */
    private RecyclerViewSpacesItemDecoration(int space){
        this.bottom = space;
    }

    /**
     * Arguments come in right, top, left, bottom order, which differs from the field order, so
     * callers must pass them in that order.
     */
    public RecyclerViewSpacesItemDecoration(int right, int top, int left, int bottom) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Sets only the named edge. Any other string goes to the default branch and leaves every
     * offset at zero. A null edge throws, because a switch on a String dereferences it.
     */
    public RecyclerViewSpacesItemDecoration(@Edge String edge, int space) {
        switch (edge) {
            case TOP_DECORATION:
                top = space;
                break;
            case BOTTOM_DECORATION:
                bottom = space;
                break;
            case LEFT_DECORATION:
                left = space;
                break;
            case RIGHT_DECORATION:
                right = space;
                break;
            default:
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every side is overwritten with the stored values, so whatever the superclass wrote is
        // replaced and item position plays no part.
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
