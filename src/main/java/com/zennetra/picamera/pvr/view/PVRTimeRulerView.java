/*
 * Draws a horizontally scrolling time ruler for recordings. onDraw paints, in order, the
 * background, shaded masks outside an optional min/max time limit, video ranges, message ranges,
 * tick marks, tick labels and date labels at local midnights. Drags and flings are clamped so the
 * current time cannot scroll past a set limit, and Long.MIN_VALUE marks a limit as unset. Range
 * pixel positions are interpolated between the first and last tick marks the base class supplies.
 * Text baselines are recomputed in onMeasure because they depend on the measured height. Rects,
 * tick marks, ranges and lists are borrowed from pools and handed back after each use.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.ZoomLevelManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Extends the base ruler with time limits, two kinds of range overlays and midnight date labels,
 * reusing its tick list, paints, pools and scroll state.
 */
public class PVRTimeRulerView extends TimeRulerView
{
    
    
    private static final String LOG_TAG = PVRTimeRulerView.class.getSimpleName();
    /**
     * Kept by reference, not copied. drawLayoutItems also reads this list to shift message items
     * onto the video items that contain them.
     */
    private List<? extends TimeRange> videoItemList = null;
    private List<? extends TimeRange> messageItemList = null;
    private Paint itemPaint = new Paint();
    /**
     * Both item colors are set once in the constructor from styled attributes and passed to the
     * draw passes in onDraw, which apply them to the shared itemPaint.
     */
    private int videoItemColor = 0;
    private int messageItemColor = 0;
    private Paint limitMaskPaint = new Paint();
    /**
     * These two offsets, without the Px suffix, feed updateMainTextPosition. The Px pair further
     * down feeds updateDateTextPosition.
     */
    private int dateTextOffsetTop = 0;
    private int dateTextOffsetBottom = 0;
    private int mainTextPosition = DATE_POSITION_CENTER;
    /**
     * The main label baseline is computed in onMeasure and read by drawTickLabels.
     */
    private float mainTextBaselineY = 0;
    
    
    /**
     * Formats the date shown beside midnight ticks. It keeps the JVM default zone until
     * setTimeZone aligns it with the ruler.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Paint dateTextPaint = new Paint();
    private int dateTextOffsetTopPx = 0;
    private int dateTextOffsetBottomPx = 0;
    private int dateTextPosition = DATE_POSITION_CENTER;
    private float dateTextBaselineY = 0;
    /**
     * The constructor overwrites this initial value from attributes, with a default of
     * MIDNIGHT_MODE_NONE.
     */
    private int midnightMode = MIDNIGHT_MODE_SINGLE;
    
    /**
     * Long.MIN_VALUE means no lower limit. Every limit check compares against this sentinel before
     * using the value.
     */
    private long limitMinTime = Long.MIN_VALUE;
    
    /**
     * Same sentinel rule as limitMinTime. Clipping items to the limits happens only when both
     * limits are set.
     */
    private long limitMaxTime = Long.MIN_VALUE;
    
    
    /**
     * Lends the scratch range that draw passes copy items into, so they can clip or shift it
     * without touching caller-owned items.
     */
    private TimeRange.TimeRangePool itemPool = new TimeRange.TimeRangePool(4);
    
    /**
     * Lends scratch lists for collectOverlapping results. drawLayoutItems takes two lists and
     * returns both.
     */
    private TimeRange.TimeRangeListPool<TimeRange> itemListPool = new TimeRange.TimeRangeListPool<TimeRange>(3);
    
    /**
     * Shared by getTickLabel and drawMidnightDateLabels. It avoids allocating a Date per label on
     * every frame.
     */
    private Date reusableDate = new Date();
    
    private DateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm");
    
    // Gives the item a 30 s span; if it starts less than 10 s after the start of a
    // containing video item, it is moved to that item's start instead.
    private void avoidOverlap(List<TimeRange> collection, TimeRange lastItem   )
    {
        
        // The lookup searches only visible video items, so a message is aligned only to a video
        // item that overlaps the viewport. Example: a video item spans 100000–120000 ms and a
        // message starts at 105000. The gap of 5000 is under 10 s, so the message becomes
        // 100000–min(130000, 120000) = 100000–120000.
        TimeRange prevItem = TimeRange.findItemContaining(collection, lastItem.getStartTime());
        long next = lastItem.getStartTime();
        if (prevItem == null)
        {
            
            // With no containing video item, the message keeps its start and is given a fixed 30 s
            // length whatever its original end was.
            lastItem.setEndTime(next + 30 * DateUtils.SECOND_IN_MILLIS);
            return;
        }
        
        if (next - prevItem.getStartTime() < 10 * DateUtils.SECOND_IN_MILLIS)
        {
            
            
            lastItem.setStartTime(prevItem.getStartTime());
            lastItem.setEndTime(Math.min(prevItem.getStartTime() + 30 * DateUtils.SECOND_IN_MILLIS, prevItem.getEndTime()));
        }
        else
        {
            
            lastItem.setEndTime(lastItem.getStartTime() + 30 * DateUtils.SECOND_IN_MILLIS);
        }
    }
    
    private void drawLimitMasks(Canvas canvas)
    {
        // The visible time span is read from the view's pixel edges, so the masks follow scrolling
        // and zoom without any stored state.
        long startTime = positionToTime(0);
        long stopTime = positionToTime(getWidth());
        drawMinLimitMask(canvas, startTime, stopTime);
        drawMaxLimitMask(canvas, startTime, stopTime);
    }
    
    private void drawMinLimitMask(Canvas canvas, long startTime, long stopTime)
    {
        // Without a lower limit nothing is drawn, and no rect is borrowed.
        if (limitMinTime == Long.MIN_VALUE)
        {
            return;
        }
        Rect rect = rectPool.acquire();
        // A mask is needed only when the visible span begins before the limit. The rect goes back
        // to the pool on both paths.
        if (startTime < limitMinTime)
        {
            
            if (stopTime < limitMinTime)
            {
                
                // Style 1 keeps the mask inside the padding. Any other style covers the whole
                // view.
                if (1 == backgroundStyle)
                {
                    rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                }
                else
                {
                    rect.set(0, 0, getWidth(), getHeight());
                }
            }
            else
            {
                
                // Converts the time distance to the limit into pixels proportionally. Example:
                // width 1000, span 0–10000 ms, limit 2500 gives a mask 250 px wide. The
                // multiplication is done in long before dividing.
                float width = (getWidth() * (limitMinTime - startTime)) / (stopTime - startTime);
                if (1 == backgroundStyle)
                {
                    // The right edge is clamped between the left and right padding, so the mask
                    // stays inside the content area even when the limit falls beyond it.
                    rect.set(getPaddingLeft(), getPaddingTop(), Math.max(getPaddingLeft(), Math.min((int) width, getWidth() - getPaddingRight())),
                            getHeight() - getPaddingBottom());
                }
                else
                {
                    rect.set(0, 0, (int) width, getHeight());
                }
            }
            
            
            canvas.drawRect(rect, limitMaskPaint);
        }
        rectPool.release(rect);
    }
    
    private void drawLayoutItems(Canvas canvas, List<TimeCursor> tickMarks, List<? extends TimeRange> list, int color)
    {
        if (list == null)
        {
            return;
        }
        // itemPaint is shared, so each pass sets its own color before drawing.
        itemPaint.setColor(color);
        long startTime = positionToTime(0);
        long stopTime = positionToTime(getWidth());
        // Each pass borrows two lists and one range and returns all three at the end, so the pool
        // sizes hold across frames.
        List<TimeRange> videoItemListView = itemListPool.obtain();
        List<TimeRange> listView = itemListPool.obtain();
        // Uses the video field, not the list parameter, so messages are aligned only against video
        // items.
        if (videoItemList != null)
        {
            TimeRange.collectOverlapping(videoItemList, startTime, stopTime, videoItemListView);
        }
        TimeRange.collectOverlapping(list, startTime, stopTime, listView);
        TimeRange itemView = itemPool.obtain();
        for (TimeRange item : listView)
        {
            // The source item is copied into the scratch range, so avoidOverlap and clipping never
            // modify the caller's list.
            itemView.copyFrom(item);
            avoidOverlap(videoItemListView, itemView);
            // Clipping applies only when both limits are set. With just one limit, items are drawn
            // unclipped.
            if (limitMinTime != Long.MIN_VALUE && limitMaxTime != Long.MIN_VALUE)
            {
                if (itemView.getStartTime() < limitMinTime)
                {
                    
                    itemView.setStartTime(limitMinTime);
                }
                if (itemView.getEndTime() > limitMaxTime)
                {
                    
                    itemView.setEndTime(limitMaxTime);
                }
                
                // If clipping leaves an empty or inverted range, nothing is drawn for that item.
                if (itemView.getStartTime() >= itemView.getEndTime())
                {
                    
                    continue;
                }
            }
            drawItemRect(canvas, itemView, tickMarks);
        }
        itemPool.recycle(itemView);
        itemListPool.recycle(videoItemListView);
        itemListPool.recycle(listView);
    }
    
    private void drawMaxLimitMask(Canvas canvas, long startTime, long stopTime)
    {
        if (limitMaxTime == Long.MIN_VALUE)
        {
            return;
        }
        Rect rect = rectPool.acquire();
        // Mirrors drawMinLimitMask for the right side: it shades only when the visible span ends
        // after the upper limit.
        if (stopTime > limitMaxTime)
        {
            
            if (startTime > limitMaxTime)
            {
                
                if (1 != backgroundStyle)
                {
                    rect.set(0, 0, getWidth(), getHeight());
                }
                else
                {
                    rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                }
            }
            else
            {
                
                // Example: width 1000, span 0–10000 ms, limit 7500 puts the mask's left edge at
                // 750 px, and the mask runs to the right edge.
                float width = (getWidth() * (limitMaxTime - startTime)) / (stopTime - startTime);
                if (1 != backgroundStyle)
                {
                    rect.set((int) width, 0, getWidth(), getHeight());
                }
                else
                {
                    // The left edge is clamped into the padded content area, as in the min mask.
                    int maskLeft = Math.max(getPaddingLeft(), Math.min((int) width, getWidth() - getPaddingRight()));
                    rect.set(maskLeft, getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                }
            }
            
            
            canvas.drawRect(rect, limitMaskPaint);
        }
        rectPool.release(rect);
    }
    
    private void drawItemRect(Canvas canvas, TimeRange item, List<TimeCursor> tickMarks)
    {
        // Interpolation needs two distinct reference marks. With fewer than two, nothing is drawn.
        if (tickMarks.size() < 2)
        {
            return;
        }
        Rect rect = rectPool.acquire();
        rect.top = getPaddingTop();
        rect.bottom = getHeight() - getPaddingBottom();
        TimeCursor firstMark = tickMarks.get(0);
        TimeCursor lastMark = tickMarks.get(tickMarks.size() - 1);
        // Maps time to x by linear interpolation between the first and last tick marks. Example:
        // first mark at x=0, t=0 and last mark at x=1000, t=100000. A start of 25000 gives left =
        // 250. The product is computed in long before dividing, then truncated to int.
        rect.left = (int) firstMark.getVisibleX()
                + (int) ((item.getStartTime() - firstMark.getTime()) * (lastMark.getVisibleX() - firstMark.getVisibleX()) / (lastMark.getTime() - firstMark.getTime()));
        rect.right = (int) firstMark.getVisibleX()
                + (int) ((item.getEndTime() - firstMark.getTime()) * (lastMark.getVisibleX() - firstMark.getVisibleX()) / (lastMark.getTime() - firstMark.getTime()));
        canvas.drawRect(rect, itemPaint);
        rectPool.release(rect);
    }
    
    private String getTickLabel(TimeCursor tickMark)
    {
        String timeText;
        // The label is rewritten only for the tick that lies exactly at the upper limit, and only
        // when that limit is set.
        if (limitMaxTime != Long.MIN_VALUE && tickMark.getTime() == limitMaxTime)
        {
            // The tick at the upper limit shows the time 10 s earlier
            reusableDate.setTime(tickMark.getTime() - 10 * DateUtils.SECOND_IN_MILLIS);
            timeText = timeOnlyFormat.format(reusableDate);
        }
        else
        {
            // Every other tick keeps the text the tick itself carries.
            timeText = tickMark.getTimeText();
        }
        return timeText;
    }
    
    /**
     * Bounds are inclusive, and an unset limit never excludes anything. Tick marks and labels
     * outside the limits are skipped.
     */
    private boolean isWithinLimit(long time)
    {
        if (limitMinTime != Long.MIN_VALUE && time < limitMinTime)
        {
            return false;
        }
        if (limitMaxTime != Long.MIN_VALUE && time > limitMaxTime)
        {
            return false;
        }
        return true;
    }
    
    private void updateDateTextPosition()
    {
        // Ascent is negative and descent positive in Android font metrics, so the abs calls give
        // distances. Text above a line is offset by its descent, and text below is offset by its
        // ascent.
        Paint.FontMetrics fontMetrics = dateTextPaint.getFontMetrics();
        if (dateTextPosition == DATE_POSITION_CENTER)
        {
            int contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            // CENTER places the text above the largest mark, in the upper half of the spare
            // content height. Example: height 100, padding 10 and 10, largest mark 40, offset 0,
            // descent 5: 10 - 5 + (80 - 40) / 2 = 25. The division is integer.
            dateTextBaselineY = getPaddingTop() - (dateTextOffsetTopPx + Math.abs(fontMetrics.descent)) + ((contentHeight - largestMarkHeight) / 2);
        }
        else if (dateTextPosition == DATE_POSITION_BELOW)
        {
            int contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            // BELOW mirrors CENTER: it starts under the bottom padding and moves up by half of the
            // spare height.
            dateTextBaselineY = (getMeasuredHeight() - getPaddingBottom()) + Math.abs(fontMetrics.ascent) + dateTextOffsetBottomPx - ((contentHeight - largestMarkHeight) / 2);
        }
        else if (dateTextPosition == DATE_POSITION_ABOVE)
        {
            // ABOVE sits in the top padding, with no centering term.
            dateTextBaselineY = getPaddingTop() - (dateTextOffsetTopPx + Math.abs(fontMetrics.descent));
        }
        else if (dateTextPosition == DATE_POSITION_BELOW_OUTSIDE)
        {
            // BELOW_OUTSIDE sits under the bottom padding, with no centering term.
            dateTextBaselineY = (getMeasuredHeight() - getPaddingBottom()) + Math.abs(fontMetrics.ascent) + dateTextOffsetBottomPx;
        }
    }
    
    private void updateMainTextPosition()
    {
        // Same placement rules as updateDateTextPosition, but for the main label paint and the
        // non-Px offsets. Both share the DATE_POSITION constants.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        if (mainTextPosition == DATE_POSITION_CENTER)
        {
            int contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            mainTextBaselineY = getPaddingTop() - (dateTextOffsetTop + Math.abs(fontMetrics.descent)) + ((contentHeight - largestMarkHeight) / 2);
        }
        else if (mainTextPosition == DATE_POSITION_BELOW)
        {
            int contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
            mainTextBaselineY = (getMeasuredHeight() - getPaddingBottom()) + Math.abs(fontMetrics.ascent) + dateTextOffsetBottom - ((contentHeight - largestMarkHeight) / 2);
        }
        else if (mainTextPosition == DATE_POSITION_ABOVE)
        {
            mainTextBaselineY = getPaddingTop() - (dateTextOffsetTop + Math.abs(fontMetrics.descent));
        }
        else if (mainTextPosition == DATE_POSITION_BELOW_OUTSIDE)
        {
            mainTextBaselineY = (getMeasuredHeight() - getPaddingBottom()) + Math.abs(fontMetrics.ascent) + dateTextOffsetBottom;
        }
    }
    
    /**
     * The position constants are the values read from the styled attributes for both label kinds.
     * The midnight modes select the behavior in drawMidnightTick.
     */
    public static final int DATE_POSITION_CENTER = 0;
    public static final int DATE_POSITION_BELOW = 1;
    public static final int DATE_POSITION_ABOVE = 2;
    public static final int DATE_POSITION_BELOW_OUTSIDE = 3;
    public static final int MIDNIGHT_MODE_NONE = 0;
    public static final int MIDNIGHT_MODE_SINGLE = 1;
    public static final int MIDNIGHT_MODE_DOUBLE = 2;
    
    public PVRTimeRulerView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        // addItem casts stepProvider back to ZoomLevelManager, so it must stay that type.
        stepProvider = new ZoomLevelManager();
        
        // Attributes are read by styleable index. The TypedArray must be recycled once all reads
        // are done.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PVRTimeRulerView);
        videoItemColor = typedArray.getColor(7, Color.BLACK);
        messageItemColor = typedArray.getColor(8, Color.BLACK);
        int limitMaskColor = typedArray.getColor(6, 0);
        int textSizePx = typedArray.getDimensionPixelSize(13, 20);
        int textColor = typedArray.getColor(10, Color.WHITE);
        dateTextOffsetTop = typedArray.getDimensionPixelSize(12, 0);
        dateTextOffsetBottom = typedArray.getDimensionPixelSize(11, 0);
        mainTextPosition = typedArray.getInt(9, DATE_POSITION_CENTER);
        int dateTextSizePx = typedArray.getDimensionPixelSize(4, 20);
        int dateTextColor = typedArray.getColor(0, Color.WHITE);
        dateTextOffsetTopPx = typedArray.getDimensionPixelSize(3, 0);
        dateTextOffsetBottomPx = typedArray.getDimensionPixelSize(2, 0);
        dateTextPosition = typedArray.getInt(5, DATE_POSITION_CENTER);
        midnightMode = typedArray.getInt(1, MIDNIGHT_MODE_NONE);
        typedArray.recycle();
        
        
        // The base class's textPaint draws tick labels. The separate dateTextPaint draws midnight
        // dates.
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        dateTextPaint.setTextSize(dateTextSizePx);
        dateTextPaint.setColor(dateTextColor);
        dateTextPaint.setAntiAlias(true);
        // limitMaskColor defaults to 0, which is fully transparent, so masks are invisible unless
        // a color is configured.
        limitMaskPaint.setColor(limitMaskColor);
    }
    
    @Override
    protected boolean handleSeekMove(MotionEvent event)
    {
        // The first move of a gesture only sets things up: it clears velocity, fixes the zoom
        // pivot, records the touch x and returns without scrolling.
        if (touchJustStarted)
        {
            velocityTracker.clear();
            if (ZOOM_STYLE_TICK == zoomStyle)
            {
                // Start the scale focus between the two pointers
                TouchTracker[] touchPointers = pinchPoints;
                // Assumes pinchPoints holds at least two trackers when zoomStyle is
                // ZOOM_STYLE_TICK.
                float focusX = (touchPointers[0].getStartX() + touchPointers[1].getStartX()) / 2.0F;
                long focusTime = (touchPointers[0].getStartTime() + touchPointers[1].getStartTime()) / 2L;
                zoomPivotPoint.setStartX(focusX);
                zoomPivotPoint.setStartTime(focusTime);
            }
            totalScrollX = 0.0F;
            touchJustStarted = false;
            touchX = event.getX();
            lastTouchUpMillis = System.currentTimeMillis();
            return true;
        }
        // totalScrollX accumulates the signed distance moved since the gesture started. It drives
        // the pivot update below.
        totalScrollX += event.getX() - touchX;
        TimeConverter timeConfig = stepProvider.getTimeConverter();
        float scrollBy = event.getX() - touchX;
        // Keep the current time within the limits
        if (limitMaxTime != Long.MIN_VALUE && event.getX() < touchX)
        {
            // Remaining milliseconds to the upper limit are converted to pixels with tickSpacing /
            // getMinTime(). Example: tickSpacing 10, min time 1000 ms, current time 5000 ms before
            // the limit gives a bound of -50. A -80 px drag becomes -50. Once the limit is
            // reached, the bound is 0 and left drags stop.
            scrollBy = Math.max(Math.min(0.0F, (tickSpacing * (getCurrentTimeMillSec() - limitMaxTime)) / timeConfig.getMinTime()), scrollBy);
        }
        else if (limitMinTime != Long.MIN_VALUE && event.getX() > touchX)
        {
            // The same clamp in the other direction against the lower limit. Once the current time
            // reaches it, rightward drags yield 0.
            scrollBy = Math.min(Math.max(0.0F, (tickSpacing * (getCurrentTimeMillSec() - limitMinTime)) / timeConfig.getMinTime()), scrollBy);
        }
        // The scroll tracker and the tick marks get the same clamped value, so they stay in step.
        scrollTracker.addScrollOffset(scrollBy);
        scrollTickMarks(scrollBy, true);
        // The touch x is updated after scrolling, so the next move event measures only its own
        // distance.
        touchX = event.getX();
        // totalScrollX is signed, so the focus follows the finger only after net rightward
        // movement beyond defaultTickSpacing.
        if (ZOOM_STYLE_TICK == zoomStyle && totalScrollX > defaultTickSpacing)
        {
            zoomPivotPoint.setStartX(event.getX());
            zoomPivotPoint.setStartTime(positionToTime(event.getX()));
        }
        return true;
    }
    
    public void addItem(TimeRange newItem)
    {
        
        ((ZoomLevelManager) stepProvider).updateLevelByDuration(newItem);
        
        requestLayout();
    }
    
    protected void drawMidnightTick(Canvas canvas, TimeCursor tickMark)
    {
        // MIDNIGHT_MODE_NONE, and any other value, draws nothing.
        if (midnightMode == MIDNIGHT_MODE_DOUBLE)
        {
            drawMidnightDoubleTick(canvas, tickMark);
        }
        else if (midnightMode == MIDNIGHT_MODE_SINGLE)
        {
            drawMidnightDateLabels(canvas, tickMark);
        }
    }
    
    
    protected void drawMidnightTicks(Canvas canvas, List<TimeCursor> tickMarks)
    {
        // Returns early on an empty tick list or a zero width, which happens before the first
        // layout.
        if (tickMarks.isEmpty())
        {
            return;
        }
        final int viewWidth = getWidth();
        if (viewWidth == 0)
        {
            return;
        }
        for (TimeCursor tickMark : tickMarks)
        {
            // A tick is midnight when its time plus the zone's raw offset is a whole number of
            // days. getRawOffset excludes daylight saving.
            if (0 == ((tickMark.getTime() + timeZone.getRawOffset()) % DateUtils.DAY_IN_MILLIS))
            {
                drawMidnightTick(canvas, tickMark);
            }
        }
    }
    
    protected void drawMidnightDateLabels(Canvas canvas, TimeCursor midnightTickMark)
    {
        AppLog.debug(LOG_TAG, "drawDateValueAroundMidnightTickMark dateTextDrawLocationY: " + dateTextBaselineY);
        Rect rect = rectPool.acquire();
        
        String dateText;
        
        float y = dateTextBaselineY;
        // The date is drawn under the nearest same-level ticks whose labels clear the midnight
        // label on each side. The left tick is before midnight and the right tick after, so the
        // two dates differ.
        TimeCursor leftTickMark = findNonOverlappingLeft(midnightTickMark);
        if (null != leftTickMark)
        {
            reusableDate.setTime(leftTickMark.getTime());
            dateText = dateFormat.format(reusableDate);
            dateTextPaint.getTextBounds(dateText, 0, dateText.length(), rect);
            // Centers the date text horizontally on the tick.
            float dateTextDrawLocationX = leftTickMark.getVisibleX() - rect.width() / 2;
            canvas.drawText(dateText, dateTextDrawLocationX, y, dateTextPaint);
            // Found marks come from the pool and are recycled here once drawn.
            tickMarkPool.recycle(leftTickMark);
        }
        TimeCursor rightTickMark = findNonOverlappingRight(midnightTickMark);
        if (null != rightTickMark)
        {
            reusableDate.setTime(rightTickMark.getTime());
            String dateRightDate = dateFormat.format(reusableDate);
            dateTextPaint.getTextBounds(dateRightDate, 0, dateRightDate.length(), rect);
            float dateTextDrawLocationX = rightTickMark.getVisibleX() - rect.width() / 2;
            canvas.drawText(dateRightDate, dateTextDrawLocationX, y, dateTextPaint);
            tickMarkPool.recycle(rightTickMark);
        }
    }
    
    protected void drawMidnightDoubleTick(Canvas canvas, TimeCursor midnightTickMark)
    {
        
        // Draws the same date labels as the single mode.
        drawMidnightDateLabels(canvas, midnightTickMark);
    }
    
    protected void drawItemsDirect(Canvas canvas, List<TimeCursor> tickMarks, List<? extends TimeRange> list, int color)
    {
        if (list == null)
        {
            return;
        }
        itemPaint.setColor(color);
        // One scratch range is reused for every slice and is only filled when clipping is needed.
        TimeRange itemView = itemPool.obtain();
        long startTime = positionToTime(0);
        long endTime = positionToTime(getWidth());
        for (TimeRange slice : list)
        {
            // A slice is skipped only if it starts at or after the right edge and also ends at or
            // before the left edge.
            if (slice.getStartTime() >= endTime && slice.getEndTime() <= startTime)
            {
                continue;
            }
            if (limitMinTime != Long.MIN_VALUE && limitMaxTime != Long.MIN_VALUE)
            {
                
                // The slice is copied so clipping to the limits does not change the caller's item.
                itemView.copyFrom(slice);
                if (itemView.getStartTime() < limitMinTime)
                {
                    
                    itemView.setStartTime(limitMinTime);
                }
                if (itemView.getEndTime() > limitMaxTime)
                {
                    
                    itemView.setEndTime(limitMaxTime);
                }
                
                // Empty or inverted ranges after clipping are not drawn.
                if (itemView.getStartTime() < itemView.getEndTime())
                {
                    drawItemRect(canvas, itemView, tickMarks);
                }
            }
            else
            {
                // Without both limits, the caller's item is passed straight to drawItemRect, which
                // only reads it.
                drawItemRect(canvas, slice, tickMarks);
            }
        }
        itemPool.recycle(itemView);
    }
    
    @Override
    protected void updateFlingScroll()
    {
        if (4 == touchMode)
        {
            // Each frame advances the scroller and applies only the delta since scrollerLastX,
            // clamped to the limits as in handleSeekMove.
            if (scroller.computeScrollOffset())
            {
                TimeConverter timeConfig = stepProvider.getTimeConverter();
                float scrollBy = scroller.getCurrX() - scrollerLastX;
                if (limitMaxTime != Long.MIN_VALUE && scroller.getCurrX() < scrollerLastX)
                {
                    scrollBy = Math.max(Math.min(0, (tickSpacing * (getCurrentTimeMillSec() - limitMaxTime)) / timeConfig.getMinTime()), scrollBy);
                }
                else if (limitMinTime != Long.MIN_VALUE && scroller.getCurrX() > scrollerLastX)
                {
                    scrollBy = Math.min(Math.max(0, (tickSpacing * (getCurrentTimeMillSec() - limitMinTime)) / timeConfig.getMinTime()), scrollBy);
                }
                scrollTracker.addScrollOffset(scrollBy);
                scrollTickMarks(scrollBy, false);
                
                scrollerLastX = scroller.getCurrX();
                // postInvalidate schedules the next frame, so the fling keeps going until the
                // scroller reports that it is finished.
                postInvalidate();
            }
            else
            {
                
                // When the fling ends, the mode is reset to 0, the seek is finalized at the
                // current time and onScrollEnd is notified.
                touchMode = 0;
                seekState.finishSeek(currentTimeMillSec);
                onScrollEnd();
                invalidate();
            }
        }
    }

    public boolean isTimeVisible(long time)
    {
        long start = positionToTime(0);
        long end = positionToTime(getWidth());
        // Both edges are inclusive.
        return time >= start && time <= end;
    }

    public <T extends TimeRange> boolean isItemVisible(T item)
    {
        long start = positionToTime(0);
        long end = positionToTime(getWidth());
        
        // The item counts as visible if it overlaps the span at all, including touching either
        // edge exactly.
        if (item.getStartTime() > end)
        {
            return false;
        }
        
        if (item.getEndTime() < start)
        {
            return false;
        }
        return true;
    }

    protected TimeCursor findNonOverlappingRight(TimeCursor mark)
    {
        Rect rect = rectPool.acquire();
        float next = 0;
        String rightTimeText = mark.getTimeText();
        textPaint.getTextBounds(rightTimeText, 0, rightTimeText.length(), rect);
        float visibleX = mark.getVisibleX();
        // next is the right edge of the original mark's label. It is never updated, so each
        // candidate is tested against the original label.
        next = visibleX + rect.width() / 2;
        
        TimeCursor currentMark = mark;
        while (true)
        {
            // Walks right over marks of the same level until one whose label's left edge is at or
            // past that right edge. Example: mark at x=500, label 40 wide, edge 520. Candidates at
            // 510 and 530 fail with left edges 490 and 510, and 550 passes with 530.
            TimeCursor nextMark = findNextTickMark(currentMark, mark.getLevel());
            String timeText = nextMark.getTimeText();
            textPaint.getTextBounds(timeText, 0, timeText.length(), rect);
            float prev = nextMark.getVisibleX() - rect.width() / 2;
            // Intermediate marks are recycled, but the one passed in is not. The returned mark is
            // pooled and the caller must recycle it.
            if (mark != currentMark)
            {
                tickMarkPool.recycle(currentMark);
            }
            currentMark = nextMark;
            // The loop has no other exit, so it depends on findNextTickMark eventually returning a
            // mark far enough away.
            if (!(prev < next))
            {
                rectPool.release(rect);
                return currentMark;
            }
        }
        
    }

    protected TimeCursor findNonOverlappingLeft(TimeCursor mark)
    {
        Rect rect = rectPool.acquire();
        float visibleX = 0;
        String leftTimeText = mark.getTimeText();
        textPaint.getTextBounds(leftTimeText, 0, leftTimeText.length(), rect);
        // Mirror of findNonOverlappingRight, using the left edge of the original label.
        float next = mark.getVisibleX() - rect.width() / 2;
        visibleX = next;
        
        TimeCursor currentMark = mark;
        while (true)
        {
            TimeCursor prevMark = findPrevTickMark(currentMark, mark.getLevel());
            String timeText = prevMark.getTimeText();
            textPaint.getTextBounds(timeText, 0, timeText.length(), rect);
            float prev = prevMark.getVisibleX() + rect.width() / 2;
            if (mark != currentMark)
            {
                tickMarkPool.recycle(currentMark);
            }
            currentMark = prevMark;
            // Stops at the first mark to the left whose label's right edge does not pass the
            // original label's left edge. Recycling follows the same rules as in the right-hand
            // search.
            if (!(prev > visibleX))
            {
                rectPool.release(rect);
                return currentMark;
            }
        }
    }
    
    @Override
    protected long getDefaultCurrentTimeMillSec()
    {
        if (limitMinTime != Long.MIN_VALUE && limitMaxTime != Long.MIN_VALUE)
        {
            // With both limits set, the default position is their midpoint. Example: 1000 and 5000
            // give 3000. The form min + (max - min) / 2 avoids overflowing the sum.
            return limitMinTime + (limitMaxTime - limitMinTime) / 2;
        }
        else
        {
            return super.getDefaultCurrentTimeMillSec();
        }
    }

    public long getLeftTime()
    {
        return positionToTime(0);
    }

    public long getRightTime()
    {
        return positionToTime(getWidth());
    }
    
    @Override
    protected void drawTickMarks(Canvas canvas, List<TimeCursor> tickMarkList)
    {
        
        // Zero heights are only logged. Drawing goes on, and levels with a non-positive height are
        // skipped below.
        if (largestMarkHeight == 0)
        {
            Log.w(LOG_TAG, "drawTickMark largestMarkHeight is invalid");
        }
        if (middleMarkHeight == 0)
        {
            Log.w(LOG_TAG, "drawTickMark middleMarkHeight is invalid");
        }
        
        float startY, stopY;
        Paint paint;
        for (TimeCursor mark : tickMarkList)
        {
            // Marks outside the limits get no line, matching the masked area.
            if (!isWithinLimit(mark.getTime()))
            {
                continue;
            }

            // Each level uses its own Y, height and paint. Levels other than 1–3 are not drawn.
            switch (mark.getLevel())
            {
                case 1:

                    if (largestMarkHeight > 0)
                    {
                        startY = largestMarkY;
                        stopY = largestMarkY + largestMarkHeight;
                        paint = middleMarkPaint;
                        canvas.drawLine(mark.getVisibleX(), startY, mark.getVisibleX(), stopY, paint);
                    }
                    break;

                case 2:

                    if (middleMarkHeight > 0)
                    {
                        startY = middleMarkY;
                        stopY = middleMarkY + middleMarkHeight;
                        paint = smallMarkPaint;
                        canvas.drawLine(mark.getVisibleX(), startY, mark.getVisibleX(), stopY, paint);
                    }
                    break;

                case 3:
                    if (smallMarkHeight > 0)
                    {
                        startY = smallMarkY;
                        stopY = smallMarkY + smallMarkHeight;
                        paint = largeMarkPaint;
                        canvas.drawLine(mark.getVisibleX(), startY, mark.getVisibleX(), stopY, paint);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    
    @Override
    protected void drawTickLabels(Canvas canvas, List<TimeCursor> tickMarks)
    {
        if (tickMarks.isEmpty())
        {
            return;
        }
        textPaint.getFontMetrics();
        float visibleX = 0;
        float lastTickMarkVisibleX = 0;
        Rect rect = rectPool.acquire();
        float textDrawLocationY = mainTextBaselineY;
        TimeCursor firstTickMark = null;
        TimeCursor lastTickMark = null;
        for (TimeCursor mark : tickMarks)
        {
            if (!isWithinLimit(mark.getTime()))
            {
                continue;
            }
            // Only level-1 marks get text labels.
            if (1 != mark.getLevel())
            {
                continue;
            }
            
            String timeText = getTickLabel(mark);
            textPaint.getTextBounds(timeText, 0, timeText.length(), rect);
            visibleX = mark.getVisibleX();
            
            float prev = visibleX - rect.width() / 2;
            // Labels are placed greedily from left to right, and one is drawn only if it starts
            // right of the previous label's end. lastTickMarkVisibleX starts at 0, so a label
            // whose left edge is at or left of 0 is skipped.
            if (prev > lastTickMarkVisibleX)
            {
                canvas.drawText(timeText, prev, textDrawLocationY, textPaint);
                lastTickMarkVisibleX = visibleX + rect.width() / 2;
                
                // The first and last drawn marks are the anchors for the extra edge labels added
                // after the loop.
                if (firstTickMark == null)
                {
                    firstTickMark = mark;
                }
                lastTickMark = mark;
                
            }
        }
        
        if (firstTickMark != null)
        {
            // Adds one more label beyond each end of the drawn run, using the nearest same-level
            // mark that does not overlap. The label is drawn only if that mark is within the
            // limits.
            firstTickMark = findNonOverlappingLeft(firstTickMark);
            if (isWithinLimit(firstTickMark.getTime()))
            {
                String leftTimeText = getTickLabel(firstTickMark);
                textPaint.getTextBounds(leftTimeText, 0, leftTimeText.length(), rect);
                float next = firstTickMark.getVisibleX() - rect.width() / 2;
                canvas.drawText(leftTimeText, next, textDrawLocationY, textPaint);
                tickMarkPool.recycle(firstTickMark);
            }
            
            lastTickMark = findNonOverlappingRight(lastTickMark);
            if (isWithinLimit(lastTickMark.getTime()))
            {
                String rightTimeText = getTickLabel(lastTickMark);
                textPaint.getTextBounds(rightTimeText, 0, rightTimeText.length(), rect);
                visibleX = lastTickMark.getVisibleX();
                float next = visibleX - rect.width() / 2;
                canvas.drawText(rightTimeText, next, textDrawLocationY, textPaint);
                tickMarkPool.recycle(lastTickMark);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        
        // The draw order defines stacking: masks go over the background, message items over video
        // items, and labels over tick lines.
        drawBackground(canvas);
        
        drawLimitMasks(canvas);
        
        drawItemsDirect(canvas, tickMarkList, videoItemList, videoItemColor);
        
        drawLayoutItems(canvas, tickMarkList, messageItemList, messageItemColor);
        
        drawTickMarks(canvas, tickMarkList);
        
        drawTickLabels(canvas, tickMarkList);
        
        drawMidnightTicks(canvas, tickMarkList);
        
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure must run first, because both baselines use getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        updateMainTextPosition();
        updateDateTextPosition();
    }

    public void setLimitMaxTime(long timeMillisSec)
    {
        limitMaxTime = timeMillisSec;
        
        // A redraw is requested only when the new maximum exceeds the minimum. With the minimum
        // unset (Long.MIN_VALUE), any other value passes.
        if (limitMaxTime > limitMinTime)
        {
            invalidate();
        }
        Date d = new Date(timeMillisSec);
        // Formats the log message in the ruler's time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        AppLog.debug(LOG_TAG, "setLimitMaxTime limitMaxTime: " + dateFormat.format(d));
    }
    
    public void setLimitMinTime(long timeMillisSec)
    {
        // Unlike setLimitMaxTime, this does not request a redraw.
        limitMinTime = timeMillisSec;
        Date d = new Date(timeMillisSec);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        dateFormat.setTimeZone(timeZone);
        AppLog.debug(LOG_TAG, "setLimitMinTime limitMinTime: " + dateFormat.format(d));
    }
    
    public void setMessageItemList(List<? extends TimeRange> list)
    {
        // Kept by reference. Later changes to the list show on the next redraw.
        this.messageItemList = list;
        invalidate();
    }
    
    @Override
    public void setTimeZone(TimeZone tz)
    {
        super.setTimeZone(tz);
        // Keeps both formatters in the ruler's zone, so labels and midnight dates agree with the
        // tick times.
        timeOnlyFormat.setTimeZone(tz);
        dateFormat.setTimeZone(tz);
        invalidate();
    }
    
    public void setVideoItemList(List<? extends TimeRange> list)
    {
        // Changing the video list also changes how message items are aligned in drawLayoutItems.
        this.videoItemList = list;
        
        invalidate();
    }
}
