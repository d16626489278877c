/*
 * ViewGroup that stacks its children top to bottom, each spanning the width minus its horizontal
 * margins, and sets its own height to fit them. It needs a placeholder layout from XML, which is
 * inflated but not added as a child. It also keeps its children in a separate list, updated by
 * addView and onViewRemoved.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class VerticalDragLayout extends ViewGroup implements DragSiblingMarker, DragMarker {

    private static final String TAG = VerticalDragLayout.class.getSimpleName();

    /**
     * Mirror of the children in its own order: a child added at index n goes to position n-1,
     * clamped to 0. addView(View) passes index -1, so it puts each appended child at the front.
     */
    private List<View> childViews = new LinkedList<>();

    private View placeholderView = null;

    public VerticalDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalDragLayout);

        // The constructor throws when drag_placeholder_layout is unset, so XML use must always
        // supply it.
        int placeHolder = a.getResourceId(R.styleable.VerticalDragLayout_drag_placeholder_layout, -1);
        if (-1 == placeHolder) {
            throw new IllegalArgumentException("Must be setup placeholder_layout");
        }

        // Passing this with attachToRoot false gives the placeholder MarginLayoutParams from this
        // layout's XML attributes without adding it.
        placeholderView = LayoutInflater.from(context).inflate(placeHolder, this, false);

        a.recycle();
    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);

        if (null != placeholderView) {
            int insertPos = Math.max(index - 1, 0);
            childViews.add(insertPos, child);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Top and left padding are ignored: the first child starts at its top margin, and each
        // right edge is the width minus the right margin. For example, children 100 and 50 high,
        // with top margin 4 and bottom margin 6, land at 4-104 and 114-164.
        int childCount = getChildCount();
        int childTop = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
            int topM = margin.topMargin;
            int bottomM = margin.bottomMargin;
            int rightM = margin.rightMargin;
            int leftM = margin.leftMargin;
            int childLeft = leftM;
            childTop += topM;
            int childRight = (r - l) - rightM;
            int childBottom = childTop + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childBottom);
            childTop = childBottom + bottomM;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int childTop = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
            int childHeightSpec;
            // A positive height gives an exact spec and wrap_content passes the parent's spec on;
            // 0 and match_parent both throw.
            int childHeight = margin.height;
            if (childHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else if (childHeight == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = heightMeasureSpec;
            }  else {
                throw new IllegalArgumentException("child of R.id." + ViewUtils.findIdName(R.id.class, child.getId())
                        + " height not support match_parent, height: " + margin.height);
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, childHeightSpec, 0);
            // Running total of child heights plus vertical margins, which becomes this layout's
            // height.
            childTop += (child.getMeasuredHeight() + margin.topMargin + margin.bottomMargin);
        }

        int heightSpec = MeasureSpec.makeMeasureSpec(childTop, MeasureSpec.EXACTLY);
        int sizeMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight= MeasureSpec.getSize(heightMeasureSpec);
        // Height is forced EXACTLY to the total plus bottom padding, ignoring the parent's limit.
        // Children 100 and 50 high with margins 4 and 6 total 170, and bottom padding 8 gives 178.
        heightSpec = MeasureSpec.makeMeasureSpec(childTop + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void onViewRemoved(View child) {
        // Drops the removed child from the mirror list.
        childViews.remove(child);
    }
}
