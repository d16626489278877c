package com.evderix.jcoplus.ui.alarm.human;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import device.alarm.util.DeviceAlarmUtil;

/**
 * Overlay that draws the human-detection grid (DeviceAlarmUtil.GRID_ROWS x GRID_COLUMNS cells).
 * Cells the finger passes over are marked '1'; the grid is read and written as the '0'/'1' rows
 * that DeviceAlarmUtil converts to and from the mbDesc string.
 */
public class HumanView extends View {
    private final char[][] cells = new char[DeviceAlarmUtil.GRID_ROWS][DeviceAlarmUtil.GRID_COLUMNS];
    private final Paint gridPaint = new Paint();
    private final Paint cellPaint = new Paint();
    private boolean playing;

    public HumanView(Context context) {
        this(context, null);
    }

    public HumanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1f);
        cellPaint.setColor(Color.parseColor("#6600A0FF"));
        clearRect();
    }

    /**
     * A null or short grid leaves the missing cells '0'. The cells are copied.
     */
    public void setRectData(char[][] data) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c] = data != null && r < data.length && data[r] != null && c < data[r].length
                        && data[r][c] == '1' ? '1' : '0';
            }
        }
        invalidate();
    }

    public char[][] getRectData() {
        char[][] copy = new char[cells.length][];
        for (int r = 0; r < cells.length; r++) {
            copy[r] = cells[r].clone();
        }
        return copy;
    }

    public void clearRect() {
        setRectData(null);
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
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int c = (int) (event.getX() * DeviceAlarmUtil.GRID_COLUMNS / getWidth());
        int r = (int) (event.getY() * DeviceAlarmUtil.GRID_ROWS / getHeight());
        if (r >= 0 && r < cells.length && c >= 0 && c < cells[r].length && cells[r][c] != '1') {
            cells[r][c] = '1';
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the video is marked playing nothing is drawn, as in MotionAreaView.
        if (!playing) {
            return;
        }
        float cw = (float) getWidth() / DeviceAlarmUtil.GRID_COLUMNS;
        float ch = (float) getHeight() / DeviceAlarmUtil.GRID_ROWS;
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c] == '1') {
                    canvas.drawRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, cellPaint);
                }
            }
        }
        for (int c = 0; c <= DeviceAlarmUtil.GRID_COLUMNS; c++) {
            canvas.drawLine(c * cw, 0, c * cw, getHeight(), gridPaint);
        }
        for (int r = 0; r <= DeviceAlarmUtil.GRID_ROWS; r++) {
            canvas.drawLine(0, r * ch, getWidth(), r * ch, gridPaint);
        }
    }
}
