/*
 * A horizontal RecyclerView of days, in which adapter position p stands for the UTC day starting
 * at p × MILLIS_PER_DAY, up to the day from CommonUtils.getTodayDate. Each item is one fifth of
 * the screen's short edge minus the calendar width, and scrollToDate places the selected item two
 * widths from the left. selectedPosition, currentDateText and currentTime describe the selection.
 * A tap (onTouchEvent, then handleActionUp) changes them and notifies the listener, while
 * onTimeRulerChange and scrollToDate change them silently and are skipped while touching is true.
 * Visible children get their selected flags again on bind and when scrolling stops.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PVRHorizontalDateView extends RecyclerView {
    private static final String TAG = "PVRHorizontalDateView";

    /**
     * 1 day = 86400 * 1000 ms
     * */
    private static final long MILLIS_PER_DAY = 86400000;

    /**
     * Called only after a tap selects a different item, with that item's yyyyMMdd text.
     */
    public interface OnDateViewChangedListener {
        void onDateChanged(String selectedDateString);
    }

    /**
     * Keeps the typed item view so binding can call setTime and setSelected without a cast.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        private PVRHorizontalDateItemView dateItemView = null;

        public LocalViewHolder(@NonNull PVRHorizontalDateItemView itemView) {
            super(itemView);
            this.dateItemView = itemView;
        }
    }

    /**
     * Inner and non-static, so it reads the outer itemWidth and selectedPosition at create and
     * bind time.
     */
    class LocalAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        /**
         * Computed once, when the outer adapter field is initialised and before init(). For
         * example, today 20190325 parses to 1553472000000 ms, giving 17981 items at positions 0 to
         * 17980 (today). The count does not grow while the view lives.
         */
        private int itemCount = computeItemCount();

        /**
         * An unparseable date makes parseToMillis return 0, giving a single item. This runs during
         * the outer field initialisers, which works only because dateFormat and timeZone are
         * declared, and so set, before adapter; moving adapter above them would leave them null
         * when this runs.
         */
        private int computeItemCount() {
            long currentTimeMillSec = parseToMillis(CommonUtils.getTodayDate());
            return (int) (currentTimeMillSec / MILLIS_PER_DAY) + 1;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @NonNull
        @Override
        public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // new item view
            PVRHorizontalDateItemView dateItemView = new PVRHorizontalDateItemView(parent.getContext());
            // Fixed width from init, so five items fill the strip; the height follows the list.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
            layoutParams.width = itemWidth;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dateItemView.setLayoutParams(layoutParams);
            return new LocalViewHolder(dateItemView);
        }

        /**
         * Selection is recomputed on every bind, so a recycled view never keeps the flag from its
         * previous day.
         */
        @Override
        public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
            // set currentTime of itemView
            holder.dateItemView.setTime(position * MILLIS_PER_DAY);
            // decide whether enable selected ui
            holder.dateItemView.setSelected(position == selectedPosition);
        }
    }

    /**
     * Parses and formats in GMT so that yyyyMMdd strings map to the same UTC midnights the
     * positions use: 19700102 parses to 86400000, which is position 1.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    /** 当前选中的日期,例如 20190325 */
    private String currentDateText = "19700101";
    /**
     * Start of the selected UTC day in millis; 0 pairs with the 19700101 default.
     */
    private long currentTime = 0;
    /**
     * -1 means nothing is selected, so no child matches it, and a first ruler update to position 5
     * or later jumps instead of animating.
     */
    private int selectedPosition = -1;
    /**
     * Shared by parseToMillis, which replaces it, and getCurrentDateText, which resets its time.
     */
    private Date date = new Date();

    private int itemWidth = 0;
    /**
     * Two item widths, so the item scrolled to with this offset becomes the third of the five
     * visible.
     */
    private int centerOffset = 0;// layout偏移量

    private Drawable selectedDrawable = null;
    // touch fragment
    private float downX = 0;
    /**
     * Sum of the absolute x steps since ACTION_DOWN, used to tell a tap from a scroll.
     */
    private float moveDistanceX = 0;
    // click item
    private Rect bounds = new Rect();

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, onTimeRulerChange does
     * nothing.
     */
    private boolean touching = false;
    private LinearLayoutManager layoutManager = null;
    private LocalAdapter adapter = new LocalAdapter();

    private OnDateViewChangedListener listener = null;

    public PVRHorizontalDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PVRHorizontalDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        dateFormat.setTimeZone(timeZone);
        setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortEdge = Math.min(dm.widthPixels, dm.heightPixels);
        int trailWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.view_camera_pvr_horizontal_date_calendar_layout_width);
        // Integer division: a short edge of 1080 and a calendar width of 280 give 160 px items and
        // a centerOffset of 320, and leftover pixels are dropped.
        itemWidth = (shortEdge - trailWidth) / 5;
        centerOffset = itemWidth * 2;
        selectedDrawable = context.getDrawable(R.drawable.camera_currenttime_multiple_selected);
    }

    private void handleActionUp(MotionEvent event) {
        String message = null;
        Resources resources = getContext().getResources();
        int maxMoveDistance = resources.getDimensionPixelSize(R.dimen.lazydimen_10);
        // The distance is cumulative, so a drag that returns to its start still counts as a move
        // and selects nothing.
        if (moveDistanceX > maxMoveDistance) {
            message = "onTouchEventActionUp ignore actionUp. moveDistanceX: " + moveDistanceX
                    + ", maxMoveDistance: " + maxMoveDistance;
        } else {
            // Event coordinates are view-local, so the view's own rect starts at 0,0.
            bounds.set(0, 0, getWidth(), getHeight());
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                message = "onTouchEventActionUp ignore actionUp. because touch pointer is out of DateView rect.";
            } else {
                View clickView = null;
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    // Strict comparisons: an x exactly on a child's edge matches neither
                    // neighbour, and nothing is selected.
                    if (event.getX() > childView.getLeft()
                            && event.getX() < childView.getRight()) {
                        clickView = childView;
                        break;
                    }
                }
                if (clickView == null) {
                    message = "onTouchEventActionUp ignore actionUp. clickView: null";
                } else {// select time item
                    ViewHolder clickViewHolder = getChildViewHolder(clickView);
                    if (selectedPosition != clickViewHolder.getAdapterPosition()) {
                        for (int i = 0; i < getChildCount(); i++) {
                            View childView = getChildAt(i);
                            // Only visible children are updated here; off-screen items pick up the
                            // change in onBindViewHolder. A tap does not scroll the list.
                            childView.setSelected(childView == clickView);
                        }
                        selectedPosition = getChildAdapterPosition(clickView);
                        String date = ((PVRHorizontalDateItemView)clickView).getDateText();
                        currentDateText = date;
                        currentTime = ((PVRHorizontalDateItemView)clickView).getTime();
                        if (listener != null) {
                            listener.onDateChanged(date);
                        }
                        // Returns before the log, which serves only the ignored paths, each of
                        // which sets message.
                        return;
                    } else {
                        message = "onTouchEventActionUp ignore actionUp. clickView is already selected.";
                    }
                }
            }
        }
        Log.i(TAG, message);
    }

    /**
     * synchronized because the shared SimpleDateFormat is not thread-safe and the date field is
     * replaced here. A ParseException returns 0, so a bad string maps to position 0, which is
     * 1970-01-01.
     */
    private synchronized long parseToMillis(String dateString) {
        try {
            dateFormat.setTimeZone(timeZone);
            date = dateFormat.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected int getPositionForTime(long timeMillSec) {
        // Truncating division: 1553472000000 and 1553500000000 both give 17980, and times before
        // the epoch clamp to 0.
        int position = Math.max(0, (int) (timeMillSec / MILLIS_PER_DAY));
        return position;
    }

    public void onTimeRulerChange(String dateString) {
        String message = null;
        long timeMillSec = parseToMillis(dateString);
        // Ruler updates that arrive during a touch are dropped so they do not fight the user's
        // scroll.
        if (touching) {
            message = "onTimeRulerChange ignore update because View is under touch currently. timeMillSec: "
                    + timeMillSec;
        } else {
            int position = getPositionForTime(timeMillSec);
            if (position >= adapter.getItemCount()) {
                message = "onTimeRulerChange ignore update because timeMillSec: " + timeMillSec
                        + " is out of index. position: " + position
                        + ", adapter.getItemCount(): " + adapter.getItemCount();
            } else {
                // Same day: nothing to do, and nothing is logged.
                if (position == selectedPosition) {
                    return;
                }
                // 对时间变化过大不进行平滑动画
                if (Math.abs(position - selectedPosition) > 5) {
                    scrollToDate(dateString);
                    return;
                }
                ViewHolder selectedHolder = findViewHolderForAdapterPosition(selectedPosition);
                // The state is updated just after the animation starts, so the getters report the
                // new day while it scrolls.
                smoothScrollToPosition(position);
                currentDateText = dateString;
                currentTime = timeMillSec;
                selectedPosition = position;
                // Marks the selection on the children visible now; items that arrive during the
                // scroll get it from onBindViewHolder.
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    ViewHolder viewHolder = getChildViewHolder(childView);
                    childView.setSelected(selectedPosition == viewHolder.getAdapterPosition());
                }
                return;
            }
        }
        Log.i(TAG, message);
    }

    public String getCurrentDateText() {
        // Falls back to formatting currentTime in GMT, clamped at 0, only when the stored text is
        // empty.
        if (!TextUtils.isEmpty(currentDateText)) {
            return currentDateText;
        }
        date.setTime(Math.max(0, currentTime));
        return dateFormat.format(date);
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Jumps without animation and updates the selection without calling the listener. Unlike
     * onTimeRulerChange, it is not blocked by touching and runs even for the position already
     * selected.
     */
    public void scrollToDate(String dateString) {
        AppLog.debug(TAG, "dateText: " + dateString);
        long timeMillSec = parseToMillis(dateString);
        int position = getPositionForTime(timeMillSec);
        if (position >= adapter.getItemCount()) {
            Log.i(TAG, "onTimeRulerChange ignore update because timeMillSec: " + timeMillSec
                    + " is out of index. position: " + position
                    + ", adapter.getItemCount(): " + adapter.getItemCount());
        } else {
            currentDateText = dateString;
            currentTime = timeMillSec;
            selectedPosition = position;
            AppLog.debug(TAG, "selectedPosition: " + selectedPosition + ", currentTime: " + currentTime);
            // The offset of two item widths puts the selected day third from the left, for example
            // 320 px with 160 px items.
            layoutManager.scrollToPositionWithOffset(selectedPosition, centerOffset);
            // The holder can be null when the target is not laid out yet; the selection then comes
            // from onBindViewHolder or onScrollStateChanged.
            ViewHolder selectedHolder = findViewHolderForAdapterPosition(selectedPosition);
            if (selectedHolder != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    childView.setSelected(childView == selectedHolder.itemView);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        super.onScrollStateChanged(scrollState);
        // Once scrolling stops, each visible child is matched against selectedPosition, and
        // setSelected is called only where the flag differs, so unchanged items skip the work and
        // the logging.
        if (scrollState == SCROLL_STATE_IDLE) {
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                ViewHolder viewHolder = getChildViewHolder(childView);
                if (viewHolder.getAdapterPosition() != selectedPosition && childView.isSelected()) {
                    childView.setSelected(false);
                }
                if (viewHolder.getAdapterPosition() == selectedPosition && !childView.isSelected()) {
                    childView.setSelected(true);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN starts a new gesture and clears the distance, while MOVE adds the absolute
                // change in x. For example, +6 px then -6 px sums to 12 px although the net
                // movement is 0.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    moveDistanceX = 0;
                } else {
                    moveDistanceX += Math.abs(event.getX()- downX);
                }
                // downX holds the last x seen, not the down point, so each step is measured from
                // the previous event.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before handleActionUp, so onTimeRulerChange calls made from the listener
                // callback are not blocked.
                touching = false;
                // ignore large move distance
                handleActionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends touching without selecting anything.
                touching = false;
                break;
        }
        // Always delegates, so RecyclerView scrolling and flinging still run after this
        // bookkeeping.
        return super.onTouchEvent(event);
    }

    public void setOnDateChangedListener(OnDateViewChangedListener listener) {
        this.listener = listener;
    }
}
