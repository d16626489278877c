/*
 * Lays out RecyclerView items in one horizontal row and, when looping is on, lets the row scroll
 * without end by wrapping from the last adapter position back to 0 and from 0 back to the last.
 * onLayoutChildren rebuilds a three-item run around the current middle child, keeping that child's
 * left edge. On each scroll, scrollHorizontallyBy asks fillByScroll to attach at most one
 * neighbour on the side being scrolled toward, shifts all children by the scroll amount, and lets
 * recycleOffscreenViews drop children more than two content widths beyond either edge. The
 * loopEnabled flag is the only answer canScrollHorizontally gives, so it gates scrolling entirely.
 */
package com.zennetra.picamera.view;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Infinite loop linear layout manager, support horizontal infinite loop scroll.
 */

public class InfiniteLoopLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "InfiniteLoopLayoutManager";
    /**
     * Read by canScrollHorizontally; while false the RecyclerView never asks this manager to
     * scroll, so only the three-item layout from onLayoutChildren shows.
     */
    private boolean loopEnabled = false;

    public InfiniteLoopLayoutManager(boolean enableLoop) {
        super();
        loopEnabled = enableLoop;
    }

    /**
     * Adds at most one child per call, on the right for positive dx and on the left otherwise,
     * measured and placed flush against the current edge child with its top at 0. It returns 0
     * only when there is no edge child; in every other case it returns dx unchanged, whether or
     * not a view was added, so the caller scrolls by the full request.
     */
    private int fillByScroll(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int parentWidth = getWidth()-getPaddingStart()-getPaddingEnd();
        final int childCount = getChildCount();
        if (dx > 0) {
            // scroll starting point of new view at the end of last view
            View lastView = getChildAt(childCount - 1);
            if (lastView == null) {
                return 0;
            }
            int lastPos = getPosition(lastView);

            // if next view will be in display area, make it available
            final int displayEnd = getWidth() - getPaddingEnd() + parentWidth*2;
            if (lastView.getRight() < displayEnd) {
                View newView;
                // loop back to position 0, otherwise add next view
                if (lastPos == state.getItemCount() - 1) {
                    newView = recycler.getViewForPosition(0);
                } else {
                    newView = recycler.getViewForPosition(lastPos + 1);
                }

                addView(newView);
                measureChildWithMargins(newView, 0, 0);

                // layout the new view at the end of last view
                int newViewWidth = getDecoratedMeasuredWidth(newView);
                int newViewHeight = getDecoratedMeasuredHeight(newView);
                layoutDecorated(newView, lastView.getRight(), 0, lastView.getRight() + newViewWidth, newViewHeight);
            }
        } else {
            // scroll starting point of new view at the beginning of first view
            View firstView = getChildAt(0);
            if (firstView == null) {
                return 0;
            }
            int firstViewPos = getPosition(firstView);
            // Mirror of the right side: with width 1000 and no padding, a view is prepended while
            // the first child's left edge is above -2000.
            final int displayStart = getPaddingStart()-parentWidth*2;
            if (firstView.getLeft() > displayStart) {
                View newView;
                // loop to last position, otherwise add previous view
                if (firstViewPos == 0) {
                    newView = recycler.getViewForPosition(getItemCount() - 1);
                } else {
                    newView = recycler.getViewForPosition(firstViewPos - 1);
                }
                // Inserting at index 0 keeps child order equal to screen order, which
                // getChildAt(0) and getChildAt(childCount - 1) rely on as the left and right
                // edges.
                addView(newView, 0);
                measureChildWithMargins(newView, 0, 0);

                // layout the new view at the beginning of first view
                int newViewWidth = getDecoratedMeasuredWidth(newView);
                int newViewHeight = getDecoratedMeasuredHeight(newView);
                layoutDecorated(newView, firstView.getLeft() - newViewWidth, 0, firstView.getLeft(), newViewHeight);
            }
        }
        return dx;
    }

    /**
     * Removes children lying fully outside the same two-widths margin used for filling, but only
     * once more than five are attached, so a short row is never thinned. It iterates from the end
     * because each removal shifts the later indices.
     */
    private void recycleOffscreenViews(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // recycle hidden views which is out of display area
        final int childCount = getChildCount();
        int parentWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        final int displayStart = getPaddingLeft() - parentWidth * 2;
        final int displayEnd = getWidth() - getPaddingRight() + parentWidth * 2;
        if (childCount > 5) {
            for (int iChild = childCount - 1; iChild >= 0; iChild--) {
                View child = getChildAt(iChild);
                if (child == null) {
                    continue;
                }
                if (child.getRight() < displayStart || child.getLeft() > displayEnd) {
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    public void setLoopEnabled(boolean enable) {
        loopEnabled = enable;
    }

    @Override
    public boolean canScrollHorizontally() {
        return loopEnabled;
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        final View child = getChildAt(0);
        if (child == null) {
            return new PointF(0, 0);
        }
        final int firstChildPos = getPosition(child);
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        return new PointF(direction, 0);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // save item in the middle
        View centerView = getChildAt(getChildCount()/2);
        int viewLeft = 0;
        int viewPos = 0;
        if (centerView != null) {
            viewLeft = centerView.getLeft();
            viewPos = getPosition(centerView);
        }

        detachAndScrapAttachedViews(recycler);

        // add 3 items around middle, keep center item always in display area
        final int numToAdd = 3;
        // Runs from viewPos - 1 to viewPos + 1. Any negative index maps to the last item and
        // larger ones wrap by modulo: with viewPos 0 and 5 items the positions are 4, 0, 1.
        for (int ii = viewPos-((numToAdd-1)/2); ii <= viewPos + ((numToAdd-1)/2); ii++) {
            // add view, support loop if possible
            View view;
            int pos;
            if (ii < 0) {
                pos = getItemCount() - 1;
            } else {
                pos = ii % getItemCount();
            }
            view = recycler.getViewForPosition(pos);
            addView(view);
            measureChildWithMargins(view, 0, 0);

            // layout the view in the correct position
            final int width = getDecoratedMeasuredWidth(view);
            final int height = getDecoratedMeasuredHeight(view);
            // Each view is offset by its own width times its distance from the centre: with
            // viewLeft 100 and width 300 the lefts are -200, 100, 400.
            final int left = viewLeft + ((ii-viewPos) * width);
            final int right = left + width;
            layoutDecoratedWithMargins(view, left, 0, right, height);
        }

        recycleOffscreenViews(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A zero delta means there was no edge child, so nothing is shifted or recycled.
        int delta = fillByScroll(dx, recycler, state);
        if (delta == 0) {
            return 0;
        }

        // Content moves opposite to dx: a positive dx shifts every child left.
        offsetChildrenHorizontal(-delta);

        recycleOffscreenViews(recycler, state);
        return delta;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
