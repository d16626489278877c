// Stand-in for circleprogress's DonutProgress (com.github.lzyzsd, not served by the registry): a
// ring filled to the progress (0-100) with a centre text.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private int progress;
    private String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DonutProgress(Context context) {
        super(context);
    }

    /**
     * This stub reads no attributes such as donut_progress or donut_finished_color, and its
     * colours and stroke are fixed, unlike the library, which takes them from the layout.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The progress as text, as the view's attribute donut_progress takes it. */
    public void setDonut_progress(String percent) {
        setProgress((int) Float.parseFloat(percent));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF r = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(r, 0, 360, false, paint);
        paint.setColor(0xFF3498DB);
        canvas.drawArc(r, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setTextSize(stroke * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text != null ? text : progress + "%", getWidth() / 2f, getHeight() / 2f + stroke, paint);
    }
}
