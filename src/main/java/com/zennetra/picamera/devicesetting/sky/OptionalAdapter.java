/*
 * RecyclerView adapter that shows a list of selectable pictures for single selection. Each row
 * loads its picture through Glide and shows a select icon when its item is checked. Tapping a row
 * clears every item, checks the tapped one, notifies the optional ItemSelectedListener and rebinds
 * all rows. The checked state lives in the items themselves, and PictureSelectorRecyclerView
 * drives it from outside through selectFirst and deselectAll.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class OptionalAdapter<T extends SelectableItem> extends RecyclerView.Adapter<OptionalAdapter.OptionalHolder>{
    private static final String TAG = "OptionalAdapter";

    private List<T> items = new ArrayList<T>();
    private int layoutId;
    private PictureSelectorRecyclerView.ItemSelectedListener itemSelectedListener;

    /**
     * The given list's elements are added to the adapter's own list, so later changes to the
     * caller's list are not seen here; a null list throws from addAll.
     */
    public OptionalAdapter(@LayoutRes int layoutId, List<T> items) {
        this.layoutId = layoutId;

        this.items.clear();
        this.items.addAll(items);
    }

    @MainThread
    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (T item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changes made through it reach the screen only after a
     * notify call.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing for a bad position. With three items, positions 0 to 2
     * return an item, while -1 or 3 give null.
     */
    public T getItemAt(int position) {
        if (items == null) {
            Log.w(TAG, "getItemAt infoList: null. position: " + position);
            return null;
        }

        if (position < 0 || position > items.size() - 1) {
            Log.w(TAG, "getItemAt invalid position: " + position + ", infoList.size: " + items.size());
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalHolder holder, int position) {
        T item = items.get(position);
        if (item == null) {
            return;
        }

        // The loop clears every item, including this one, so the toggle that follows always ends
        // checked and the listener always gets true. The position is the one captured when the row
        // was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            private static final String TAG = "OptionalAdapter";
            @Override
            public void onClick(View v) {
                for (SelectableItem info : items) {
                    info.setChecked(false);
                }
                item.setChecked(!item.isChecked());

                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position, item.isChecked());
                }

                notifyDataSetChanged();
            }
        });

        RequestBuilder<Drawable> builder;

        // A null detail falls back to loading the item's index value instead.
        if (item.getDetail() == null) {
            builder = Glide.with(holder.pictureView).asDrawable().load(item.getIndex());
        } else {
            builder = Glide.with(holder.pictureView).asDrawable().load(item.getDetail());
        }
        builder.into(holder.pictureView);

        if (item.isChecked()) {
            Glide.with(holder.selectIconView).asDrawable().load(R.drawable.setting_wallpaper_select_icon).into(holder.selectIconView);
        } else {
            // Clearing the Glide request and the drawable keeps a recycled holder from showing a
            // stale select icon.
            Glide.with(holder.selectIconView).clear(holder.selectIconView);
            holder.selectIconView.setImageDrawable(null);
        }
    }

    @NonNull
    @Override
    public OptionalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new OptionalHolder(view);
    }

    /**
     * deselectAll already rebinds every row; the extra notify covers row 0, the only row checked
     * afterwards. An empty list ends with nothing checked.
     */
    public void selectFirst() {
    	deselectAll();
    	if (null != items && items.size() > 0) {
            items.get(0).setChecked(true);
    	}
    	
    	notifyItemChanged(0);
    }

    public void setItemSelectedListener(PictureSelectorRecyclerView.ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Expects view_picture and view_select_icon in the inflated layout.
     */
    static class OptionalHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private ImageView selectIconView;

        public OptionalHolder(@NonNull View itemView) {
            super(itemView);

            pictureView = itemView.findViewById(R.id.view_picture);
            selectIconView = itemView.findViewById(R.id.view_select_icon);
        }
    }
}
