/*
 * Lays out the days given by setDays seven to a row, in cells sized on each size change. Each cell
 * gets the optional selected mark, then the scheme mark, then the text, and the selection is found
 * by asking the owning CalendarView. A wide horizontal swipe pages the month; any other release
 * clicks the cell under it.
 */
package com.zennetra.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * One month page of {@link CalendarView}: a 7 x 6 grid of days. Subclasses draw the selected
 * mark, the scheme mark and the day text of each cell; the colours of the paints are set by the
 * CalendarView after construction.
 */
public abstract class MonthView extends View {
    protected final Paint mCurMonthTextPaint = new Paint();
    protected final Paint mOtherMonthTextPaint = new Paint();
    protected final Paint mSchemeTextPaint = new Paint();
    protected final Paint mSelectTextPaint = new Paint();
    protected final Paint mCurDayTextPaint = new Paint();
    protected final Paint mSchemePaint = new Paint();
    protected final Paint mSelectedPaint = new Paint();
    /**
     * Zero until the first size change, which keeps onDraw and clicks from running.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    CalendarView calendarView;
    /**
     * The 42-day grid from CalendarView.showMonth; null until the first setDays.
     */
    private List<Calendar> days;
    private float downX;
    private float downY;

    public MonthView(Context context) {
        super(context);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint,
                mSelectTextPaint, mCurDayTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            // Every text paint is centred on the x it is drawn at and is 14 sp tall.
            p.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        }
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
    }

    /** Called once the item size is known, before drawing. */
    protected void onPreviewHook() {
    }

    /** Days without a scheme report to the non-scheme listener instead of being selected. */
    protected boolean nonSchemeClickable() {
        return false;
    }

    protected boolean onCalendarIntercept(Calendar calendar) {
        return calendarView != null && calendarView.isIntercepted(calendar);
    }

    /** @return true to draw the scheme mark of a selected day as well */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setDays(List<Calendar> days) {
        this.days = days;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division leaves spare pixels; e.g. a width of 1080 gives 154 px cells and 2 px
        // unused at the right.
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        // Places the baseline near the cell's middle, using the current-month paint's metrics for
        // every paint.
        mTextBaseLine = mItemHeight / 2f - fm.descent + (fm.bottom - fm.top) / 2;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null || calendarView == null || mItemWidth == 0) {
            return;
        }
        for (int i = 0; i < days.size(); i++) {
            Calendar calendar = days.get(i);
            // Index to cell; e.g. day 9 lands in column 2 of row 1.
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = calendar.equals(calendarView.getSelectedCalendar());
            if (hasScheme) {
                // A selected day with a scheme gets its scheme mark only if onDrawSelected returns
                // true; for a selected day without one, the return value is ignored.
                boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, true);
                if (drawScheme) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            }
            // Text is drawn last so it sits on top of both marks.
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Claiming the down event is what makes the matching up event arrive here.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A swipe needs more than four touch slops of horizontal travel and more
                // horizontal than vertical movement; e.g. with a slop of 24 px, more than 96 px.
                // Leftward travel shows the next month.
                if (Math.abs(dx) > slop * 4 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    // a horizontal swipe pages the month
                    calendarView.scrollMonth(dx < 0 ? 1 : -1);
                } else if (days != null && mItemWidth > 0 && mItemHeight > 0) {
                    // Clamping sends releases in the spare right or bottom pixels to the last
                    // column or row.
                    int col = Math.min(6, (int) (event.getX() / mItemWidth));
                    int row = Math.min(5, (int) (event.getY() / mItemHeight));
                    // A release far enough left of or above the view gives a negative index and is
                    // ignored.
                    if (col >= 0 && row >= 0) {
                        calendarView.onDayClick(days.get(row * 7 + col), nonSchemeClickable());
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
