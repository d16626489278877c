/*
 * Draws the highlighted detection rectangle: a translucent orange fill, a thin orange outline,
 * thick black L-shaped brackets at the four corners and, centered inside, a scaled hand icon above
 * a text label. setBounds takes the rectangle to highlight and stores it widened by half of a 50
 * dp margin on each side. draw shrinks the stored bounds back by the same amount, so the outline
 * falls on the requested rectangle while getBounds reports the larger box that callers hit-test
 * against. The constructor prepares the paints, the text measurements and the pre-scaled icon
 * once, and draw only reads them.
 */
package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zennetra.picamera.R;

public class AreaDrawable extends Drawable {
    private Context context;
    /**
     * Margin size in dp. Converted to pixels it becomes borderWidth, and it is also the corner
     * hit-zone size returned by getHitWidth and getHitHeight.
     */
    private static final int BASE_SIZE = 50; // 默认宽高 w*h 50dp*50dp
    private int borderWidth = 0;
    /**
     * Bracket arm length and inset are raw pixels, not dp, so the brackets do not scale with
     * screen density.
     */
    private static final float BRACKET_LENGTH = 30f;
    private static final float BRACKET_INSET = 8f;
    private float bracketStroke = 12f;
    private int fillColor = Color.WHITE;
    private int bracketColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private Paint fillPaint = new Paint();
    private Paint bracketPaint = new Paint();
    private int lineColor = Color.WHITE;
    private Paint linePaint = new Paint();
    private Paint textPaint = new Paint();
    private String label = "";
    private int textWidth = 0;
    private int textHeight = 0;
    /**
     * Holds fontMetrics.top, which is negative above the baseline; subtracting it from a y value
     * gives a baseline whose font box starts at that y.
     */
    private int textTopOffset = 0;
    private int padding = 0;
    private Bitmap handBitmap = null;

    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 50 dp at density 2.75 is 137.5,
     * which becomes 138.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f); // 四舍五入
    }

    public AreaDrawable(Context c){
        context = c;
        initResources();
    }
    /**
     * Draws the largest content that fits the area: the whole labelBounds block (icon over text),
     * else the text alone if both its width and height fit, else the icon alone, else nothing. If
     * the area is wide enough for the text but shorter than it, nothing is drawn, because the icon
     * test is only reached when the width is too small for the text.
     */
    private void drawContent(Canvas canvas, Rect area){
        if(area.width() >= labelBounds.width() && area.height() >= labelBounds.height()){
            // Centers the block in the area, with the icon at the block's top, shifted by half the
            // text-minus-icon width so both share a center line. For example, area width 400,
            // block and text width 200 and icon 60 give x = 100 + 70 + area.left.
            canvas.drawBitmap(handBitmap,
                    (area.width()-labelBounds.width())/2+(textWidth-iconWidth)/2 + area.left,
                    (area.height()-labelBounds.height())/2 + area.top,
                    bitmapPaint);
            // The baseline is textHeight above the block's bottom plus −fontMetrics.top, so the
            // text's full font box ends exactly on the block's bottom edge.
            canvas.drawText(label,
                    (area.width()-labelBounds.width())/2 + area.left,
                    (area.height()-labelBounds.height())/2+(labelBounds.height()-textHeight) - textTopOffset + area.top,
                    textPaint);
        } else{
            if(area.width() >= textWidth){
                // only draw text
                if(area.height() >= textHeight) {
                    // The baseline is chosen so the textHeight-tall font box is centered
                    // vertically in the area.
                    canvas.drawText(label, (area.width() - textWidth) / 2 + area.left, (area.height() - textHeight) / 2 - textTopOffset + area.top, textPaint);
                }
            }else{
                if(area.width() >= iconWidth && area.height() >= iconHeight) {
                    canvas.drawBitmap(handBitmap, (area.width()-iconWidth)/2 + area.left, (area.height()-iconHeight)/2 + area.top, bitmapPaint);
                }
            }
        }
    }

    /**
     * Each corner gets two strokes on the outline (bounds inset by borderWidth/2): a vertical arm
     * BRACKET_LENGTH long, and a horizontal arm reaching borderWidth/2 − BRACKET_INSET along the
     * edge. One arm of each pair extends half a stroke past the corner, so the two butt-ended
     * strokes meet as a filled square instead of leaving a notch.
     */
    private void drawCorners(Canvas canvas, int left, int top, int right, int bottom) {
        // Top-left
        canvas.drawLine(borderWidth / 2 + left - bracketStroke / 2f, top + borderWidth / 2, left + borderWidth - BRACKET_INSET, top + borderWidth / 2, bracketPaint);
        canvas.drawLine( left + borderWidth / 2, top + borderWidth/ 2, left + borderWidth / 2, top + borderWidth / 2 + BRACKET_LENGTH, bracketPaint);
        // Top-right
        canvas.drawLine(right - borderWidth + BRACKET_INSET, top + borderWidth / 2, right - borderWidth / 2, top + borderWidth / 2 , bracketPaint);
        canvas.drawLine(right - borderWidth / 2, top + borderWidth/ 2 - bracketStroke / 2f, right - borderWidth / 2, top+ borderWidth/ 2 + BRACKET_LENGTH, bracketPaint);
        // Bottom-left
        canvas.drawLine(borderWidth / 2 + left - bracketStroke / 2f, bottom - borderWidth / 2, left + borderWidth - BRACKET_INSET, bottom  - borderWidth / 2, bracketPaint);
        canvas.drawLine( left + borderWidth / 2, bottom - borderWidth / 2, left + borderWidth / 2, bottom - borderWidth / 2 - BRACKET_LENGTH, bracketPaint);
        // Bottom-right
        canvas.drawLine(right - borderWidth + BRACKET_INSET, bottom - borderWidth/ 2, right - borderWidth / 2, bottom  - borderWidth / 2, bracketPaint);
        canvas.drawLine(right - borderWidth / 2, bottom - borderWidth / 2 - BRACKET_LENGTH, right - borderWidth / 2, bottom - borderWidth / 2 + bracketStroke / 2f, bracketPaint);
    }

    /**
     * Traces the same inset rectangle with the 4 px orange stroke, so the outline lands on the
     * rectangle that was passed to setBounds.
     */
    private void drawBorder(Canvas canvas, int left, int top, int right, int bottom) {
        float l = left + borderWidth / 2;
        float t = top + borderWidth / 2;
        float r = right - borderWidth / 2;
        float b = bottom - borderWidth / 2;
        canvas.drawLine(l, t, r, t,linePaint);
        canvas.drawLine(r, t, r, b, linePaint);
        canvas.drawLine(r, b, l, b,linePaint);
        canvas.drawLine(l, b, l, t, linePaint);
    }


    /**
     * Text metrics must be measured before labelBounds is built from them. Fields declared further
     * down, such as bitmapPaint and labelBounds, already exist here because field initializers run
     * before the constructor body.
     */
    private void initResources(){
        borderWidth = dpToPx(context, BASE_SIZE);
        label = context.getString(R.string.drag_set_detection_area);
        fillColor = Color.parseColor("#FF7200");
        textColor = Color.parseColor("#FFFFFF");
        bracketColor = Color.parseColor("#000000");
        lineColor = Color.parseColor("#FF7200");
        fillPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        // Alpha 67 of 255 is about 26 % opacity, so what lies behind the rectangle shows through
        // the fill.
        fillPaint.setAlpha(67);

        bracketPaint.setStrokeWidth(bracketStroke);
        bracketPaint.setStyle(Paint.Style.STROKE);
        bracketPaint.setAntiAlias(true);
        bracketPaint.setColor(bracketColor);
        bracketPaint.setAlpha(255);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);

        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.txsize_35));
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Uses the full font box from the top to the bottom metric, so the height does not depend
        // on the label's glyphs. The width measured below is the label's ink width.
        textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        Rect rect  = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), rect);
        textWidth = (rect.right - rect.left);
        textTopOffset = fontMetricsInt.top;

        padding = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_motion_hand);
        iconWidth = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_64);
        iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_74);
        // The icon is drawn once, scaled by iconMatrix, into a mutable ARGB bitmap of exactly
        // iconWidth × iconHeight, so draw can copy it without scaling. The API 26 overload also
        // marks the bitmap as having alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888, true);
        }else {
            handBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        }
        iconMatrix = new Matrix();
        iconMatrix.setScale(iconWidth / (float) originalBitmap.getWidth(), iconHeight / (float) originalBitmap.getHeight());
        bitmapPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(handBitmap);
        canvas.drawBitmap(originalBitmap, iconMatrix, bitmapPaint);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_16);
        // The full block is text width wide and text height plus gap plus icon height tall;
        // drawContent compares the area against it.
        labelBounds.set(0, 0,textWidth, textHeight+itemHeight + iconHeight);
    }
    @Override
    public void draw(Canvas canvas) {
        int wl =  getBounds().left;
        int wt = getBounds().top;
        int wr = getBounds().right;
        int wb = getBounds().bottom;
        // Undoes the margin added in setBounds, so area is the rectangle the caller passed in.
        Rect area = new Rect(wl + borderWidth / 2,  wt + borderWidth / 2 , wr - borderWidth / 2 , wb - borderWidth / 2);
        canvas.drawRect(area, fillPaint);
        drawCorners(canvas, wl, wt, wr, wb);
        drawBorder(canvas,wl, wt, wr, wb);
        drawContent(canvas, area);
    }


    private Rect labelBounds = new Rect();
    Paint bitmapPaint = new Paint();
    private int iconWidth = 0;
    private int iconHeight = 0;
    private Matrix iconMatrix = null;

    /**
     * Both hit sizes equal borderWidth, the full margin. A corner zone therefore reaches half the
     * margin on each side of the drawn corner.
     */
    public int getHitHeight() {
        return dpToPx(context, BASE_SIZE);
    }

    public int getHitWidth() {
        return dpToPx(context, BASE_SIZE);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(Rect area) {
        // Stores the bounds grown by borderWidth/2 on each side, and draw shrinks them back. With
        // borderWidth 138, the rectangle (100,100,300,250) is stored as (31,31,369,319).
        Rect newArea = new Rect(area.left - borderWidth/2, area.top - borderWidth/2,
                                area.right + borderWidth/2, area.bottom + borderWidth/2);
        super.setBounds(newArea);
    }
}
