/*
 * Holds tab children in a strip of fixed height and paints the gaps between and around them as a
 * tabColor band along the bottom, tabHeight tall, with a grey hairline on top. onMeasure forces
 * the height to tabMaxHeight plus 5 dp whatever the parent asks. onLayout passes tabHeight to each
 * non-GONE BezierTabView child as its bottom offset. Touch events are always reported as handled,
 * and setVisibility is pushed to every child before the layout's own visibility changes.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DisplayUtils;

public class BezierTabLayout extends ConstraintLayout {
    private String TAG = BezierTabLayout.class.getSimpleName();
    private int tabHeight;
    private int tabMaxHeight;
    private int tabColor;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();

    private static final int DEFAULT_EXTRA_HEIGHT = DisplayUtils.dpToPx(5.0F); //拓展的高度

    public BezierTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BezierTabLayout);
        // A height attribute that is not set stays 0. With no tabHeight the band has no height,
        // and with no tabMaxHeight the layout is measured at just the 5 dp extra.
        if (typedArray.hasValue(R.styleable.BezierTabLayout_tabHeight)) {
            tabHeight = typedArray.getDimensionPixelSize(R.styleable.BezierTabLayout_tabHeight, 0);
        }
        if (typedArray.hasValue(R.styleable.BezierTabLayout_tabMaxHeight)) {
            tabMaxHeight = typedArray.getDimensionPixelSize(R.styleable.BezierTabLayout_tabMaxHeight, 0);
        }
        tabColor = typedArray.getColor(R.styleable.BezierTabLayout_tabColor, Color.WHITE);
        typedArray.recycle();
        strokePaint.setColor(Color.parseColor("#888888"));
        strokePaint.setAntiAlias(true);
        // The stroke width is left at its default of 0, which Android draws as a one-pixel
        // hairline.
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(tabColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Painted after the children, so the band covers any part of a child that overlaps a gap.
        super.dispatchDraw(canvas);

        int childCount = getChildCount();
        Path tabPath = new Path();
        Path fillPath = new Path();

        // childCount + 1 gaps are drawn: from x 0 to the first child, between neighbours, and from
        // the last child to the right edge. Each gap gets a tabColor fill from height minus tabHeight
        // down to the bottom, with a grey line on top. At least one child is expected, since child
        // 0 is read here.
        for (int i = 0; i < childCount + 1; i++) {
            int tabLeft = 0;
            int tabRight = 0;
            if(i == 0){
                tabLeft = getChildAt(0).getLeft();
                tabRight = 0;
            }else {
                tabRight = getChildAt(i-1).getRight();

                if(i < childCount){
                    tabLeft = getChildAt(i).getLeft();
                }else {
                    tabLeft = getWidth();
                }
            }

            tabPath.reset();
            fillPath.reset();
            
            // The line runs from the previous child's right edge to the next child's left edge at
            // y = height - tabHeight, and fillPath copies it and closes down to the bottom. With
            // height 60 and tabHeight 20, each gap is filled from y 40 to 60.
            tabPath.moveTo(tabRight, getHeight() - tabHeight);

            tabPath.lineTo(tabLeft, getHeight() - tabHeight);

            fillPath.addPath(tabPath);
            fillPath.lineTo(tabLeft, getHeight());
            fillPath.lineTo(tabRight, getHeight());

            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(tabPath, strokePaint);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive the event through super, but true is returned even when none of
        // them handled it, so this layout keeps getting the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getTabMaxHeight() {
        return tabMaxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        for(int i = 0 ;i < childCount ;i++){
            View view = getChildAt(i);
            if(View.GONE != view.getVisibility()){
                if(view instanceof BezierTabView){
                    ((BezierTabView)view).setBottomOffset(tabHeight);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; the extra 5 dp is added above the tallest tab
        // height.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(tabMaxHeight + DEFAULT_EXTRA_HEIGHT, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        //粗暴处理，直接通知子控件的visibility

        int childCount = getChildCount();
        for(int i = 0;i < childCount;i++){
            View view = getChildAt(i);
            // Each child is set to the same value, so making the layout visible again also shows
            // children that were hidden one by one.
            view.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }
}
