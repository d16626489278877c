package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.util.Pools;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Manage time ticks and interaction with touch gestures.
 */
public class TimeRulerView extends View {
    /**
     * Marks that no time is set yet; onMeasure then starts from the system clock.
     */
    public static final long INVALID_TIME = Long.MIN_VALUE;

    protected static final int TOUCH_NONE = 0x00;
    protected static final int TOUCH_SEEK = 0x01;
    protected static final int TOUCH_ZOOM = 0x02;
    protected static final int TOUCH_FLING = 0x04;

    protected static final int LAYOUT_CENTER = 0;
    protected static final int LAYOUT_TOP = 1;

    /**
     * The pivot point will be at the left edge of the screen.
     */
    public static final int PIVOT_LEFT = -1;
    /**
     * The pivot point will be at the center horizontally of the screen.
     */
    public static final int PIVOT_CENTER = -2;
    /**
     * The pivot point will be at the right edge of the screen.
     */
    public static final int PIVOT_RIGHT = -3;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Zoom focus on current time point.
     *
     * @see #ZOOM_STYLE_TICK
     */
    public static final int ZOOM_STYLE_TIME = 0;
    /**
     * Zoom focus on user touch point.
     *
     * @see #ZOOM_STYLE_TIME
     */
    public static final int ZOOM_STYLE_TICK = 1;


    protected static final int DEFAULT_POOL_SIZE = 10;
    private static final String TAG = TimeRulerView.class.getSimpleName();
    /**
     * Class for comparing tick marks base on time.
     */
    protected static Comparator<TimeCursor> TICK_COMPARATOR = new Comparator<TimeCursor>() {
        @Override
        public int compare(TimeCursor lhs, TimeCursor rhs) {
            // Orders ticks by ascending time.
            return (int) (lhs.getTime() - rhs.getTime());
        }
    };
    /* =================  Time Ruler ========================*/
    protected long currentTimeMillSec = INVALID_TIME;
    /* ================= Variables for user interaction =====================*/
    /**
     * Record where last touch event X.
     */
    protected volatile float touchX = 0;
    /**
     * The time scale tick mark list.
     */
    protected List<TimeCursor> tickMarkList = new ArrayList<>();
    /**
     * The temp stack for collecting removed time scale.
     */
    protected Stack<TimeCursor> removedTickMarks = new Stack<>();

    protected int largestMarkHeight = 0;
    protected int middleMarkHeight = 0;
    protected int smallMarkHeight = 0;
    protected int layoutMode = LAYOUT_CENTER;

    protected int largestMarkY = 0;
    protected int middleMarkY = 0;
    protected int smallMarkY = 0;

    protected ScrollDirectionHelper scrollTracker;

    protected OnTouchZoomListener zoomListener = null;
    protected OnTouchSeekTimeListener seekListener = null;
    protected OnTimeChangeListener timeChangeListener = null;
    protected OnTickMarkLevelChangeListener tickMarkLevelListener = null;
    protected TimeRulerDelegate stepProvider = new DefaultTickStepProvider();

    /* ================= Variables for fling and zoom gesture =====================*/
    protected VelocityTracker velocityTracker = null;
    protected OverScroller scroller = null;

    protected int scrollerLastX = 0;
    protected long lastTouchUpMillis = 0;
    protected boolean touchJustStarted = false;
    /* ================= Variables for zoom =====================*/
    protected float lastPointerDistance = 0F;
    protected TouchTracker[] pinchPoints = {new TouchTracker(), new TouchTracker()};
    /**
     * Current {@link TimeRulerView} is on {@link #TOUCH_SEEK} or {@link #TOUCH_ZOOM} state ?
     */
    protected volatile int touchMode = TOUCH_NONE;
    /**
     * Zoom Style: Focus on current time or current touch point ?
     *
     * @see #ZOOM_STYLE_TICK
     * @see #ZOOM_STYLE_TIME
     */
    protected int zoomStyle = ZOOM_STYLE_TIME;
    /**
     * The touch point which catch user pinch gesture.
     * Resume to this position when touch end.
     */
    protected TouchTracker zoomPivotPoint = new TouchTracker();
    /* ================= Variable of ticks =====================*/
    /**
     * The spacing between two ticks in pixels.
     */
    protected float tickSpacing;
    protected int pivotMode = PIVOT_CENTER;
    /**
     * The pivot X coordinate.
     */
    protected int pivotX = 0;

    protected long lastTickTimeMillSec = 0;
    protected TouchSeekState seekState = new TouchSeekState();
    /* ================= Store user Interaction position =====================*/
    protected float totalScrollX = 0F;
    /**
     * The color used to draw the background.
     */
    protected int backgroundColor = Color.YELLOW;
    protected int backgroundStyle = MODE_NONE;
    protected Paint textPaint = new Paint();
    @Deprecated
    protected Paint tickPaint = new Paint();
    protected Paint middleMarkPaint = new Paint();
    protected Paint smallMarkPaint = new Paint();
    protected Paint largeMarkPaint = new Paint();
    protected RectPool rectPool = new RectPool(3);

    protected TickMarkPool tickMarkPool;

    protected TimeZone timeZone = TimeZone.getDefault();
    protected final float defaultTickSpacing;
    protected final int maxTickSpacing;
    protected final int minTickSpacing;
    protected final int maxSpacingLimit;
    protected final int minSpacingLimit;

    /**
     * Constructor that is called when inflating a TimeRulerView from XML
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.TimeRulerView);

        defaultTickSpacing = styleAttrs.getDimensionPixelSize(17, 10);
        maxTickSpacing = styleAttrs.getDimensionPixelSize(18, Integer.MAX_VALUE);
        minTickSpacing = styleAttrs.getDimensionPixelSize(2, 1);
        maxSpacingLimit = styleAttrs.getDimensionPixelSize(8, Integer.MAX_VALUE);
        minSpacingLimit = styleAttrs.getDimensionPixelSize(12, 1);
        largestMarkHeight = styleAttrs.getDimensionPixelSize(4, 0);
        middleMarkHeight = styleAttrs.getDimensionPixelSize(10, 0);
        smallMarkHeight = styleAttrs.getDimensionPixelSize(15, 0);

        layoutMode = styleAttrs.getInt(6, LAYOUT_CENTER);

        backgroundColor = styleAttrs.getColor(0, Color.YELLOW);
        backgroundStyle = styleAttrs.getInt(1, MODE_NONE);

        if (styleAttrs.hasValue(13)) {
            // Read as a layout dimension, so the attribute may hold either a pixel size or a
            // negative PIVOT_* value.
            pivotMode = styleAttrs.getLayoutDimension(13, "rulerPivotPosition");
        } else {
            pivotMode = PIVOT_CENTER;
        }

        int defaultColor = styleAttrs.getColor(7, Color.WHITE);
        tickPaint.setColor(defaultColor);
        middleMarkPaint.setColor(styleAttrs.getColor(3, defaultColor));
        middleMarkPaint.setStrokeWidth(styleAttrs.getDimensionPixelSize(5, 2));
        smallMarkPaint.setColor(styleAttrs.getColor(9, defaultColor));
        smallMarkPaint.setStrokeWidth(styleAttrs.getDimensionPixelSize(11, 2));
        largeMarkPaint.setColor(styleAttrs.getColor(14, defaultColor));
        largeMarkPaint.setStrokeWidth(styleAttrs.getDimensionPixelSize(16, 2));
        styleAttrs.recycle();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxScreenSize = Math.max(metrics.widthPixels, metrics.heightPixels);

        // Sized for one tick per pixel across the longer screen side, which is the case at a
        // spacing of 1 px, plus DEFAULT_POOL_SIZE spare.
        int poolSize = maxScreenSize + DEFAULT_POOL_SIZE;
        tickMarkPool = new TickMarkPool(poolSize);

        tickSpacing = defaultTickSpacing;

        scrollTracker = new ScrollDirectionHelper();
        scroller = new OverScroller(context, new DecelerateInterpolator());
    }

    /**
     * Switch the time scale when the tick spacing passes {@link #minTickSpacing} or
     * {@link #maxTickSpacing}, and restrain it to {@link #minSpacingLimit} and
     * {@link #maxSpacingLimit}.
     *
     * @return True indicated tick scale has been update to {@link #defaultTickSpacing}
     */
    private boolean updateTickStep() {
        // update step by user scaling
        if (tickSpacing <= minTickSpacing) {
            // The old and new converters are read before and after isDragging(). They differ only
            // if the provider switches scale inside that call, and only then is the listener told.
            TimeConverter oldTimeScale = stepProvider.getTimeConverter();
            // The default provider returns false here and in isEnabled(), so only the clamping
            // below runs.
            if (stepProvider.isDragging()) {
                TimeConverter newTimeScale = stepProvider.getTimeConverter();
                float oldTickSpacing = tickSpacing;
                notifyTickStepChanged(oldTimeScale, oldTickSpacing, newTimeScale);
                // Listeners see the old spacing first. The spacing then resets to the default and
                // the ticks are rebuilt, and the subclass hook runs last.
                restoreToTickStep(defaultTickSpacing);
                onTickStepChanged(oldTimeScale, oldTickSpacing,
                        newTimeScale);
                // Returning skips the clamp checks, since the spacing is now the default.
                return true;
            }
        }
        // Also reached when shrinking below the minimum was not accepted, so that spacing falls
        // through to the clamp.
        if (tickSpacing >= maxTickSpacing) {
            TimeConverter oldTimeScale = stepProvider.getTimeConverter();
            if (stepProvider.isEnabled()) {
                TimeConverter newTimeScale = stepProvider.getTimeConverter();
                float oldTickSpacing = tickSpacing;
                notifyTickStepChanged(oldTimeScale, oldTickSpacing, newTimeScale);
                restoreToTickStep(defaultTickSpacing);
                onTickStepChanged(oldTimeScale, oldTickSpacing,
                        newTimeScale);
                return true;
            }
        }
        // Outside the hard limits the spacing is clamped and the scale kept. Listeners get
        // onTickStepLimit with the unclamped value.
        if (tickSpacing > maxSpacingLimit) {
            TimeConverter oldTimeScale = stepProvider.getTimeConverter();
            float currentTickSpace = tickSpacing;
            notifyTickStepLimit(oldTimeScale, currentTickSpace);
            restoreToTickStep(maxSpacingLimit);
            onTickStepLimit(oldTimeScale, currentTickSpace);
        } else if (tickSpacing < minSpacingLimit) {
            TimeConverter oldTimeScale = stepProvider.getTimeConverter();
            float currentTickSpace = tickSpacing;
            notifyTickStepLimit(oldTimeScale, currentTickSpace);
            restoreToTickStep(minSpacingLimit);
            onTickStepLimit(oldTimeScale, currentTickSpace);
        }
        return false;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void computeMidpoint(MotionEvent event, PointF targetToSet) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        targetToSet.set(x, y);
    }

    private float pointerDistance(MotionEvent event) {
        float offsetX = event.getX(0) - event.getX(1);
        float offsetY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Check and update {@link #pivotX} position.
     *
     * @see #pivotMode
     */
    private void updatePivotPosition() {
        int rulerPivot = pivotMode;
        // Non-negative values are a pixel X and negative ones are the PIVOT_* constants. Any other
        // negative value keeps the previous pivotX.
        if (rulerPivot >= 0) {
            pivotX = rulerPivot;
        } else {
            int newPivotX;
            int layoutWidth = getMeasuredWidth();
            switch (pivotMode) {
                case PIVOT_LEFT:
                    newPivotX = 0;
                    break;
                case PIVOT_CENTER:
                    newPivotX = layoutWidth / 2;
                    break;
                case PIVOT_RIGHT:
                    newPivotX = layoutWidth;
                    break;
                default:
                    newPivotX = pivotX;
                    break;
            }
            pivotX = newPivotX;
        }
    }


    /**
     * Update Y position of each level's tick mark.
     */
    private void updateMarkPositions() {

        if (layoutMode == LAYOUT_CENTER) {
            int paddingTop = getPaddingTop();
            int visibleTrackHeight = getMeasuredHeight() - (paddingTop + getPaddingBottom());

            // Each level is centred in the padded area and never placed above y = 0. A 60 px view
            // with 5 px padding and a 40 px mark gives (50 - 40) / 2 + 5 = 10.
            largestMarkY = Math.max(0, (visibleTrackHeight - largestMarkHeight) / 2 + paddingTop);
            middleMarkY = Math.max(0, (visibleTrackHeight - middleMarkHeight) / 2 + paddingTop);
            smallMarkY = Math.max(0, (visibleTrackHeight - smallMarkHeight) / 2 + paddingTop);
        } else if (LAYOUT_TOP == layoutMode) {
            int paddingTop = getPaddingTop();
            smallMarkY = paddingTop;
            middleMarkY = paddingTop;
            largestMarkY = paddingTop;
        } else if (2 == layoutMode) {
            // align the marks to the bottom
            int paddingTop = getPaddingTop();
            int measuredHeight = getMeasuredHeight();
            int paddingBottom = getPaddingBottom();
            int visibleTrackHeight = measuredHeight - (paddingTop + paddingBottom);

            // Bottom-aligned y is the inner bottom minus the mark height, clamped to the padded
            // area.
            largestMarkY = Math.max(paddingTop, Math.min(measuredHeight - paddingBottom, paddingTop + visibleTrackHeight - largestMarkHeight));
            middleMarkY = Math.max(paddingTop, Math.min(measuredHeight - paddingBottom, paddingTop + visibleTrackHeight - middleMarkHeight));
            smallMarkY = Math.max(paddingTop, Math.min(measuredHeight - paddingBottom, paddingTop + visibleTrackHeight - smallMarkHeight));
        }
    }

    /**
     * Update current time {@link #currentTimeMillSec} from the {@link TimeCursor}
     * closest to the pivot.
     *
     * @see #pivotX
     */
    private void syncTimeToPivot() {

        // Nothing to sync before ticks exist; currentTimeMillSec keeps its previous value.
        if (tickMarkList.isEmpty()) {
            return;
        }
        // find the tick mark closest to the pivot
        TimeCursor closest = tickMarkList.get(0);
        for (int i = 1, size = tickMarkList.size(); i < size; i++) {
            TimeCursor current = tickMarkList.get(i);
            if (Math.abs(current.getVisibleX() - pivotX) < Math.abs(closest.getVisibleX() - pivotX)) {
                closest = current;
            }
        }
        // derive the pivot time from the closest tick mark
        TimeConverter timeScale = stepProvider.getTimeConverter();
        float distance = pivotX - closest.getVisibleX();
        // The pivot time is the closest tick's time plus the pixel gap, converted at one step per
        // tickSpacing. With that tick at x = 195, the pivot at 200, spacing 10 and a 300000 ms
        // step, the offset is 150000 ms.
        long timeOffset = (long) (timeScale.getMinTime() * distance / tickSpacing);
        long currentTime = closest.getTime() + timeOffset;

        // The converter snaps the time only while a touch, zoom or fling is active. The default
        // converter rounds to the nearest minute.
        if (touchMode != TOUCH_NONE) {
            currentTime = timeScale.toPosition(currentTime);
        }
        // Compared against lastTickTimeMillSec rather than currentTimeMillSec. After
        // setCurrentTimeMillSec, onTimeChanged and the listener still fire once the derived time
        // differs from the last one reported.
        if (currentTime != lastTickTimeMillSec) {
            lastTickTimeMillSec = currentTime;
            currentTimeMillSec = currentTime;
            onTimeChanged(currentTime);
            if (null != timeChangeListener) {
                timeChangeListener.onTimeChange(currentTime);
            }
        }
    }

    /**
     * Find next tick which level matched with given {@link TimeCursor}
     * Process of next is make line move to right.
     *
     * @param startTickAt The tick mark which user start to find
     * @param expectLevel The tick mark level, valid value are 1, 2, 3 each present
     *                    different visual style.
     * @return The tick mark which meat level we find.
     */
    protected TimeCursor findNextTickMark(TimeCursor startTickAt, final int expectLevel) {
        final float beginPosition = startTickAt.getVisibleX();
        TimeConverter converter = stepProvider.getTimeConverter();
        long tickOffset = converter.getMinTime();
        TimeCursor rightTick = tickMarkPool.obtain();
        rightTick.setTimeZone(timeZone);
        rightTick.copyFrom(startTickAt);

        // Steps right one tick at a time until the copy is strictly right of the start and at
        // expectLevel. The converter must produce that level at some step for the loop to end. The
        // returned cursor comes from the pool and the caller owns it.
        while (rightTick.getVisibleX() <= beginPosition || rightTick.getLevel() != expectLevel) {
            rightTick.setTime(rightTick.getTime() + tickOffset);
            rightTick.setLevel(converter.getLevelAt(rightTick.getTime()));
            // translate the time position which represent the time visibleX
            rightTick.setVisibleX(rightTick.getVisibleX() + tickSpacing);
        }
        return rightTick;
    }

    /**
     * Find prev tick which level matched with the tick whit given{@link TimeCursor}
     * Process of prev is make line move to left.
     *
     * @param startTickAt     The tick mark which user start to find
     * @param expectLevel     The tick mark level, valid value are 1, 2, 3 each present
     *                        different visual style.
     * @return The tick mark which meat level we find.
     */
    protected TimeCursor findPrevTickMark(TimeCursor startTickAt, final int expectLevel) {
        final float beginPosition = startTickAt.getVisibleX();
        TimeConverter converter = stepProvider.getTimeConverter();
        long tickOffset = converter.getMinTime();
        TimeCursor leftCopy = tickMarkPool.obtain();
        leftCopy.setTimeZone(timeZone);
        leftCopy.copyFrom(startTickAt);
        long currentTime;
        // Mirror of findNextTickMark, stepping left. The same level precondition and pool
        // ownership apply.
        while (leftCopy.getVisibleX() >= beginPosition || leftCopy.getLevel() != expectLevel) {
            currentTime = leftCopy.getTime() - tickOffset;
            leftCopy.setTime(currentTime);
            leftCopy.setLevel(converter.getLevelAt(leftCopy.getTime()));
            // translate the time position which represent the time visibleX
            leftCopy.setVisibleX(leftCopy.getVisibleX() - tickSpacing);
        }
        return leftCopy;
    }

    protected void beginZoom(MotionEvent event) {
        setStartTickPoints(event, tickSpacing);
        // onZoomStart fires only on entering zoom, not when a pointer change restarts the pinch
        // baseline.
        if (TOUCH_ZOOM != touchMode) {
            onZoomStart();
        }
        // Baseline distance for the 1 px jitter check in handleZoomMove.
        lastPointerDistance = pointerDistance(event);
        touchMode = TOUCH_ZOOM;
        // Makes the first seek move after the zoom reset its baseline.
        touchJustStarted = true;
    }

    /**
     * Dispatch a move event according to the current {@link #touchMode}.
     *
     * @param event      Current measureEvent.
     * @return Always true.
     */
    protected boolean dispatchTouchMove(MotionEvent event) {
        if (touchMode == TOUCH_ZOOM) {
            return handleZoomMove(event);
        } else if (touchMode == TOUCH_SEEK) {
            return handleSeekMove(event);
        }
        // Fling and idle moves are consumed without effect.
        return true;// as no action handled
    }

    /**
     * Handle the scroll operation, dispatch {@code event} about the scroll, adjust
     * tick mark's position.
     */
    protected boolean handleSeekMove(MotionEvent event) {
        float deltaX = 0f;
        // The first move after a zoom only sets the baseline and scrolls nothing.
        if (touchJustStarted) {
            // Drops samples gathered during the pinch, so a later fling velocity reflects only
            // this seek.
            velocityTracker.clear();
            if (ZOOM_STYLE_TICK == zoomStyle) {
                TouchTracker pivot1 = pinchPoints[0];
                TouchTracker pivot2 = pinchPoints[1];
                // In TICK style the zoom pivot becomes the midpoint of both pinch start positions
                // and of both start times.
                float screenApartX = (pivot1.getStartX() + pivot2.getStartX()) / 2;
                long timeZoomCenter = (pivot1.getStartTime()
                        + pivot2.getStartTime()) / 2;
                zoomPivotPoint.setStartX(screenApartX);
                zoomPivotPoint.setStartTime(timeZoomCenter);
            }
            totalScrollX = 0;
            touchJustStarted = false;
            touchX = event.getX();
            // ACTION_UP allows a fling only more than 1000 ms after this mark, so a flick right
            // after leaving a zoom does not fling.
            lastTouchUpMillis = System.currentTimeMillis();
        } else {
            totalScrollX += (event.getX() - touchX);
            deltaX = event.getX() - touchX;
            scrollTracker.addScrollOffset(deltaX);
            scrollTickMarks(deltaX, true);
            touchX = event.getX();

            // totalScrollX is signed, so only a net rightward drag moves the pivot.
            if (ZOOM_STYLE_TICK == zoomStyle && totalScrollX > this.defaultTickSpacing) {//only on user scroll and the distance larger than default tick distance.
                zoomPivotPoint.setStartX(event.getX());
                zoomPivotPoint.setStartTime(positionToTime(event.getX()));
            }

        }
        return true;
    }

    /**
     * Handle the zoom action, dispatch {@code event} about the zoom, adjust tick
     * mark's position.
     */
    protected boolean handleZoomMove(MotionEvent event) {
        // Marks the next seek move as a fresh start, so the jump from the pinch to the remaining
        // finger is not scrolled.
        touchJustStarted = true;
        // Equal start X values would make the divisor below zero, so the pinch baseline is taken
        // again from this event instead.
        if (0 == pinchPoints[0].getStartX() - pinchPoints[1].getStartX()) {
            // the pinch points coincide, reset them
            beginZoom(event);
            return true;
        } else {
            float lastDistance = lastPointerDistance;
            lastPointerDistance = pointerDistance(event);
            // Judge whether it is a redundant action
            if (Math.abs(lastPointerDistance - lastDistance) > 1)
            {
                // The new spacing is the spacing at pinch start, held in getVelocityX of the left
                // pinch point, scaled by the current horizontal finger distance over the distance
                // at start. Starting from spacing 10 with fingers 100 px apart, spreading them to
                // 150 px gives 15. The result never goes below 1 px.
                tickSpacing = Math.max(1, pinchPoints[0].getVelocityX()
                        * Math.abs(event.getX(0) - event.getX(1))
                        / Math.abs(pinchPoints[0].getStartX()
                        - pinchPoints[1].getStartX()));
                float pivotPointX;
                long currentTime;
                if (ZOOM_STYLE_TICK == this.zoomStyle) {
                    // In TICK style the zoom anchors at the leftmost finger, at the time that was
                    // under the left pinch point at start. This relies on pinchPoints being sorted
                    // by X.
                    pivotPointX = Math.min(event.getX(0), event.getX(1));
                    currentTime = pinchPoints[0].getStartTime();
                } else if (ZOOM_STYLE_TIME == this.zoomStyle) {
                    pivotPointX = pivotX;
                    currentTime = currentTimeMillSec;
                } else {
                    Log.w(TAG, "processTouchZoom unhandle zoomStyle: " + this.zoomStyle);
                    return true;
                }
                regenerateTickMarks(pivotPointX,
                        currentTime,
                        tickSpacing);
                invalidate();
                return true;
            }
        }
        // The distance change is negligible.
        return true;
    }

    /**
     * Remove off-screen tick mark
     */
    protected void recycleOffscreenTicks()
    {
        float tickPosition;
        int width = getMeasuredWidth();
        // Off-screen ticks are collected first and removed afterwards, so the indexed loop never
        // sees the list shrink. Ticks exactly at 0 or at the width stay.
        for (int i = 0; i < tickMarkList.size(); ++i) {
            TimeCursor item = tickMarkList.get(i);
            tickPosition = item.getVisibleX();
            if (tickPosition < 0 || tickPosition > width) {
                // recycle the off-screen tick marks
                removedTickMarks.add(item);
            }
        }
        while (!removedTickMarks.isEmpty()) {
            TimeCursor removedCopy = removedTickMarks.pop();
            tickMarkList.remove(removedCopy);
            tickMarkPool.recycle(removedCopy);
        }
    }

    /**
     * Apply the given tick spacing and regenerate the tick marks.
     */
    protected void restoreToTickStep(float newTickSpacing)
    {
        this.totalScrollX = 0;
        this.tickSpacing = newTickSpacing;
        float pivotPointX;
        long currentTime;
        if (ZOOM_STYLE_TICK == this.zoomStyle) {
            pivotPointX = zoomPivotPoint.getStartX();
            currentTime = zoomPivotPoint.getStartTime();
        } else if (ZOOM_STYLE_TIME == this.zoomStyle) {
            pivotPointX = pivotX;
            currentTime = currentTimeMillSec;
        } else {
            Log.w(TAG, "restoreToTickStep unhandle zoomStyle: " + this.zoomStyle);
            return;
        }

        regenerateTickMarks(pivotPointX, currentTime, tickSpacing);
        invalidate();
    }

    /**
     * Save the information of pinch points, use for compute zoom distance.
     *
     * @see #pinchPoints
     */
    protected void setStartTickPoints(MotionEvent event, float newTickSpace) {
        // With a single pointer the previous pinch points stay unchanged.
        if (event.getPointerCount() < 2) {
            Log.w(TAG, "setStartTickPoints event.getPointerCount(): " + event.getPointerCount() + " too less");
            return;
        }
        TouchTracker[] currentPoints = pinchPoints;

        for (int i = 0; i < 2; ++i) {
            currentPoints[i].setStartX(event.getX(i));
            currentPoints[i].setStartY(event.getY(i));
            // The velocity field stores the tick spacing at pinch start, and handleZoomMove scales
            // from it.
            currentPoints[i].setVelocityX(newTickSpace);
            currentPoints[i].setStartTime(positionToTime(event.getX(i)));
        }
        // Keeps pinchPoints[0] as the leftmost point; handleZoomMove relies on this order for its
        // anchor.
        if (currentPoints[0].getStartX() > currentPoints[1].getStartX())
        {
            TouchTracker temp = currentPoints[0];
            currentPoints[0] = currentPoints[1];
            currentPoints[1] = temp;
        }
    }

    /**
     * Scroll ticks about the {@code deltaX} distance, update tick mark position,
     * also add tick into the tail or top.
     *
     * @param deltaX         The scroll distance, {@code deltaX} can be negative.
     * @param needInvalidate Should post {@link #invalidate()} request after scroll
     *                       finished ?
     */
    protected void scrollTickMarks(float deltaX, boolean needInvalidate)
    {
        // At least two ticks are needed, as in positionToTime. With fewer, the scroll is dropped
        // and the time does not change.
        if (tickMarkList.size() < 2) {
            return;
        }
        for (TimeCursor item : tickMarkList)
            item.offsetVisibleX(deltaX);

        TimeConverter converter = stepProvider.getTimeConverter();
        long tickOffset = converter.getMinTime();
        float tickSpaceX = this.tickSpacing;
        float changeXCorrect;
        // A zero delta takes the right-hand branch, which appends only when the last tick is short
        // of the width.
        if (deltaX > 0) {
            // scroll to right,
            // need add new tick mark to left.
            TimeCursor item = tickMarkList.get(0);
            long currentTime;
            // Gap between the left edge and the first tick. New ticks are prepended one gap apart
            // until the gap reaches zero or less. With the first tick at x = 25 and spacing 10,
            // ticks go in at 15, 5 and -5, and the one at -5 is recycled below.
            changeXCorrect = item.getVisibleX() - 0;
            while (changeXCorrect > 0) {
                currentTime = item.getTime() - tickOffset;
                TimeCursor newItem = tickMarkPool.obtain();
                newItem.setTimeZone(timeZone);
                newItem.setTime(currentTime);
                newItem.setVisibleX(item.getVisibleX() - tickSpaceX);
                newItem.setLevel(converter.getLevelAt(newItem.getTime()));
                tickMarkList.add(0, newItem);
                item = newItem;
                changeXCorrect -= tickSpaceX;
            }
        } else {
            //scroll to left,
            // need add new tick to right.
            TimeCursor item = tickMarkList.get(tickMarkList.size() - 1);
            long currentTime;
            float lastViewableX = getMeasuredWidth();
            // Mirror on the right: ticks are appended until the last one reaches or passes the
            // measured width.
            changeXCorrect = item.getVisibleX() - lastViewableX;
            while (changeXCorrect < 0) {
                currentTime = item.getTime() + tickOffset;
                TimeCursor newItem = tickMarkPool.obtain();
                newItem.setTimeZone(timeZone);
                newItem.setTime(currentTime);
                newItem.setVisibleX(item.getVisibleX() + tickSpaceX);
                newItem.setLevel(converter.getLevelAt(newItem.getTime()));
                tickMarkList.add(newItem);
                item = newItem;
                changeXCorrect += tickSpaceX;
            }
        }

        // Keeps ascending time order for positionToTime and for the first and last lookups.
        Collections.sort(tickMarkList, TICK_COMPARATOR);
        recycleOffscreenTicks();
        // The tick time at the pivot represents current time
        syncTimeToPivot();
        if (needInvalidate) {
            invalidate();
        }
    }

    /**
     * Advance the fling scroll, and finish the seek when the fling is over.
     */
    protected void updateFlingScroll()
    {
        if (TOUCH_FLING == this.touchMode)
        {
            if (this.scroller.computeScrollOffset())
            {
                // Scroller positions start at 0, so the difference from the last read is this
                // frame's scroll.
                float deltaX = this.scroller.getCurrX() - this.scrollerLastX;
                this.scrollTracker.addScrollOffset(deltaX);
                scrollTickMarks(deltaX, false);
                this.scrollerLastX = this.scroller.getCurrX();
                // postInvalidate keeps computeScroll running each frame until the scroller
                // finishes.
                postInvalidate();
            }
            else
            {
                // When the release started a fling, the seek completes here rather than in
                // ACTION_UP.
                this.touchMode = TOUCH_NONE;
                seekState.finishSeek(currentTimeMillSec);
                onScrollEnd();
                invalidate();
            }
        }
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        updateFlingScroll();
    }

    /**
     * Convert the {@code x} device position to a time point.
     *
     * @param x the horizontal position on device screen
     * @return the time point at the position, or 0 when fewer than two tick
     * marks exist.
     */
    protected long positionToTime(float x)
    {
        // Returns 0 rather than a time while the span is undefined.
        if (tickMarkList.size() < 2) {
            return 0;
        }
        TimeCursor top = tickMarkList.get(0);
        TimeCursor bottom = tickMarkList.get(tickMarkList.size() - 1);
        long timeRange = bottom.getTime() - top.getTime();
        float positionRange = (bottom.getVisibleX() - top.getVisibleX());
        float distance = x - top.getVisibleX();
        // Linear interpolation between the first and last ticks; an x outside that span
        // extrapolates. With ticks at x 0 and 100 for times 0 and 3000000, x = 25 gives 750000.
        long out = (long) (timeRange * distance / positionRange);
        out += top.getTime();

        return out;
    }


    public int timeToDimen(final long millSec)
    {
        return computeTimeMillSecToDimen(this.stepProvider.getTimeConverter(),
                tickSpacing, millSec);
    }

    /**
     * Convert the {@code millSec} to measure unit.
     *
     * @param millSec The time distance, negative values give 0.
     * @return The length in pixels.
     */
    public int computeTimeMillSecToDimen(TimeConverter converter, float tickSpacing, final long millSec)
    {
        // Throws when called off the main thread, so other threads must post to it first.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("computeTimeMillSecToDimen must be call on main thread");
        }
        if (millSec < 0) {
            return 0;
        }
        // Pixels are the number of steps times tickSpacing, truncated. 600000 ms at spacing 10
        // with a 300000 ms step gives 20.
        return (int) (tickSpacing * millSec / converter.getMinTime());
    }

    protected void drawBackground(Canvas canvas)
    {
        switch (backgroundStyle)
        {
            // Fills the whole canvas, padding included. MODE_ONE fills only inside the padding,
            // and MODE_TWO draws nothing.
            case 0:
                canvas.drawColor(backgroundColor);
                break;
            case MODE_ONE:
                // The clip is saved and restored, so it does not affect the overlay, ticks or
                // labels drawn after it.
                int checkpoint = canvas.save();
                Rect clipRect = rectPool.acquire();
                clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                canvas.clipRect(clipRect);
                canvas.drawColor(backgroundColor);
                canvas.restoreToCount(checkpoint);
                break;

            case MODE_TWO:
                break;
            default:
                break;
        }
    }

    /**
     * Get the time at the ruler pivot.
     *
     * @return The {@code millisecond} of current time which pointed
     */
    public long getCurrentTimeMillSec() {
        return currentTimeMillSec;
    }

    /**
     * Get the default current time, {@link System#currentTimeMillis()}.
     *
     * @return The default current time
     */
    protected long getDefaultCurrentTimeMillSec()
    {
        return System.currentTimeMillis();
    }

    public int getTouchMode()
    {
        return touchMode;
    }

    protected void drawTickMarks(Canvas canvas, List<TimeCursor> tickMarks) {

        switch (largestMarkHeight) {
            case 0:
                Log.w(TAG, "drawTickMark largestMarkHeight is invalid");
                break;
            default:
                break;
        }

        switch (middleMarkHeight) {
            case 0:
                Log.w(TAG, "drawTickMark middleMarkHeight is invalid");
                break;
            default:
                break;
        }

        switch (smallMarkHeight) {
            case 0:
                Log.w(TAG, "drawTickMark smallMarkHeight is invalid");
                break;
            default:
                break;
        }
        // Only levels 1 to 3 are drawn, and each level is skipped while its height is 0.
        for (TimeCursor item : tickMarks) {
            switch (item.getLevel()) {
                case 1:
                    if (largestMarkHeight > 0)
                        canvas.drawLine(item.getVisibleX(), largestMarkY, item.getVisibleX(), largestMarkY + largestMarkHeight, largeMarkPaint);
                    break;
                case 2:
                    if (middleMarkHeight > 0)
                        canvas.drawLine(item.getVisibleX(), middleMarkY, item.getVisibleX(), middleMarkY + middleMarkHeight, middleMarkPaint);
                    break;
                case 3:
                    if (smallMarkHeight > 0)
                        canvas.drawLine(item.getVisibleX(), smallMarkY, item.getVisibleX(), smallMarkY + smallMarkHeight, smallMarkPaint);
                    break;
                default:
                    break;
            }
        }
    }

    protected void drawTickLabels(Canvas canvas, List<TimeCursor> tickMarks)
    {
        // Labels sit 2 px below the largest mark; drawText uses this y as the text baseline.
        int timeTextTop = largestMarkHeight + largestMarkY + 2;
        for (TimeCursor item : tickMarks)
        {
            // Only level 1 ticks get a label.
            if (1 == item.getLevel())
            {
                canvas.drawText(item.getTimeText(), item.getVisibleX(), timeTextTop, textPaint);
            }
        }
    }

    protected void drawOverlay(Canvas canvas, List<TimeCursor> tickMarks)
    {
    }

    /**
     * Switch {@link #touchMode} to seek mode, ending a zoom if one is running.
     *
     * @see #touchMode
     * @see #TOUCH_SEEK
     */
    protected void enterSeekMode()
    {
        if (TOUCH_SEEK == this.touchMode)
        {
            return;
        }
        if (TOUCH_ZOOM == this.touchMode)
        {
            onZoomEnd();
        }

        this.touchMode = TOUCH_SEEK;
    }

    /**
     * return current measureEvent is a scroll one?
     */
    public boolean isTouchSeeking() {
        return seekState.isSeeking();
    }

    /**
     * @return {@code true} Indicated current {@link TimeRulerView} is zoom in or
     * out.
     */
    public boolean isZooming() {
        return TOUCH_ZOOM == touchMode;
    }

    @Override
    protected void onDetachedFromWindow() {
        // release
        tickMarkPool.clearPool();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppLog.debug(TAG, "tickMarkList size: " + tickMarkList.size());
        drawBackground(canvas);
        drawOverlay(canvas, tickMarkList);
        drawTickMarks(canvas, tickMarkList);
        drawTickLabels(canvas, tickMarkList);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pivot depends on the measured width, so it is resolved after super.onMeasure.
        updatePivotPosition();

        TimeConverter converter = this.stepProvider.getTimeConverter();
        float rulerPivot = this.pivotX;
        long currentTime = getCurrentTimeMillSec();
        if (currentTime == INVALID_TIME) {
            currentTime = getDefaultCurrentTimeMillSec();
            // With no time set, the pivot starts half a view width before now. For a 1000 px view,
            // spacing 10 and a 300000 ms step, that is 500 / 10 * 300000 = 15000000 ms earlier.
            float deltaX = getMeasuredWidth() / 2.0F;
            currentTime -= converter.getMinTime() * deltaX / this.tickSpacing;
        }

        String className = this.getClass().getName();
        // Only the exact base class derives mark heights from its own height, at 80 %, 50 % and 40
        // %, replacing the XML values; a 50 px view gives 40, 25 and 20. Subclasses keep their XML
        // heights.
        if (TextUtils.equals(className, TimeRulerView.class.getName())) {
            final int measuredHeight = getMeasuredHeight();
            largestMarkHeight = measuredHeight * 8 / 10;
            middleMarkHeight = measuredHeight * 2 / 4;
            smallMarkHeight = measuredHeight * 4 / 10;
        }
        updateMarkPositions();
        // Rebuilt on every measure so the ticks follow the new width and pivot.
        regenerateTickMarks(rulerPivot, currentTime, tickSpacing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetVelocityTracker();
                velocityTracker.addMovement(event);
                touchJustStarted = false;
                touchMode = TOUCH_SEEK;
                touchX = event.getX();
                // Starts seek tracking and notifies the seek listener with the time at touch down.
                seekState.beginSeek(currentTimeMillSec);
                return true;
            case MotionEvent.ACTION_MOVE:
                // When a pinch drops to one finger, this move only switches to seek mode. The next
                // move sets the seek baseline.
                if (touchMode == TOUCH_ZOOM && 1 == event.getPointerCount())
                {
                    enterSeekMode();
                    return true;
                }
                velocityTracker.addMovement(event);
                return dispatchTouchMove(event);

            case MotionEvent.ACTION_POINTER_DOWN:
                if (1 < event.getPointerCount()) {
                    beginZoom(event);
                } else {
                    touchMode = TOUCH_SEEK;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                if (event.getPointerCount() > 1) {
                    beginZoom(event);
                } else {
                    enterSeekMode();
                }
                touchX = event.getX();
                return true;
            }
            // Cancel ends the seek without a fling and falls through to the default handling.
            case MotionEvent.ACTION_CANCEL:
                touchJustStarted = false;
                touchMode = TOUCH_NONE;
                seekState.finishSeek(currentTimeMillSec);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                // Runs while touchMode still holds the gesture's mode, so the regenerated pivot
                // time is snapped by toPosition.
                updateTickStep();
                if (TOUCH_ZOOM == touchMode) {
                    onZoomEnd();
                }
                touchJustStarted = false;
                touchMode = TOUCH_NONE;
                touchX = event.getX();
                velocityTracker.computeCurrentVelocity(1000);
                float speedX = velocityTracker.getXVelocity();
                long currentTouchUp = System.currentTimeMillis();
                // A fling needs more than 1000 ms since handleSeekMove last reset its baseline and
                // a speed above 1200 px/s. computeCurrentVelocity(1000) reports pixels per second.
                if (currentTouchUp - lastTouchUpMillis > 1000
                        && Math.abs(speedX) > 1200)
                {
                    int xDirection = speedX > 0 ? 1 : -1;
                    // startScroll begins at 0, so the stored last X must restart at 0 for the
                    // first delta in updateFlingScroll.
                    scrollerLastX = 0;
                    touchMode = TOUCH_FLING;
                    // The fling always travels 7/9 of the width over 400 ms in the release
                    // direction, whatever the speed: 700 px on a 900 px wide view.
                    scroller.startScroll(0, 0, xDirection * getWidth() * 7 / 9, 0, 400);
                    invalidate();
                } else {
                    seekState.finishSeek(currentTimeMillSec);
                }
                recycleVelocityTracker();
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Remove all ticks, re-generate the ticks left and right of the anchor.
     * Sort and update the pivot time.
     *
     * @param anchor            The anchor position which helping compute tick
     *                          position.
     * @param anchorTimePoint   The time point at the anchor position
     * @param newTickVisibleGap New tick visible gap.
     */
    protected void regenerateTickMarks(float anchor, long anchorTimePoint, float newTickVisibleGap)
    {
        // Every existing tick goes back to the pool and the list is emptied before rebuilding, so
        // no stale position survives a spacing or anchor change.
        tickMarkPool.recycleAll(tickMarkList);
        TimeConverter converter = this.stepProvider.getTimeConverter();
        long tickOffset = converter.getMinTime();
        float tickSpaceX;
        // Aligns the anchor time down to a multiple of the tick step, so every tick lands on a
        // step boundary. With a 300000 ms step, an anchor time of 1000000 and a 10 px gap, the
        // first tick is for 900000 and sits 3.33 px left of the anchor. Java's % keeps the sign of
        // the dividend, so for negative times the remainder is negative and that tick sits right
        // of the anchor instead.
        long remainder = anchorTimePoint % tickOffset;
        tickSpaceX = tickOffset;
        anchorTimePoint -= remainder;

        float newPivot = anchor - remainder * newTickVisibleGap / tickSpaceX;
        long currentTime = anchorTimePoint;
        // Walks left from the aligned tick, one step and one gap at a time; a tick at exactly x =
        // 0 is kept.
        while (newPivot >= 0)
        {
            TimeCursor pivotItem = tickMarkPool.obtain();
            pivotItem.setTimeZone(timeZone);
            pivotItem.setTime(currentTime);
            pivotItem.setVisibleX(newPivot);
            pivotItem.setLevel(converter.getLevelAt(currentTime));
            tickMarkList.add(pivotItem);
            newPivot -= newTickVisibleGap;
            currentTime -= tickOffset;
        }
        // Remainder minus step is negative, which places the first right-hand tick one step later.
        // Continuing the example, 100000 - 300000 = -200000, so the tick for 1200000 lands 6.67 px
        // right of the anchor.
        long remainderInverse = remainder - tickOffset;
        anchorTimePoint += tickOffset;
        newPivot = anchor - remainderInverse * newTickVisibleGap / tickOffset;
        currentTime = anchorTimePoint;
        TimeCursor pivotItem;
        int lastViewWidthPx = getMeasuredWidth();
        // Ticks at exactly the measured width are kept.
        while (newPivot <= lastViewWidthPx)
        {
            pivotItem = tickMarkPool.obtain();
            pivotItem.setTimeZone(timeZone);
            pivotItem.setTime(currentTime);
            pivotItem.setLevel(converter.getLevelAt(currentTime));
            pivotItem.setVisibleX(newPivot);
            tickMarkList.add(pivotItem);
            newPivot += newTickVisibleGap;
            currentTime += tickOffset;
        }
        // Left ticks were added newest first, so this sort restores ascending time order.
        // positionToTime and the scroll code rely on it when they read the first and last items.
        Collections.sort(tickMarkList, TICK_COMPARATOR);
        syncTimeToPivot();
    }

    /**
     * Called when the fling scroll ends.
     *
     * @see #touchMode
     * @see #TOUCH_NONE
     */
    protected void onScrollEnd()
    {
    }

    /**
     * Set current time ruler location by {@code millSec}, time unit is millisecond.
     *
     * @param millSec Current time in from position
     */
    public void setCurrentTimeMillSec(final long millSec)
    {
        String logPrefix = "setCurrentTimeMillSec ";
        AppLog.debug(TAG, "millSec: " + millSec);
        // Only logged; the time is still applied during a touch seek.
        if (isTouchSeeking())
        {
            AppLog.error(TAG, "setCurrentTimeMillSec failed. "
                    + "Currently is on touch seek mode.");
        }
        // 0 is rejected as a time.
        if (0 == millSec)
        {
            AppLog.error(TAG, logPrefix + "failed. millSec: " + millSec);
            return;
        }
        if (this.currentTimeMillSec != millSec)
        {
            final float newPivotX = this.pivotX;
            // Set before rebuilding. syncTimeToPivot may then replace it with the time derived at
            // the pivot.
            currentTimeMillSec = millSec;
            regenerateTickMarks(newPivotX, millSec, tickSpacing);
            invalidate();
        }
    }

    /**
     * Register event listener which fire when {@link TimeRulerView#tickSpacing}
     * level be update.
     *
     * @param listener The event listener want to listen {@link
     *                 TimeRulerView#tickSpacing} moved.
     * @see OnTickMarkLevelChangeListener
     */
    public void setOnTickMarkLevelChangeListener(
            OnTickMarkLevelChangeListener listener) {
        tickMarkLevelListener = listener;
    }

    /**
     * Register time changed event listener.
     *
     * @param listener The listener to be notified.
     * @see #onTimeChanged(long)
     * @see OnTimeChangeListener
     */
    public void setOnTimeChangeListener(OnTimeChangeListener listener)
    {
        timeChangeListener = listener;
    }

    /**
     * Register seek listener which interested with the seek action.
     *
     * @param listener The listen want to notify when scroll status change.
     * @see OnTouchSeekTimeListener
     */
    public void setOnTouchSeekTimeListener(OnTouchSeekTimeListener listener)
    {
        seekListener = listener;
    }

    /**
     * Set {@link TimeRulerView} callback when user's touch event causing the zoom
     * action.
     *
     * @param zoomListener The listener notified when a zoom starts and ends.
     */
    public void setOnTouchZoomListener(OnTouchZoomListener zoomListener)
    {
        this.zoomListener = zoomListener;
    }

    /**
     * Change the rule pivot position.
     *
     * @param pivotMode The Pivot mode {@link TimeRulerView#PIVOT_CENTER} or {@link
     *                  TimeRulerView#PIVOT_LEFT} or {@link
     *                  TimeRulerView#PIVOT_RIGHT} or other pixel.
     */
    public void setRulerPivotMode(int pivotMode) {
        this.pivotMode = pivotMode;
        updatePivotPosition();
        regenerateTickMarks(this.pivotX, this.currentTimeMillSec, tickSpacing);
        invalidate();
    }

    /**
     * Change the time zone what {@link TimeRulerView} represent.
     *
     * @param timeZone The representative {@link TimeZone}.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // Existing ticks take the new zone now, and later ticks get it on creation.
        for (TimeCursor tick : tickMarkList) {
            tick.setTimeZone(timeZone);
        }
        invalidate();
    }

    /**
     * Notify register {@linkplain OnTickMarkLevelChangeListener time tick mark level
     * listener} about zoom instruction accepted, but time tick mark level unchanged.
     *
     * @param oldTimeScale     Old time scale
     * @param currentTickSpace Current tick space
     * @see OnTickMarkLevelChangeListener
     */
    protected void notifyTickStepLimit(TimeConverter oldTimeScale, float currentTickSpace)
    {
        OnTickMarkLevelChangeListener listener = tickMarkLevelListener;
        if (null != listener)
        {
            listener.onTickStepLimit(oldTimeScale, currentTickSpace);
        }
    }

    /**
     * Notify register {@linkplain OnTickMarkLevelChangeListener time tick mark level
     * listener} about zoom instruction accepted, and current time tick mark level
     * have changed.
     *
     * @param oldTimeScale     Old Time Scale.
     * @param oldTickSpace     Current Tick Space.
     * @param newTickMarkLevel Current Tick Mark Level
     */
    protected void notifyTickStepChanged(TimeConverter oldTimeScale, float oldTickSpace,
                                         TimeConverter newTickMarkLevel)
    {
        OnTickMarkLevelChangeListener listener = tickMarkLevelListener;
        // Reported only when the converter instance changed.
        if (null != listener && oldTimeScale != newTickMarkLevel)
        {
            listener.onTickStepChanged(oldTimeScale, oldTickSpace, newTickMarkLevel);
        }
    }

    /**
     * Called when zoom arrived max or min zoom, and continue zoom action have reached the max or min zoom indeed.
     *
     * @param oldTimeScale Time Mark level of before zoom instruction been taken action.
     */
    protected void onTickStepLimit(TimeConverter oldTimeScale, float currentTickSpace)
    {
        scrollTracker.recycleAll();
    }

    /**
     * Called when center time changed.
     *
     * @param newTime The new time at the {@link #pivotX}
     * @see #syncTimeToPivot()
     */
    protected void onTimeChanged(long newTime) {

    }

    /**
     * Called when change time scale level
     *
     * @param oldTimeScale  Time scale be replaced.
     * @param oldTickSpace  The old tick tickSpacing
     * @param newLevelScale New time scale
     */
    protected void onTickStepChanged(TimeConverter oldTimeScale, float oldTickSpace, TimeConverter newLevelScale)
    {
        scrollTracker.recycleAll();
    }

    /**
     * Called when the scale factor of user gesture was ended.
     */
    protected void onZoomEnd()
    {
        scrollTracker.recycleAll();
        // Resets the seek start, so a seek continuing after the zoom is measured from the time
        // after the zoom.
        seekState.setStartTime(currentTimeMillSec);
        OnTouchZoomListener listener = zoomListener;
        if (null != listener)
        {
            listener.onZoomEnd(getCurrentTimeMillSec());
        }
    }

    /**
     * Called when zoom was started.
     */
    protected void onZoomStart()
    {
        scrollTracker.recycleAll();
        OnTouchZoomListener listener = zoomListener;
        if (null != listener)
        {
            listener.onZoomStart(getCurrentTimeMillSec());
        }
    }

    public interface OnTimeChangeListener
    {
        void onTimeChange(long newTime);
    }

    public interface OnTouchSeekTimeListener
    {
        /**
         * Called when seek start.
         *
         * @param startTime The seek time when triggered seek.
         */
        void onSeekStart(long startTime);

        /**
         * Called when seek end and {@link TimeRulerView#currentTimeMillSec} be update.
         *
         * @param currentTime Current time when seek end.
         * @param direction   The direction of seek action.
         */
        void onSeekEnd(long currentTime, ScrollState direction);

        /**
         * Called when seek was canceled because seek distance too less.<br/>
         * Do not change position when seek cancel.
         * {@link TimeRulerView#currentTimeMillSec}.
         */
        void onSeekCancel();
    }

    /**
     * A simple event listener.
     */
    public interface OnTouchZoomListener
    {
        /**
         * Only called when first zoom in.
         *
         * @param touchPosition Current time of the ruler.
         */
        void onZoomStart(long touchPosition);

        /**
         * @param touchPosition Current position {@link TimeRulerView#currentTimeMillSec}.
         */
        void onZoomEnd(long touchPosition);
    }

    /**
     * Interface definition for a callback to be invoked when rule's tick level changed.
     */
    public interface OnTickMarkLevelChangeListener
    {
        /**
         * Called when the zoom instruction accepted and current time level has been changed.
         *
         * @param oldTimeScale  Old time mark level.
         * @param oldTickSpace  Old tick mark space
         * @param newTimeLevel  Current time mark level.
         */
        void onTickStepChanged(TimeConverter oldTimeScale, float oldTickSpace, TimeConverter newTimeLevel);

        /**
         * Called when the zoom instruction accepted but can't accept and current time level not changed.
         *
         * @param oldTimeScale  Old & current time scale and it is unchanged.
         * @param oldTickSpace  Old tick mark unchanged.
         */
        void onTickStepLimit(TimeConverter oldTimeScale, float oldTickSpace);
    }

    protected class TouchSeekState {
        private boolean seeking = false;
        private long startTime = 0;

        public TouchSeekState() {

        }

        public void finishSeek(long currentTime) {
            // Ignored unless a seek is in progress, so only the first finish per seek reports.
            if (!seeking) {
                return;
            }
            boolean cancel = false;
            try {
                long timeDistance = Math.abs(startTime - currentTime);
                // The time distance in ms is compared with tickSpacing. A smaller move reports
                // onSeekCancel instead of onSeekEnd.
                if (timeDistance < tickSpacing) {
                    cancel = true;
                    return;
                }

                // The direction is read before the finally block clears the tracker.
                ScrollState direction = scrollTracker.resolveDirection();
                if (null != seekListener) {
                    seekListener.onSeekEnd(currentTime, direction);
                }
            } finally {
                // The finally block also runs on the early return, so the cancel is reported and
                // seeking ends on both paths.
                if (cancel && null != seekListener) {
                    seekListener.onSeekCancel();
                }
                scrollTracker.recycleAll();
                seeking = false;
            }
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public boolean isSeeking() {
            return seeking;
        }

        public void beginSeek(long currentTime) {
            seeking = true;
            startTime = currentTime;
            if (null != seekListener) {
                seekListener.onSeekStart(currentTime);
            }
            scrollTracker.recycleAll();
        }
    }

    /**
     * A default implement TimeScale.
     */
    protected static class DefaultTimeScale implements TimeConverter {

        /**
         * {@inheritDoc}
         *
         * @return {@inheritDoc}
         */
        @Override
        public long getMinTime() {
            // Ticks are five minutes apart, 300000 ms.
            return 5 * 60000;
        }

        /**
         * {@inheritDoc},<br/>
         * The default tick scale: 30s to round 1min.
         *
         * @param currentTime The current time that use to drag-scroll action.
         * @return The time rounded to the nearest minute.
         */
        @Override
        public long toPosition(long currentTime)
        {
            // Adding half a minute before the integer division rounds to the nearest minute: 89999
            // gives 60000 and 90000 gives 120000.
            return (currentTime + 30000) / 60000 * 60000;
        }

        /**
         * {@inheritDoc}
         *
         * @param timePoint The time to find level.
         * @return 1 on full hours, 2 on half hours, otherwise 3.
         */
        @Override
        public int getLevelAt(long timePoint) {

            // Level starts at 3, so the switch always enters case 3 and may fall through to case
            // 2. Full hours give 1, other half hours 2 and the rest 3: 3600000 gives 1, 1800000
            // gives 2 and 300000 gives 3. Levels depend only on the raw millisecond value, not on
            // timeZone.
            int level = 3;

            switch (level) {
                case 3:
                    if (0 == timePoint % 3600000) {
                        level = 1;
                        break;
                    }
                case 2:
                    if (0 == timePoint % 1800000) {
                        level = 2;
                        break;
                    }
            }
            return level;
        }
    }

    private static class DefaultTickStepProvider implements TimeRulerDelegate {

        private TimeConverter timeScale = new DefaultTimeScale();

        private DefaultTickStepProvider() {
        }

        @Override
        public boolean isDragging() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public TimeConverter getTimeConverter() {
            return timeScale;
        }
    }

    /**
     * A simple TickMarkPool manage {@link TimeCursor}.
     */
    protected static class TickMarkPool {

        private final Pools.Pool<TimeCursor> pool;

        /**
         * Constructor which indicated the pool capacity.
         *
         * @param capacity The max number of pooled TickMark instance.
         */
        public TickMarkPool(int capacity) {
            pool = new Pools.SimplePool<TimeCursor>(capacity);
        }

        /**
         * Obtain a TimeCursor from the pool, or a new instance when the pool
         * currently holds no recycled item.
         *
         * @return A TimeCursor, never null.
         * @see #recycle(TimeCursor)
         */
        public TimeCursor obtain() {
            TimeCursor out = null;
            out = pool.acquire();
            if (null == out) {
                out = new TimeCursor();
            }
            return out;
        }

        /**
         * Clear pool, Make {@link #pool} empty.<br/>
         * If current pooled will not use anymore, use this method as release.
         */
        public void clearPool() {
            // Drains the pooled instances; ticks still in a list are not touched.
            while (null != pool.acquire()) {
            }
        }

        /**
         * Reset the {@code copy} and put it back to Pool.
         *
         * @param copy The {@link TimeCursor} instance no longer in use.
         */
        public void recycle(TimeCursor copy) {
            // Reset before release, so obtain never hands out a stale time or position.
            copy.reset();
            pool.release(copy);
        }

        public void recycleAll(List<TimeCursor> remove) {
            for (TimeCursor item : remove) {
                recycle(item);
            }
            // The list is emptied after recycling, so the caller must not keep using its items.
            remove.clear();
        }
    }
}
