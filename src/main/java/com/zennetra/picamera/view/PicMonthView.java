/*
 * Draws the days of a month grid from a calendar library, styling selected, marked and plain days
 * in turn. The constructor sets up blurred paints, the preview hook sizes the two circle radii
 * from the cell size, and the text hook picks a label and paint per day.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.MonthView;
import com.zennetra.picamera.R;

import com.sky.clientcommon.AppLog;

/**
 * 仿系统日历的月视图布局
 */
public class PicMonthView extends MonthView {

    private static final String TAG = "SkMonthView";


    private int selectedRadius;
    private int schemeRadius;
    private Paint schemeStrokePaint = new Paint();
    private Paint dayTextPaint = new Paint();

    public PicMonthView(Context context) {
        super(context);

        // Each call moves the view to a software layer, which BlurMaskFilter needs in order to
        // draw; a later call replaces the layer paint passed by an earlier one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint);
        mSchemePaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));

        schemeStrokePaint.setAntiAlias(true);
        schemeStrokePaint.setColor(mSchemePaint.getColor());
        schemeStrokePaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel, converted through dipToPx for the current screen.
        schemeStrokePaint.setStrokeWidth(dipToPx(context, 1));
        setLayerType(View.LAYER_TYPE_SOFTWARE, schemeStrokePaint);
        schemeStrokePaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));

        dayTextPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        dayTextPaint.setFakeBoldText(true);
        dayTextPaint.setTextSize(dipToPx(context, 16));
        setLayerType(View.LAYER_TYPE_SOFTWARE, dayTextPaint);
    }


    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 16dp at density 2.75 gives 44.5, truncated to
        // 44.
        return (int) (dip * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division happens before doubling: a 90x120 cell gives 90/6*2 = 30 for the filled
        // circle and 90/5*2 = 36 for the ring, so the ring sits just outside the fill.
        selectedRadius = Math.min(mItemWidth, mItemHeight) / 6*2;
        schemeRadius = Math.min(mItemWidth, mItemHeight) / 5*2;
        mSelectTextPaint.setTextSize(dipToPx(getContext(), 17));

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Filled blurred circle first, then the stroked ring around it with the larger radius.
        canvas.drawCircle(cx, cy, selectedRadius, mSelectedPaint);
        canvas.drawCircle(cx, cy, schemeRadius, schemeStrokePaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y,
                              boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // The text is raised one dip above the library's computed baseline.
        float baseLineY = mTextBaseLine + y - dipToPx(getContext(), 1);
        String day;
        if (isSelected) {
            // A selected day shows one of two string resources, the current-day one or the
            // selected one, instead of its number.
            canvas.drawText(calendar.isCurrentDay() ? getResources().getString(R.string.calendar_now) : getResources().getString(R.string.calendar_selected), cx, baseLineY, mSelectTextPaint);
        } else if (hasScheme) {
            day = calendar.isCurrentDay() ? getResources().getString(R.string.calendar_now) : String.valueOf(calendar.getDay());
            canvas.drawText(day, cx, baseLineY, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else if(onCalendarIntercept(calendar)) {
            day = calendar.isCurrentDay() ? getResources().getString(R.string.calendar_now) : String.valueOf(calendar.getDay());
            canvas.drawText(day, cx, baseLineY, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        } else {
            AppLog.debug(TAG, "onDrawText: " + calendar.toString());
            AppLog.debug(TAG, "onDrawText: " + mCurMonthTextPaint.getColor());
            day = calendar.isCurrentDay() ? getResources().getString(R.string.calendar_now) :String.valueOf(calendar.getDay());
            // Plain days of the shown month use the bold, centred dayTextPaint set up in the
            // constructor.
            canvas.drawText(day, cx, baseLineY, calendar.isCurrentMonth() ? dayTextPaint : mOtherMonthTextPaint);
        }
    }


}
