/*
 * Lays out two child views on the same spot and moves them between a centre slot and a side slot,
 * so that one is selected at full size and opacity while the other sits shrunk and faded at the
 * left or right bound. layoutMode, which is 0 or 1, records which child is selected. onLayout and
 * the touch handlers read it, and onDrag, onMoveUp and setSelectedPosition change it. Drags
 * reported through the DragListener callbacks move both children by half the finger offset, blend
 * scale and alpha, and snap into place on release; a tap on the side child animates the swap
 * instead. The sizes and the three x anchors are inherited and refreshed in onMeasure.
 */
package com.zennetra.picamera.camera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class SpeakModeLayoutDev extends SpeakModeLayout implements DialingSwitcherLayout.DragListener{


    private static final String TAG2 = SpeakModeLayoutDev.class.getSimpleName();
    /**
     * leftSelectAnimator also acts as a busy flag. While it is non-null, every touch is
     * intercepted, and onTouchEvent ignores touches while it runs. The end listener sets both
     * animators back to null.
     */
    private AnimatorSet leftSelectAnimator = null, rightSelectAnimator = null;
    private Paint paint = new Paint();
    /**
     * A single rectangle reused for every hit test; each use is preceded by its own set call, so
     * its contents mean nothing between uses.
     */
    private RectF touchRect = new RectF();
    /**
     * The press position recorded on ACTION_DOWN. A release selects the side child only if the
     * press also lay in that child's hit box.
     */
    private float downX;
    private float downY;
    /**
     * Alpha of the unselected child; during a drag the alpha is blended between this value and 1.
     */
    public static final float unselectedAlpha = 0.6f;


    public SpeakModeLayoutDev(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The children are moved and scaled past their laid-out bounds, so drawing must be allowed
        // to reach into the padding.
        setClipToPadding(false);
        paint.setColor(Color.parseColor("#ff0000"));
        // With splitting turned off, a second finger's events go to the same target as the first
        // finger's instead of to another child.
        setMotionEventSplittingEnabled(false);
    }


    /**
     * 拖动时按偏移量平移两个子 view，并随位置调整缩放和透明度
     */
    @Override
    public void onDrag(float x, float y, float dx, float dy) {
        // Expects at least two children; the getX calls below dereference both.
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        float x1 = child1.getX();
        float x2 = child2.getX();
        // Ratio of the unselected width to the selected width, for example 200/400 = 0.5; the
        // unselected child is drawn at this scale.
        float scale = (float) firstChildWidth / secondChildWidth;
        int tempExpand = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);

        // The box is the centre child's width widened by the lazydimen_40 margin on each side.
        // Drag points inside it are ignored, so touches over the selected child never move the
        // pair.
        touchRect.set(
                centerX - firstChildWidth / 2 - tempExpand,
                getPaddingTop(),
                centerX + firstChildWidth / 2 + tempExpand,
                getHeight() - getPaddingBottom());
        boolean inCenterZone = touchRect.contains((int) x, (int) y);
        if (inCenterZone) {
            return;
        }
        if (eventLocked) {
            return;
        }

        // 左切
        if (layoutMode == 0) {

            // With the left child selected, only leftward motion counts: the right child is pulled
            // toward the centre and the left child is pushed out.
            if (dx < 0) {
                float tempCur = secondChildWidth / 2f + x2;
                // 减速
                tempCur += dx / 2;

                // tempCur is where the right child's centre would be after this damped step. Once
                // it would reach centerX, the swap completes by snapping instead of moving any
                // further.
                if (tempCur > centerX) {
                    // p is the progress from rest toward the centre. With rightBound 900, centerX
                    // 500, secondChildWidth 400 and x2 600, p = 100/400 = 0.25. At scale 0.5 this
                    // makes child 2 scale 0.625 and child 1 scale 0.875, with alphas 0.7 and 0.9.
                    float count = rightBound - secondChildWidth / 2f - x2;
                    float pCount = rightBound - centerX;
                    float p = count / pCount;
                    float scaleOff = (1f - scale) * p;
                    float alphaOff = (1 - unselectedAlpha) * p;
                    float tempScaleTo = scaleOff + scale;
                    float tempScaleFrom = 1f - scaleOff;

                    child2.setScaleX(tempScaleTo);
                    child2.setScaleY(tempScaleTo);
                    child1.setScaleX(tempScaleFrom);
                    child1.setScaleY(tempScaleFrom);

                    // Both children move by the same half offset, which keeps their spacing fixed
                    // while the scales change.
                    child2.setX(x2 + dx / 2);
                    child1.setX(x1 + dx / 2);

                    child2.setAlpha(unselectedAlpha + alphaOff);
                    child1.setAlpha(1f - alphaOff);
                } else {
                    // Snap into place: the right child lands at the centre at full size and
                    // opacity, the left child goes to the left slot at the unselected scale and
                    // alpha. The mode flips to 1, and the listener is told immediately.
                    child2.setScaleX(1f);
                    child2.setScaleY(1f);
                    child1.setScaleX(scale);
                    child1.setScaleY(scale);

                    child1.setX(leftBound - secondChildWidth / 2f);
                    child2.setX(centerX - secondChildWidth / 2f);

                    child2.setAlpha(1f);
                    child1.setAlpha(unselectedAlpha);
                    layoutMode = 1;
                    if (selectionListener != null) {
                        selectionListener.onSelectedChanged(1);
                    }
                }
            }
        }
        else {
            // Mirror case for mode 1: only rightward motion counts, pulling the left child back
            // toward the centre.
            if (dx > 0) {
                float tempCur = secondChildWidth / 2 + x1;
                // 减速
                tempCur += dx / 2;
                if (tempCur < centerX) {
                    // Here p is how far the left child's centre has moved from leftBound toward
                    // centerX. With leftBound 100, centerX 500, secondChildWidth 400 and x1 0,
                    // count is 100, pCount is 400 and p is 0.25. At scale 0.5 the left child grows
                    // to 0.625 and the right shrinks to 0.875, with alphas 0.7 and 0.9.
                    float count = x1 + secondChildWidth / 2f - leftBound;
                    float pCount = centerX - leftBound;
                    float p = count / pCount;
                    float alphaOff = (1 - unselectedAlpha) * p;
                    float scaleOff = (1f - scale) * p;

                    float tempScaleTo = scaleOff + scale;
                    float tempScaleFrom = 1f - scaleOff;

                    child1.setScaleX(tempScaleTo);
                    child1.setScaleY(tempScaleTo);
                    child2.setScaleX(tempScaleFrom);
                    child2.setScaleY(tempScaleFrom);

                    child1.setX(x1 + dx / 2);
                    child2.setX(x2 + dx / 2);

                    child1.setAlpha(unselectedAlpha + alphaOff);
                    child2.setAlpha(1f - alphaOff);
                }else {
                    // Snap back to mode 0; the listener is notified right away.
                    child1.setScaleX(1f);
                    child1.setScaleY(1f);
                    child2.setScaleX(scale);
                    child2.setScaleY(scale);
                    child1.setX(centerX - secondChildWidth / 2f);
                    child2.setX(rightBound - secondChildWidth / 2f);
                    child1.setAlpha(1f);
                    child2.setAlpha(unselectedAlpha);
                    layoutMode = 0;
                    if (selectionListener != null) {
                        selectionListener.onSelectedChanged(0);
                    }
                }
            }
        }
    }


    /**
     * 手指松开手
     */
    @Override
    public void onMoveUp(float x, float y) {
        // Uses the same centre exclusion box as onDrag. A release over the selected child
        // therefore returns without snapping and leaves the children where the drag put them.
        int tempExpand = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        touchRect.set(
                centerX - firstChildWidth / 2 - tempExpand,
                getPaddingTop(),
                centerX + firstChildWidth / 2 + tempExpand,
                getHeight() - getPaddingBottom());
        AppLog.debug(TAG2, "onMoveUp: " + touchRect.toString());
        boolean inCenterZone = touchRect.contains((int) x, (int) y);
        if (inCenterZone) {
            AppLog.debug(TAG2, "onMoveUp: contains X =" + x +", Y=" + y);
            return;
        }
        if (eventLocked) {
            AppLog.debug(TAG2, "onMoveUp: lockEvent");
            return;
        }
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        float x1 = child1.getX();
        float x2 = child2.getX();
        float scale = (float) firstChildWidth / secondChildWidth;
        // The height ratio is used for scaleY of the child sent to a side, so the side child
        // matches the unselected height even when the width and height ratios differ.
        float scale1 = (float) firstChildHeight / secondChildHeight;
        // (p - secondChildWidth) / 2 is the left-edge x halfway between the left slot and the
        // centre slot. With leftBound 100, centerX 500 and width 400 it is 100. A left child with
        // x above 100, nearer the centre, snaps back to mode 0; otherwise the right child takes
        // the centre.
        float p = centerX + leftBound;
        AppLog.debug(TAG2,"onMoveUp: " + x1 + "," + ((p - secondChildWidth)/2.0f));
        if (x1 > (p - secondChildWidth)/2.0f ){
            // Only leftMoveAnimator carries the shared listener here, so besides the immediate
            // call below, the selection callback fires again when this set ends.
            leftMoveAnimator = new AnimatorSet();
            leftMoveAnimator.addListener(animatorListener);
            leftMoveAnimator.playTogether(
                    ObjectAnimator.ofFloat(child1, "x", x1, centerX - secondChildWidth/2),
                    ObjectAnimator.ofFloat(child1, "scaleX", child1.getScaleX(), 1f),
                    ObjectAnimator.ofFloat(child1, "scaleY", child1.getScaleY(), 1f),
                    ObjectAnimator.ofFloat(child1, "alpha", child1.getAlpha(), 1f)
            );
            leftMoveAnimator.start();

            rightMoveAnimator = new AnimatorSet();
            rightMoveAnimator.playTogether(
                    ObjectAnimator.ofFloat(child2, "x", x2, rightBound - secondChildWidth/2),
                    ObjectAnimator.ofFloat(child2, "scaleX", child2.getScaleX(), scale),
                    ObjectAnimator.ofFloat(child2, "scaleY", child2.getScaleY(), scale1),
                    ObjectAnimator.ofFloat(child2, "alpha", child2.getAlpha(), unselectedAlpha)
            );
            rightMoveAnimator.start();
            // The mode and the listener are updated at once, not at the end of the animation.
            layoutMode = 0;
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(0);
            }
        }else {
            // Mirror snap: the left child animates to the left slot at the unselected scale and
            // alpha, and the right child animates to the centre.
            leftMoveAnimator = new AnimatorSet();
            leftMoveAnimator.addListener(animatorListener);
            leftMoveAnimator.playTogether(
                    ObjectAnimator.ofFloat(child1, "x", x1, leftBound - secondChildWidth/2),
                    ObjectAnimator.ofFloat(child1, "scaleX", child1.getScaleX(), scale),
                    ObjectAnimator.ofFloat(child1, "scaleY", child1.getScaleY(), scale1),
                    ObjectAnimator.ofFloat(child1, "alpha", child1.getAlpha(), unselectedAlpha)
            );
            leftMoveAnimator.start();

            rightMoveAnimator = new AnimatorSet();
            rightMoveAnimator.playTogether(
                    ObjectAnimator.ofFloat(child2, "x", x2, centerX - secondChildWidth/2),
                    ObjectAnimator.ofFloat(child2, "scaleX", child2.getScaleX(), 1f),
                    ObjectAnimator.ofFloat(child2, "scaleY", child2.getScaleY(), 1f),
                    ObjectAnimator.ofFloat(child2, "alpha", child2.getAlpha(), 1f)
            );
            rightMoveAnimator.start();
            layoutMode = 1;
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(1);
            }
        }
    }

    /**
     * While true, drags and releases are ignored, and touches outside the centre child's width are
     * swallowed.
     */
    private boolean eventLocked = false;
    private AnimatorSet leftMoveAnimator;
    private AnimatorSet rightMoveAnimator;

    public void lockEvent() {
        eventLocked = true;
    }

    public void unlockEvent() {
        eventLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (eventLocked) {
            touchRect.set(
                    centerX - secondChildWidth/2,
                    getPaddingTop(),
                    centerX + secondChildWidth/2,
                    getHeight() - getPaddingBottom());
            AppLog.debug(TAG2,"contains: " + touchRect.contains(x,y));
            return !touchRect.contains(x, y);
        }
        if (leftSelectAnimator != null) {
            return true;
        }
        int childCount = getChildCount();
        if (childCount > 1) {
            int tempExpand = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
            if (layoutMode == 0) {
                // The box around the right slot is not symmetric. It starts half the unselected
                // width plus the margin left of rightBound, and it ends a full unselected width
                // minus half the margin to its right; onTouchEvent uses the same box.
                touchRect.set(
                        rightBound - firstChildWidth / 2 - tempExpand,
                        getPaddingTop(),
                        rightBound + firstChildWidth - (tempExpand / 2),
                        getHeight() - getPaddingBottom());
            } else {
                // The box around the left slot is symmetric: half the unselected width plus the
                // margin on each side of leftBound.
                touchRect.set(
                        leftBound - firstChildWidth / 2 - tempExpand,
                        getPaddingTop(),
                        leftBound + firstChildWidth / 2 + tempExpand,
                        getHeight() - getPaddingBottom());
            }

            return touchRect.contains(x, y);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is first placed at the centre slot at the selected size, vertically centred,
        // with a centre pivot, scale 1 and alpha 1. The unselected child is then moved to its side
        // slot. Any offsets left by a drag are therefore replaced on every layout pass.
        int childCount = getChildCount();
        // Centres the selected height vertically: for example, a height of 600 and a
        // secondChildHeight of 400 give 100, and the top padding is then added.
        int h = (getHeight() - secondChildHeight) / 2;
        h += getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(centerX- secondChildWidth/2, h, centerX+ secondChildWidth/2, h+ secondChildHeight);
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setX(centerX - secondChildWidth / 2f);
            child.setAlpha(1f);
        }
        // Before the sizes are known both are zero, and the scale ratios below would divide by
        // zero, so the children stay stacked at the centre.
        if (secondChildWidth == 0 && secondChildHeight == 0) {
            Log.w(TAG2, "onLayout itemSelectedWidth: " + secondChildWidth + ", itemSelectedHeight: " + secondChildHeight);
            return;
        }
        AppLog.debug(TAG2, "selectedIndex: " + layoutMode + ", leftAnchor: " + leftBound + ", centerAnchor: " + centerX + ", rightAnchor: " + rightBound);
        if (childCount > 1) {
            // Mode 0 sends child 1 to the right slot; mode 1 sends child 0 to the left slot.
            if (layoutMode == 0) {
                View child = getChildAt(1);
                AppLog.debug(SpeakModeLayoutDev.class.getSimpleName(), "child. x: " + child.getX() + ", y: " + child.getY());
                child.setPivotX(child.getWidth() / 2f);
                child.setPivotY(child.getHeight() / 2f);
                child.setScaleX((float) firstChildWidth / secondChildWidth);
                child.setScaleY((float) firstChildHeight / secondChildHeight);
                child.setX(rightBound - secondChildWidth / 2f);
                child.setAlpha(unselectedAlpha);
                AppLog.debug(SpeakModeLayoutDev.class.getSimpleName(), "##child. x: " + child.getX() + ", y: " + child.getY() + ", the setX: " + (rightBound - secondChildWidth / 2));
            }
            else {
                View child = getChildAt(0);
                child.setPivotX(child.getWidth() / 2f);
                child.setPivotY(child.getHeight() / 2f);
                child.setScaleX((float) firstChildWidth / secondChildWidth);
                child.setScaleY((float) firstChildHeight / secondChildHeight);
                child.setX(leftBound - secondChildWidth / 2f);
                child.setAlpha(unselectedAlpha);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size for AT_MOST and EXACTLY specs and falls back to
        // the selected child size only when the spec is UNSPECIFIED.
        setMeasuredDimension(
                getDefaultSize(secondChildWidth, widthMeasureSpec),
                getDefaultSize(secondChildHeight, heightMeasureSpec));
        // The inherited bounds are recomputed on every measure pass, before the children are
        // measured with the sizes read below.
        computeBounds();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // measureChild removes this view's padding from the spec again and applies the child's
            // layout params. A match_parent child therefore ends up exactly the selected width and
            // height.
            int w = secondChildWidth + getPaddingStart() + getPaddingEnd();
            measureChild(
                    child,
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            secondChildHeight,
                            MeasureSpec.EXACTLY));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only touches outside the centre area reach here while locked, because intercept passes
        // the inside ones to the children; consuming them keeps them from going anywhere else.
        if (eventLocked) {
            return true;
        }
        if (leftSelectAnimator != null && leftSelectAnimator.isRunning()) {
            return true;
        }
        // The press point is kept so that a release selects a child only if the gesture also began
        // on that child.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        int childCount = getChildCount();
        int tempExpand = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        if (childCount > 1) {
            if (layoutMode == 0) {
                // In mode 0 an event is consumed only while both the press point and the current
                // point lie in the right-slot box, and a release there selects the right child.
                touchRect.set(
                        rightBound - firstChildWidth / 2 - tempExpand,
                        getPaddingTop(),
                        rightBound + firstChildWidth -(tempExpand /2),
                        getHeight() - getPaddingBottom());
                AppLog.debug(TAG2, "tempRect: " + touchRect.toShortString() + ", x: " + x + ", y: " + y);
                if (touchRect.contains(x, y) && touchRect.contains(downX,downY)) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        setSelectedPosition(1);
                    }
                    return true;
                }
                // Returning false for ACTION_DOWN means this view receives no further events of
                // that gesture.
                return false;
            } else {
                touchRect.set(
                        leftBound - firstChildWidth / 2 - tempExpand,
                        getPaddingTop(),
                        leftBound + firstChildWidth / 2 + tempExpand,
                        getHeight() - getPaddingBottom());
                AppLog.debug(TAG2, "##tempRect: " + touchRect.toShortString() + ", x: " + x + ", y: " + y);
                // In mode 1 any event inside the left-slot box is consumed, but only a release
                // whose press also began there selects the left child.
                if (touchRect.contains(x, y)) {
                    if (MotionEvent.ACTION_UP == event.getAction() && touchRect.contains(downX,downY)) {
                        setSelectedPosition(0);
                    }
                    return true;
                }
                return false;
            }
        }
        // With fewer than two children the default handling applies.
        return super.onTouchEvent(event);
    }

    private OnSelectedChangeListener selectionListener = null;

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        selectionListener = listener;
    }

    /**
     * 设置左右选择功能，带高亮放大动画效果
     *
     * @param index 选择对应的view，0表示左边这个view，1表示右边这个view
     */
    public void setSelectedPosition(final int index) {
        // Selecting the side that is already selected does nothing, so no animation or callback
        // runs.
        if (layoutMode == index) {
            return;
        }
        float scaleWidth = (float) firstChildWidth / secondChildWidth;
        float scaleHeight = (float) firstChildHeight / secondChildHeight;
        int tempExpand = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        if (index == 0) {
            // The mode changes before the animations start; the listener hears of it only when the
            // animator that carries animatorListener ends.
            layoutMode = 0;
            // 高亮选中左边
            final View child = getChildAt(0);
            // The start values are the fixed slot positions and scales, not the current ones; only
            // alpha starts from the child's current value.
            leftSelectAnimator = new AnimatorSet();
            // In this branch the left set carries the listener, and in the other branch the right
            // set does, so exactly one set of the pair reports the end.
            leftSelectAnimator.addListener(animatorListener);
            leftSelectAnimator.playTogether(
                    ObjectAnimator.ofFloat(child,"x",leftBound - secondChildWidth / 2f, centerX - secondChildWidth / 2f),
                    ObjectAnimator.ofFloat(child, "scaleX", scaleWidth, 1),
                    ObjectAnimator.ofFloat(child, "scaleY", scaleHeight, 1),
                    ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 1f));
            leftSelectAnimator.start();

            final View child1 = getChildAt(1);
            rightSelectAnimator = new AnimatorSet();
            rightSelectAnimator.playTogether(
                    ObjectAnimator.ofFloat(child1, "x",centerX - secondChildWidth / 2f, rightBound - secondChildWidth / 2f),
                    ObjectAnimator.ofFloat(child1, "scaleX", 1, scaleWidth),
                    ObjectAnimator.ofFloat(child1, "scaleY", 1, scaleHeight),
                    ObjectAnimator.ofFloat(child1, "alpha", child1.getAlpha(), unselectedAlpha));
        } else {
            layoutMode = 1;
            final View child = getChildAt(0);
            leftSelectAnimator = new AnimatorSet();
            leftSelectAnimator.playTogether(
                    ObjectAnimator.ofFloat(child, "x", centerX - secondChildWidth / 2f, leftBound - secondChildWidth / 2f),
                    ObjectAnimator.ofFloat(child, "scaleX", 1, scaleWidth),
                    ObjectAnimator.ofFloat(child, "scaleY", 1, scaleHeight),
                    ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), unselectedAlpha));
            leftSelectAnimator.start();

            final View child1 = getChildAt(1);
            rightSelectAnimator = new AnimatorSet();
            rightSelectAnimator.addListener(animatorListener);
            rightSelectAnimator.playTogether(
                    ObjectAnimator.ofFloat(child1,"x",rightBound - secondChildWidth / 2f, centerX - secondChildWidth / 2f),
                    ObjectAnimator.ofFloat(child1, "scaleX", scaleWidth, 1),
                    ObjectAnimator.ofFloat(child1, "scaleY", scaleHeight, 1),
                    ObjectAnimator.ofFloat(child1, "alpha", child1.getAlpha(), 1f));
        }
        // Starts whichever right set the branch built.
        rightSelectAnimator.start();
    }

    /**
     * Only records the mode. The children move to match on the next layout pass, and no listener
     * is called.
     */
    public void setSelectedPositionWithoutAnim(int index) {
        AppLog.debug(TAG2, "setSelectedPositionWithoutAnim: " + isInLayout());
        layoutMode = index;
    }

    /**
     * Receives 0 when the left child becomes selected and 1 when the right child does.
     */
    public interface OnSelectedChangeListener {
        void onSelectedChanged(int selectedPosition);
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Reports the mode in force when the animation ends, then clears both select
            // animators, which lifts the touch block in onInterceptTouchEvent and onTouchEvent.
            if (selectionListener != null) {
                selectionListener.onSelectedChanged(layoutMode);
            }
            leftSelectAnimator = rightSelectAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

}
