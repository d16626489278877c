/*
 * Draws one row of equal-width text cells from a list of PvrDisplayItem and marks one selected
 * cell with a drawable and its own text colour. A tap picks a cell. onDraw and onTouchEvent both
 * split the padded width by the item count, so drawn cells and hit cells line up. selectedIndex is
 * the shared state, changed by taps, setSelectItem and setSelectItemIndex, and each change is
 * followed by a redraw.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.PvrDisplayItem;

import java.util.List;

public class HorizontalListView extends View {
    private static final String TAG = "HorizontalListView";

    public interface OnSelectedChangeListener {
        void onItemSelected(int selectedIdx, Object item);
    }

    private List<PvrDisplayItem> speedInfoList = null;
    private TextPaint textPaint = null;
    private TextPaint selectedTextPaint = null;
    /**
     * Starts at 0, and a negative value hides the highlight in onDraw. Taps only ever store an
     * index inside the list.
     */
    private int selectedIndex;
    private Drawable selectedDrawable = null;
    private int downIndex;
    private OnSelectedChangeListener listener;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedDrawable = getResources().getDrawable(R.drawable.camera_currenttime_multiple_selected);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        // Both paints get the same size, 36 px if the attribute is absent, so text centred by
        // measuring with textPaint also fits the selected style.
        float textSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalListView_hlv_text_size, 36);
        textPaint.setTextSize(textSize);
        textPaint.setColor(typedArray.getColor(R.styleable.HorizontalListView_hlv_text_color, Color.BLACK));

        selectedTextPaint.setTextSize(textSize);
        selectedTextPaint.setColor(typedArray.getColor(R.styleable.HorizontalListView_hlv_selected_text_color, Color.BLACK));

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (speedInfoList == null || speedInfoList.isEmpty()) {
            return;
        }

        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight();
        // Cells share the padded width evenly; e.g. a view 300 px wide with no padding and 3 items
        // gives 100 px per cell.
        float itemWidth = viewWidth / speedInfoList.size();

        int size = speedInfoList.size();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centres the text vertically: with font top -30, bottom 8 and a height of 100, the
        // baseline is 50 + 19 - 8 = 61.
        float baseLine = viewHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        if (selectedDrawable != null && selectedIndex >= 0) {
            selectedDrawable.setBounds(
                    getPaddingLeft() + (int) (selectedIndex * itemWidth),
                    getPaddingTop(),
                    getPaddingLeft() + (int) ((selectedIndex + 1) * itemWidth),
                    (int) viewHeight - getPaddingBottom());
            selectedDrawable.draw(canvas);
        }

        for (int i = 0; i < size; i++) {
            String text = speedInfoList.get(i).getText();
            canvas.save();
            float left = i * itemWidth + getPaddingLeft();
            // The clip keeps long text inside its own cell, and save/restore removes it before the
            // next cell is drawn.
            canvas.clipRect(left, 0, left + itemWidth, viewHeight);
            float xOffset = left + (itemWidth - textPaint.measureText(text)) / 2;
            canvas.drawText(text, xOffset, baseLine, selectedIndex == i ? selectedTextPaint : textPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An AT_MOST height, as from wrap_content, becomes exactly the font's top-to-bottom span,
        // e.g. 38 px for top -30 and bottom 8. Other modes pass through unchanged.
        if (heightMode == MeasureSpec.AT_MOST) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (fontMetrics.bottom - fontMetrics.top), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getPaddingLeft();
        float y = event.getY();

        if (speedInfoList == null || speedInfoList.isEmpty()) {
            return true;
        }

        // Cells share the padded width evenly, matching onDraw; x is measured from the left padding.
        float itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) (speedInfoList.size());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Math.floor, rather than a cast, keeps touches left of the padding negative: x of
                // -5 with 100 px cells gives -1, not 0.
                downIndex = (int) Math.floor(x / itemWidth);
                break;
            // A cancelled gesture selects nothing.
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // E.g. x of 250 with 100 px cells gives index 2.
                int index = (int) Math.floor(x / itemWidth);
                // released outside the items: keep the current selection
                if (index < 0 || index >= speedInfoList.size()) {
                    break;
                }
                // The listener fires even when the released cell was already selected.
                selectedIndex = index;
                if (listener != null) {
                    listener.onItemSelected(selectedIndex, speedInfoList.get(selectedIndex));
                }
                invalidate();
                break;
        }
        return true;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        this.listener = l;
    }

    /**
     * Matches by text with TextUtils.equals, so the last of several equal items wins. With no
     * match the selection stays as it was, and the view always redraws.
     */
    public void setSelectItem(String text) {
        if (speedInfoList != null) {
            for (int i = 0; i < speedInfoList.size(); i++) {
                if (TextUtils.equals(text, speedInfoList.get(i).getText())) {
                    this.selectedIndex = i;
                }
            }
        }
        invalidate();
    }

    /**
     * Stored with no range check; a negative index removes the highlight.
     */
    public void setSelectItemIndex(int idx) {
        this.selectedIndex = idx;
        invalidate();
    }

    /**
     * Keeps the given list itself and leaves selectedIndex unchanged, so an index past the end of
     * the new list is not reset.
     */
    public void setSpeedInfoList(List<PvrDisplayItem> speedInfoList) {
        this.speedInfoList = speedInfoList;
        invalidate();
    }
}
