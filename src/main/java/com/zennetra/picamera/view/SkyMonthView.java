/*
 * Paints each day cell of a calendar month grid: the day number, a small dot under days that have
 * a scheme, and a filled circle behind the selected day. Radii and the dot margin are converted
 * from dp once in the constructor. Each drawing hook centres its drawing horizontally at x +
 * mItemWidth / 2 of the cell it is given.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.MonthView;

public class SkyMonthView extends MonthView {
    private static final String TAG = "SkyMonthView";
    private int mRadius;
    private int mPointRadius;
    private int mPointMargin;
    /**
     * White fill for the scheme dot on a selected day, so the dot stays visible over the selection
     * circle.
     */
    private final Paint mSchemeSelectedPaint = new Paint();

    public SkyMonthView(Context context) {
        super(context);

        mRadius = dipToPx(context, 20.5f);
        mPointRadius = dipToPx(context, 3.3f);
        mPointMargin = dipToPx(context, 6f);

        mSchemeSelectedPaint.setAntiAlias(true);
        mSchemeSelectedPaint.setStyle(Paint.Style.FILL);
        mSchemeSelectedPaint.setStrokeWidth(2);
        mSchemeSelectedPaint.setColor(0xFFFFFFFF);
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3.3 dp at density 1.5 is 4.95,
        // which becomes 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected boolean nonSchemeClickable() {
        return true;
    }

    @Override
    protected void onPreviewHook() {

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        AppLog.debug(TAG, "onDrawScheme: " + calendar);
        // Only days of the shown month get a dot, placed mPointMargin below the text baseline.
        if (calendar.isCurrentMonth()) {
            canvas.drawCircle(x + mItemWidth / 2, mTextBaseLine + y + mPointMargin, mPointRadius, mSchemePaint);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        Log.i(TAG, "onDrawSelected: hasScheme = " + hasScheme);
        canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        if (hasScheme) {
            canvas.drawCircle(cx, mTextBaseLine + y + mPointMargin, mPointRadius, mSchemeSelectedPaint);
        }
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // The text is raised by the dot radius to leave room for the dot below it.
        float top = mTextBaseLine + y - mPointRadius;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mSelectTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

}
