/*
 * A RecyclerView adapter type whose holder keeps a typed PVRHorizontalDateItemView and whose item
 * count is reported as Integer.MAX_VALUE.
 */
package com.zennetra.picamera.pvr.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PVRHorizontalDateAdapter extends RecyclerView.Adapter<PVRHorizontalDateAdapter.LocalViewHolder> {

    /**
     * Keeping the item view under its own type lets binding code call setTime and setSelected
     * without a cast.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        private PVRHorizontalDateItemView dateItemView;

        public LocalViewHolder(@NonNull PVRHorizontalDateItemView itemView) {
            super(itemView);
            this.dateItemView = itemView;
        }
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
    }
}
