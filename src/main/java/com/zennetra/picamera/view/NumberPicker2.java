/*
 * A wrapping wheel of two-digit numbers from minValue to maxValue, drawn as visibleCount rows with
 * the row at selectedIndex highlighted and holding the current value. Touch drags feed scrollBy,
 * which moves scrollOffset by pixels and, each time it passes half a row, shifts displayValues by
 * one and updates value. On release, the view either flings with flingScroller or snaps back with
 * settleScroller. computeScroll steps whichever scroller is running and feeds the same scrollBy.
 * Row height and the row contents are set on layout, and scrollBy does nothing row-wise until
 * itemHeight is positive.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class NumberPicker2 extends View {
    private static final String TAG = "SkNumberPicker";

    /**
     * Length in milliseconds of the snap-back animation started by settleToItem.
     */
    private static final int SCROLL_DURATION = 800;

    /**
     * Number shown in the highlighted row; kept within [minValue, maxValue] by updateValue.
     */
    private int value = 0;
    private int maxValue;
    private int minValue;
    /**
     * Taken from the item-height attribute, -1 when that is unset; updateItemHeight replaces it
     * with view height / row count on each changed layout.
     */
    private int itemHeight;
    private int textSize;
    private int visibleCount;
    /**
     * Row index drawn with selectedPaint; 0 is the top row.
     */
    private int selectedIndex;

    /**
     * One value per visible row, top to bottom; its length is fixed at visibleCount when
     * constructed.
     */
    private int[] displayValues;
    private Paint normalPaint;
    private final Paint selectedPaint;

    private final int touchSlop;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;

    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;

    /**
     * Last scroller Y already applied by computeScroll; 0 makes the next frame measure from the
     * scroller's start Y instead.
     */
    private int lastScrollY;
    /**
     * Pixel offset of the rows from baseOffset; scrollBy keeps it within plus or minus
     * snapThreshold by shifting whole rows.
     */
    private int scrollOffset;
    private int baseOffset;
    /**
     * Half of itemHeight: the drag distance after which scrollBy moves to the next row.
     */
    private int snapThreshold;

    private Scroller flingScroller;
    private Scroller settleScroller;

    private int scrollState = SCROLL_STATE_IDLE;
    private OnScrollListener scrollListener;

    @Deprecated
    public interface OnScrollListener {

        /**
         * Same numbers as the public SCROLL_STATE_* constants, so either set can be passed to
         * setScrollState.
         */
        int STATE_IDLE = 0;
        int STATE_DRAGGING = 1;
        int STATE_SETTLING = 2;

        @Retention(RetentionPolicy.SOURCE)
        @interface ScrollState {}

        void onScrollStateChanged(NumberPicker2 picker, int scrollState);

    }

    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;

    public NumberPicker2(Context context) {
        this(context, null);
    }

    public NumberPicker2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute indices within R.styleable.SkyNumberPicker
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkyNumberPicker);
        maxValue = a.getInt(R.styleable.SkyNumberPicker_snp_max_value, 10);
        minValue = a.getInt(R.styleable.SkyNumberPicker_snp_min_value, 0);
        itemHeight = a.getDimensionPixelSize(R.styleable.SkyNumberPicker_snp_item_height, -1);
        textSize = a.getDimensionPixelSize(R.styleable.SkyNumberPicker_snp_text_size, 36);
        visibleCount = a.getInt(R.styleable.SkyNumberPicker_snp_visible_count, 4);

        // 0 keeps the top row selected, 2 picks the bottom row, and any other value the middle;
        // with visibleCount 4 that is row 3 or row 4 / 2 = 2.
        int checkPosition = a.getInt(R.styleable.SkyNumberPicker_snp_check_position, 0);
        if (checkPosition == 2) {
            selectedIndex = visibleCount - 1;
        } else if (checkPosition != 0) {
            selectedIndex = visibleCount / 2;
        }
        a.recycle();

        displayValues = new int[visibleCount];

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(Color.BLACK);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(getResources().getColor(R.color.colorPrimary));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // Used for fling gestures; the third argument turns on flywheel mode.
        flingScroller = new Scroller(getContext(), null, true);
        // Used for snapping back to a row, easing out as it ends.
        settleScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));

    }

    private void onValueChanged(int oldValue, int newValue) {
    }

    /**
     * Wraps a value just past a bound to the other end: with min 0 and max 10, 11 gives 0 and -1
     * gives 10. Needs maxValue not below minValue, or the modulo may divide by zero.
     */
    private int wrapValue(int candidateValue) {
        int start = minValue;
        int range = maxValue - minValue + 1;
        // With min 0, max 10 (range 11), 23 gives (23 - 10 - 1) % 11 + 1 = 2, returned as 0 + 2 -
        // 1 = 1; -3 gives 3 and returns 10 - 3 + 1 = 8.
        if (candidateValue > maxValue) {
            int wrappedSteps = (candidateValue - maxValue - 1) % range + 1;
            return (start + wrappedSteps) - 1;
        }
        else if (candidateValue < minValue) {
            int wrappedSteps = (minValue - candidateValue - 1) % range + 1;
            return (maxValue - wrappedSteps) + 1;
        }
        else {
            return candidateValue;
        }
    }

    /**
     * Calls the listener only when the state actually changes.
     */
    private void setScrollState(@OnScrollListener.ScrollState int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    private void onScrollerFinished(Scroller scroller) {
        // A finished fling can leave the rows between positions, so a settle animation is started
        // before the state goes idle.
        if (scroller == flingScroller) {
            settleToItem();
            onScrollStopped();
            setScrollState(OnScrollListener.STATE_IDLE);
        }
        else if (scrollState != OnScrollListener.STATE_DRAGGING) {
            onScrollStopped();
        }
    }

    private void onScrollStopped() {

    }

    /**
     * Moves each row one place down and puts the predecessor of the old top value on top, wrapping
     * below minValue to maxValue: [0,1,2,3] becomes [max,0,1,2]. Needs at least two rows.
     */
    private void shiftValuesRight(int[] values) {
        for (int i = values.length - 1; i > 0; --i) {
            values[i] = values[i - 1];
        }
        int newTopValue = values[1] - 1;
        if (newTopValue < minValue) {
            newTopValue = maxValue;
        }
        values[0] = newTopValue;
    }

    /**
     * Mirror of shiftValuesRight: rows move up and the new bottom value follows the old bottom,
     * wrapping past maxValue to minValue: [7,8,9,10] with max 10 becomes [8,9,10,min].
     */
    private void shiftValuesLeft(int[] values) {
        for (int i = 0; i < values.length - 1; ++i) {
            values[i] = values[i + 1];
        }
        int newBottomValue = values[values.length - 2] + 1;
        if (newBottomValue > maxValue) {
            newBottomValue = minValue;
        }
        values[values.length - 1] = newBottomValue;
    }

    @Override
    public void computeScroll() {
        // A running fling takes priority; otherwise the settle scroller is stepped, and with
        // neither running nothing happens.
        Scroller scroller = flingScroller;
        if (scroller.isFinished()) {
            scroller = settleScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollY = scroller.getCurrY();
        // Both animations begin with lastScrollY reset to 0, so the first frame measures from the
        // start Y; for an upward fling that start is Integer.MAX_VALUE and the first delta would
        // otherwise be huge.
        if (lastScrollY == 0) {
            lastScrollY = scroller.getStartY();
        }
        scrollBy(0, currentScrollY - lastScrollY);
        lastScrollY = currentScrollY;
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        }
        else {
            // Requests another frame so computeScroll runs again until the scroller finishes.
            invalidate();
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        final float strength;
        // No bottom fade when the highlighted row is the bottom one, so it is not dimmed;
        // getTopFadingEdgeStrength does the same for the top row.
        if (selectedIndex == visibleCount - 1) {
            strength = 0;
        } else {
            strength = 1;
        }
        return strength;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        final float strength;
        if (selectedIndex == 0) {
            strength = 0;
        } else {
            strength = 1;
        }
        return strength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int[] displayValues = this.displayValues;
        int centerX = getWidth() / 2;
        int scrollOffset = this.scrollOffset;
        for (int i = 0; i < displayValues.length; ++i) {
            int value = displayValues[i];
            // Baseline that roughly centres the text in its row; with itemHeight 100, textSize 36
            // and offset 0, the rows get baselines 68, 168, 268 and so on.
            int drawY = scrollOffset + (itemHeight + textSize) / 2;
            if (selectedIndex == i) {
                // Selected index
                canvas.drawText(String.format(Locale.getDefault(), "%02d", value), centerX, drawY, selectedPaint);
            } else {
                canvas.drawText(String.format(Locale.getDefault(), "%02d", value), centerX, drawY, normalPaint);
            }
            scrollOffset += itemHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Row height and fade length depend on the view size, so they are recomputed only when the
        // bounds change.
        if (changed) {
            updateItemHeight();
            updateFadingEdge();
        }
    }

    private void updateFadingEdge() {
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(getHeight() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under an AT_MOST width the view asks for exactly three text sizes of width; other modes
        // pass through unchanged.
        if (widthMode == MeasureSpec.AT_MOST) {
            int preferredWidth = textSize * 3;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(preferredWidth, MeasureSpec.EXACTLY);
        }
        // Only with an explicit item height: 60 px rows and 4 visible rows request exactly 240 px.
        if (itemHeight != -1 && heightMode == MeasureSpec.AT_MOST) {
            int preferredHeight = itemHeight * visibleCount;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY);
            AppLog.debug(TAG, "Variable = " + preferredHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateItemHeight() {
        refreshDisplayValues();

        int displayedCount = displayValues.length;
        // Integer division: a 250 px view with 4 rows gives 62 px rows and a 31 px snap threshold.
        itemHeight = getHeight() / displayedCount;
        snapThreshold = itemHeight / 2;

        baseOffset = 0;
        // Any partial drag offset is dropped, so the rows line up with their slots again.
        scrollOffset = baseOffset;
    }

    private void refreshDisplayValues() {
        final int[] displayValues = this.displayValues;
        final int selectorIndexOffset = selectedIndex;
        for (int i = 0; i < displayValues.length; i++) {
            // Row i shows value + (i - selectedIndex), wrapped; value 0, selectedIndex 2 and range
            // 0..10 give [9,10,0,1].
            int selectorValueIndex = i - selectorIndexOffset + value;
            // Wrap the display values into [minValue, maxValue]
            selectorValueIndex = wrapValue(selectorValueIndex);
            displayValues[i] = selectorValueIndex;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on demand and fed every event, so that ACTION_UP can measure the release speed.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getY();
                lastY = downY;

                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch stops any running animation; the state goes idle only if a fling was
                // running.
                if (!flingScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    settleScroller.forceFinished(true);
                    setScrollState(OnScrollListener.STATE_IDLE);
                } else if (!settleScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    settleScroller.forceFinished(true);
                }
                // Returning true keeps the later move and up events of this gesture coming to this
                // view.
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                final float currentMoveY = event.getY();
                // Nothing scrolls until the finger moves more than touchSlop from the down point;
                // lastY is still updated, so the first real scroll is measured from the event that
                // crossed the slop.
                if (scrollState != OnScrollListener.STATE_DRAGGING) {
                    int yDiff = (int) Math.abs(currentMoveY - downY);
                    if (yDiff > touchSlop) {
                        setScrollState(OnScrollListener.STATE_DRAGGING);
                    }
                } else {
                    scrollBy(0, (int)(currentMoveY - lastY));
                    invalidate();
                }
                lastY = currentMoveY;
            } break;

            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity; a fast release flings
                // and a slow one snaps to the nearest row.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int initialVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    fling(initialVelocity);
                    setScrollState(OnScrollListener.STATE_SETTLING);
                }
                else {
                    settleToItem();
                    setScrollState(OnScrollListener.STATE_IDLE);
                }
                // Released and cleared so the next gesture obtains a new tracker.
                velocityTracker.recycle();
                this.velocityTracker = null;
            } break;

            case MotionEvent.ACTION_CANCEL: {
                settleToItem();
                setScrollState(OnScrollListener.STATE_IDLE);
                velocityTracker.recycle();
                this.velocityTracker = null;
            } break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void scrollBy(int x, int y) {
        int[] selectorIndices = displayValues;
        int oldScrollOffset = scrollOffset;
        scrollOffset = oldScrollOffset + y;

        while (itemHeight > 0 && scrollOffset - baseOffset > snapThreshold) {
            scrollOffset -= itemHeight;
            shiftValuesRight(selectorIndices);
            updateValue(selectorIndices[selectedIndex], true);
        }
        while (itemHeight > 0 && scrollOffset - baseOffset < -snapThreshold) {
            scrollOffset += itemHeight;
            shiftValuesLeft(selectorIndices);
            updateValue(selectorIndices[selectedIndex], true);
        }
        if (oldScrollOffset != scrollOffset) {
            onScrollChanged(0, scrollOffset, 0, oldScrollOffset);
        }
    }

    private boolean settleToItem() {
        // Distance back to the aligned position; offset 30 gives d = -30, and the settle scroller
        // then runs from 0 to -30 through computeScroll and scrollBy.
        int d = baseOffset - scrollOffset;
        if (d != 0) {
            lastScrollY = 0;

            int distance = Math.abs(d) > itemHeight / 2 ? (d > 0 ? -itemHeight : itemHeight) : 0;
            settleScroller.startScroll(0, 0, 0, distance + d, SCROLL_DURATION);
            invalidate();
            return true;
        }
        return false;
    }

    private void fling(int velocityY) {
        // The start Y is chosen so the scroller has room in the direction of travel: 0 when moving
        // down, Integer.MAX_VALUE when moving up.
        lastScrollY = 0;
        flingScroller.fling(0, velocityY > 0 ? 0 : Integer.MAX_VALUE, 0, velocityY,
                0, 0, 0, Integer.MAX_VALUE);
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value without calling onValueChanged; with range 0..10, setValue(11) stores 0.
     */
    public void setValue(int value) {
        updateValue(value, false);
    }

    private void updateValue(int value, boolean notify) {
        // The check uses the unwrapped value, so an out-of-range value that wraps to the current
        // one still goes through the update.
        if (this.value == value) {
            return;
        }

        value = wrapValue(value);

        int previous = this.value;
        this.value = value;
        if (scrollState != OnScrollListener.STATE_SETTLING) {
            onScrollStopped();
        }
        if (notify) {
            onValueChanged(previous, value);
        }
        // Rebuilds all rows from the new value, so the rows always match value after this call.
        refreshDisplayValues();
        invalidate();
    }
}
