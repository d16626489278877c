/*
 * Draws dividers between RecyclerView items: below each child in vertical mode and to the right of
 * each child in horizontal mode. The divider drawable comes from a resource id, and in vertical
 * mode a positive dividerPadding insets it on both sides over a white strip. Alarm sound rows get
 * a divider only when their holder reports removable; every other row gets one.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;

public class CustomDecoration extends RecyclerView.ItemDecoration{
    private static final String TAG = "CustomDecoration";
    private Drawable divider;
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    private int orientation;
    private int dividerPadding;
    private Paint dividerPaint;

    /**
     * setOrientation runs last, so an orientation other than the two constants throws
     * IllegalArgumentException during construction.
     */
    public CustomDecoration(Context context, int orientation, int resid, int dividerPadding){
        divider = context.getResources().getDrawable(resid);
        this.dividerPadding = dividerPadding;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.white));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        setOrientation(orientation);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == ORIENTATION_VERTICAL)
            drawVertical(c, parent);
        else
            drawHorizontal(c, parent);
    }

    /**
     * Holders of any other type keep the default of drawing a divider.
     */
    private boolean shouldDrawDivider(final RecyclerView parent, final View child) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
        boolean shouldDrawDivider = true;
        if (viewHolder != null && viewHolder instanceof AlarmSoundAdapter.AlarmSoundItemHolder) {
            shouldDrawDivider = ((AlarmSoundAdapter.AlarmSoundItemHolder) viewHolder).isRemovable();
        }
        return shouldDrawDivider;
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(parent, child))
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            // With padding, the full-width strip is filled white first and the divider is then
            // inset. For example, a 1080-wide parent with no padding and dividerPadding 40 gives a
            // white rect from 0 to 1080 and divider bounds from 40 to 1040.
            if (dividerPadding > 0) {
                c.drawRect(left, top, right, bottom, dividerPaint);
                divider.setBounds(left + dividerPadding, top, right - dividerPadding, bottom);
            } else {
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(parent, child))
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Horizontal mode ignores dividerPadding: the divider spans the parent's padded
            // height, starting at the child's right edge plus its margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != ORIENTATION_HORIZONTAL
                && orientation != ORIENTATION_VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
