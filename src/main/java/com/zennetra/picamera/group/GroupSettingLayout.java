/*
 * Stacks its children vertically, each as wide as the layout minus its horizontal margins, and
 * paints a horizontal divider of divider_height pixels in the gap between each pair. onMeasure
 * sizes the layout to the widest child and to the sum of the child heights plus the gaps. onLayout
 * places the children using the same gaps, and dispatchDraw fills each gap after the children have
 * been drawn.
 */
package com.zennetra.picamera.group;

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

public class GroupSettingLayout extends ViewGroup {

    private static final String TAG = GroupSettingLayout.class.getSimpleName();
    private int dividerColor = Color.BLACK;
    private int spacing = 0;
    private int dividerHeight = 0;
    private Paint dividerPaint = new Paint();
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private Rect dividerRect = new Rect();

    /**
     * Divider color, height and left/right insets come from the GroupSettingLayout styleable
     * attributes; any missing one falls back to black or zero.
     */
    public GroupSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupSettingLayout);
        dividerColor= a.getColor(R.styleable.GroupSettingLayout_divider_color,Color.BLACK);
        dividerHeight = a.getDimensionPixelSize(R.styleable.GroupSettingLayout_divider_height,0);
        paddingLeft = a.getDimensionPixelSize(R.styleable.GroupSettingLayout_divider_padding_left,0);
        paddingRight = a.getDimensionPixelSize(R.styleable.GroupSettingLayout_divider_padding_right,0);
        a.recycle();
        dividerPaint.setColor(dividerColor);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    }

    /**
     * Without this, children inflated from XML would get plain LayoutParams, and the
     * MarginLayoutParams casts in onMeasure and onLayout would fail.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int width = getWidth();
        final int childCount = getChildCount();
        // Starting at index 1 draws one divider per gap, below children 0 to count-2, so nothing
        // is drawn under the last child; with dividerHeight 0 each rectangle is empty.
        for(int index=1;index<childCount;index++){
            //画每个child的下面
            final View child = getChildAt(index-1);
            dividerRect.set(paddingLeft,child.getBottom(),width-paddingRight,child.getBottom()+dividerHeight);
            canvas.drawRect(dividerRect,dividerPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int nextTop = 0;
        final int count = getChildCount();
        for(int index=0;index<count;index++) {
            final View child = getChildAt(index);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The gap reserved here is the area dispatchDraw paints. Top and bottom margins are
            // never applied.
            if (index > 0) {
                nextTop += dividerHeight;
            }
            int childTop = nextTop;
            int childBottom = childTop + child.getMeasuredHeight();
            nextTop = childBottom;
            child.layout(lp.leftMargin,
                    childTop,
                    right-left-lp.rightMargin,
                    childBottom
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if(count==0){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        // The parent's height is passed only as a hint, so children can be as tall as they need
        // and the layout can end up taller than offered.
        final int itemHeightSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.UNSPECIFIED);
        int measuredHeight = 0;
        int maxChildWidth = 0;
        for(int index = 0;index<count;index++){
            final View child = getChildAt(index);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child,widthMeasureSpec,0,itemHeightSpec,
                    0
            );
            measuredHeight+=child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            maxChildWidth = Math.max(maxChildWidth,childWidth);
        }
        // Example: children of 40, 60 and 40 pixels with dividerHeight 2 give 140 + 2*2 = 144
        // pixels.
        measuredHeight+=Math.max(count-1,0)*dividerHeight;
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(maxChildWidth,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight,MeasureSpec.EXACTLY));
    }
}
