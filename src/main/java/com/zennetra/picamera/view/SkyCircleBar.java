/*
 * Draws a square ring progress indicator: a grey track circle with an arc over it whose length is
 * currentStep out of maxStepNumber. animateToStep restarts the one ProgressAnimation object. Each
 * frame of that animation moves currentStep from startStep toward targetStep, derives percent and
 * sweepAngle, tells the optional listener and schedules a redraw. onDraw only reads arcBounds and
 * sweepAngle, and onMeasure fills arcBounds and the stroke widths, so nothing meaningful is drawn
 * before the first measure pass. Sizes are scaled from a 500-unit reference to the measured side.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.text.DecimalFormat;

public class SkyCircleBar extends View {
    private static final String TAG = SkyCircleBar.class.getSimpleName();
    private int[] gradientColors;
    private RectF arcBounds = new RectF();
    private Paint progressPaint;
    private Paint glowPaint;
    private Paint trackPaint;
    private Context context;
    private int targetStep = 0;
    private int currentStep = 0;
    private int startStep = 0; // step start number, range from 0 to maxStepNumber
    private int maxStepNumber = 12; // maximum step number
    /**
     * Never negative because of Math.abs; the direction of travel is chosen by comparing startStep
     * with targetStep.
     */
    private int stepDelta; // delta between startStep and targetStep
    private int trackColor; // track color
    private int progressColor; // progress color
    /**
     * Width in units of a 500-unit reference side, not final pixels; onMeasure scales it to the
     * measured side.
     */
    private int strokeWidthAttr;
    private float strokeWidth;
    private float percent;
    /**
     * Arc length in degrees, percent times 360: 3 of 12 steps gives percent 0.25 and 90 degrees.
     */
    private float sweepAngle;
    private float padding;
    private ProgressAnimation animation;
    private DecimalFormat decimalFormat = new DecimalFormat("#.0");

    public SkyCircleBar(Context context) {
        super(context);
        this.context = context;
        trackColor = 0xFFC6C6C6;
        progressColor = 0xFFFF7200;
        strokeWidthAttr = 30;
        initPaints(null, 0);
    }

    public SkyCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SkyCircleBar);
        trackColor = arr.getColor(R.styleable.SkyCircleBar_scb_track_color, 0xFFC6C6C6);
        progressColor = arr.getColor(R.styleable.SkyCircleBar_scb_progress_color, 0xFFFF7200);
        strokeWidthAttr = arr.getDimensionPixelSize(R.styleable.SkyCircleBar_scb_stroke_width, 30);
        arr.recycle();
        initPaints(attrs, 0);
    }

    public SkyCircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SkyCircleBar, defStyle, 0);
        trackColor = arr.getColor(R.styleable.SkyCircleBar_scb_track_color, 0xFFC6C6C6);
        progressColor = arr.getColor(R.styleable.SkyCircleBar_scb_progress_color, 0xFFFF7200);
        strokeWidthAttr = arr.getDimensionPixelSize(R.styleable.SkyCircleBar_scb_stroke_width, 30);
        arr.recycle();
        initPaints(attrs, defStyle);
    }

    private void initPaints(AttributeSet attrs, int defStyle) {
        gradientColors = new int[]{0xFF6BB7ED, 0xFF47D9CE, 0xFF56CADC};
        new SweepGradient(0f, 0f, gradientColors, null);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        glowPaint = new Paint();
        glowPaint.setColor(progressColor);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);

        animation = new ProgressAnimation();
    }

    public float getPercent() {
        return percent;
    }

    public int getStep() {
        return currentStep;
    }

    /**
     * Scales a length given for a 500-unit side to the real side: origin 30 with size 250 gives
     * 15.
     */
    public float scaleValue(float origin, float size) {
        return origin / 500 * size;
    }

    /**
     * Changes only the progress arc and asks for no redraw, so the new colour shows on the next
     * draw.
     */
    public void setProgressColor(int r, int g, int b) {
        progressPaint.setColor(Color.rgb(r, g, b));
    }

    public void animateToStep(int target, int time) {
        AppLog.debug(TAG, "update: target = " + target + " , time = " + time);
        // The same animation object is reused, so one that has started is stopped and detached
        // before it is restarted.
        if (animation.hasStarted()) {
            animation.cancel();
            clearAnimation();
        }
        targetStep = target;
        // Starting from currentStep lets a new target set mid-animation continue from the step on
        // screen instead of jumping back.
        startStep = currentStep;
        stepDelta = Math.abs(startStep - targetStep);
        animation.setDuration(time);
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn first so the progress arc lies on top; the arc starts at 270 degrees,
        // the top of the circle, and runs clockwise.
        canvas.drawArc(arcBounds, 0, 359, false, trackPaint);
        canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is kept square, using the smaller of the two default sizes.
        int finalSize = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightSize);
        setMeasuredDimension(finalSize, finalSize);
        strokeWidth = scaleValue(strokeWidthAttr, finalSize);
        padding = scaleValue(2, finalSize);
        // With side 500 and strokeWidthAttr 30, stroke 30 and padding 2 give bounds from 32 to 468
        // on each axis, so the thick stroke stays inside the view.
        arcBounds.set(strokeWidth + padding, strokeWidth + padding, finalSize - strokeWidth - padding, finalSize - strokeWidth - padding);
        progressPaint.setStrokeWidth(strokeWidth);
        glowPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setShadowLayer(scaleValue(10, finalSize), 0, 0, trackColor);
    }

    public void setAnimationTime(int time) {
        // Integer arithmetic on the current targetStep: time 1200 with target 6 of 12 gives 600
        // ms; maxStepNumber must be non-zero or the division throws.
        animation.setDuration(time * targetStep / maxStepNumber);
    }

    public void setMaxStepNumber(int number) {
        maxStepNumber = number;
    }

    private ProgressChangedListener progressListener;

    public interface ProgressChangedListener {
        void onProgressChanged(View view, float progress);
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        this.progressListener = listener;
    }

    public class ProgressAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            AppLog.debug(TAG, "applyTransformation: interpolatedTime = " + interpolatedTime);
            // interpolatedTime runs from 0 to 1 and the product is truncated: from 2 to 8 (delta
            // 6) at 0.5 gives currentStep 5, and it reaches 8 at 1.
            if (startStep > targetStep)
                currentStep = startStep - (int) (stepDelta * interpolatedTime);
            else currentStep = startStep + (int) (stepDelta * interpolatedTime);
            percent = currentStep * 1.0f / maxStepNumber;
            sweepAngle = percent * 360.0f;
            AppLog.debug(TAG, "applyTransformation: " + currentStep + ",currentThread = " + Thread.currentThread());
            if (progressListener != null) {
                // The listener receives currentStep widened to float, once per frame.
                progressListener.onProgressChanged(SkyCircleBar.this, currentStep);
            }
            // Schedules onDraw so the new sweepAngle gets painted.
            postInvalidate();
        }
    }
}
