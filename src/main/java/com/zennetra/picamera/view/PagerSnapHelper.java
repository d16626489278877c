/*
 * Decides where a RecyclerView comes to rest. SnapHelper calls findTargetSnapPosition to pick one
 * position from the fling velocity, then createScroller to build a short smooth scroller toward
 * it. When a drag settles, findSnapView and calculateDistanceToFinalSnap center the nearest item.
 * Every distance is measured from a child's center to the middle of the layout manager's space.
 * The helper caches OrientationHelper objects per layout manager and keeps the attached
 * RecyclerView, because the scroller needs its context and current layout manager.
 */
package com.zennetra.picamera.view;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * A {@link SnapHelper} that snaps to one item for every fling. Instead of
 * snapping to any position, it only snaps to the next (or previous) position
 * based on the scroll velocity, wrapping around at the ends.
 */
public class PagerSnapHelper extends SnapHelper {
    private static final String LOG_TAG = "PagerSnapHelper";

    private static final int SCROLL_MAX_DURATION_MS = 100;

    /**
     * Cached helpers. Each getter rebuilds its helper when the layout manager it wraps is not the
     * one passed in.
     */
    @Nullable
    private OrientationHelper verticalHelper;

    @Nullable
    private OrientationHelper horizontalHelper;

    /**
     * Set in attachToRecyclerView. createScroller reads the context from it, so the helper has to
     * be attached before a scroller is built.
     */
    private RecyclerView recyclerView;

    static final float MILLISECONDS_PER_INCH = 100f;

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager,
                               OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int startest = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            if (childStart < startest) {
                startest = childStart;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Returns how far the target's center lies past the middle of the space, so scrolling by the
     * result centers it. With clip-to-padding the middle is taken inside the padding; otherwise it
     * is half of getEnd. Example: a child starting at 100 and 200 wide has its center at 200; with
     * no padding and 300 of space the middle is 150, giving 50.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                 @NonNull View targetView, OrientationHelper helper) {

        final int childCenter = helper.getDecoratedStart(targetView) +
                (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }

        return childCenter - containerCenter;
    }

    /**
     * Picks the laid-out child whose center is nearest the middle, using the same middle as
     * distanceToCenter. On a tie the earlier child wins because the comparison is strict. Returns
     * null when no child is laid out.
     */
    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager,
                                OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) +
                    (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Creates the horizontal helper the first time, or again after the layout manager changes, so
     * offsets always come from the manager being measured.
     */
    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * The stored reference follows whatever is passed, including null, before SnapHelper installs
     * or removes its listeners.
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns null when the layout manager cannot report scroll vectors; SnapHelper then does no
     * fling snapping.
     */
    @Override
    protected LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }

        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel. At 420 dpi this is 100 / 420, about 0.24 ms for
                // each pixel.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps the time for any distance. Example: 1000 px at 0.24 ms per pixel would take
                // 240 ms but is cut to 100. calculateTimeForDeceleration builds on this value, so
                // the cap also shortens the final settle.
                return Math.min(SCROLL_MAX_DURATION_MS,
                        super.calculateTimeForScrolling(dx));
            }

            // Once the target is laid out, replaces the default motion with one that lands it
            // exactly centered, timed from the larger axis distance. An already centered child
            // gives 0 on both axes and time 0, so the action is left unchanged.
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                final int[] snapDistances = calculateDistanceToFinalSnap(
                        layoutManager, targetView);

                final int dx = snapDistances[0];
                final int dy = snapDistances[1];

                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }
        };
    }

    /**
     * An axis the layout manager cannot scroll always gets 0.
     */
    @Override
    @Nullable
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Vertical is checked first. Returns null when neither axis scrolls or no child is laid out.
     */
    @Override
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    /**
     * Moves exactly one step from the centered item. A positive velocity on the scrolling axis
     * counts as forward; zero or negative counts as backward. The horizontal velocity is used
     * whenever horizontal scrolling is possible. Returns NO_POSITION for an empty adapter, no
     * laid-out child, or a centered child without a position.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View centerView = null;
        if (layoutManager.canScrollVertically()) {
            centerView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            centerView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }

        if (centerView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int centerPosition = layoutManager.getPosition(centerView);
        if (centerPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        boolean forwardDirection;
        if (layoutManager.canScrollHorizontally()) {
            forwardDirection = velocityX > 0;
        } else {
            forwardDirection = velocityY > 0;
        }
        boolean reverseLayout = false;
        // A vector toward the last item that points in a negative direction means items are laid
        // out reversed, which flips what forward means.
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
                    .computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd != null) {
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }
        // Step one item forward or back, wrapping around at the ends.
        int selectedPosition = reverseLayout != forwardDirection ?
                centerPosition + 1 : centerPosition + itemCount - 1;
        // Adding itemCount - 1 instead of subtracting 1 keeps the value non-negative before the
        // modulo. With 5 items, forward from 4 gives 5 % 5 = 0, and backward from 0 gives 4.
        return selectedPosition % itemCount;
    }
}
