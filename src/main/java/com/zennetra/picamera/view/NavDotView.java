/*
 * Paints a centred row of dots near the bottom edge, one per page, and repaints whenever the count
 * or the selected position changes.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots centred at the bottom, one per page; the selected page's dot is white, the others
 * grey.
 */
public class NavDotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selectedPosition;

    public NavDotView(Context context) {
        super(context);
        // The radius is 3 dp in pixels, so the dots keep their size on any screen density.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = radius * 4;
        // The start x centres the row: with count 3 and radius 6 px the gap is 24 and the row
        // spans 48, so on a 200 px wide view the first dot sits at 76.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedPosition ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
