/*
 * A vertical stack container that places each non-gone child below the previous one, respecting
 * margins and padding, and paints solid divider lines between the children. Per
 * csl_divider_inside, dividers either take their own gap or overlap the bottom of each child. The
 * last divider is drawn, and has space reserved, only when dividerAtEnd is set. onMeasure,
 * onLayout and dispatchDraw share the same gap arithmetic, so the dividers land where space was
 * left. It also draws the pressed child last and exposes getDividerRect so a child can paint its
 * background over the nearby divider area.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;

import java.util.LinkedList;
import java.util.List;

public class CommonSettingLayout extends ViewGroup {
    private static final String tag = CommonSettingLayout.class.getSimpleName();

    /**
     * When true, dividers cover the bottom dividerHeight rows of each child and take no space;
     * when false, dividerHeight pixels are inserted between children.
     */
    private boolean dividerInside = false;
    private boolean dividerAtEnd = false;
    private int dividerColor = Color.BLACK;
    private int dividerHeight = 0;
    /**
     * Insets of each divider from the layout's left and right edges; padding is not added to them.
     */
    private int dividerStart = 0;
    private int dividerEnd = 0;
    private Paint dividerPaint = new Paint();
    private Rect dividerRect = new Rect();
    /**
     * Rebuilt on every draw so the index test can find the last visible child while skipping gone
     * ones.
     */
    private List<View> visibleChildren = new LinkedList<>();

    public CommonSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children such as CommonSettingItemWithHintView paint backgrounds outside their own
        // bounds into the divider area, and clipping would cut that off.
        setClipChildren(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingLayout);
        dividerInside = a.getBoolean(R.styleable.CommonSettingLayout_csl_divider_inside, false);
        dividerAtEnd = a.getBoolean(R.styleable.CommonSettingLayout_csl_divider_at_end, false);
        dividerColor = a.getColor(R.styleable.CommonSettingLayout_csl_divider_color, Color.BLACK);
        dividerHeight = a.getDimensionPixelSize(R.styleable.CommonSettingLayout_csl_divider_height, 0);
        dividerStart = a.getDimensionPixelSize(R.styleable.CommonSettingLayout_csl_divider_start, 0);
        dividerEnd = a.getDimensionPixelSize(R.styleable.CommonSettingLayout_csl_divider_end, 0);
        a.recycle();

        dividerPaint.setColor(dividerColor);
    }

    /**
     * Gives the child's bounds in this layout's coordinates, grown upward by dividerHeight and,
     * for outside dividers, downward too. Example: with outside dividers of 2px and a child at top
     * 100, bottom 200, the rect runs from top 98 to bottom 202.
     */
    public void getDividerRect(View childView, Rect rect) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (dividerInside) {
            left = childView.getLeft();
            top = childView.getTop() - dividerHeight;
            right = childView.getRight();
            bottom = childView.getBottom();
        } else {
            left = childView.getLeft();
            top = childView.getTop() - dividerHeight;
            right = childView.getRight();
            bottom = childView.getBottom() + dividerHeight;
        }
        rect.set(left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int count = getChildCount();
        final int width = getWidth();
        visibleChildren.clear();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (View.GONE != child.getVisibility()) {
                visibleChildren.add(child);
            }
        }
        final int size = visibleChildren.size();
        for (int index = 0; index < size; ++index) {
            final View child = visibleChildren.get(index);

            if (dividerInside) {
                // Inside mode covers the child's last dividerHeight rows; outside mode fills the
                // gap onLayout left below it. Both are painted after the children, so they sit on
                // top.
                dividerRect.set(dividerStart, child.getBottom() - dividerHeight, width - dividerEnd, child.getBottom());
            } else {
                dividerRect.set(dividerStart, child.getBottom(), width - dividerEnd, child.getBottom() + dividerHeight);
            }
            // Every visible child except the last gets a divider. The last one gets it only with
            // dividerAtEnd, which matches the height onMeasure reserved.
            if ((index < (size - 1)) || dividerAtEnd) {
                canvas.drawRect(dividerRect, dividerPaint);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Margin params are required because onMeasure and onLayout cast every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // If several children are pressed, the last one found wins.
        int pressIconIndex = -1;
        for (int index = 0; index < childCount; ++index) {
            final View child = getChildAt(index);
            if (child.isPressed()) {
                pressIconIndex = index;
            }
        }
        if (-1 == pressIconIndex) {
            return super.getChildDrawingOrder(childCount, i);
        }
        // Moves the pressed child to the end of the drawing order and shifts the later ones up by
        // one. Example: four children with index 1 pressed draw in the order 0, 2, 3, 1, so its
        // overflowing background paints over its neighbours.
        if (i < pressIconIndex) {
            return i;
        }
        if (i < (childCount - 1)) {
            return (i + 1);
        }
        return pressIconIndex;
    }

    @Override
    protected boolean isChildrenDrawingOrderEnabled() {
        // Without this, the framework ignores getChildDrawingOrder.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //2.确定子View的大小和位置
        final int childCount = getChildCount();
        int currentTop = getPaddingTop();
        boolean firstVisible = true;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            currentTop += lp.topMargin;
            // Outside dividers get a dividerHeight gap before every visible child except the
            // first. No trailing gap is added here, so room for an end divider comes only from the
            // measured height.
            if (!dividerInside && !firstVisible) {
                currentTop += dividerHeight;
            }
            firstVisible = false;
            final int bottom = currentTop + child.getMeasuredHeight();
            // Each child spans the full width, less padding and its own horizontal margins,
            // whatever its measured width.
            child.layout(lp.leftMargin + getPaddingLeft(), currentTop, r - l - getPaddingRight() - lp.rightMargin, bottom);
            currentTop = bottom + lp.bottomMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;

        //1.测量子View的大小
        //获取子元素的个数
        final int count = getChildCount();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The height is passed as UNSPECIFIED, so each child takes its natural height, and the
        // total may exceed what the parent offered.
        int myHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
        int visibleCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, myHeightSpec, 0);

            height += margin.topMargin + child.getMeasuredHeight() + margin.bottomMargin;
            width = Math.max(width, margin.leftMargin + child.getMeasuredWidth() + margin.rightMargin);
            visibleCount = visibleCount + 1;
            if (!dividerInside) {
                height += dividerHeight;
            }
        }
        // One divider was counted per visible child, and the trailing one is removed unless an end
        // divider is wanted. Example: three 100px children with 2px outside dividers give 300 + 6
        // - 2 = 304, or 306 with dividerAtEnd, before padding.
        if (!dividerInside && !dividerAtEnd && (visibleCount > 0)) {
            height -= dividerHeight;
        }

        // With no visible children, the default ViewGroup measurement applies instead of a zero
        // height.
        if (0 == visibleCount) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            //父布局根据子View的大小
            width = width + getPaddingLeft() + getPaddingRight();
            height = height + getPaddingTop() + getPaddingBottom();
            // The incoming spec sizes are not used here: width is the widest child with margins
            // plus padding, and height is the stacked total plus padding.
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setDividerAtEnd(boolean atEnd) {
        dividerAtEnd = atEnd;
        // A new layout pass is needed because the trailing divider changes the measured height.
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
