/*
 * A thin view that draws a dashed vertical line down its horizontal centre and, when an icon
 * attribute is set, draws that icon centred across the line at a vertical fraction of the free
 * height. The constructor reads the line colour, width and icon settings from XML attributes.
 * onMeasure uses the wider of line and icon as the width when the width is not exact.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

/**
 * 配置时间轴的样式
 *
 */
public class TimeLineView extends View {
    private static final String TAG = "TimeLineView";

    Paint linePaint;
    float lineWidth;

    /**
     * Smallest positive float, so with no icon it adds nothing to the width chosen in onMeasure.
     */
    float iconSize = Float.MIN_VALUE;
    Drawable icon;
    /**
     * Fraction of the free height above the icon: 0 puts it at the top, 1 at the bottom, 0.5 in
     * the middle.
     */
    float iconPosition = 1/2f;

    public TimeLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

         TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeLineView);
         linePaint = new Paint();
         linePaint.setAntiAlias(true);
         int color = a.getColor(R.styleable.TimeLineView_lineColor, Color.BLACK);
         lineWidth = a.getDimension(R.styleable.TimeLineView_lineWidth, 5);
         linePaint.setColor(color);
         linePaint.setStrokeWidth(lineWidth);
         linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
         // Dashes of 10 px drawn, 10 px gap, starting at phase 0.
         linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
         // The whole view is drawn in a software layer using linePaint.
         setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);

         if (a.hasValue(R.styleable.TimeLineView_icon)) {
             icon = a.getDrawable(R.styleable.TimeLineView_icon);
             if (icon != null) {
                 // Without an explicit size the icon is drawn square at its intrinsic width.
                 iconSize = a.getDimension(R.styleable.TimeLineView_iconSize,
                         icon.getIntrinsicWidth());
                 iconPosition = a.getFloat(R.styleable.TimeLineView_iconPosition, 1/2f);
             }
         }

         a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startX = getWidth() / 2f;
        canvas.drawLine(startX, 0, startX, getHeight(), linePaint);

        // With width 40, height 200, iconSize 20 and position 0.5, the icon's top-left corner is
        // at (10, 90).
        float iconDrawLeftTopX = (getWidth() - iconSize) / 2;
        float iconDarwLeftTopY = (getHeight() - iconSize) * iconPosition;

        if (icon != null) {
            icon.setBounds(Math.round(iconDrawLeftTopX),
                    Math.round(iconDarwLeftTopY),
                    Math.round(iconDrawLeftTopX + iconSize),
                    Math.round(iconDarwLeftTopY + iconSize));
            icon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Only a width that is not exact is replaced; the height is always the spec's size, as
        // given.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(Math.round(Math.max(lineWidth, iconSize)), h);
        }
    }
}
