// Stand-in for Android-PickerView's WheelView: holds the adapter and the selected item (wrapping
// round when cyclic) and reports selection changes; draws the selected item's text.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * No touch scrolling here; in the library the user scrolls the wheel to select an item.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private int visibleCount = 11;
    private float lineSpacing = 1.6f;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            currentItem = 0;
            return;
        }
        int next = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (next != currentItem) {
            currentItem = next;
            invalidate();
            // Called on a programmatic change here; the library reports only selections the user
            // scrolls to.
            if (listener != null) {
                listener.onItemSelected(currentItem);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) { this.cyclic = cyclic; }
    public void setItemsVisibleCount(int count) { visibleCount = count; }
    public void setLineSpacingMultiplier(float m) { lineSpacing = m; }
    public void setTextColorCenter(int color) { textColorCenter = color; }
    public void setTextColorOut(int color) { textColorOut = color; }
    public void setDividerColor(int color) { dividerColor = color; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        paint.setColor(textColorCenter);
        paint.setTextSize(getHeight() / (float) Math.max(1, visibleCount) / lineSpacing * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Draws just the selected item; the library draws every visible item, outer ones in
        // textColorOut.
        canvas.drawText(String.valueOf(adapter.getItem(currentItem)), getWidth() / 2f, getHeight() / 2f, paint);
        paint.setColor(dividerColor);
        canvas.drawLine(0, getHeight() * 0.4f, getWidth(), getHeight() * 0.4f, paint);
        canvas.drawLine(0, getHeight() * 0.6f, getWidth(), getHeight() * 0.6f, paint);
    }
}
