/*
 * Draws date-grouped section headers for the message list as a RecyclerView decoration.
 * getItemOffsets reserves header space above each row that MessageDataSource reports as first in
 * its group, plus a divider gap below data rows. onDraw paints those dividers. onDrawOver paints
 * each group header band with a rounded date chip, then a sticky header at the top for the first
 * visible row. setDataSource must be called before rows with data are laid out, since offset and
 * header code both query it. Dates show as today, yesterday or yyyy-MM-dd.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageGroupItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "GroupItemDecoration";

    private final Paint backgroundPaint;
    private final Paint stickyPaint;
    private final TextPaint textPaint;
    private final Paint chipPaint;

    private int headerHeight;
    private int dividerHeight;
    private int chipLeft;
    private int chipHeight;
    /**
     * chipHeight is still 0 when this initializer runs, so the constructor sets chipPadding again
     * after reading chipHeight; as half the chip height it rounds the chip ends fully.
     */
    private int chipPadding = chipHeight / 2;

    private Calendar itemCalendar = Calendar.getInstance();
    private Calendar nowCalendar = Calendar.getInstance();
    private final String yesterdayLabel;
    private final String todayLabel;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private MessageDataSource dataSource;

    public MessageGroupItemDecoration(@NonNull Context context) {

        Resources resources = context.getResources();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(resources.getColor(R.color.whiteSmoke));

        stickyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stickyPaint.setColor(resources.getColor(R.color.colorPrimary));

        chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        chipPaint.setColor(resources.getColor(R.color.gray));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.lazydimen_39));
        textPaint.setColor(Color.WHITE);

        headerHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_80);
        dividerHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_2);
        chipLeft = resources.getDimensionPixelSize(R.dimen.lazydimen_50);
        chipHeight = resources.getDimensionPixelSize(R.dimen.lazydimen_60);
        chipPadding = chipHeight / 2;
        yesterdayLabel = resources.getString(R.string.yesterday);
        todayLabel = resources.getString(R.string.today);
    }

    /**
     * Compares year, month and day of month with the current time. It then steps the shared
     * now-calendar back one day with Calendar.add, which also rolls the month and year back, so
     * the first of a month checks against the last day of the previous month. Anything else uses
     * the yyyy-MM-dd pattern in the default locale.
     */
    private String formatDate(long timeInMilli) {

        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        itemCalendar.setTimeInMillis(timeInMilli);

        if ((nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR))
                && (nowCalendar.get(Calendar.DATE) == itemCalendar.get(Calendar.DATE))
                && (nowCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH))) {
            return todayLabel;
        }

        nowCalendar.add(Calendar.DATE, -1);
        if ((nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR))
                && (nowCalendar.get(Calendar.DATE) == itemCalendar.get(Calendar.DATE))
                && (nowCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH))) {
            return yesterdayLabel;
        }

        return dateFormat.format(new Date(timeInMilli));
    }

    public void setDataSource(MessageDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (null == layoutManager) {
            return;
        }

        if (view instanceof ViewDataProvider) {
            Object data = ((ViewDataProvider) view).getViewData();
            if (null != data) {
                AlarmMessage item = (AlarmMessage) data;
                if (dataSource.isFirstInGroup(item)) {
                    // Row 0 has nothing above it. Other group starts subtract dividerHeight
                    // because the previous row's bottom offset already adds it: with headerHeight
                    // 40 and dividerHeight 2 the gap is 38 + 2 = 40 in both cases.
                    int position = layoutManager.getPosition(view);
                    outRect.top = (0 == position) ? headerHeight : headerHeight - dividerHeight;
                }

            }
            // Every ViewDataProvider row, including one with null data, gets a divider gap below
            // it; other views get no offsets.
            outRect.bottom = dividerHeight;
        } else {
            AppLog.debug(TAG, "getItemOffsets: view not instance of IViewDataFetcher");
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        AppLog.debug(TAG, "onDraw: ");
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Fills the divider strip under every child, data row or not, with the background
            // colour.
            canvas.drawRect(0, child.getBottom(), child.getRight(), child.getBottom() + dividerHeight, backgroundPaint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        float left;
        float right;
        float top;
        float bottom;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewDataProvider) {
                Object data = ((ViewDataProvider) child).getViewData();
                if (null != data) {
                    AlarmMessage item = (AlarmMessage) data;
                    if (dataSource.isFirstInGroup(item)) {

                        left = parent.getLeft();
                        // The band fills the top offset reserved in getItemOffsets, from
                        // headerHeight above the row's top down to that top.
                        top = child.getTop() - headerHeight;
                        right = parent.getWidth();
                        bottom = child.getTop();
                        c.drawRect(left, top, right, bottom, backgroundPaint);

                        String date = formatDate(item.getGmtCreate());
                        float dateWidth = textPaint.measureText(date);
                        left = chipLeft;
                        // The chip is centred in the band: with headerHeight 80 and chipHeight 60
                        // each edge is inset by 10, and its width is the text width plus
                        // chipPadding on each side.
                        top += (headerHeight - chipHeight) / 2;
                        right = left + dateWidth + 2 * chipPadding;
                        bottom -= (headerHeight - chipHeight) / 2;
                        c.drawRoundRect(left, top, right, bottom, chipPadding, chipPadding, chipPaint);

                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        // ascent is negative, so descent minus ascent is the full text height, and
                        // the baseline sits that far below the chip top.
                        float baseline = top + fontMetrics.descent - fontMetrics.ascent;
                        c.drawText(date, left + chipPadding, baseline, textPaint);
                    }
                }
            }
        }

        // Sticky date header for the first visible item
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Drawn after the group headers, this band covers the top headerHeight of the list in
        // stickyPaint with the first visible row's date, whether or not that row starts a group;
        // the instanceof check also skips a null view when no row is found.
        if (null != layoutManager) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItem);
            if (firstVisibleView instanceof ViewDataProvider
                    && null != ((ViewDataProvider) firstVisibleView).getViewData()) {
                Object data = ((ViewDataProvider) firstVisibleView).getViewData();
                left = parent.getLeft();
                top = 0;
                right = parent.getWidth();
                bottom = headerHeight;
                c.drawRect(left, top, right, bottom, backgroundPaint);

                String date = formatDate(((AlarmMessage) data).getGmtCreate());
                float dateWidth = textPaint.measureText(date);
                left = chipLeft;
                top += (headerHeight - chipHeight) / 2;
                right = left + dateWidth + 2 * chipPadding;
                bottom -= (headerHeight - chipHeight) / 2;
                c.drawRoundRect(left, top, right, bottom, chipPadding, chipPadding, stickyPaint);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float baseline = top + fontMetrics.descent - fontMetrics.ascent;
                c.drawText(date, left + chipPadding, baseline, textPaint);
            }
        }
    }

}
