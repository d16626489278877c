/*
 * Sets item offsets for a grid RecyclerView. Rows after the first get top spacing, every item gets
 * bottom spacing, and the horizontal spacing is split by column so each column gets nearly the
 * same total inset.
 */
package com.zennetra.picamera.camera;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration
{
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing)
    {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Any non-null layout manager other than a GridLayoutManager makes this cast throw
        // ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        if(layoutManager != null)
        {
            int spanCount = layoutManager.getSpanCount();
            int position = parent.getChildAdapterPosition(view);

            // The span group index is the row number. Because every item also gets a bottom inset,
            // adjacent rows end up twice verticalSpacing apart.
            int spanIdx = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            if(spanIdx == 0)
            {
                outRect.top = 0;
            }
            else
            {
                outRect.top = verticalSpacing;
            }

            outRect.bottom = verticalSpacing;

            // The column is found from the position modulo the span count, treating each item as
            // one span wide. With 3 spans and spacing 30: column 1 gets left 0 and right 20,
            // column 2 gets 10 and 10, and column 3 gets 20 and 0, leaving 30 between neighbours.
            int column = position % spanCount + 1;
            outRect.left = (column - 1) * horizontalSpacing / spanCount;
            outRect.right = (spanCount - column) * horizontalSpacing / spanCount;
        }
    }
}
