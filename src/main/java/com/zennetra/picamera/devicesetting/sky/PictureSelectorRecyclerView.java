/*
 * RecyclerView that forwards the selection listener and the selected state to an OptionalAdapter;
 * with any other adapter, or none, both calls are ignored.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PictureSelectorRecyclerView extends RecyclerView {
    public PictureSelectorRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PictureSelectorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureSelectorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Passes the listener only to the current adapter, so it must be called after setAdapter; an
     * adapter set later does not receive it.
     */
    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        Adapter adapter = getAdapter();
        if (adapter instanceof OptionalAdapter) {
            ((OptionalAdapter) adapter).setItemSelectedListener(itemSelectedListener);
        }
    }

    /**
     * Repurposes the view's selected state: true checks the first picture and false clears all of
     * them. Super is never called, so the view's own selected state does not change.
     */
    @Override
    public void setSelected(boolean selected) {
        Adapter adapter = getAdapter();
        if (!(adapter instanceof OptionalAdapter)) {
            return;
        }

        OptionalAdapter optionalAdapter = (OptionalAdapter) adapter;
    	if (selected) {
    		optionalAdapter.selectFirst();
    	} else {
    		optionalAdapter.deselectAll();
    	}
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position, boolean isChecked);
    }
}
