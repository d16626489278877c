/*
 * A text view that draws a horizontal rule beside its text, centred vertically, with a gap between
 * text and rule. After the normal text drawing, onDraw measures the text bounds and uses the
 * resolved text alignment to decide where the rule goes: after the text for start alignments,
 * before it for end alignments, and on both sides for centre. Gap, line colour and thickness come
 * from XML attributes and can be changed later through the setters.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class SeparatedTextLine extends AppCompatTextView {

    /**
     * Paint whose colour is kept in step with lineColor by the constructor and setLineColor.
     */
    private Paint linePaint = new Paint();
    private Rect textBounds = new Rect();
    private @Dimension float gap;
    private @ColorInt int lineColor;
    private @Dimension float lineHeight;

    public SeparatedTextLine(Context context) {
        this(context, null);
    }

    public SeparatedTextLine(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SeparatedTextLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeparatedTextLine);
        // The fallback gap is 15 raw pixels; the thickness fallback is 1 dp converted to pixels.
        gap = typedArray.getDimension(R.styleable.SeparatedTextLine_ic_textline_gap, 15);
        lineColor = typedArray.getColor(R.styleable.SeparatedTextLine_ic_line_color, getResources().getColor(R.color.camera_hint_color));
        lineHeight = typedArray.getDimension(R.styleable.SeparatedTextLine_ic_line_height, ViewUtils.dp2px(context, 1.0F));
        typedArray.recycle();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alignment = getTextAlignment();
        CharSequence text = getText();
        // Bounds cover only the glyphs, not padding or drawables. The positions below are measured
        // from the view's left edge.
        getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
        // Example: a 40 px tall view with a 2 px line gives offsetH 19, so the rule spans y 19 to
        // 21.
        float offsetH = (getHeight() - lineHeight) / 2;
        float left;
        float right;
        switch (alignment) {
            // Gravity alignment, and any value not listed here, draws no rule.
            case TEXT_ALIGNMENT_GRAVITY:
                break;
            case TEXT_ALIGNMENT_TEXT_START:
                left = textBounds.width() + gap;
                right = getWidth();
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                break;
            case TEXT_ALIGNMENT_TEXT_END:
                left = 0;
                right = getWidth() - textBounds.width() - gap;
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                break;
            case TEXT_ALIGNMENT_CENTER:
                // Example: width 300 and text width 100 give offsetW 100. With gap 15, the rules
                // run from 0 to 85 and from 215 to 300.
                float offsetW = (getWidth() - textBounds.width()) / 2.0F;
                right = offsetW - gap;
                left = 0;
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                left = offsetW + textBounds.width() + gap;
                right = getWidth();
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                break;
            // View start and end use the same left-based geometry as text start and end, whatever
            // the layout direction.
            case TEXT_ALIGNMENT_VIEW_START:
                left = textBounds.width() + gap;
                right = getWidth();
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                break;
            case TEXT_ALIGNMENT_VIEW_END:
                left = 0;
                right = getWidth() - textBounds.width() - gap;
                canvas.drawRect(left, offsetH, right, offsetH + lineHeight, linePaint);
                break;
        }
    }

    public void setGap(@Dimension float gap) {
        // These setters only store the value and do not invalidate, so the change shows on the
        // next redraw.
        this.gap = gap;
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
        this.linePaint.setColor(lineColor);
    }

    public void setLineHeight(@Dimension float lineHeight) {
        this.lineHeight = lineHeight;
    }
}
