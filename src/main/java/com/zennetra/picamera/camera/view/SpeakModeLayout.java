/*
 * Lays out exactly two children side by side, each vertically centred, using fixed sizes from four
 * dimension attributes. onMeasure sizes the container, with its height always equal to the second
 * child's height, then computeBounds derives leftBound, centerX and rightBound from the measured
 * width and padding, and both children are measured at sizes chosen by layoutMode. onLayout
 * centres the first child on centerStart and the second on centerX, shifted by the distance from
 * leftBound to centerStart.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

/**
 * 包含两个child的布局，两个child垂直居中，第一个child以centerStart为中心，第二个child根据centerX对称定位。
 */
public class SpeakModeLayout extends FrameLayout {
    private static final String TAG = SpeakModeLayout.class.getSimpleName();

    /** 布局模式枚举 */
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;

    /** 第一个child的宽高尺寸 */
    protected int firstChildWidth = 0;
    protected int firstChildHeight = 0;
    /** 第二个child的宽高尺寸 */
    protected int secondChildWidth = 0;
    protected int secondChildHeight = 0;
    /** 第一个child居左时的中心位置 */
    protected int leftBound = 0;
    /** 中心线中点位置 */
    protected int centerX = 0;
    /** 第一个child居右时的中心位置 */
    protected int rightBound = 0;

    /** 第一个child的中心位置 */
    protected int centerStart = 0;

    /** 布局模式，决定两个child分别使用哪组尺寸测量 */
    protected int layoutMode = MODE_1;

    /** 预定义可供重复使用的Rect对象,避免每次onLayout重复创建、消耗资源 */
    protected Rect childRect = new Rect();

    public SpeakModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpeakModeLayout);

        firstChildWidth = array.getDimensionPixelSize(3, 0);
        firstChildHeight = array.getDimensionPixelSize(0, 0);
        secondChildWidth = array.getDimensionPixelSize(2, 0);
        secondChildHeight = array.getDimensionPixelSize(1, 0);

        array.recycle();

        // Set once from the padding at construction, so it equals leftBound until padding changes;
        // computeBounds refreshes leftBound but not centerStart.
        centerStart = getPaddingLeft() + firstChildWidth / 2;
    }

    /**
     * 计算child布局使用的界限
     * 需要在onMeasure函数确定当前容器的宽高后使用
     */
    protected void computeBounds() {
        // E.g. measured width 1000, padding 20 on each side and firstChildWidth 200 give leftBound
        // 120, centerX 500 and rightBound 880.
        leftBound = getPaddingLeft() + firstChildWidth / 2;
        centerX = (getMeasuredWidth() - (getPaddingLeft() + getPaddingRight()))/2 + getPaddingLeft();
        rightBound = getMeasuredWidth() - (getPaddingRight() + firstChildWidth / 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (centerX - leftBound == 0) return;
        final int layoutHeight = bottom - top;
        final int itemAdjustLength = centerStart - leftBound;
        // Children are placed only when centerStart is at or left of leftBound, or right of
        // centerX; for leftBound < centerStart <= centerX nothing is placed and the children keep
        // their previous frames.
        if (itemAdjustLength <= 0 || (centerStart - centerX > 0)) {
            final int childCount = getChildCount();
            if (2 == childCount) {
                View child = getChildAt(0);

                // layoutHeight equals secondChildHeight, so with no padding a 60 px child in a 100
                // px layout spans 20..80; 10 px top and bottom padding give 30..70.
                childRect.top = getPaddingTop() + (layoutHeight - firstChildHeight) / 2;
                childRect.bottom = layoutHeight - (getPaddingBottom() + (layoutHeight - firstChildHeight) / 2);
                childRect.left = centerStart - firstChildWidth / 2;     // 利用中线起始点定位
                childRect.right = childRect.left + firstChildWidth;
                child.layout(childRect.left,
                        childRect.top,
                        childRect.right,
                        childRect.bottom);

                child = getChildAt(1);
                childRect.top = getPaddingTop() + (layoutHeight - secondChildHeight) / 2;
                childRect.bottom = layoutHeight - (getPaddingBottom() + (layoutHeight - secondChildHeight) / 2);
                // With centerStart 100, leftBound 120 and centerX 500, the adjustment is −20 and
                // the second child's centre is 520.
                childRect.left = (centerX - itemAdjustLength) - secondChildWidth / 2;   // 根据中点也即centerX定位
                childRect.right = childRect.left + secondChildWidth;
                child.layout(childRect.left,
                        childRect.top,
                        childRect.right,
                        childRect.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //更新SpeakModeLayout布局尺寸
        final int width = getDefaultSize(secondChildWidth, widthMeasureSpec);
        final int height = secondChildHeight;
        // Must precede computeBounds, which reads the measured width; the width takes the spec
        // size unless the spec is UNSPECIFIED.
        setMeasuredDimension(width, height);
        // 获取当前child在容器中的等分信息
        computeBounds();

        final int childCount = getChildCount();
        // With any other child count no child is measured, and onLayout also places nothing.
        if (2 != childCount) {
            AppLog.warn(TAG, "onMeasure not need to layout for childCount != 2. childCount: " + childCount);
            return;
        }

        final View firstChild = getChildAt(0);
        View secondChild;
        // MODE_0 swaps the two size pairs, so the first child is measured at the second child's
        // size and vice versa.
        if (MODE_0 == layoutMode) {
            // 测量第一个child
            measureChild(firstChild,
                    MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(secondChildHeight, MeasureSpec.EXACTLY));
            // 测量第二个child
            secondChild = getChildAt(1);
            measureChild(secondChild,
                    MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY));
        } else {
            // 测量第一个child
            measureChild(firstChild,
                    MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY));
            // 测量第二个child
            secondChild = getChildAt(1);
            measureChild(secondChild,
                    MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(secondChildHeight, MeasureSpec.EXACTLY));
        }
    }
}
