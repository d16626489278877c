/*
 * ViewPager whose swipes can be blocked in either direction, with a TouchDispatchHelper able to
 * lift a block. dispatchTouchEvent measures the horizontal change on each move and swallows moves
 * in a blocked direction unless the helper allows dragging that way. onInterceptTouchEvent leaves
 * multi-touch gestures, and moves the helper allows, to the children. By default right-labelled
 * moves are blocked and left-labelled ones allowed.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zennetra.picamera.nvr.TouchDispatchHelper;

public class NoScrollViewPager extends ViewPager {
    private static final String TAG = "NoScrollViewPager";
    private TouchDispatchHelper touchDispatchHelper;
    private boolean disableLeftSlide = false;
    private boolean disableRightSlide = true;
    /**
     * Despite its name, it moves forward on every move that passes, so diffX is the change since
     * the last accepted point.
     */
    private float lastDownX;
    private float lastInterceptX;

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 左滑 ，当前界面不可再滑动
                float diffX = lastDownX - ev.getX();
                if (diffX < 0 && disableLeftSlide) {
                    if (touchDispatchHelper != null && touchDispatchHelper.canDragLeft()) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // Swallowed: neither the pager nor its children see this move.
                    return true;
                }

                // 右滑，当前界面不可再滑动
                if (diffX > 0 && disableRightSlide) {
                    if (touchDispatchHelper != null && touchDispatchHelper.canDragRight()) {
                        return super.dispatchTouchEvent(ev);
                    }
                    return true;
                }
                // Blocked moves return early and leave the reference point unchanged.
                lastDownX = ev.getX();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures with more than one pointer are never intercepted, so they reach the children.
        if(ev.getPointerCount()>1)
            return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastInterceptX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = lastInterceptX - ev.getX();
                if (touchDispatchHelper != null) {
                    // Moves the helper allows are left to the children instead of being taken for
                    // a page swipe.
                    if (diffX < 0 && touchDispatchHelper.canDragLeft()) {
                        return false;
                    }

                    // 右滑，当前界面不可再滑动
                    if (diffX > 0 && touchDispatchHelper.canDragRight()) {
                        return false;
                    }
                }
                lastInterceptX = ev.getX();
                break;
        }
        // An IllegalArgumentException from ViewPager's intercept is printed and treated as no
        // interception.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCanScroll(boolean canScroll) {
    }

    public void setDisableLeftSlide(boolean disable) {
        this.disableLeftSlide = disable;
    }

    public void setDisableRightSlide(boolean disable) {
        this.disableRightSlide = disable;
    }

    /**
     * With no helper, blocked directions stay blocked and interception falls back to ViewPager.
     */
    public void setTouchDispatchHelper(TouchDispatchHelper touchDispatchHelper) {
        this.touchDispatchHelper = touchDispatchHelper;
    }


    public interface ScrollStateListener {
        void onScrollStateChanged(boolean scroll);
    }
}
