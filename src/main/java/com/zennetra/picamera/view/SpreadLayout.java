/*
 * Positions its non-GONE children in one row or column and spreads them along the main axis in one
 * of three modes: equal gaps around them, equal gaps between them, or grouped in the center with a
 * fixed spacing. onMeasure and onLayout each branch on orientation into a matching horizontal or
 * vertical method. Measuring sums each child's size plus margins along the main axis and takes the
 * largest along the cross axis; layout then shares out the leftover main-axis space. Every child
 * must carry MarginLayoutParams, which the layout-params overrides guarantee, and an optional
 * listener can override the order in which children are drawn.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

/**
 * Lays out its children in a single row or column, spreading them along the main axis
 * either with space around them, space between them, or centered with a fixed spacing.
 */
public class SpreadLayout extends ViewGroup {

    private static final String TAG = SpreadLayout.class.getSimpleName();
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    /**
     * The mode constants start at 1 and are compared against childSpreadLayout in both layout
     * methods; any other value leaves the children unpositioned.
     */
    public static final int MODE_SPACE_AROUND = 1;
    public static final int MODE_SPACE_BETWEEN = 2;
    public static final int MODE_CENTER = 3;
    /**
     * Holds the spl_text attribute, set to an empty string when absent or empty so it is not null
     * after construction.
     */
    protected String text = null;
    private int orientation = ORIENTATION_HORIZONTAL;
    private int childSpreadLayout = MODE_SPACE_AROUND;
    /**
     * Read only by the horizontal SPACE_AROUND and SPACE_BETWEEN branches. When false, each
     * child's box starts crossOffset pixels below the top, so the child's own top is crossOffset
     * plus its top margin.
     */
    private boolean centerCross = true;
    private int crossOffset = 0;
    /**
     * Pixel gap between adjacent children, used only in MODE_CENTER.
     */
    private int spacing = 0;
    private OnChildDrawingOrderListener childDrawingOrderCallback = null;

    public SpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to horizontal, space-around, zero spacing, centered cross
        // axis and zero offset; the TypedArray is recycled once all values are read.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpreadLayout);
        text = array.getString(R.styleable.SpreadLayout_spl_text);
        orientation = array.getInt(R.styleable.SpreadLayout_spl_orientation, ORIENTATION_HORIZONTAL);
        childSpreadLayout = array.getInt(R.styleable.SpreadLayout_spl_child_spread, MODE_SPACE_AROUND);
        spacing = array.getDimensionPixelSize(R.styleable.SpreadLayout_spl_spacing, 0);
        centerCross = array.getBoolean(R.styleable.SpreadLayout_spl_center_cross, true);
        crossOffset = array.getDimensionPixelSize(R.styleable.SpreadLayout_spl_cross_offset, 0);
        array.recycle();
        // An spl_orientation value other than 0 or 1 makes inflation fail with PickerException.
        checkOrientation(orientation);

        if (TextUtils.isEmpty(text)) {
            text = "";
        }
    }

    private void checkOrientation(int orientation) {
        if ((orientation != ORIENTATION_HORIZONTAL) && (orientation != ORIENTATION_VERTICAL)) {
            throw new PickerException("onMeasure, unsupport orientation: " + orientation);
        }
    }

    /**
     * Works in two passes: the first sums the widths plus margins of visible children and counts
     * them, and the second places them. l, t, r and b are in the parent's coordinates, so only the
     * differences r - l and b - t are used to get this view's size.
     */
    private void layoutHorizontal(int l, int t, int r, int b) {
        int parentHeight = b - t;
        int childCount = getChildCount();
        int parentLeft = getPaddingLeft();
        int parentRight = r - l - getPaddingRight();
        int childTotalWidth = 0;
        int childOfViewNum = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            childTotalWidth += child.getMeasuredWidth() + childLp.leftMargin + childLp.rightMargin;
            AppLog.error(TAG, "childTotalWidth:" + childTotalWidth);
            childOfViewNum++;
        }

        if (childSpreadLayout == MODE_SPACE_AROUND) {
            // Clamped at zero when the children overflow, so they are then packed edge to edge
            // from the left padding.
            int blankWidth = Math.max(0, parentRight - parentLeft - childTotalWidth);
            // Example: an inner width of 400 with 100 of children across 3 views gives a blank of
            // 300 and a gap of 300 / 4 = 75 before each child. The remainder of the integer
            // division stays after the last child.
            int spaceAroundWidth = blankWidth / (childOfViewNum + 1);
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                // Example: height 100 and a child of 40 with margins of 5 and 5 gives (100 - 50) /
                // 2 = 25, so the child is laid out at 25 + 5 = 30.
                int childTop = centerCross ? Math.max(0, (parentHeight - (childLp.topMargin + childHeight + childLp.bottomMargin)) / 2) : crossOffset;
                int childLeft = parentLeft + spaceAroundWidth + childLp.leftMargin;
                int childRight = childLeft + childWidth;
                int childBottom = childTop + childLp.topMargin + childHeight;
                child.layout(childLeft, childTop + childLp.topMargin, childRight, childBottom);
                // The cursor moves past the right margin, so the next gap is measured from the
                // margin edge rather than from the child.
                parentLeft = childRight + childLp.rightMargin;//next
            }
        } else if (childSpreadLayout == MODE_SPACE_BETWEEN) {
            int blankWidth = Math.max(0, parentRight - parentLeft - childTotalWidth);
            // Dividing by n - 1 puts the first child at the left padding and the last at the right
            // padding; a blank of 300 over 3 children gives gaps of 150. With one child the guard
            // avoids dividing by zero and the child sits at the left.
            int spaceAroundWidth = childOfViewNum > 1 ? blankWidth / (childOfViewNum - 1) : 0;
            int index = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                int childTop = centerCross ? Math.max(0, (parentHeight - (childLp.topMargin + childHeight + childLp.bottomMargin)) / 2) : crossOffset;
                int childLeft = parentLeft + childLp.leftMargin;
                // No gap is added before the first visible child.
                if (index > 0) {
                    childLeft += spaceAroundWidth;
                }
                int childRight = childLeft + childWidth;
                int childBottom = childTop + childLp.topMargin + childHeight;
                child.layout(childLeft, childTop + childLp.topMargin, childRight, childBottom);
                parentLeft = childRight + childLp.rightMargin;
                index++;
            }
        } else if(childSpreadLayout == MODE_CENTER) {
            // Not clamped. Example: inner width 400, children 100, 3 children and spacing 20 gives
            // 400 - 100 - 40 = 260, so the group starts 130 pixels past the left padding.
            int blankWidth = parentRight - parentLeft - childTotalWidth - spacing * (childOfViewNum - 1);
            // The left padding is added after halving, so the group is centered within the content
            // area; max keeps the start from going left of this view when the group overflows.
            int childLeft = Math.max(0, blankWidth / 2 + getPaddingLeft());
            boolean first = true;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                // This mode always centers on the cross axis and ignores centerCross and
                // crossOffset.
                int childTop = Math.max(0, (parentHeight - (childLp.topMargin + childHeight + childLp.bottomMargin)) / 2);

                // The spacing is added only between children, never before the first one.
                if (first) {
                    childLeft += childLp.leftMargin;
                    first = false;
                } else {
                    childLeft += spacing + childLp.leftMargin;
                }
                int childRight = childLeft + childWidth;
                int childBottom = childTop + childLp.topMargin + childHeight;
                child.layout(childLeft, childTop + childLp.topMargin, childRight, childBottom);
                childLeft = childRight + childLp.rightMargin;//next
            }
        }
    }

    /**
     * Mirrors layoutHorizontal with the axes swapped. Every mode centers children horizontally,
     * and centerCross and crossOffset are not used.
     */
    private void layoutVertical(int l, int t, int r, int b) {
        int parentWidth = r - l;
        int childCount = getChildCount();
        int parentTop = getPaddingTop();
        int parentBottom = b - t - getPaddingBottom();
        AppLog.debug(TAG, "parentTop: " + parentTop + ", parentBottom: " + parentBottom);
        int childTotalHeight = 0;
        int childOfViewNum = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            childTotalHeight += child.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin;
            childOfViewNum++;
        }

        if (childSpreadLayout == MODE_SPACE_AROUND) {
            int blankHeight = Math.max(0, parentBottom - parentTop - childTotalHeight);
            int spaceAroundHeight = blankHeight / (1 + childOfViewNum);
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                // Example: width 200 and a child of 100 with margins of 10 and 10 gives 10 + (200
                // - 120) / 2 = 50.
                int childLeft = childLp.leftMargin + Math.max(0, (parentWidth - (childLp.leftMargin + childWidth + childLp.rightMargin)) / 2);
                int childRight = childLeft + childWidth;
                // Unlike the horizontal path, the top margin is already part of childTop, so
                // layout receives childTop unchanged.
                int childTop = parentTop + spaceAroundHeight + childLp.topMargin;
                int childBottom = childTop + childHeight;
                child.layout(childLeft, childTop, childRight, childBottom);
                parentTop = childBottom + childLp.bottomMargin;//next
            }
        } else if (childSpreadLayout == MODE_SPACE_BETWEEN) {
            int blankHeight = Math.max(0, parentBottom - parentTop - childTotalHeight);
            // Same n - 1 split as the horizontal case, with the guard for a single child.
            int spaceAroundHeight = childOfViewNum > 1 ? blankHeight / (childOfViewNum - 1) : 0;
            int index = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                int childLeft = childLp.leftMargin + Math.max(0, (parentWidth - (childLp.leftMargin + childWidth + childLp.rightMargin)) / 2);
                int childRight = childLeft + childWidth;
                int childTop = parentTop + childLp.topMargin;
                if (index > 0) {
                    childTop += spaceAroundHeight;
                }
                int childBottom = childTop + childHeight;
                child.layout(childLeft, childTop, childRight, childBottom);
                parentTop = childBottom + childLp.bottomMargin;//next
                index++;
            }
        } else if (childSpreadLayout == MODE_CENTER) {
            // Same unclamped centering as the horizontal center mode: the blank is halved and then
            // offset by the top padding.
            int blankHeight = parentBottom - parentTop - childTotalHeight - spacing * (childOfViewNum - 1);
            int childTop = Math.max(0, blankHeight / 2 + getPaddingTop());

            boolean first = true;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (View.GONE == child.getVisibility()) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();

                int childLeft = childLp.leftMargin + Math.max(0, (parentWidth - (childLp.leftMargin + childWidth + childLp.rightMargin)) / 2);
                int childRight = childLeft + childWidth;

                if (first) {
                    childTop += childLp.topMargin;
                    first = false;
                } else {
                    childTop += spacing + childLp.topMargin;
                }

                int childBottom = childTop + childHeight;
                child.layout(childLeft, childTop, childRight, childBottom);
                childTop = childBottom + childLp.bottomMargin;
            }
        }
    }

    /**
     * Each visible child is measured against the full parent specs with zero used space, so
     * earlier children do not shrink what later ones are offered. The result is the summed widths
     * plus margins and padding by the tallest child plus margins and padding.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int childTotalWidth = 0;
        int childMaxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            // childCount includes GONE children, so a match_parent width throws whenever the group
            // holds more than one child, visible or not; a lone child may match the parent.
            if (ViewGroup.LayoutParams.MATCH_PARENT == childLp.width && childCount > 1) {
                throw new PickerException("Unsupported layout_width to match_parent " +
                        "while orientation is horizontal when child count > 1");
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            childTotalWidth += child.getMeasuredWidth() + childLp.leftMargin + childLp.rightMargin;
            childMaxHeight = Math.max(childMaxHeight, child.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin);
        }

        childTotalWidth += (getPaddingLeft() + getPaddingRight());
        childMaxHeight += getPaddingTop() + getPaddingBottom();

        // resolveSize returns the EXACTLY size as given, caps the content size at an AT_MOST
        // limit, and uses the content size when unspecified.
        setMeasuredDimension(resolveSize(childTotalWidth, widthMeasureSpec), resolveSize(childMaxHeight, heightMeasureSpec));
    }

    /**
     * Mirrors measureHorizontal: heights are summed along the main axis and the widest child sets
     * the width.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        int childTotalHeight = 0;
        int childMaxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            // As in the horizontal case, GONE children count toward childCount for this check.
            if (ViewGroup.LayoutParams.MATCH_PARENT == childLp.height && childCount > 1) {
                throw new PickerException("Unsupported layout_height to match_parent " +
                        "while orientation is vertical when child count > 1");
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            childMaxWidth = Math.max(childMaxWidth, child.getMeasuredWidth() + childLp.leftMargin + childLp.rightMargin);
            childTotalHeight += child.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin;
        }

        childTotalHeight += (getPaddingTop() + getPaddingBottom());
        childMaxWidth += getPaddingLeft() + getPaddingRight();

        setMeasuredDimension(resolveSize(childMaxWidth, widthMeasureSpec), resolveSize(childTotalHeight, heightMeasureSpec));
    }

    /**
     * Layout and measure cast every child's params to MarginLayoutParams, so children added
     * without params, with plain params, or inflated from XML, must receive that type.
     */
    @Override
    protected ViewGroup.MarginLayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returning false for params that are not margin params makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over from plain params; the margins start at zero.
        return new ViewGroup.MarginLayoutParams(p);
    }

    /**
     * The spacing value is stored as given and used directly as pixels in the center-mode
     * arithmetic. requestLayout re-runs measure and layout so the new mode takes effect.
     */
    public void setLayoutModeAndSpacing(int mode, int spaceDp) {
        childSpreadLayout = mode;
        spacing = spaceDp;
        requestLayout();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        // Reads layout_width, layout_height and the layout_margin attributes of children inflated
        // from XML.
        return new ViewGroup.MarginLayoutParams(getContext(), attributeSet);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        if (childDrawingOrderCallback != null) {
            return childDrawingOrderCallback.onGetChildDrawingOrder(childCount, index);
        }
        return super.getChildDrawingOrder(childCount, index);
    }

    public int getChildSpreadLayout() {
        return childSpreadLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Any orientation other than the two constants, which setOrientation can store, lays out
        // nothing.
        if (orientation == ORIENTATION_HORIZONTAL) { // horizontal
            layoutHorizontal(l, t, r, b);
        } else if (ORIENTATION_VERTICAL == orientation) { // vertical
            layoutVertical(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        } else if (ORIENTATION_VERTICAL == orientation) {
            measureVertical(widthMeasureSpec,heightMeasureSpec);
        }
    }

    /**
     * Sets a listener for changing the order of views as they are drawn.
     * @param callback An interface for changing the order of views when they are drawn.
     */
    public void setChildDrawingOrderCallback(@Nullable OnChildDrawingOrderListener callback) {
        // Setting the same listener again is a no-op.
        if(childDrawingOrderCallback == callback) {
            return;
        }
        childDrawingOrderCallback = callback;
        // Custom drawing order is only enabled while a callback is set.
        setChildrenDrawingOrderEnabled((childDrawingOrderCallback != null));
    }

    /**
     * Resets the spacing to 0, so center mode then places children edge to edge.
     */
    public void setChildLayoutMode(int mode) {
        setLayoutModeAndSpacing(mode, 0);
    }

    /**
     * Does not request a layout; the new mode applies on the next layout pass.
     */
    public void setChildSpreadLayout(int childSpreadLayout) {
        this.childSpreadLayout = childSpreadLayout;
    }

    /**
     * Not checked by checkOrientation, and no layout is requested; onMeasure and onLayout act only
     * on the two orientation constants.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    /**
     * A callback interface used to specify a particular order for drawing views.
     */
    public interface OnChildDrawingOrderListener {
        /**
         * Returns the index of the child to draw for the given drawing iteration.
         * @param childCount the total number of children.
         * @param currentDrawingIteration the current drawing iteration.
         * @return The index of the child that should be drawn.
         */
        int onGetChildDrawingOrder(int childCount, int currentDrawingIteration);
    }
}
