package com.zennetra.picamera.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;

import java.util.Collections;

/**
 * Drag to reorder the play list: a long press lifts an item, moving it swaps it with its
 * neighbours in the adapter's bound list. No swipe.
 */
public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnItemStateListener {
        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

        void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    }

    private final CameraListPlayAdapter adapter;
    private OnItemStateListener itemStateListener;

    public RecyItemTouchHelperCallback(CameraListPlayAdapter adapter) {
        this.adapter = adapter;
    }

    public void setItemStateListener(OnItemStateListener listener) {
        itemStateListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(adapter.getCameras(), i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(adapter.getCameras(), i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && itemStateListener != null) {
            itemStateListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (itemStateListener != null) {
            itemStateListener.onClearView(recyclerView, viewHolder);
        }
    }
}
