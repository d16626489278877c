/*
 * Hosts one TextureView that the user can pan with one finger and pinch-zoom with two, by
 * rewriting the child's width, height and left/top margins rather than applying a matrix. Each
 * touch event first passes a visibility check and a sibling-cover check before being handled.
 * lastEvent holds the previous accepted event as the base for the next move, while downState
 * records the two-finger layout when the second finger lands and currentState holds the state
 * after the last applied zoom step. clampMargins keeps the zoomed child covering this container
 * after every drag or zoom, and resetLayout undoes the transform.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RectPool;
import com.zennetra.picamera.utils.ViewUtils;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可实现拖动和缩放功能的容器
 */

public class DragZoomLayout extends FrameLayout {

    private static final String TAG = PlayerView.class.getSimpleName();

    /** 手势缩放的最大倍数 */
    private static final int MAX_SCALE = 4;

    private TextureView textureView = null;
    /**
     * Private copy of the last event that was acted on; the offset of each ACTION_MOVE is measured
     * from it, and it must be recycled before being replaced or dropped.
     */
    private MotionEvent lastEvent = null;
    private TouchPoint lastPoint = new TouchPoint();
    /**
     * Finger positions, child size and margins captured when a second finger goes down or up; the
     * pinch centre and the base size for margin scaling come from here.
     */
    private TouchState downState = new TouchState();
    /**
     * Two-finger state after the last applied zoom step, so each move scales by the distance
     * change since that step and not since the fingers went down.
     */
    private TouchState currentState = new TouchState();
    /**
     * Scratch state refilled on each zoom move to measure the current finger distance without
     * disturbing currentState.
     */
    private TouchState tempState = new TouchState();
    private List<View> ignoreCoverViews = new ArrayList<>();
    /**
     * Set once a move has been processed, so resetLayout does nothing when the child was never
     * dragged or zoomed.
     */
    private boolean transformed = false;
    /**
     * Supplies the two Rects that isCoveredByBrother borrows and hands back on every call,
     * avoiding an allocation per touch event.
     */
    private RectPool rectPool = new RectPool(4);

    /** 触摸状态 */
    protected static class TouchState {
        private int width=0;
        private int height=0;
        private int leftMargin=0;
        private int topMargin=0;

        /**
         * Exactly two points are kept; index 0 and 1 follow the pointer indices of the event they
         * were read from.
         */
        private TouchPoint[] points = new TouchPoint[]{
                new TouchPoint(),
                new TouchPoint()
        };

        /** 记录中心点 X 坐标 */
        public float getCenterX() {
            return (points[0].x + points[1].x) / 2f;
        }

        /** 记录中心点 Y 坐标 */
        public float getCenterY() {
            return (points[0].y + points[1].y) / 2f;
        }

        public int getHeight() {
            return height;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public int getTopMargin() {
            return topMargin;
        }

        /** 两指间距离 */
        public double getDistance() {
            // Euclidean distance between the two fingers, for example points (0,0) and (30,40)
            // give 50.
            return Math.sqrt(Math.pow(points[1].x - points[0].x, 2) + Math.pow(points[1].y - points[0].y, 2));
        }

        public int getWidth() {
            return width;
        }

        public float getPointX(int i) {
            return points[i].x;
        }

        public float getPointY(int i) {
            return points[i].y;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setPointX(int i, float x) {
            points[i].x=x;
        }

        public void setPointY(int i, float y) {
            points[i].y=y;
        }
    }

    protected static class TouchPoint {
        float x=0;
        float y=0;

        public void reset() {
        }

        public void setFromEvent(MotionEvent event) {
            x=event.getX();
            y=event.getY();
        }

        public void copyFrom(TouchPoint point) {
            this.x=point.x;
            this.y=point.y;
        }

        @Override
        public boolean equals(Object o) {
            TouchPoint p =(TouchPoint) o;
            if(null == p) {
                return false;
            }
            return this.x == p.x && this.y == p.y;
        }
    }

    public DragZoomLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DragZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void saveDownEvent(MotionEvent event) {
        if (null != lastEvent) {
            lastEvent.recycle();
        }
        // A copy is kept because the event passed to onTouchEvent may be reused by the framework
        // after the call returns.
        lastEvent = MotionEvent.obtain(event);
    }

    private void initView(Context context) {
        textureView = new TextureView(context);
        // MATCH_PARENT here marks the untransformed state; clampMargins and dragView skip their
        // work while width or height is still negative.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(textureView, params);
    }

    /** 在手势忽略列表中 */
    private boolean isIgnoredView(View v) {
        for (View view : ignoreCoverViews) {
            if (view == v) {
                return true;
            }
        }
        return false;
    }

    /** 判断自己在兄弟view中，是否有view覆盖自己 */
    private boolean isCoveredByBrother() {
        // Covered means a visible, non-ignored sibling added after this view has bounds lying
        // entirely inside this view's bounds; siblings added earlier are drawn beneath and cannot
        // count.
        ViewGroup parent = (ViewGroup) getParent();
        if (null == parent) {
            return false;
        }

        // Both Rects must go back to the pool on every exit path, which the finally block below
        // guarantees even on the early returns.
        Rect rect = rectPool.acquire();
        Rect brotherRect = rectPool.acquire();
        rect.set(getLeft(), getTop(), getRight(), getBottom());

        try {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View v = parent.getChildAt(i);
                // 越靠后显示越在前面，所以要按显示的反向顺序进行遍历判断
                // 遍历到自己时，兄弟view层级不比自己高，则可以确定自己没被其它兄弟遮挡
                if (v == this) {
                    return false;
                }
    
                if (isIgnoredView(v)) {
                    continue;
                }
    
                if (View.VISIBLE != v.getVisibility()) {
                    continue;
                }
    
                brotherRect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                // Only full containment counts; a sibling that overlaps just part of this view is
                // not treated as covering it.
                if (rect.contains(brotherRect)) {
                    AppLog.error(TAG, "isCoverByBrotherView brother view: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    return true;
                }
            }
            return false;
        } finally {
            rectPool.release(brotherRect);
            rectPool.release(rect);
        }
    }

    private void clampMargins(ViewGroup.MarginLayoutParams layoutParams) {
        // Negative sizes are MATCH_PARENT or WRAP_CONTENT, which have no real pixel extent to
        // clamp against.
        if(layoutParams.width<0 || layoutParams.height<0) {
            return;
        }

        // A positive margin would expose this container on the left or top, so margins are held at
        // zero or below.
        if(layoutParams.leftMargin>0){
            layoutParams.leftMargin=0;
        }

        if(layoutParams.topMargin>0){
            layoutParams.topMargin=0;
        }

        // 拖动后要保证view铺满自己
        if(layoutParams.leftMargin+layoutParams.width < getWidth()){
            // With a child 1500 wide in a 1000-wide container and leftMargin -700, the right edge
            // sits at 800, so leftMargin becomes -500 to bring it back to 1000.
            layoutParams.leftMargin = getWidth()-layoutParams.width;
        }

        if(layoutParams.topMargin+layoutParams.height < getHeight()){
            layoutParams.topMargin =  getHeight()-layoutParams.height;
        }
    }

    /** 拖动view */
    private boolean dragView(MotionEvent event) {
        // Offsets are truncated to whole pixels and measured from lastEvent, not from the original
        // down event.
        int distanceX = (int) (event.getX() - lastEvent.getX());
        int distanceY = (int) (event.getY() - lastEvent.getY());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.textureView.getLayoutParams();
        int newLeftMargin = layoutParams.leftMargin + distanceX;
        int newTopMargin = layoutParams.topMargin + distanceY;
        // Returning false makes onTouchEvent keep the old lastEvent, so moves smaller than a pixel
        // add up over later events instead of being lost.
        if (newLeftMargin == layoutParams.leftMargin && newTopMargin == layoutParams.topMargin) {
            return false;
        }

        // An unzoomed MATCH_PARENT child is not moved, but true is returned so the event still
        // becomes the new base.
        if(layoutParams.width<0 || layoutParams.height<0) {
            return true;
        }

        layoutParams.leftMargin = newLeftMargin;
        layoutParams.topMargin = newTopMargin;
        clampMargins(layoutParams);

        this.textureView.setLayoutParams(layoutParams);
        return true;
    }

    /** 对view进行缩放 */
    private boolean zoomView(MotionEvent event) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.textureView.getLayoutParams();

        // A container with no size yet gives no bounds to clamp against; true still lets the
        // caller record the current state.
        if(getWidth()==0 || getHeight()==0) {
            return true;
        }

        // 忽略点重复事件的处理
        if(event.getX(0) == this.lastEvent.getX(0) && event.getY(0) == this.lastEvent.getY(0)
                && this.lastEvent.getPointerCount() > 1
                && event.getX(1) == this.lastEvent.getX(1) && event.getY(1) == this.lastEvent.getY(1)) {
            // Identical finger positions on two multi-pointer events change nothing; the
            // pointer-count test on lastEvent comes before its index 1 is read.
            return true;
        }

        int layoutWidth = textureView.getWidth();
        int layoutHeight = textureView.getHeight();
        // A false return leaves currentState and lastEvent untouched, so the scale ratio keeps
        // growing from the last applied step.
        if(0 == layoutWidth || 0 == layoutHeight) {
            return false;
        }

        float x0 = downState.getPointX(0);
        float x1 = downState.getPointX(1);
        float y0 = downState.getPointY(0);
        float y1 = downState.getPointY(1);

        double sourceDistance = currentState.getDistance();
        recordTouchState(event, this.tempState);
        double targetDistance = tempState.getDistance();

        // 避开除零异常
        if(0.0 == sourceDistance){
            return true;
        }

        // The ratio is applied to the child's present size: 1000x500 with fingers going from 200
        // to 300 apart gives 1500x750.
        int newWidth = (int) (layoutWidth * targetDistance / sourceDistance);
        int newHeight = (int) (layoutHeight * targetDistance / sourceDistance);

        if (newWidth == layoutWidth && newHeight == layoutHeight) {
            return false;
        }

        // 以两指按下时的中心点为基准，按新尺寸计算边距
        float centerX = downState.getCenterX();
        float centerY = downState.getCenterY();

        // The point under the pinch centre stays put: centre 500, margin 0, width 1000 and
        // newWidth 1500 give 500 - 500*1500/1000 = -250.
        float newLeftMargin = centerX - (centerX - downState.getLeftMargin() )*newWidth/downState.getWidth();
        float newTopMargin = centerY - (centerY - downState.getTopMargin() )*newHeight/downState.getHeight();

        // Size is bounded between the container size and MAX_SCALE times it; margins were computed
        // from the unbounded size and are then corrected by clampMargins.
        layoutParams.width = Math.min(getWidth() * MAX_SCALE, Math.max(getWidth(), newWidth));
        layoutParams.height = Math.min(getHeight() * MAX_SCALE, Math.max(getHeight(), newHeight));
        layoutParams.leftMargin = (int) newLeftMargin;
        layoutParams.topMargin = (int) newTopMargin;

        clampMargins(layoutParams);

        this.textureView.setLayoutParams(layoutParams);
        return true;
    }

    /** 记录手指状态 */
    private void recordTouchState(MotionEvent event, TouchState state) {
        // With one or three or more pointers the state is left as it was.
        if (2 != event.getPointerCount()) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            state.setPointX(i,  event.getX(i));
            state.setPointY(i,  event.getY(i));
        }

        // The child's laid-out size, not its layout params, which can still hold MATCH_PARENT.
        state.setWidth(this.textureView.getWidth());
        state.setHeight(this.textureView.getHeight());

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.textureView.getLayoutParams();
        state.setLeftMargin(layoutParams.leftMargin);
        state.setTopMargin(layoutParams.topMargin);
    }

    /** 添加忽略遮挡检测的view */
    public void addIgnoreCoverBrother(@NonNull View v) {
        // Duplicates are refused, so at most one entry per view exists and removal below finds at
        // most one match.
        for (View view : ignoreCoverViews) {
            if (view == v) {
                AppLog.error(TAG, "addIgnoreCoverBrother already in list");
                return;
            }
        }
        ignoreCoverViews.add(v);
    }

    public Bitmap captureBitmap(int width, int height) {
        return textureView.getBitmap(width, height);
    }

    public boolean isTextureAvailable() {
        return textureView.isAvailable();
    }

    public Bitmap getBitmap() {
        return textureView.getBitmap();
    }

    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** 移除忽略遮挡检测的view */
    public void removeIgnoreCoverBrother(@NonNull View v) {
        int removeIndex = -1;

        int ignoreSize = ignoreCoverViews.size();
        for (int i = 0; i < ignoreSize; i++) {
            if (ignoreCoverViews.get(i) == v) {
                removeIndex = i;
            }
        }

        if (-1 != removeIndex) {
            this.ignoreCoverViews.remove(removeIndex);
        }
    }

    public void resetLayout() {
        // Nothing to restore if no move has been handled since the last reset.
        if(!transformed) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)textureView.getLayoutParams();
        layoutParams.width=LayoutParams.MATCH_PARENT;
        layoutParams.height=LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin=0;
        layoutParams.topMargin=0;

        textureView.setLayoutParams(layoutParams);
        transformed=false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the saved event so it is not held while the view is off screen.
        if (null != this.lastEvent) {
            this.lastEvent.recycle();
            this.lastEvent = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLog.debug(TAG, "onInterceptTouchEvent event: " + DebugUtils.motionEventToString(ev));
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given sizes are used as exact dimensions whatever the spec mode, so this container
        // fills the space offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.EXACTLY)
        );

        // 如果布局参数已经指定了子View的大小，则使用已经指定子view大小
        ViewGroup.LayoutParams layoutParams = this.textureView.getLayoutParams();
        // A positive width or height comes from a zoom and may exceed the container; otherwise the
        // child is measured to the container size.
        int width = layoutParams.width > 0 ? layoutParams.width : widthSize;
        int height = layoutParams.height > 0 ? layoutParams.height :heightSize;
        measureChild(
                textureView,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go on to other views.
        if (View.VISIBLE != getVisibility()) {
            AppLog.error(TAG, "onTouchEvent return false. View is not visible. getVisibility(): " + getVisibility());
            return false;
        }

        // When covered, the event is consumed without any drag or zoom.
        if (isCoveredByBrother()) {
            AppLog.error(TAG, "onTouchEvent return false. View is convert by brother view.");
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{
                // The pointer count still includes the lifting finger, so this runs when going
                // from two fingers to one and resets both baselines.
                if(2 == event.getPointerCount()) {
                    recordTouchState(event, this.downState);
                    recordTouchState(event, this.currentState);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                // 第二个手指按下，重新记录两指的初始状态
                if(2 == event.getPointerCount()) {
                    // Both baselines restart so the pinch scales from the layout at this moment.
                    recordTouchState(event, this.downState);
                    recordTouchState(event, this.currentState);
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                // Clearing lastEvent ends the gesture; a new ACTION_DOWN will set a fresh base.
                if (null == this.lastEvent) {
                    return true;
                }

                this.lastEvent.recycle();
                this.lastEvent = null;
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (null == this.lastEvent) {
                    return true;
                }

                this.lastEvent.recycle();
                this.lastEvent = null;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1){
                    // A false zoom result skips recording and saving, so the next move is still
                    // measured from the last applied step.
                    if (!zoomView(event)) {
                        return true;
                    }

                    recordTouchState(event, this.currentState);
                } else if (!dragView(event)) {
                    // A false drag result keeps the previous event as the base, as described in
                    // dragView.
                    return true;
                }

                // 记录本次移动事件，作为下次计算的基准
                saveDownEvent(event);
                // 只有手指滑动过屏幕才清理view参数
                transformed = true;
                return true;
            }
            default: {
                return true;
            }
        }

        // Reached for ACTION_DOWN and pointer changes, making the event the base for the next
        // move.
        saveDownEvent(event);
        return true;
    }


    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.textureView.setSurfaceTexture(surfaceTexture);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        textureView.setSurfaceTextureListener(listener);
    }
    
}
