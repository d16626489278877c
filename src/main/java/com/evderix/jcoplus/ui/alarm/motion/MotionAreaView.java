/*
 * Overlays a white grid on the view and lets the user pick a rectangular block of cells, by
 * dragging its corners or moving it with one finger. The region is held twice: as inclusive cell
 * indices, which setRegion fills and DragListener receives, and as the pixel rectangle area that
 * touches edit. AreaDrawable renders area, and the drawable's enlarged bounds decide whether a
 * touch grabs a corner or the interior. onTouchEvent edits area on each move, snaps it to grid
 * lines on release and marks the release. The next onDraw then runs updateArea, which keeps the
 * rectangle in view and at least two cells in size, converts it back to cell indices and calls the
 * listener. onMeasure must set the cell size before the first draw.
 */
package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MotionAreaView extends View {
    private static final String TAG = "MotionAreaView";
    private DragListener listener;
    /**
     * Inclusive cell indices. After a release is committed they lie within rows 0 to ROW_COUNT − 2
     * and columns 0 to COLUMN_COUNT − 2.
     */
    private int rowTop;
    private int colLeft;
    private int rowBottom;
    private int colRight;
    private boolean hasRegion;
    private boolean playing;

    private static final float LINE_WIDTH = 1f;
    /**
     * These are counts of grid lines, not cells: 23 vertical lines bound 22 columns and 19
     * horizontal lines bound 18 rows, so the last valid index is the count minus 2.
     */
    private static final int COLUMN_COUNT = 23;
    private static final int ROW_COUNT = 19;
    private int viewWidth;
    private int viewHeight;
    /**
     * Cell size without its line. One cell plus one line, the pitch, is the step used for every
     * pixel-to-cell conversion below.
     */
    private float rowHeight;
    private float colWidth;
    private Paint gridPaint;
    private static final int GRID_COLOR = Color.parseColor("#FFFFFF");
    private AreaDrawable areaDrawable;
    /**
     * Last touch position already applied to area; moves advance it only by whole pixels.
     */
    private float touchX = 0;
    private float touchY = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    // 触摸状态: 单指 / 双指开始 / 双指 / 抬起
    private final int TOUCH_ONE_FINGER = 1;
    private final int TOUCH_TWO_FINGER_START = 2;
    private final int TOUCH_TWO_FINGERS = 3;
    private final int TOUCH_RELEASED = 4;
    private int touchMode = TOUCH_ONE_FINGER;
    // currentEdge 的取值: 1~4 四个角, 5 矩形内部
    private final int HIT_TOP_LEFT = 1;
    /**
     * These are the codes hitTest returns.
     */
    private final int HIT_TOP_RIGHT = 2;
    private final int HIT_BOTTOM_LEFT = 3;
    private final int HIT_BOTTOM_RIGHT = 4;
    private final int HIT_INSIDE = 5;
    private final int HIT_OUTSIDE = 6;            // 外部区域（即空白区域）
    private final int HIT_NONE = 7;
    private int currentEdge = HIT_NONE;              // 当前击中的区域
    /**
     * True until the first updateArea turns the cell fields into pixels. Nothing shown sets it
     * back, so only the first draw converts setRegion values.
     */
    private boolean needsInit = true;
    private boolean touchedInside = true;
    /**
     * Pixel rectangle in view coordinates that touches edit. It is handed to the drawable on each
     * draw.
     */
    private Rect area = new Rect();


    public MotionAreaView(Context context) {
        super(context);
        initView(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs on every draw. The first time, it turns the cell region into pixels. After that, it
     * keeps the edited rectangle on screen and, once per release, commits it back to cells, before
     * giving area to the drawable.
     */
    private void updateArea(){
        if(needsInit){
            // Forces at least two rows. An empty or inverted range starts at the smaller index,
            // capped at 16 so the second row stays within row 17; for example, top 7 and bottom 3
            // become rows 3 to 4.
            if(rowBottom - rowTop < 1){
                rowTop = Math.min(16, Math.max(0, Math.min(rowTop, rowBottom)));
                rowBottom = rowTop + 1;
            }
            if(colRight - colLeft < 1){
                colLeft = Math.min(20, Math.max(0, Math.min(colLeft, colRight)));
                colRight = colLeft + 1;
            }
            // Left and top edges are index × pitch, while right and bottom use index + 1 because
            // the indices are inclusive. With pitch 21, rows 3 to 4 give top 63 and bottom 105.
            area.set((int)(colLeft * (colWidth + LINE_WIDTH)), (int)(rowTop * (rowHeight + LINE_WIDTH)),
                    (int)((colRight + 1) * (colWidth + LINE_WIDTH)), (int)((rowBottom + 1) * (rowHeight + LINE_WIDTH)));
            needsInit = false;
        }else{
            // hitTest gives HIT_INSIDE when the last touch point is inside the rectangle. In
            // that case the rectangle is shifted back into view with its size kept; otherwise its
            // edges are clamped.
            switch (hitTest((int) touchX,(int)touchY)){
                    case HIT_INSIDE:
                        if(area.left < 0){
                            area.right = area.width();
                            area.left = 0;
                        }
                        if(area.top < 0){
                            area.bottom = area.height();
                            area.top = 0;
                        }
                        // For example, a 200-wide rectangle moved to right 1100 in a 1080-wide
                        // view becomes 880 to 1080.
                        if(area.right > getWidth()){
                            area.left = getWidth() - area.width();
                            area.right = getWidth();
                        }
                        if(area.bottom > getHeight()){
                            area.top = getHeight() - area.height();
                            area.bottom = getHeight();
                        }
                        area.set(area.left, area.top, area.right, area .bottom);
                    break;
                default:
                    if(area.left < 0){
                        area.left = 0;
                    }
                    if(area.top < 0){
                        area.top = 0;
                    }
                    if(area.right > getWidth()){
                        area.right = getWidth();
                        area.left = getWidth() - area.width();
                    }
                    if(area.bottom > getHeight()){
                        area.bottom = getHeight();
                        area.top = getHeight() - area.height();
                    }
                    // 保证区域至少两个格子大小
                    if(area.right - area.left < (2 * (colWidth + LINE_WIDTH))){
                        // Widens from the left or top edge: with pitch 21 and a width of 30, right
                        // becomes left + 42.
                        area.right = (int)(area.left + 2 * (colWidth + LINE_WIDTH));
                    }
                    if(area.bottom - area.top < (2 * (rowHeight + LINE_WIDTH))){
                        area.bottom = (int)(area.top + 2 * (rowHeight + LINE_WIDTH));
                    }
                    area.set(area.left, area.top, area.right, area .bottom);
            }

            // Only ACTION_UP sets this, so the cell conversion and the listener calls run once per
            // release, on the first draw after it. Resetting to TOUCH_ONE_FINGER stops later draws
            // from repeating them.
            if(touchMode == TOUCH_RELEASED){
                touchMode = TOUCH_ONE_FINGER;
                // Rounds each pixel edge to the nearest grid line, and subtracts one on the right
                // and bottom to return to inclusive indices. With pitch 21, left 65 gives column 3
                // and right 148 gives 7 − 1 = 6.
                colLeft = (int) (area.left * 1.0 / (colWidth + LINE_WIDTH) + 0.5);
                colRight = (int) (area.right * 1.0 / (colWidth + LINE_WIDTH) + 0.5) - 1;
                rowTop = (int) (area.top * 1.0 / (rowHeight + LINE_WIDTH) + 0.5);
                rowBottom = (int) (area.bottom * 1.0 / (rowHeight + LINE_WIDTH) + 0.5) - 1;
                // Clamps to the last row or column and moves the pixel edge onto the end line of
                // that cell to match.
                if(rowBottom > ROW_COUNT - 2){
                    rowBottom = ROW_COUNT - 2;
                    area.bottom = (int) ((rowBottom + 1) * (rowHeight + LINE_WIDTH));
                }
                if(colRight > COLUMN_COUNT - 2){
                    colRight = COLUMN_COUNT - 2;
                    area.right = (int) ((colRight + 1) * (colWidth+LINE_WIDTH));
                }
                // Restores the two-cell minimum by putting the top or left one cell before the far
                // edge, then rebuilds both pixel edges from the indices.
                if (rowTop >= rowBottom) {
                    rowBottom = Math.min(ROW_COUNT - 2, rowBottom);
                    rowTop = rowBottom - 1;
                    area.top = (int) (rowTop * (rowHeight + LINE_WIDTH));
                    area.bottom = (int) ((rowBottom + 1) * (rowHeight + LINE_WIDTH));
                }
                 if (colLeft >= colRight) {
                     colRight = Math.min(COLUMN_COUNT - 2, colRight);
                     colLeft = colRight - 1;
                     area.left = (int) (colLeft * (colWidth + LINE_WIDTH));
                     area.right = (int) ((colRight + 1) * (colWidth + LINE_WIDTH));
                 }
                 // A region that starts at or after the last cell is pinned to the final two
                 // cells, for example rows 16 and 17.
                 if (rowTop >= ROW_COUNT - 2) {
                     rowTop = ROW_COUNT - 3;
                     rowBottom = ROW_COUNT - 2;
                     area.top = (int) (rowTop * (rowHeight + LINE_WIDTH));
                     area.bottom = (int) ((rowBottom + 1) * (rowHeight + LINE_WIDTH));
                 }
                if (colLeft >= COLUMN_COUNT - 2) {
                    colLeft = COLUMN_COUNT - 3;
                    colRight = COLUMN_COUNT - 2;
                    area.left = (int) (colLeft * (colWidth + LINE_WIDTH));
                    area.right = (int) ((colRight + 1) * (colWidth + LINE_WIDTH));
                }
                // The region is reported with the clamped indices, before onDragFinished.
                if(listener != null){
                    listener.onRegionChanged(colLeft, rowTop,colRight,rowBottom);
                    listener.onDragFinished();
                }
            }
        }
        // AreaDrawable widens this rectangle by half its margin, and those stored bounds are what
        // hitTest reads on the next touch.
        areaDrawable.setBounds(area);
    }

    /**
     * Called on release. It snaps to the nearest grid line only the edges the grabbed corner or
     * move changed, and keeps the other edges. Edges before 0 go to 0, and far edges past or close
     * to the view's end go to the view edge. HIT_OUTSIDE, and HIT_NONE after a second finger
     * lifted, change no edge.
     */
    private void snapRectToGrid() {
        switch (currentEdge){
            case HIT_TOP_LEFT:
                snapToGridMode();
                break;
            case HIT_TOP_RIGHT:
                // Nearest-line rounding: with pitch 21, top 50 gives 2.88, which truncates to 2
                // and snaps to 42.
                area.set(area.left,
                        area.top < 0 ? 0 : (int) ((int) (area.top * 1.0f / (rowHeight + LINE_WIDTH) + 0.5) * (rowHeight + LINE_WIDTH)),
                        area.right > getWidth() - colWidth / 2 ?
                        getWidth() : (int) ((int) (area.right * 1.0f / (colWidth + LINE_WIDTH) + 0.5) * (colWidth + LINE_WIDTH)),
                        area.bottom);
                break;
            case HIT_BOTTOM_LEFT:
                area.set(area.left < 0 ? 0  : (int) ((int) (area.left * 1.0f / (colWidth + LINE_WIDTH) + 0.5) * (colWidth + LINE_WIDTH)),
                        area.top, area.right,
                        area.bottom > getHeight() - rowHeight / 2 ?
                                getHeight() : (int) ((int) (area.bottom * 1.0f / (rowHeight + LINE_WIDTH) + 0.5) * (rowHeight + LINE_WIDTH)));
                break;
            case HIT_BOTTOM_RIGHT:
                area.set(area.left, area.top,
                        area.right > getWidth() ? getWidth() : (int) ((int) (area.right * 1.0f / (colWidth + LINE_WIDTH) + 0.5) * (colWidth + LINE_WIDTH)),
                        area.bottom > getHeight() - rowHeight / 2 ?
                                getHeight() : (int) ((int) (area.bottom * 1.0f / (rowHeight + LINE_WIDTH) + 0.5) * (rowHeight + LINE_WIDTH)));
                break;
            case HIT_INSIDE:
                snapToGridMove();
                break;
            case HIT_OUTSIDE:
                break;
        }
        // A corner dragged past its opposite edge leaves the edges inverted, and sort swaps them
        // before the redraw that commits the release.
        area.sort();
        invalidate();
    }

    /**
     * Snaps only the left and top edges, the pair that a top-left drag moves.
     */
    private void snapToGridMode(){
        area.set(area.left < 0 ? 0  : (int) ((int) (area.left * 1.0f / (colWidth + LINE_WIDTH) + 0.5) * (colWidth + LINE_WIDTH)),
                area.top < 0 ? 0 : (int) ((int) (area.top * 1.0f / (rowHeight + LINE_WIDTH) + 0.5) * (rowHeight + LINE_WIDTH)),
                area.right,
                area.bottom);
    }

    /**
     * Snaps the top-left corner and carries the width and height along, so a moved rectangle keeps
     * its size.
     */
    private void snapToGridMove(){
        int l = area.left < 0 ? 0  : (int) ((int) (area.left * 1.0f / (colWidth + LINE_WIDTH) + 0.5) * (colWidth + LINE_WIDTH));
        int t = area.top < 0 ? 0 : (int) ((int) (area.top * 1.0f / (rowHeight + LINE_WIDTH) + 0.5) * (rowHeight + LINE_WIDTH));
        int r = area.width() + l;
        int b = area.height() + t;
        area.set(l, t, r, b);
    }

    private void drawGrid(Canvas canvas) {
        // draw rows and cols
        int rowIndex;
        int colIndex;
        int row = ROW_COUNT;
        for (rowIndex = 0; rowIndex < row; rowIndex++) {
            float rowStartY = rowIndex * rowHeight + (rowIndex > 0 ? (rowIndex - 1) * LINE_WIDTH : 0);
            canvas.drawLine(0, rowStartY, viewWidth, rowStartY, gridPaint);
        }
        for (colIndex = 0; colIndex < COLUMN_COUNT; colIndex++) {
            float colStartX = colIndex * colWidth + (colIndex > 0 ? (colIndex - 1) * LINE_WIDTH : 0);
            canvas.drawLine(colStartX, 0, colStartX, viewHeight, gridPaint);
        }
    }

    /**
     * Tests against the drawable's widened bounds. Each corner zone, a margin-sized square at a
     * corner of the bounds, is therefore centered on the drawn corner, and the interior test also
     * accepts a half-margin band outside the outline. Corners are checked in the order top-left,
     * top-right, bottom-left, bottom-right, so on a rectangle smaller than the zones the earlier
     * corner wins.
     */
    private int hitTest(int x, int y) {
        Rect rect = areaDrawable.getBounds();
        int edgeSize = areaDrawable.getHitWidth();
        int edgeTotalSize = areaDrawable.getHitHeight();
        // 检查四个角
        if(rect.left <= x && x < rect.left + edgeSize && rect.top <= y && y < rect.top + edgeTotalSize){//左上角
            return HIT_TOP_LEFT;
        }
        if(rect.right - edgeSize <= x && x < rect.right && rect.top <= y && y < rect.top + edgeTotalSize){//右上角
            return HIT_TOP_RIGHT;
        }
        if(rect.left <= x && x < rect.left + edgeSize && rect.bottom - edgeTotalSize <= y && y < rect.bottom){//左下角
            return HIT_BOTTOM_LEFT;
        }
        if(rect.right - edgeSize <= x && x < rect.right && rect.bottom - edgeTotalSize <= y && y < rect.bottom){//右下角
            return HIT_BOTTOM_RIGHT;
        }

        if(rect.contains(x,y)){
            return HIT_INSIDE; // move
        }
        return HIT_OUTSIDE; // 矩形外部区域
    }

    private void initView(Context context) {
        gridPaint = new Paint();
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(LINE_WIDTH);
        gridPaint.setAntiAlias(true);

        areaDrawable = new AreaDrawable(context);
    }

    /**
     * Set Region to be selected, in grid cells
     */
    public void setRegion(int left , int top, int right, int bottom) {
        // Indices are cells, both ends inclusive. updateArea repairs ranges shorter than two cells
        // when it converts them.
        hasRegion = true;

        colLeft = left;
        rowTop = top;
        colRight = right;
        rowBottom = bottom;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing, not even the grid, is painted until both setVideoPlaying(true) and setRegion
        // have been called.
        if(!playing){
            return;
        }
        if(hasRegion) {
            drawGrid(canvas);
            // updateArea must run before the drawable draws, because it commits releases and sets
            // the drawable's bounds.
            updateArea();
            areaDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();

        // 19 one-pixel lines take 19 px and the rest is split over 18 rows; a 379 px tall view
        // gives rowHeight 20 and a pitch of 21.
        rowHeight = (viewHeight * 1.0f - LINE_WIDTH * ROW_COUNT) / (ROW_COUNT - 1);
        colWidth = (viewWidth * 1.0f - LINE_WIDTH * COLUMN_COUNT) / (COLUMN_COUNT - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first multi-pointer event marks a two-finger start, and the next one marks two
        // fingers. Going back to one finger re-anchors touchX and touchY at the current position,
        // so the next move measures from there instead of jumping.
        if(event.getPointerCount() > 1){                    // 双指触碰
           if(touchMode == TOUCH_ONE_FINGER) {
               touchMode = TOUCH_TWO_FINGER_START;
           }else if(touchMode == TOUCH_TWO_FINGER_START){
               touchMode = TOUCH_TWO_FINGERS;
           }
        }else {
            if(touchMode == TOUCH_TWO_FINGER_START || touchMode == TOUCH_TWO_FINGERS) {
                touchX = event.getX();
                touchY = event.getY();
            }
            touchMode = TOUCH_ONE_FINGER;
        }
        switch (event.getActionMasked()) {
            // Decides from the landing point whether a corner, the interior or nothing is grabbed;
            // the choice holds for the whole gesture.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                currentEdge = hitTest((int)touchX, (int)touchY);
                if(listener != null)
                    listener.onStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move while two fingers are down, or were just put down, is ignored.
                if(touchMode == TOUCH_TWO_FINGERS){
                    break;
                }else if (touchMode != TOUCH_ONE_FINGER) {
                    break;
                }
                int dx = (int) (event.getX() - touchX);
                int dy = (int) (event.getY() - touchY);
                deltaX = event.getX() - touchX;
                deltaY = event.getY() - touchY;
                // Only whole pixels are applied; the rest of the move carries over to the next one.
                touchX += dx;
                touchY += dy;
                if (dx != 0 || dy != 0) { // 仅当移动距离非零时执行
                    switch (currentEdge) {
                        case HIT_TOP_LEFT:
                            // A corner drag moves only the two edges that meet at that corner.
                            area.set(area.left + dx, area.top + dy, area.right, area.bottom);
                            break;
                        case HIT_TOP_RIGHT:
                            area.set(area.left, area.top + dy, area.right + dx, area.bottom);
                            break;
                        case HIT_BOTTOM_LEFT:
                            area.set(area.left + dx, area.top, area.right, area.bottom + dy);
                            break;
                        case HIT_BOTTOM_RIGHT: // 处理右下角
                            area.set(area.left, area.top, area.right + dx, area.bottom + dy);
                            break;
                        case HIT_INSIDE:
                            // Moving continues only while the finger stays inside the rectangle:
                            // the point it moved from, which the rectangle has followed so far.
                            touchedInside = area.contains((int) touchX - dx, (int) touchY - dy);
                            if (touchedInside) {
                                area.offset(dx, dy);
                            }
                            break;
                        case HIT_OUTSIDE:
                            break;
                        default:
                            Log.w(TAG, "onTouchEvent MotionEvent.ACTION_MOVE. not handle currentEdge: " + currentEdge);
                    }
                    // Keeps left ≤ right and top ≤ bottom when a corner crosses the opposite edge.
                    area.sort();
                    invalidate(); // 触发刷新
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cancel counts as a release. The mode is set before snapRectToGrid
                    // invalidates, so the draw it triggers sees the release.
                    touchMode = TOUCH_RELEASED;
                    snapRectToGrid();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one of two fingers lifts, moves fall to the logged default branch, and the
                // final release snaps no edge.
                currentEdge = HIT_NONE;
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the later moves and the
        // release coming to this view.
        return true;
    }

    public void setDragStateChangeListener(DragListener l){
        listener = l;
    }

    public void setVideoPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    /**
     * onStart fires on each finger down. onRegionChanged, with inclusive cell indices, and then
     * onDragFinished fire from the draw that follows a release.
     */
    public interface DragListener{
        void  onStart();
        void onRegionChanged(int left , int top, int right, int bottom);
        void onDragFinished();
    }
}
