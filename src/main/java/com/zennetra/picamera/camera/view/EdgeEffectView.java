/*
 * Draws a short-lived edge indicator: an edge strip and a centred rounded label with a string.
 * Each showXxxEdge method sets exactly one of four visibility flags, redraws, and posts
 * hideEdgeTask to clear all flags one second later. Because the show methods and both clearing
 * paths keep at most one flag true, at most one 180° rotation applies per draw. Top reuses the
 * bottom strip rotated 180° about the centre, and right reuses the left strip the same way. The
 * fade animator, when running, counts from 1 to 0 and also clears every flag when it reaches 0.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class EdgeEffectView extends View {
    private static final String TAG = "EdgeEffectView";

    private Shader gradientShader;
    private Paint gradientPaint;
    private int fadeHeight;
    private ValueAnimator fadeAnimator;
    private boolean edgeFlag;       //边缘标志
    private Matrix matrix = new Matrix();

    private boolean topEdgeVisible = false;
    private boolean rightEdgeVisible = false;
    private boolean leftEdgeVisible = false;
    private boolean bottomEdgeVisible = false;

    /**
     * Current animator value, from 1 down to 0.
     */
    private float fadeProgress = 0f;
    private final Drawable bottomEdgeDrawable;
    private final Drawable sideEdgeDrawable;

    private RectF textRect = new RectF();
    private String edgeText;
    private int textSize;
    private int textPadding;
    private TextPaint textPaint;
    private Paint backgroundPaint;
    private int cornerRadius;

    private int bottomEdgeHeight;
    private int sideEdgeWidth;

    public EdgeEffectView(Context context) {
        this(context, null);
    }

    public EdgeEffectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EdgeEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Builds the gradient paint, fade height and fade animator with their default values; the
        // same setters can replace them later.
        setColor(getResources().getColor(R.color.colorPrimary));
        setFadeHeight(100);
        setFadeDuration(1500);

        edgeText = context.getString(R.string.on_the_edge);
        textSize = getResources().getDimensionPixelSize(R.dimen.txsize_42);
        textPadding = getResources().getDimensionPixelSize(R.dimen.txsize_15);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(textSize);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.black));
        // Alpha 100 of 255 gives a semi-transparent black behind the label.
        backgroundPaint.setAlpha(100);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.txsize_30);

        bottomEdgeDrawable = context.getResources().getDrawable(R.drawable.camera_bottom01);
        sideEdgeDrawable = context.getResources().getDrawable(R.drawable.camera_bottom02);

        bottomEdgeHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_76);
        sideEdgeWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_111);
    }

    public void drawEdges(Canvas canvas) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // These are the content bounds in scrolled coordinates; getRight() - getLeft() is the
        // width. With width 1920, no padding and no scroll, childLeft is 0, childRight 1920, and
        // childWidth 1920.
        int childLeft = paddingLeft + scrollX;
        int childRight = getRight() + childLeft - getLeft() - paddingRight - paddingLeft;
        int childTop = paddingTop + scrollY;
        int childBottom = getBottom() + childTop - getTop() - paddingBottom - paddingTop;
        int childWidth = childRight - childLeft;

        // With no flag set, neither a strip nor the label is drawn.
        if (!topEdgeVisible && !rightEdgeVisible && !leftEdgeVisible && !bottomEdgeVisible) {
            return;
        }

        // Saving here lets restoreToCount undo any rotation before the label is drawn, so the text
        // always stays upright.
        int count = canvas.save();

        if (topEdgeVisible) {
            //无滩头左右翻转180度使用的
            canvas.rotate(180, (childRight + childLeft) / 2f, (childTop + childBottom) / 2f);
            // Strips start at x 0 rather than childLeft.
            bottomEdgeDrawable.setBounds(0, childBottom - bottomEdgeHeight, childRight, childBottom);
            bottomEdgeDrawable.draw(canvas);
        }

        if (bottomEdgeVisible) {
            bottomEdgeDrawable.setBounds(0, childBottom - bottomEdgeHeight, childRight, childBottom);
            bottomEdgeDrawable.draw(canvas);
        }

        if (leftEdgeVisible) {
            // The side strip spans the full height, from x 0 to childLeft + sideEdgeWidth.
            sideEdgeDrawable.setBounds(0, 0, childLeft + sideEdgeWidth, childBottom);
            sideEdgeDrawable.draw(canvas);
        }

        if (rightEdgeVisible) {
            //无滩头左右翻转180度使用的
            canvas.rotate(180, (childRight + childLeft) / 2f, (childTop + childBottom) / 2f);
            sideEdgeDrawable.setBounds(0, 0, childLeft + sideEdgeWidth, childBottom);
            sideEdgeDrawable.draw(canvas);
        }


        canvas.restoreToCount(count);

        float textWidth = textPaint.measureText(edgeText);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;

        // The label is centred across childWidth with textPadding on each side: childWidth 1920,
        // text 200 and padding 15 give left 845 and right 1075.
        textRect.left = (childWidth - textWidth) / 2 - textPadding;
        textRect.right = textRect.left + textWidth + textPadding * 2;

        // Vertically the label is centred between childTop and childBottom.
        textRect.top = (childBottom + childTop - textHeight) / 2 - textPadding;
        textRect.bottom = textRect.top + textHeight + textPadding * 2;

        canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, backgroundPaint);

        // FontMetrics top is negative, so subtracting (bottom + top) / 2 from the rectangle's
        // centre gives a baseline that centres the glyph box.
        float baseLineY = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // The text starts half a corner radius to the right of true centre.
        float baseLineX = textRect.centerX() - textWidth / 2 + cornerRadius / 2f;
        canvas.drawText(edgeText, baseLineX, baseLineY, textPaint);

    }

    public void setFadeDuration(int fadeDuration) {
        // Each call makes a new animator; listeners added to an earlier animator are not carried
        // over.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(fadeDuration);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());

        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeProgress = (float) animation.getAnimatedValue();
                // The exact compare works because ofFloat(1f, 0f) ends on exactly 0.
                if (fadeProgress == 0) {
                    bottomEdgeVisible = false;
                    topEdgeVisible = false;
                    leftEdgeVisible = false;
                    rightEdgeVisible = false;
                }

                postInvalidate();
            }
        });
    }

    /**
     * Clears all four flags at once, so the strip and the label disappear together.
     */
    private Runnable hideEdgeTask = new Runnable() {
        @Override
        public void run() {
            bottomEdgeVisible = false;
            topEdgeVisible = false;
            leftEdgeVisible = false;
            rightEdgeVisible = false;
            postInvalidate();
        }
    };

    public void showBottomEdge() {
        AppLog.debug(TAG, "showBottomEdge: ");
        // Removing the pending hide first restarts the one-second window: calls at 0 ms and 600 ms
        // hide at 1600 ms.
        removeCallbacks(hideEdgeTask);

        topEdgeVisible = false;
        bottomEdgeVisible = true;
        leftEdgeVisible = false;
        rightEdgeVisible = false;
        postInvalidate();

        postDelayed(hideEdgeTask, 1000);
    }

    public void showLeftEdge() {
        AppLog.debug(TAG, "showLeftEdge: ");
        removeCallbacks(hideEdgeTask);

        topEdgeVisible = false;
        bottomEdgeVisible = false;
        leftEdgeVisible = true;
        rightEdgeVisible = false;
        postInvalidate();

        postDelayed(hideEdgeTask, 1000);
    }

    public void showRightEdge() {
        AppLog.debug(TAG, "showRightEdge: ");
        removeCallbacks(hideEdgeTask);

        topEdgeVisible = false;
        bottomEdgeVisible = false;
        leftEdgeVisible = false;
        rightEdgeVisible = true;
        postInvalidate();

        postDelayed(hideEdgeTask, 1000);
    }

    public void showTopEdge() {
        AppLog.debug(TAG, "showTopEdge: ");
        removeCallbacks(hideEdgeTask);

        topEdgeVisible = true;
        bottomEdgeVisible = false;
        leftEdgeVisible = false;
        rightEdgeVisible = false;
        postInvalidate();

        postDelayed(hideEdgeTask, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawEdges(canvas);
    }

    /**
     * Set the color of bottom edge
     */
    public void setColor(@ColorInt int color) {
        // OR-ing with 0xBF000000 raises the alpha bits: an opaque colour stays at 0xFF, and a
        // colour with alpha 0 becomes 0xBF.
        int alphaColor = color | 0xBF000000;
        // The gradient runs from that colour to the same RGB with zero alpha over y 0 to 1, and
        // CLAMP holds the end colours beyond that range.
        gradientShader = new LinearGradient(0, 0, 0, 1,
                alphaColor, color & 0x00FFFFFF, Shader.TileMode.CLAMP);
        gradientPaint = new Paint();
        gradientPaint.setShader(gradientShader);
        gradientPaint.setXfermode(null);
    }

    /**
     * Set the height of fading
     */
    public void setFadeHeight(int height) {
        fadeHeight = height;
    }

    /**
     * Eases input from 0 to 1, with easeCurve normalised so that input 1 yields output 1.
     */
    static class EaseOutInterpolator implements Interpolator {

        private final static float INV_NORM;
        private final static float OFFSET;
        private final static float SCALE = 8;

        static {
            // easeCurve(1) evaluates the curve at 8, about 0.99942, so INV_NORM is about 1.00058;
            // OFFSET is 1 minus their product, which is zero up to float rounding.
            INV_NORM = 1 / easeCurve(1);
            OFFSET = 1 - INV_NORM * easeCurve(1);
        }

        @Override
        public float getInterpolation(float input) {
            float output = INV_NORM * easeCurve(input);
            // The offset is added only to positive results, so input 0 still maps to exactly 0.
            if (output > 0) {
                return (output + OFFSET);
            } else {
                return output;
            }
        }

        private static float easeCurve(float input) {
            input *= SCALE;
            // After scaling by SCALE, both branches give 1/e at a scaled value of 1, so the curve
            // is continuous there. From that point the second branch rises from 1/e towards 1.
            return input < 1 ? input - (1 - (float) Math.exp(-input))
                    : (1 - (float) Math.exp(1 - input)) * (1 - 1 / (float) Math.E) + 1 / (float) Math.E;
        }
    }
}
