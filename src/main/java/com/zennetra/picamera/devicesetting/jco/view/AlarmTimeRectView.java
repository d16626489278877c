/*
 * Lets the user paint a weekly schedule on a 24-hour by 7-day grid, and reads or writes it as one
 * bit mask per day. onMeasure fixes the cell size. Layout places 25 hour labels, 7 weekday labels
 * and the cell rectangles. Drawing fills the cells, overlays the drag rectangle and strokes the
 * grid lines. Three parallel cell arrays hold the state: committed cells are the saved schedule,
 * draft cells are those hit by the current drag, and display cells show committed XOR draft while
 * a drag runs. Releasing a drag toggles every draft cell in the committed set, so dragging over
 * selected cells clears them.
 */
package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmTimeRectView extends ViewGroup {

    private static final String logTag = AlarmTimeRectView.class.getSimpleName();
    
    /**
     * Rows of the grid; hour h also maps to bit h (0..23) of each day's mask.
     */
    private static final int HOUR_COUNT = 24;
    /**
     * Columns of the grid and the length of the mask array; weekday order follows the label string
     * array.
     */
    private static final int DAY_COUNT = 7;

    /*
     *  touch position used for drag selection
     */
    protected static class TouchPoint {
        /**
         * View-relative coordinates from MotionEvent.getX/getY; reset() returns them to 0 between
         * gestures.
         */
        float posX = 0;
        float posY = 0;

        public void reset() {
            posX = 0;
            posY = 0;
        }
        public void setFromEvent(MotionEvent event) {
            posX = event.getX();
            posY = event.getY();
        }
        /**
         * Copies the values, so the selection bounds never alias downPoint or currentPoint.
         */
        public void copyFrom(TouchPoint source) {
            posX = source.posX;
            posY = source.posY;
        }
    }
    
    /*
     * weekday & hour cell state
     * ONLY used in grid cell
     */
    private static class CellState {
        private int value;
        /**
         * Set in layoutCells; each array's cell owns its own Rect, and Rect.set keeps the three
         * equal.
         */
        private Rect bounds;
        private boolean selected;

        public CellState() {
            bounds = new Rect();
            selected = false;
        }
        public int getValue() { return value; }
        public Rect getBounds() { return bounds; }
        public boolean isSelected() { return selected; }
        public void setValue(int value) { this.value = value; }
        public void setBounds(Rect bounds) { this.bounds = bounds; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }

    // region members
    private List<TextView> hourLabels       = new ArrayList<>(25);
    /**
     * Hour labels hold 25 views (00:00 through 24:00), one more than the rows, because each label
     * marks a row boundary; weekday labels hold one view per column.
     */
    private List<TextView> weekDayLabels    = new ArrayList<>(7);

    // edit/grid layout and sizes
    private int gridLeft    = 0;
    /**
     * Both are set in onMeasure: gridTop is one cell height, which leaves the first row for the
     * weekday labels, and gridLeft equals the left margin dimension.
     */
    private int gridTop     = 0;
    /**
     * Integer cell sizes from onMeasure; all layout, drawing and hit testing use them, and they
     * stay 0 until the first measure.
     */
    private int cellWidth   = 0;
    private int cellHeight  = 0;
    
    private Paint selectionPaint = new Paint();
    private Paint gridPaint      = new Paint();
    /**
     * Its color is switched per cell inside drawCells.
     */
    private Paint cellPaint      = new Paint();
    
    private int weekDayTextSize = 24;
    private int weekDayTextColor = Color.BLACK;
    private int hourTextSize = 24;
    private int hourTextColor = Color.BLACK;
    /**
     * Fill for selected cells; unselected cells are filled white.
     */
    private int selectedColor = Color.YELLOW;

    // committed cells, grouped by [hour][weekday], for save
    private CellState[][] committedCells = new CellState[HOUR_COUNT][DAY_COUNT];
    // cells for displaying
    private CellState[][] displayCells = new CellState[HOUR_COUNT][DAY_COUNT];
    // uncommitted cells
    private CellState[][] draftCells = new CellState[HOUR_COUNT][DAY_COUNT];

    // drag touch points
    private boolean     dragging = false;

    /**
     * downPoint anchors the drag at ACTION_DOWN and currentPoint follows the finger; both are
     * reset when the gesture ends.
     */
    private TouchPoint  downPoint = new TouchPoint();
    private TouchPoint  currentPoint = new TouchPoint();
    private TouchPoint  lastPoint = new TouchPoint();
   
    /**
     * Normalized drag rectangle: selectionStart holds the smaller x and y and selectionEnd the
     * larger, which intersectsSelection relies on.
     */
    private TouchPoint selectionStart = new TouchPoint();
    private TouchPoint selectionEnd = new TouchPoint();


    /* *******************************? constructor********************************/
    public AlarmTimeRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before the labels are created, because each label copies the
        // text color and size when it is made.
        readAttributes(context, attrs);
        createHourLabels(context);
        createWeekDayLabels(context);
        initCells();
    }
    
    /* *******************************? private methods********************************/
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AlarmTimeRectView);
        int gridColor = Color.BLACK;
        weekDayTextColor = attributes.getColor(R.styleable.AlarmTimeRectView_atrv_e_week_day_text_color, Color.BLACK);
        weekDayTextSize = attributes.getDimensionPixelSize(R.styleable.AlarmTimeRectView_atrv_f_week_day_text_size, 24);
        hourTextColor = attributes.getColor(R.styleable.AlarmTimeRectView_atrv_a_hour_text_color, Color.BLACK);
        hourTextSize = attributes.getDimensionPixelSize(R.styleable.AlarmTimeRectView_atrv_b_hour_text_size, 24);
        gridColor = attributes.getColor(R.styleable.AlarmTimeRectView_atrv_c_grid_color, Color.BLACK);
        selectedColor = attributes.getColor(R.styleable.AlarmTimeRectView_atrv_d_selected_color, Color.YELLOW);
        attributes.recycle();

        // Grid color goes only into gridPaint; the selected color is read from its field in
        // drawCells.
        gridPaint.setColor(gridColor);
    }

    private void initCells() {

        // Every cell in all three arrays is allocated here, before any layout or touch, so later
        // loops never meet a null cell.
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                committedCells[ihour][iday] = new CellState();
                displayCells[ihour][iday] = new CellState();
                draftCells[ihour][iday] = new CellState();
            }
        }
    }

    private void createHourLabels(Context context) {
        // 0:00 - 24:00
        for (int ihour = 0; ihour < HOUR_COUNT + 1; ++ihour) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);

            // %02d zero-pads, so 7 becomes 07:00.
            String labelText = String.format("%02d:00", ihour);
            textView.setText(labelText);
            textView.setTextColor(hourTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourTextSize);
            // generateDefaultLayoutParams is overridden to return MarginLayoutParams, so the cast
            // succeeds; the labels start as WRAP_CONTENT, but onMeasure measures them with exact
            // specs.
            addView(textView, (MarginLayoutParams) generateDefaultLayoutParams());

            hourLabels.add(textView);
        }
    }

    private void createWeekDayLabels(Context context) {
        // The array must hold at least seven names, in the same order as the columns and the mask
        // array; fewer names throws ArrayIndexOutOfBoundsException.
        String[] weekDayNames = context.getResources().getStringArray(R.array.plan_time_week_day);

        for (int iday = 0; iday < DAY_COUNT; ++iday) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setText(weekDayNames[iday]);
            textView.setTextColor(weekDayTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekDayTextSize);
            addView(textView, (MarginLayoutParams) generateDefaultLayoutParams());

            weekDayLabels.add(textView);
        }
    }

    private void layoutCells(boolean changed, int l, int t, int r, int b) {
        // Row h, column d spans y from gridTop + h*cellHeight and x from gridLeft + d*cellWidth,
        // one cell in each direction; with cellHeight 20 and gridTop 20, hour 3 covers y 80 to
        // 100.
        int resizeableLeft = gridLeft;
        int resizeableTop = gridTop;

        for (int ihour = 0; ihour < HOUR_COUNT; ihour++) {
            for (int iday = 0; iday < DAY_COUNT; iday++) {
                Rect bounds = draftCells[ihour][iday].getBounds();
                bounds.top = resizeableTop + ihour * cellHeight;
                bounds.left = resizeableLeft + iday * cellWidth;
                bounds.bottom = bounds.top + cellHeight;
                bounds.right = bounds.left + cellWidth;

                // Draft bounds are computed in place and copied into the other two arrays, so hit
                // testing and drawing agree.
                committedCells[ihour][iday].getBounds().set(bounds);
                displayCells[ihour][iday].getBounds().set(bounds);
            }
        }
    }

    private void layoutHourLabels(boolean changed, int l, int t, int r, int b) {
        // Hour labels start at a fixed x taken from a dimension resource, not relative to
        // gridLeft.
        int hourlabelWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);

        // Each label is cellHeight tall and its top sits half a cell above the boundary. Label i
        // is thus centered on y = (i+1)*cellHeight, the top edge of hour row i, and label 24 sits
        // on the grid's bottom line.
        int hourLabelHalf = cellHeight / 2;

        for (int ihour = 0, count = hourLabels.size(); ihour < count; ++ihour) {
            View hourTextView = hourLabels.get(ihour);
            hourTextView.layout(hourlabelWidth, hourLabelHalf + ihour * cellHeight, hourlabelWidth + hourTextView.getMeasuredWidth(), hourLabelHalf + ihour * cellHeight + hourTextView.getMeasuredHeight());
        }
    }

    private void layoutWeekDayLabels(boolean changed, int l, int t, int r, int b) {
        int resizeableLeft = gridLeft;
        // Weekday labels fill the header row from y 0, one per column, and onMeasure sizes each
        // one to exactly one cell.
        int resizeableTop = 0;

        for (int iday = 0, count = weekDayLabels.size(); iday < count; ++iday) {
            View labelView = weekDayLabels.get(iday);
            labelView.layout(resizeableLeft + iday * cellWidth, resizeableTop, resizeableLeft + iday * cellWidth + labelView.getMeasuredWidth(), resizeableTop + labelView.getMeasuredHeight());
        }
    }

    private void drawCells(Canvas canvas, CellState[][] cellArray) {
        int selectedColor = this.selectedColor;
        // Every cell is filled opaque, selected color or white, so the drawing reflects only the
        // array passed in.
        int defaultColor = Color.parseColor("#FFFFFF");
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                CellState cell = cellArray[ihour][iday];

                if (cell.isSelected()) {
                    cellPaint.setColor(selectedColor);
                } else {
                    cellPaint.setColor(defaultColor);
                }

                canvas.drawRect(cell.getBounds(), cellPaint);
            }
        }

    }

    private void drawGrid(Canvas canvas) {
        int resizeableLeft = gridLeft;
        int resizeableTop = 0;

        // DAY_COUNT + 1 vertical lines bound the seven columns; they run from y 0 through the
        // header row and all 24 hour rows, 25 cell heights in all.
        for (int idx = 0; idx < DAY_COUNT + 1; ++idx) {
            canvas.drawLine(resizeableLeft + idx * cellWidth, resizeableTop,  resizeableLeft + idx * cellWidth, resizeableTop + cellHeight * (HOUR_COUNT + 1), gridPaint);
        }

        // HOUR_COUNT + 2 horizontal lines, at y = idx*cellHeight for idx 0..25, outline the header
        // row and every hour row.
        for (int idx = 0; idx < HOUR_COUNT + 2; ++idx) {
            canvas.drawLine(resizeableLeft, resizeableTop + idx * cellHeight, resizeableLeft + cellWidth * DAY_COUNT, resizeableTop + idx * cellHeight, gridPaint);
        }
    }

    private void drawSelection(Canvas canvas) {
        // The rectangle shows only between ACTION_DOWN and the end of the gesture.
        if (!dragging) {
            return;
        }

        selectionPaint.setColor(Color.parseColor("#8800F100"));
        canvas.drawRect(selectionStart.posX, selectionStart.posY, selectionEnd.posX, selectionEnd.posY, selectionPaint);
    }

    private boolean intersectsSelection(Rect cellBound) {

        // Inclusive overlap test against the normalized rectangle, so touching edges count: a cell
        // with right 150 and a selection starting at x 150 gives max 150 <= min 150, and the cell
        // is selected. A tap makes a zero-size rectangle that selects the cell under it, or both
        // neighbours when it lands exactly on a shared edge.
        return (Math.max(cellBound.left, selectionStart.posX) <= Math.min(cellBound.right, selectionEnd.posX)) &&
                (Math.max(cellBound.top, this.selectionStart.posY) <= Math.min(cellBound.bottom, selectionEnd.posY));

    }

    private void updateSelection() {
        // Recomputes every draft cell from scratch, so cells the rectangle has shrunk away from
        // are cleared again.
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                CellState cellState = draftCells[ihour][iday];

                cellState.setSelected(intersectsSelection(cellState.getBounds()));
            }
        }
    }
  
    // apply draft selection to display
    private boolean applyDragToDisplay() {
        // Display becomes committed XOR draft, so a dragged-over cell shows the opposite of its
        // saved state. The return is true when any display cell changed, which lets ACTION_MOVE
        // skip redraws while the finger stays within the same cells.
        boolean hasDelta = false;
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                CellState displayCell = displayCells[ihour][iday];
                CellState committedCell = committedCells[ihour][iday];
                CellState draftCell = draftCells[ihour][iday];

                boolean oldSelectedstate = displayCell.isSelected();
                displayCell.setSelected(committedCell.isSelected());
                if (draftCell.isSelected()) {
                    displayCell.setSelected(!committedCell.isSelected());
                }

                hasDelta = hasDelta || (oldSelectedstate != displayCell.isSelected());
            }
        }

        return hasDelta;
    }

    // apply drag to commit
    private void commitDragToCells() {
        // Toggles rather than sets: each draft-selected cell flips its committed state. Draft
        // state is left as it is; the next updateSelection recomputes it fully.
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                CellState commitCell = committedCells[ihour][iday];

                if (draftCells[ihour][iday].selected) {
                    commitCell.setSelected(!commitCell.isSelected());
                }
            }
        }

    }

    // copy commited state to display state
    private boolean syncDisplayCells() {
        // Returns true if any cell changed; after a commit this drops the XOR preview and shows
        // the saved state.
        boolean hasDelta = false;

        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                CellState displayCell = displayCells[ihour][iday];
                CellState commitedCell = committedCells[ihour][iday];
                        
                boolean oldSelectedstate = displayCell.isSelected();
                displayCell.setSelected(commitedCell.isSelected());

                hasDelta = hasDelta || (oldSelectedstate != displayCell.isSelected());
            }
        }
        return hasDelta;
    }

    private void normalizeSelection(TouchPoint startPoint, TouchPoint currentPoint) {
        // Only the local references are swapped, never the touch points. Example: down (200, 50)
        // and current (100, 300); the x swap makes A (100, 300) and B (200, 50), and since A.y >
        // B.y the else branch yields start (100, 50) and end (200, 300).
        TouchPoint pointA =  startPoint;
        TouchPoint pointB = currentPoint;

        if (pointA.posX > pointB.posX) {
            TouchPoint pointSwaper = pointA; 
            pointA = pointB;
            pointB = pointSwaper;
        }

        if (pointA.posY <= pointB.posY) {
            selectionStart.copyFrom(pointA);
            selectionEnd.copyFrom(pointB);
        } else {
            selectionStart.posX = pointA.posX; selectionStart.posY = pointB.posY;
            selectionEnd.posX = pointB.posX; selectionEnd.posY = pointA.posY;
        }
    }

    /* *******************************? ViewGroup overrides********************************/
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejected params are replaced through generateLayoutParams, so every child ends up with
        // MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children (the labels) draw first, then the cell fills, then the drag overlay, and the
        // grid lines come last so they stay visible over fills and overlay.
        super.dispatchDraw(canvas);

        drawCells(canvas, displayCells);
        drawSelection(canvas);
        drawGrid(canvas);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }


    /* ?***********************;? View overrides ******************************************************/

    // return int[7] for committed data
    public int[] getWeekDaysAsIntBit() {
        // Bit h of day d is set when committed hour h is selected, and bit 31 is always set, so
        // every entry is negative. Example: hours 0 and 2 selected give 0b101 | 1<<31, that is
        // 0x80000005. Only committed cells count, not a drag in progress.
        int[] weekDayBitList = new int[DAY_COUNT];
        int mask = 0;

        for (int iday = 0; iday < DAY_COUNT; ++iday) {
            int bitValue = 0;

            for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
                mask = 1 << ihour;

                if (committedCells[ihour][iday].isSelected()) {
                    bitValue |= mask;
                }
            }

            weekDayBitList[iday] = (1 << 31) | bitValue;
        }

        return weekDayBitList;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All placement uses cellWidth, cellHeight, gridLeft and gridTop from onMeasure; the
        // passed bounds are not read.
        layoutHourLabels(changed, l, t, r, b);
        layoutWeekDayLabels(changed, l, t, r, b);
        layoutCells(changed, l, t, r, b);
    }
   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the view's own size from the specs; the grid gets what remains
        // after the bottom space and side margins taken from dimension resources.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int levScheduleSize = getResources().getDimensionPixelSize(R.dimen.lazydimen_136);

        int gridHeight = getMeasuredHeight() - levScheduleSize;

        int leftMarginWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_182);
        int rightMarginWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_42);

        int gridWidth = getMeasuredWidth() - leftMarginWidth - rightMarginWidth;

        cellWidth = gridWidth / DAY_COUNT;
        // Height is split into 25 rows, one header plus 24 hours, and width into 7 columns.
        // Integer division drops the remainder: a 510 px grid height gives cellHeight 20 and
        // leaves 10 px unused.
        cellHeight = gridHeight / (HOUR_COUNT + 1);

        // This is the same dimension as leftMarginWidth, so the cells begin right after the left
        // margin.
        gridLeft = getResources().getDimensionPixelSize(R.dimen.lazydimen_182);
        // The grid starts one row down, below the weekday header.
        gridTop = cellHeight;

        int hourlabelWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_142);
        int hourlabelHeight = cellHeight;

        // EXACTLY specs force the label sizes; layout then uses these measured sizes.
        int hourLabelWidthSpec = MeasureSpec.makeMeasureSpec(hourlabelWidth, MeasureSpec.EXACTLY);
        int hourLabelHeightSpec = MeasureSpec.makeMeasureSpec(hourlabelHeight, MeasureSpec.EXACTLY);
        for (TextView labelView : hourLabels) {
            labelView.measure(hourLabelWidthSpec, hourLabelHeightSpec);
        }

        int weekdaylabelWidth = cellWidth;
        int weekdaylabelHeight = cellHeight;
        int weekDayLabelWidthSpec = MeasureSpec.makeMeasureSpec(weekdaylabelWidth, MeasureSpec.EXACTLY);
        int weekDayLabelHeightSpec = MeasureSpec.makeMeasureSpec(weekdaylabelHeight, MeasureSpec.EXACTLY);
        for (TextView labelView : weekDayLabels) {
            labelView.measure(weekDayLabelWidthSpec, weekDayLabelHeightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always true, so the view consumes ACTION_DOWN and receives the rest of the gesture.
        boolean handled = true;
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // start a new drag
                downPoint.setFromEvent(event);
                currentPoint.setFromEvent(event);
                lastPoint.setFromEvent(event);

                // On down, start and current coincide, giving a zero-size rectangle that selects
                // the cell under the finger.
                normalizeSelection(downPoint, currentPoint);
                updateSelection();

                dragging = true;
                // Redraws on down whatever the result, so the overlay appears even when no cell
                // changed.
                applyDragToDisplay();
                invalidate();
            break;
            case MotionEvent.ACTION_MOVE:
                // dragging
                currentPoint.setFromEvent(event);
                dragging = true;

                normalizeSelection(downPoint, currentPoint);
                updateSelection();
                if (applyDragToDisplay()) {
                    invalidate();
                }

                lastPoint.setFromEvent(event);

                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up: the cells under the final rectangle are still toggled
            // into the committed state.
            case MotionEvent.ACTION_UP:
                // a cancel event may carry no pointer
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getPointerCount() > 0) {
                    // When a cancel carries no pointer data, the last move position stays the end
                    // point.
                    currentPoint.setFromEvent(event);
                    lastPoint.setFromEvent(event);
                }
                // finalize drag selection
                normalizeSelection(downPoint, currentPoint);
                // Recomputes with the final position before committing, so the release point is
                // included.
                updateSelection();
                commitDragToCells();
                // Cleared before the sync and invalidate, so the next draw leaves out the overlay.
                dragging = false;
                
                syncDisplayCells();
                invalidate();

                // Resets for the next gesture; draft cells keep their state until the next
                // ACTION_DOWN recomputes them.
                downPoint.reset();
                currentPoint.reset();
                selectionStart.reset();
                selectionEnd.reset();
                lastPoint.reset();

                break;
            default:
                break;
        }

        return handled;
    }

    /*
     * set week days data from committed source
     * 
     * @param weekDays  week days data value for 7 days, hour in bit flag. bit31: not used
     */
    public void setDataFromIntBit(int[] weekDays) {
        // A null or wrong-length array is logged and ignored, and the current schedule stays
        // unchanged.
        if (weekDays == null || weekDays.length != DAY_COUNT) {
            AppLog.info(logTag, "setDataFromIntBit failed. invalid weekDays.");
            return;
        }

        // build cell for bit state
        CellState[] hourCells = new CellState[HOUR_COUNT];
        // hourCells aliases one day's column of committedCells, so setting selection through it
        // writes the committed state directly.
        for (int iday = 0; iday < DAY_COUNT; ++iday) {
           for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
                hourCells[ihour] = committedCells[ihour][iday];
            }

            // check bit value, on: selected, off: not-selected
            for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
                // Only bits 0..23 are read and bit 31 and the other high bits are ignored, so
                // output of getWeekDaysAsIntBit reads back unchanged; 0x80000005 selects hours 0
                // and 2.
                int mask = 1 << ihour;
                if (mask == (weekDays[iday] & mask)) {
                    hourCells[ihour].setSelected(true);
                } else {
                    hourCells[ihour].setSelected(false);
                }
            }
        }

        // sync to display cell
        for (int ihour = 0; ihour < HOUR_COUNT; ++ihour) {
            for (int iday = 0; iday < DAY_COUNT; ++iday) {
                // Display is overwritten with the committed state; draft cells are not touched.
                displayCells[ihour][iday].setSelected(committedCells[ihour][iday].isSelected());
            }
        }

        invalidate();
    }
}
