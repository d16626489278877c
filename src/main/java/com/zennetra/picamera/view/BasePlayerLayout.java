/*
 * Overlays a video player with controller, controller-background and state views, and drives their
 * visibility from touch gestures and a hide countdown. Each child declares its role through
 * layout_viewType, and addView registers it in the matching list; views can also be registered by
 * hand. handleInterceptTouchEvent watches every gesture. A short single-finger tap shows the
 * controllers, while a drag or a second finger hides them or cancels a pending show, and touches
 * on a controller keep them up. showControllers restarts hideTimer, whose finish hides them again
 * after hideDelayMillis. The interception always returns the superclass result, so children still
 * receive the events.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.RectPool;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BasePlayerLayout extends ConstraintLayout {
    /**
     * Simple class name of the runtime subclass, used as the log tag.
     */
    protected final String tag;

    /**
     * Carries the child's role, which addView reads to pick the list the child joins. Only the
     * attribute constructor reads viewType from XML; the other constructors leave it at
     * VIEW_TYPE_NORMAL.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        public static final int VIEW_TYPE_NORMAL = 0;
        public static final int VIEW_TYPE_STATE = 1;
        public static final int VIEW_TYPE_CONTROLLER = 2;
        public static final int VIEW_TYPE_CONTROLLER_BACKGROUND = 3;
        public int viewType = VIEW_TYPE_NORMAL;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.BasePlayerLayout_Layout);
            this.viewType = typedArray.getInt(R.styleable.BasePlayerLayout_Layout_layout_viewType,
                    VIEW_TYPE_NORMAL);
            typedArray.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ConstraintLayout.LayoutParams source) {
            super(source);
        }
    }

    /**
     * True only for direct children; deeper descendants give false, unlike isDescendantChild.
     */
    protected boolean isChildView(View child) {
        return -1 != indexOfChild(child);
    }

    /**
     * Linear search. An empty varargs array matches nothing, so the show and hide methods called
     * without ids treat every view alike.
     */
    protected boolean containsId(int []viewIds, int viewId) {
        for (int i = 0; i < viewIds.length; i++) {
            if (viewIds[i] == viewId) {
                return true;
            }
        }
        return false;
    }

    protected boolean isTouchInControllers(MotionEvent event) {
        for (View view: controllerViews) {
            if (isTouchInView(view, event)) {
                return true;
            }
        }
        return false;
    }

    protected final boolean isTouchInNormalViews(MotionEvent event) {
        for (View view: touchNormalViews) {
            if (isTouchInView(view, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the target's own bounds into this layout's coordinates and tests every pointer of the
     * event against them, so a second finger inside the view also counts as a hit. The Rect is
     * borrowed from rectPool and returned in finally even if a call throws. Views not below this
     * layout give false at once.
     */
    protected boolean isTouchInView(View targetView, MotionEvent event) {
        if (!isDescendantChild(targetView)) {
            return false;
        }
        boolean touchHit = false;
        Rect rectView = rectPool.acquire();
        try {
            rectView.set(0, 0, targetView.getWidth(), targetView.getHeight());
            offsetDescendantRectToMyCoords(targetView, rectView);
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (rectView.contains((int) event.getX(i), (int) event.getY(i))) {
                    touchHit = true;
                    break;
                }
            }
        } finally {
            rectPool.release(rectView);
        }
        return touchHit;
    }

    /**
     * Runs on every ACTION_MOVE after actionMovePointInfo was refreshed, and its result is
     * ignored. A controller pressed at down, or one under a finger now, keeps the controllers up
     * by restarting the countdown. Otherwise a second finger or a drag beyond touchSlop hides
     * them, and a smaller move restarts the countdown.
     */
    protected boolean handleActionMove(MotionEvent event) {
        if (null != touchedControllerView) { // 如果触摸点在控制面板上，一直保持显示
            hideTimer.start(hideDelayMillis);
            return false;         // 控制面板按键点击在处理
        }
        if (isTouchInControllers(event)) {   // 如果触摸点在控制面板上，一直保持显示
            hideTimer.start(hideDelayMillis);
            return false;         // 控制面板按键点击在处理
        }
        if (event.getPointerCount() > 1) {
            hideControllers();
            return true;
        }
        // These guards only log and report; both snapshots are filled by update before this method
        // is reached from ACTION_MOVE.
        if (0 == actionDownPointInfo.getPointCount()) {
            AppLog.warn(tag, "processTouchEventActionMove error, actionDownPointInfo.pointCount: 0");
            UmengEventReporter.reportPlayerLayout(getContext(), "actionDownPointInfo pointCount: 0");
            return false;
        }
        if (0 == actionMovePointInfo.getPointCount()) {
            AppLog.warn(tag, "processTouchEventActionMove error, actionMovePointInfo.pointCount: 0");
            UmengEventReporter.reportPlayerLayout(getContext(), "actionMovePointInfo pointCount: 0");
            return false;
        }
        // Distance between the first pointer now and at down. With touchSlop left at 0, any move
        // hides the controllers: a down at (100,100) and a move to (103,104) gives 5 > 0.
        double dist = actionMovePointInfo.distanceBetween(actionDownPointInfo);
        if (dist > touchSlop) {
            hideControllers();
        } else {
            hideTimer.start(hideDelayMillis);
        }
        return false;
    }

    /**
     * Null throws. A view outside this layout, or one already listed, is skipped with a warning,
     * so each view appears at most once.
     */
    public final void registerControllerBackgroundView(View view) {
        if (null == view) {
            throw new IllegalArgumentException("view is null");
        }
        if (!isDescendantChild(view)) {
            Log.w(tag, "registerControllerBackgroundView view is not descendant child of BasePlayerLayout . view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
            return;
        }

        int index = controllerBackgroundViews.indexOf(view);
        if (-1 == index) {
            controllerBackgroundViews.add(view);
        } else {
            Log.w(tag, "registerControllerBackgroundView view already exists. view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    public final void registerControllerView(View view) {
        if (null == view) {
            throw new IllegalArgumentException("view is null");
        }
        if (!isDescendantChild(view)) {
            Log.w(tag, "registerControllerView view is not descendant child of BasePlayerLayout . view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
            return;
        }

        int index = controllerViews.indexOf(view);
        if (-1 == index) {
            controllerViews.add(view);
        } else {
            Log.w(tag, "registerControllerView view already exists. view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    /**
     * Unlike the other register methods, this one does not check that the view sits inside this
     * layout.
     */
    public final void registerStateView(View view) {
        if (null == view) {
            throw new IllegalArgumentException("view is null");
        }
        int index = stateViews.indexOf(view);
        if (-1 == index) {
            stateViews.add(view);
        } else {
            Log.w(tag, "registerStateView view already exists. view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    public final void registerTouchEventNormalView(View view) {
        if (null == view) {
            throw new IllegalArgumentException("view is null");
        }
        if (!isDescendantChild(view)) {
            Log.w(tag, "registerTouchEventNormalView view is not descendant child of BasePlayerLayout . view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
            return;
        }

        int index = touchNormalViews.indexOf(view);
        if (-1 == index) {
            touchNormalViews.add(view);
        } else {
            Log.w(tag, "registerTouchEventNormalView view already exists. view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    public final void showControllerBackgrounds(int... keepVisibleControllerIds) {
        int size = controllerBackgroundViews.size();
        for (int index = 0; index < size; index++) {
            View view = controllerBackgroundViews.get(index);
            if (containsId(keepVisibleControllerIds, view.getId())) {
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Stops and restarts hideTimer, so the controllers disappear again hideDelayMillis after the
     * latest show; both showControllersRunnable and touchTimer land here. hiddenControllerViews is
     * rebuilt on each call, and afterwards every background is shown with no exceptions.
     */
    public final void showControllers(int... keepVisibleControllerIds) {
        hideTimer.stop();
        hideTimer.start(hideDelayMillis);
        hiddenControllerViews.clear();
        int size = controllerViews.size();
        for (int index = 0; index < size; index++) {
            View view = controllerViews.get(index);
            if (containsId(keepVisibleControllerIds, view.getId())) {
                view.setVisibility(INVISIBLE);
                hiddenControllerViews.add(view);
            } else {
                view.setVisibility(VISIBLE);
            }
        }

        showControllerBackgrounds();
    }

    public final void showStateViews(int... excludeViewIds) {
        hiddenStateViews.clear();
        int size = stateViews.size();
        for (int index = 0; index < size; index++) {
            View view = stateViews.get(index);
            if (!containsId(excludeViewIds, view.getId())) {
                view.setVisibility(VISIBLE);
                hiddenStateViews.add(view);
            }
        }
    }

    /**
     * Only removes the view from the list and leaves its visibility as it is; a view not in the
     * list is ignored.
     */
    public final void unregisterControllerView(View view) {
        controllerViews.remove(view);
    }

    public final void unregisterStateView(View view) {
        stateViews.remove(view);
    }

    public final void unregisterTouchEventNormalView(View view) {
        touchNormalViews.remove(view);
    }

    /**
     * Empty full-size view added in the constructor, before any inflated children, so it sits
     * behind them; setPlayerLayerOnTouchListener attaches touch handling to it.
     */
    protected View playerLayer = null;
    protected List<View> touchNormalViews = new ArrayList<>();
    protected List<View> hiddenControllerViews = new ArrayList<>();
    protected List<View> controllerViews = new ArrayList<>();
    protected List<View> controllerBackgroundViews = new ArrayList<>();
    protected List<View> hiddenStateViews = new ArrayList<>();
    protected List<View> stateViews = new ArrayList<>();
    /**
     * Holds four Rects for isTouchInView to borrow and return, so no Rect is allocated per hit
     * test.
     */
    protected RectPool rectPool = new RectPool(4);
    protected IntervalTimer hideTimer;
    /**
     * How long controllers stay up after a show, or after a touch restarts the countdown, before
     * hideTimer hides them.
     */
    protected long hideDelayMillis = 4500; // 毫秒
    protected IntervalTimer touchTimer;
    /**
     * Delay between ACTION_DOWN and the posted show. A second finger, a move, a cancel or
     * hideControllers removes the pending post before it runs.
     */
    protected long touchDelayMillis = 300; // 毫秒
    private Runnable showControllersRunnable = new Runnable() {
        @Override
        public void run() {
            showControllers();
        }
    };
    /**
     * Largest move in pixels from the down point that handleActionMove still treats as a tap
     * rather than a drag.
     */
    protected int touchSlop = 0;
    protected TouchPointInfo actionDownPointInfo = new TouchPointInfo();
    protected TouchPointInfo actionMovePointInfo = new TouchPointInfo();
    /**
     * Controller under the finger at ACTION_DOWN, looked up only when controllers were already
     * visible; cleared on up and on cancel.
     */
    protected View touchedControllerView = null;
    protected boolean multiPointer = false;
    /**
     * Set at down when controllers were already visible, so the following ACTION_UP does not show
     * them again; reset on up and on cancel.
     */
    protected boolean controllerVisibleOnDown = false;

    public BasePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Ticks every 50 ms and does nothing per tick; onFinish hides the controllers once the
        // delay given to start has run out.
        hideTimer = new IntervalTimer(50, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {

            @Override
            public void onFinish(IntervalTimer timer) {
                hideControllers();
            }

            @Override
            public void onTick(IntervalTimer timer, long millisUntilFinish) {

            }
        });

        touchTimer = new IntervalTimer(50, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {

            @Override
            public void onFinish(IntervalTimer timer) {
                showControllers();
            }

            @Override
            public void onTick(IntervalTimer timer, long millisUntilFinish) {

            }
        });

        tag = getClass().getSimpleName();

        // In ConstraintLayout a 0x0 size means match constraints, so tying all four edges to the
        // parent makes the layer fill the layout. The id must be set before the ConstraintSet
        // refers to it.
        playerLayer = new View(context);
        playerLayer.setId(R.id.view_player_layer);
        BasePlayerLayout.LayoutParams layoutParams = new BasePlayerLayout.LayoutParams(0, 0);
        addView(playerLayer, layoutParams);
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(R.id.view_player_layer, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(R.id.view_player_layer, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(R.id.view_player_layer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.view_player_layer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo(this);

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup passes the params through checkLayoutParams and generateLayoutParams before
        // attaching, so the cast below always sees this class's params. Registration runs after
        // super.addView because the controller checks need the child's parent to already be this
        // layout. An unknown viewType throws only after the child has been added.
        super.addView(child, index, params);
        BasePlayerLayout.LayoutParams layoutParams = (BasePlayerLayout.LayoutParams) child.getLayoutParams();
        switch (layoutParams.viewType) {
            case BasePlayerLayout.LayoutParams.VIEW_TYPE_NORMAL:
                break;
            case BasePlayerLayout.LayoutParams.VIEW_TYPE_STATE:
                registerStateView(child);
                break;
            case BasePlayerLayout.LayoutParams.VIEW_TYPE_CONTROLLER:
                registerControllerView(child);
                break;
            case BasePlayerLayout.LayoutParams.VIEW_TYPE_CONTROLLER_BACKGROUND:
                registerControllerBackgroundView(child);
                break;
            default:
                throw new IllegalStateException("not define vieType: " + layoutParams.viewType);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof BasePlayerLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converted params start as VIEW_TYPE_NORMAL, so a child added with params of another type
        // joins no list.
        return new BasePlayerLayout.LayoutParams(p);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleInterceptTouchEvent(ev);
    }

    /**
     * Returns the first controller, in registration order, that any pointer touches, or null.
     */
    protected View findTouchedControllerView(MotionEvent event) {
        for (View view: controllerViews) {
            if (isTouchInView(view, event)) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected BasePlayerLayout.LayoutParams generateDefaultLayoutParams() {
        return new BasePlayerLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public BasePlayerLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new BasePlayerLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Throws if the view is not a direct child. bringChildToFront moves it to the last index,
     * which is drawn on top; this is skipped when it is already last.
     */
    public final void setChildVisibleOnFront(View child) {
        int index = indexOfChild(child);
        if (-1 == index) {
            throw new IllegalStateException("view[" + child + "] is not child of " + this.getClass().getName());
        }
        if (index < getChildCount() - 1) {
            bringChildToFront(child);
        }
        child.setVisibility(VISIBLE);
    }

    public final void setPlayerLayerOnTouchListener(View.OnTouchListener l) {
        playerLayer.setOnTouchListener(l);
    }

    /**
     * Listed ids are ignored. INVISIBLE and GONE both count as not visible, so the result is true
     * only if some other controller is VISIBLE.
     */
    public final boolean hasVisibleControllers(int... keepVisibleControllerIds) {
        boolean visible = false;
        for (View view: controllerViews) {
            if (!containsId(keepVisibleControllerIds, view.getId())) {
                if (View.VISIBLE == view.getVisibility()) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    public final boolean hasVisibleStateViews(int... excludeViewIds) {
        boolean visible = false;
        for (View view: stateViews) {
            if (!containsId(excludeViewIds, view.getId())) {
                if (View.VISIBLE == view.getVisibility()) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    public final void hideControllerBackgrounds(int... excludeViewIds) {
        int size = controllerBackgroundViews.size();
        for (int index = 0; index < size; index++) {
            View view = controllerBackgroundViews.get(index);
            if (containsId(excludeViewIds, view.getId())) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Cancels a pending delayed show first, so a show queued by a tap cannot bring the controllers
     * back right after this hide. Listed ids are forced VISIBLE, and every other controller goes
     * INVISIBLE and is recorded in hiddenControllerViews. Backgrounds are then hidden with no
     * exceptions.
     */
    public final void hideControllers(int... excludeViewIds) {
        removeCallbacks(showControllersRunnable);
        hiddenControllerViews.clear();
        int size = controllerViews.size();
        for (int index = 0; index < size; index++) {
            View view = null;
            try {
                view = controllerViews.get(index);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                continue;
            }
            if (containsId(excludeViewIds, view.getId())) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
                hiddenControllerViews.add(view);
            }
        }
        hideControllerBackgrounds();
    }

    /**
     * Listed ids keep their current visibility; all other state views go INVISIBLE, and
     * hiddenStateViews is rebuilt to hold exactly those.
     */
    public final void hideStateViews(int... excludeViewIds) {
        hiddenStateViews.clear();
        int size = stateViews.size();
        for (int index = 0; index < size; index++) {
            View view = stateViews.get(index);
            if (!containsId(excludeViewIds, view.getId())) {
                view.setVisibility(INVISIBLE);
                hiddenStateViews.add(view);
            }
        }
    }

    protected static class PointData {
        float x = 0;
        float y = 0;
    }

    /**
     * Snapshot of a touch: up to two pointer positions and the wall-clock time of the last update.
     * valid is only a flag that callers set; the getters never consult it.
     */
    public static class TouchPointInfo {
        long timeMillis = 0;
        boolean valid = false;
        int pointCount = 0;
        PointData[] points = new PointData[] {new PointData(), new PointData()};

        public void checkValid() {
            if (!valid) {
                throw new IllegalStateException("valid is false");
            }
        }

        /**
         * Compares the first pointer of this snapshot with the event's first pointer; getX throws
         * if update has never run, because pointCount is still 0.
         */
        public double distanceTo(MotionEvent event) {
            return Math.sqrt(Math.pow(getX() - event.getX(), 2) + Math.pow(getY() - event.getY(), 2));
        }

        public double distanceBetween(TouchPointInfo point) {
            return Math.sqrt(Math.pow((getX() - point.getX()), 2) + Math.pow(getY() - point.getY(), 2));
        }

        public int getPointCount() {
            return pointCount;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        public float getX() {
            return getX(0);
        }

        public float getX(int pointerIndex) {
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount + " but pointerIndex: " + pointerIndex);
            }
            return points[pointerIndex].x;
        }

        public float getY() {
            return getY(0);
        }

        public float getY(int pointerIndex) {
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount + " but pointerIndex: " + pointerIndex);
            }
            return points[pointerIndex].y;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        /**
         * pointCount is capped at 2 to match the points array, so a third or later finger is
         * dropped. Coordinates are taken in the event's space, which for intercepted events is
         * this layout's.
         */
        public void update(MotionEvent event) {
            pointCount = Math.min(2, event.getPointerCount());
            timeMillis = System.currentTimeMillis();

            PointData point = points[0];
            point.x = event.getX();
            point.y = event.getY();

            if (event.getPointerCount() > 1) {
                point = points[1];
                point.x = event.getX(1);
                point.y = event.getY(1);
            }
        }
    }

    /**
     * On ACTION_DOWN the down point is recorded. With controllers hidden, a show is posted after
     * touchDelayMillis. With controllers visible, they are hidden at once and both timers stopped,
     * unless the touch lands on a controller or a touch-normal view, in which case the delayed
     * show is posted instead.
     */
    protected final boolean handleInterceptTouchEvent(MotionEvent ev) {
        long currentTimeMillis = System.currentTimeMillis();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiPointer = false;
                actionDownPointInfo.setValid(true);
                actionDownPointInfo.update(ev);
                if (!hasVisibleControllers()) {
                    postDelayed(showControllersRunnable, touchDelayMillis);
                } else {
                    controllerVisibleOnDown = true;
                    touchedControllerView = findTouchedControllerView(ev);
                    if (null == touchedControllerView && !isTouchInNormalViews(ev)) {
                        hideControllers();
                        hideTimer.stop();
                        touchTimer.stop();
                    } else { // 有控制面板在 down点上 ，那么隐藏时间重新计时
                        postDelayed(showControllersRunnable, touchDelayMillis);
                    }
                }
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() > 1) {
                    multiPointer = true;
                }
                // 准备显示控制面板，取消掉
                removeCallbacks(showControllersRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 0) {
                    actionMovePointInfo.setValid(true);
                    actionMovePointInfo.update(ev);
                    handleActionMove(ev);
                }
                removeCallbacks(showControllersRunnable); // 当前有 down 推荐的，还未显示
                break;
            case MotionEvent.ACTION_UP:
                // 短距离、短时间的单指点击才显示控制面板
                if (!multiPointer && !controllerVisibleOnDown) {
                    double dist = 0;
                    if (actionDownPointInfo.getPointCount() > 0) {
                        dist = actionDownPointInfo.distanceTo(ev);
                    }
                    // A tap shows the controllers when the finger moved less than a fifth of the
                    // shorter display side and lifted within 500 ms of down. On a 1080x1920
                    // display, minSize is 1080 and the limit is 1080 / 5 = 216 pixels in integer
                    // division, so a lift 150 pixels away after 300 ms shows them.
                    DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                    int minSize = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
                    if (dist < minSize / 5 && (currentTimeMillis - actionDownPointInfo.getTimeMillis()) < 500) {
                        showControllers();
                    }
                }
                // Both snapshots are refreshed and marked invalid, and every per-gesture flag is
                // reset so the next ACTION_DOWN starts clean.
                actionDownPointInfo.update(ev);
                actionDownPointInfo.setValid(false);
                actionMovePointInfo.update(ev);
                actionMovePointInfo.setValid(false);
                multiPointer = false;
                controllerVisibleOnDown = false;
                touchedControllerView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                actionDownPointInfo.update(ev);
                actionDownPointInfo.setValid(false);
                actionMovePointInfo.update(ev);
                actionMovePointInfo.setValid(false);
                multiPointer = false;
                controllerVisibleOnDown = false;
                touchedControllerView = null;
                removeCallbacks(showControllersRunnable);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Walks up the parent chain from the child. It returns true as soon as this layout appears and
     * false once the chain ends in null, which includes a view with no parent.
     */
    protected boolean isDescendantChild(View child) {
        ViewParent parent = null;
        do {
            if (null != parent) {
                parent = parent.getParent();
            } else {
                parent = child.getParent();
            }
            if (parent == this) {
                return true;
            }
        } while (null != parent);
        return false;
    }
}
