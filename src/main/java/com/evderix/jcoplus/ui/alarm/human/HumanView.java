/*
 * Keeps the grid as a fixed 18 x 22 char array that setRectData fills from caller data and
 * getRectData hands back as a copy. Touches map the finger position to a cell and write into that
 * array. Drawing shows filled cells and grid lines only while video playing is set.
 */
package com.evderix.jcoplus.ui.alarm.human;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay that draws the human-detection cell grid (18 rows of 22 cells, '1' = detect) over the
 * video. A touch toggles the cell under the finger; dragging paints the same value over every
 * cell crossed. With no grid set, getRectData is null until the first touch starts an empty one.
 */
public class HumanView extends View {
    private static final int COLUMNS = 22;
    private static final int ROWS = 18;
    /**
     * Null until set or first touched; otherwise always ROWS x COLUMNS, holding only '0' or '1'.
     */
    private char[][] cells;
    private boolean playing;
    private char paintValue = '1';
    private final Paint gridPaint = new Paint();
    private final Paint cellPaint = new Paint();

    public HumanView(Context context) {
        this(context, null);
    }

    public HumanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1f);
        cellPaint.setColor(Color.parseColor("#6600A0FF"));
    }

    public void setRectData(char[][] data) {
        if (data == null) {
            cells = null;
        } else {
            cells = new char[ROWS][COLUMNS];
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLUMNS; c++) {
                    // Short or missing rows and columns become '0', as does any char other than
                    // '1'; e.g. a 2-row input leaves rows 2 to 17 empty.
                    boolean in = r < data.length && data[r] != null && c < data[r].length;
                    cells[r][c] = in && data[r][c] == '1' ? '1' : '0';
                }
            }
        }
        invalidate();
    }

    public char[][] getRectData() {
        if (cells == null) {
            return null;
        }
        // Rows are cloned so callers cannot change the view's grid through the result.
        char[][] copy = new char[ROWS][];
        for (int r = 0; r < ROWS; r++) {
            copy[r] = cells[r].clone();
        }
        return copy;
    }

    public void clearRect() {
        // An empty array makes setRectData build an all-'0' grid, which is not the same as
        // clearing it to null.
        setRectData(new char[0][]);
    }

    public void clearRectData() {
        clearRect();
    }

    public void setVideoPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch point to a cell; e.g. x = 500 on a 1100 px wide view gives column 10.
        // Math.max keeps a view that is not yet laid out from dividing by zero.
        int c = (int) (event.getX() * COLUMNS / Math.max(1, getWidth()));
        int r = (int) (event.getY() * ROWS / Math.max(1, getHeight()));
        if (c < 0 || r < 0 || c >= COLUMNS || r >= ROWS) {
            return true;
        }
        if (cells == null) {
            clearRect();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The first cell touched decides the gesture: a set cell starts erasing, an empty one
            // starts painting.
            paintValue = cells[r][c] == '1' ? '0' : '1';
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            cells[r][c] = paintValue;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While no video plays, nothing is drawn, neither cells nor grid lines.
        if (!playing) {
            return;
        }
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) ROWS;
        for (int r = 0; cells != null && r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                if (cells[r][c] == '1') {
                    canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, cellPaint);
                }
            }
        }
        for (int c = 0; c <= COLUMNS; c++) {
            canvas.drawLine(c * w, 0, c * w, getHeight(), gridPaint);
        }
        for (int r = 0; r <= ROWS; r++) {
            canvas.drawLine(0, r * h, getWidth(), r * h, gridPaint);
        }
    }
}
