/*
 * Shows progress as a clockwise sweep of a progress drawable starting at twelve o'clock, with a
 * background drawable drawn over it and the whole-number percentage centred as text. onDraw turns
 * currentProgress/maxProgress into 0 to 360 degrees, and buildSector picks a path builder. The
 * resulting polygon clips the progress drawable while it draws. Each builder starts at the view's
 * centre, goes up to the top middle, follows the edges clockwise to the point for the angle and
 * returns to the centre. onLayout sizes both drawables to the whole view, which onDraw relies on.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

/**
 * Description: 基于图片的进度条<br>
 * 可制作完成一个圆环的进度条 <br>
 */
public class ImageProgressBar extends View {
    private static final String TAG = ImageProgressBar.class.getSimpleName();
    /**
     * Reused for every draw; buildSector resets it before each rebuild.
     */
    private Path clipPath = new Path();
    private Drawable progressDrawable = null;
    private Drawable backgroundDrawable = null;
    /**
     * Replaced by the ipb_max attribute, which also defaults to 1000. A value of 0 makes
     * getPercent and onDraw throw ArithmeticException.
     */
    private int maxProgress = 1000;
    private int currentProgress = 0;
    private Paint textPaint = new Paint();
    private Rect textBounds = new Rect();

    public ImageProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageProgressBar);
        progressDrawable = typedArray.getDrawable(R.styleable.ImageProgressBar_ipb_progress_drawable);
        backgroundDrawable = typedArray.getDrawable(R.styleable.ImageProgressBar_ipb_background);
        maxProgress = typedArray.getInt(R.styleable.ImageProgressBar_ipb_max, 1000);
        int textSize = typedArray.getDimensionPixelSize(R.styleable.ImageProgressBar_ipb_text_size, 20);
        int textColor = typedArray.getColor(R.styleable.ImageProgressBar_ipb_text_color, Color.BLACK);
        typedArray.recycle();

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    //region computeXOffset, buildSector*
    /**
     * Offset along an edge for the given angle: ceil(tan(degree) * baseline).
     * @param degree angle in degrees
     * @param baseline 三角函数底边的长，i.e. getHeight() / 2或getWidth() / 2
     */
    private int computeXOffset(int degree, int baseline) {
        // E.g. degree 30 with baseline 50: tan 30° × 50 = 28.87, rounded up to 29.
        return (int) Math.ceil(Math.tan(Math.toRadians(degree)) * baseline);
    }

    /**
     * Exact multiples of 45 land on a corner or an edge midpoint and use fixed shapes. Every other
     * angle needs a computed point on an edge.
     */
    private void buildSector(int degree, Path path) {
        path.reset();
        if (degree % 45 == 0) {
            buildSectorByDegree(degree, path);
        } else {
            buildSectorByRange(degree, path);
        }
    }

    private void closePath(Path path) {
        path.close();
    }

    /**
     * Angles below 45 end on the top edge, right of the middle, at tan(degree) × centerY; the last
     * line returns to the centre.
     */
    private void buildWedge0To45(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(centerX + computeXOffset(degree, centerY), 0);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 135 degrees: the sweep ends at the bottom-right corner.
     */
    private void buildRightHalf(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Past the bottom-right corner, the end point moves left along the bottom edge, tan(180 -
     * degree) × centerY right of the middle.
     */
    private void buildWedge135To180(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(centerX + computeXOffset(180 - degree, centerY), height);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 180 degrees: the sweep ends at the bottom middle.
     */
    private void buildBottomRightQuadrant(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(centerX, height);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the bottom edge left of the middle, by tan(degree - 180) × centerY.
     */
    private void buildWedge180To225(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(centerX - computeXOffset(degree - 180, centerY), height);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 225 degrees: the sweep ends at the bottom-left corner.
     */
    private void buildBottomHalf(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the left edge at centerY + tan(270 - degree) × centerX, rising toward the middle as
     * the angle grows.
     */
    private void buildWedge225To270(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, centerY + computeXOffset(270 - degree, centerX));
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 270 degrees: the sweep ends at the left middle.
     */
    private void buildLeftHalf(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, centerY);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the left edge above the middle, at centerY - tan(degree - 270) × centerX.
     */
    private void buildWedge270To315(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, centerY - computeXOffset(degree - 270, centerX));
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 315 degrees: the sweep ends at the top-left corner.
     */
    private void buildNearlyFull(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the top edge left of the middle, closing in on the start as the angle nears 360.
     */
    private void buildWedge315To360(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.lineTo(centerX - computeXOffset(360 - degree, centerY), 0);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 360 degrees: the whole view, so the progress drawable shows in full.
     */
    private void buildFullRect(Path path) {
        int width = getWidth();
        int height = getHeight();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.close();
    }

    /**
     * Used for 45 degrees: the sweep ends at the top-right corner.
     */
    private void buildWedge45(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the right edge above the centre, at centerY - tan(90 - degree) × centerX; e.g.
     * degree 60 with centerX 50 gives centerY - 29.
     */
    private void buildWedge45To90(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, centerY - computeXOffset(90 - degree, centerX));
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Used for 90 degrees: the sweep ends at the right middle.
     */
    private void buildWedge90(Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, centerY);
        path.lineTo(centerX, centerY);
        path.close();
    }

    /**
     * Ends on the right edge below the centre; e.g. degree 108 with centerX 50 gives centerY +
     * ceil(16.25) = centerY + 17.
     */
    private void buildWedge90To135(int degree, Path path) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, centerY + computeXOffset(degree - 90, centerX));
        path.lineTo(centerX, centerY);
        path.close();
    }

    private void buildSectorByDegree(int degree, Path path) {
        switch (degree) {
            case 0:
                // Closing a freshly reset path leaves it empty, so the clip hides the progress
                // drawable at 0 degrees.
                closePath(path);
                break;
            case 45:
                buildWedge45(path);
                break;
            case 90:
                buildWedge90(path);
                break;
            case 135:
                buildRightHalf(path);
                break;
            case 180:
                buildBottomRightQuadrant(path);
                break;
            case 225:
                buildBottomHalf(path);
                break;
            case 270:
                buildLeftHalf(path);
                break;
            case 315:
                buildNearlyFull(path);
                break;
            case 360:
                buildFullRect(path);
                break;
            default:
                // Any other multiple of 45, such as a negative one, throws.
                throw new IllegalStateException("Not handle degree of " + degree);
        }
    }

    /**
     * Each branch covers the open range up to the next multiple of 45, which buildSectorByDegree
     * has already taken.
     */
    private void buildSectorByRange(int degree, Path path) {
        if (degree < 45) { // 0 - 45
            buildWedge0To45(degree, path);
        } else if (degree < 90) {
            buildWedge45To90(degree, path);
        } else if (degree < 135) {
            buildWedge90To135(degree, path);
        } else if (degree < 180) {
            buildWedge135To180(degree, path);
        } else if (degree < 225) {
            buildWedge180To225(degree, path);
        } else if (degree < 270) {
            buildWedge225To270(degree, path);
        } else if (degree < 315) {
            buildWedge270To315(degree, path);
        } else if (degree < 360) {
            buildWedge315To360(degree, path);
        } else {
            throw new IllegalStateException("Not handle degree of " + degree);
        }
    }

    //endregion

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getPercent() {
        // Integer division truncates: 333 of 1000 gives 33.
        return currentProgress * 100 / maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progressDrawable != null) {
            int save = canvas.save();
            // Degrees are integers: progress 300 of 1000 gives 108, which goes to a range builder,
            // and 375 gives 135, a fixed shape. Math.min caps progress beyond the max at the full
            // rectangle.
            buildSector(Math.min((currentProgress * 360 / maxProgress), 360), clipPath);
            canvas.clipPath(clipPath);
            progressDrawable.draw(canvas);
            canvas.restoreToCount(save);
        }

        // Drawn after the clip is restored, so it is drawn over the whole view on top of the
        // progress sweep.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }

        String percentText = currentProgress * 100 / maxProgress + "%";
        textPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Puts the text's vertical middle at the view's centre: with top -30 and bottom 8, 38 / 2
        // - 8 = 11, so the baseline sits 11 px below the centre.
        int baseline = getHeight() / 2 + Math.abs(Math.abs(fontMetricsInt.bottom - fontMetricsInt.top) / 2 - Math.abs(fontMetricsInt.bottom));
        canvas.drawText(percentText, getWidth() / 2 - textBounds.width() / 2, baseline, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both drawables fill the view, which the clip paths assume since they are built from
        // getWidth and getHeight.
        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void setCurrentProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    /**
     * Does not redraw; the new max shows on the next draw.
     */
    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }

    /**
     * Stored as raw progress: 45 percent with a max of 1000 gives 450, and the result truncates.
     */
    public void setPercent(int percent) {
        this.currentProgress = percent * this.maxProgress / 100;
        invalidate();
    }
}
