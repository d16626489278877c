/*
 * Shows one day as yyyy-MM-dd in a text view, with left and right arrow strips of width arrowWidth
 * that step the day back or forward by one when the touch is released. currentDate is the single
 * Calendar that every path mutates; setDate changes it and the text, while arrow steps also pass
 * the millis before and after to the listener. Optional minDate and maxDate act only through
 * same-day comparison: reaching one blocks further steps that way and swaps in an off background.
 * Backgrounds are set only internally through super.setBackground, because the public override
 * throws.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.CommonUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateArrowPicker extends AppCompatTextView {
    private static final String TAG = "DateArrowPicker";
    private Drawable backgroundDrawable;
    private Drawable centerDrawable;
    private Drawable leftDrawable;
    private Drawable leftOffDrawable;
    /**
     * Pixel width of each arrow strip; the constructor's 80 is replaced by a dimension resource
     * before any touch.
     */
    private int arrowWidth;
    private OnDateArrowChangedListener listener;
    /**
     * Mutated in place by add and setTimeInMillis and never replaced, so reading it before and
     * after an add gives the listener's pair of values.
     */
    private Calendar currentDate;
    private Drawable rightDrawable;
    private Drawable rightOffDrawable;
    /**
     * Null means no bound in that direction; isSameDay returns false for null, so that arrow stays
     * active.
     */
    private Calendar maxDate = null;
    private Calendar minDate = null;

    /**
     * Receives the epoch millis before and after a one-day arrow step; setDate does not call it.
     */
    public interface OnDateArrowChangedListener {
        void onDateChanged(long preDateMill, long nextDateMill);
    }

    public DateArrowPicker(@NonNull Context context) {
        this(context, null);
    }

    public DateArrowPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public DateArrowPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.arrowWidth = 80;
        this.currentDate = Calendar.getInstance();
        this.backgroundDrawable = getResources().getDrawable(R.drawable.camera_calendar_bg);
        this.leftDrawable = getResources().getDrawable(R.drawable.camera_calendar_left);
        this.rightDrawable = getResources().getDrawable(R.drawable.camera_calendar_right);
        this.centerDrawable = getResources().getDrawable(R.drawable.camera_calendar_center);
        this.leftOffDrawable = getResources().getDrawable(R.drawable.camera_calendar_left_off);
        this.rightOffDrawable = getResources().getDrawable(R.drawable.camera_calendar_right_off);
        this.arrowWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_120);
        // Starts on today's value from CommonUtils.dayStartMillis in the device default zone,
        // before the first text is drawn.
        this.currentDate.setTimeInMillis(CommonUtils.dayStartMillis(
                TimeZone.getDefault(), currentDate.getTimeInMillis())
        );
        setDate(this.currentDate);
        setGravity(Gravity.CENTER);
        // super is required here because this class's own setBackground throws.
        super.setBackground(backgroundDrawable);
    }

    private boolean isAtMaxDate() {
        return isSameDay(maxDate, currentDate);
    }

    private boolean isAtMinDate() {
        return isSameDay(minDate, currentDate);
    }

    public void clearMaxDate() {
        maxDate = null;
        updateBackground();
    }

    public void clearMinDate() {
        minDate = null;
        updateBackground();
    }

    /**
     * Compares the YEAR, MONTH and DATE fields as each Calendar reports them, so time of day is
     * ignored: 2019-03-25 23:00 and 2019-03-25 00:00 match. Either argument being null gives
     * false.
     */
    public boolean isSameDay(Calendar minDay, Calendar day) {
        return (minDay != null && day != null)
                && minDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && minDay.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                && minDay.get(Calendar.DATE) == day.get(Calendar.DATE);
    }

    /**
     * maxDate is tested first, so when both bounds fall on the same day the right-off drawable
     * wins, although left steps are still blocked by isAtMinDate.
     */
    public void updateBackground() {
        if (isAtMaxDate()) {
            super.setBackground(rightOffDrawable);
        } else if (isAtMinDate()) {
            super.setBackground(leftOffDrawable);
        } else {// between
            super.setBackground(backgroundDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        AppLog.debug(TAG, "onTouchEvent: " + touchX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The strips are open intervals. With width 600 and arrowWidth 120, x=50 is left
                // and x=550 is right, while x=0, 120, 480 or 600 fall to the center. At a bound
                // the press keeps the current background, and the event is still consumed.
                if (touchX > 0 && touchX < arrowWidth) {// left arrow
                    if (isAtMinDate()) return true;
                    super.setBackground(leftDrawable);
                } else if (touchX > getWidth() - arrowWidth && touchX < getWidth()) {
                    if (isAtMaxDate()) return true;
                    super.setBackground(rightDrawable);
                } else {// center
                    super.setBackground(centerDrawable);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Captured before the add so the listener receives both the old and the new day.
                long preDate = currentDate.getTimeInMillis();
                if (touchX > 0 && touchX < arrowWidth) {// left arrow
                    // Only reaching exactly the bound's day stops a step, because the check
                    // compares whole days rather than testing before or after.
                    if (isAtMinDate()) {
                        updateBackground();
                        return true;
                    }
                    // Calendar.add rolls the month and year over, so 2019-03-01 minus one day
                    // gives 2019-02-28.
                    currentDate.add(Calendar.DATE, -1);
                    setDate(currentDate);
                    if (listener != null) {
                        listener.onDateChanged(preDate, currentDate.getTimeInMillis());
                    }
                } else if (touchX > getWidth() - arrowWidth && touchX < getWidth()) {
                    if (isAtMaxDate()) {
                        updateBackground();
                        return true;
                    }
                    currentDate.add(Calendar.DATE, 1);
                    setDate(currentDate);
                    if (listener != null) {
                        listener.onDateChanged(preDate, currentDate.getTimeInMillis());
                    }
                } else {
                    // Any release outside both strips, including points left of 0 or past the
                    // width, is treated as a click on the center.
                    performClick();
                }
                // Replaces the press highlight with the resting background, reflecting any bound
                // just reached.
                updateBackground();
                break;
            case MotionEvent.ACTION_CANCEL:
                updateBackground();
                break;
        }
        // Consuming every action keeps the gesture with this view, so MOVE and UP keep arriving.
        return true;
    }

    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the millis as given, without truncating to a day start, and makes no listener call.
     */
    public void setDate(long dateMill) {
        currentDate.setTimeInMillis(dateMill);
        setDate(currentDate);
        updateBackground();
    }

    /**
     * Only formats text: the parameter shadows the field, and neither currentDate nor the
     * background changes. Calendar.MONTH is zero-based, hence the +1, so 5 March 2019 has MONTH 2
     * and prints 2019-03-05.
     */
    public void setDate(Calendar currentDate) {
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day));
    }

    public void setMaxDate(long maxDateMill) {
        // The Calendar is created once and reused; later calls only move its time, and each call
        // refreshes the background.
        if (maxDate == null) {
            maxDate = Calendar.getInstance();
        }
        maxDate.setTimeInMillis(maxDateMill);
        updateBackground();
    }

    public void setMinDate(long minDateMill) {
        if (minDate == null) {
            minDate = Calendar.getInstance();
        }
        minDate.setTimeInMillis(minDateMill);
        updateBackground();
    }

    public void setOnDateChangedListener(OnDateArrowChangedListener listener) {
        this.listener = listener;
    }
}
