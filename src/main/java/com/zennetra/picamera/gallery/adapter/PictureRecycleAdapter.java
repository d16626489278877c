package com.zennetra.picamera.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.gallery.PlaybackControl;
import com.zennetra.picamera.gallery.PhotoItem;

import java.io.File;
import java.util.List;

/**
 * Inner grid adapter for one time group of pictures. Clicks open the item or toggle its selection,
 * depending on selection.isSelecting().
 */
public class PictureRecycleAdapter extends RecyclerView.Adapter<PictureRecyclerHolder> {
    private static final String TAG = "PictureRecycleAdapter";

    private List<PhotoItem> items;
    private PictureItemClickListener itemClickListener;
    private Context context;

    private PlaybackControl selection;

    public PictureRecycleAdapter(List<PhotoItem> items, PlaybackControl selection) {
        this.setItems(items);
        this.selection = selection;
    }

    @Override
    public void onBindViewHolder(@NonNull PictureRecyclerHolder holder, int position) {
        // The click listeners below capture this item and this holder. Each rebind replaces them,
        // so a recycled view never acts on an old item.
        PhotoItem item = items.get(position);
        holder.bindContent(item.getFile());
        // The icon call on the next line runs after this one and sets the final visibility. The
        // icon shows only when the item is selected.
        holder.setSelectIconVisible(selection.isSelecting());
        holder.setSelectIconShown(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selection.isSelecting() is false, a tap goes to the listener and does
                // nothing if none is set. While it is true, a tap toggles the item's selected flag
                // and updates the icon at once, without a rebind.
                if (!selection.isSelecting() && itemClickListener != null) {
                    itemClickListener.onItemClick(v, item.getFile());
                } else if (selection.isSelecting()) {
                    item.setSelected(!item.isSelected());
                    holder.setSelectIconShown(item.isSelected());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves a long press unconsumed once selection.isSelecting() is
                // true. Only the first long press calls enterSelection().
                if (selection.isSelecting()) {
                    return false;
                }
                UmengEventReporter.onHomeSettingGalleryPictureItemLongClick(context);
                selection.enterSelection();
                return true;
            }
        });
    }

    @NonNull
    @Override
    public PictureRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This context is kept for the analytics call on long click. It is set before any holder
        // exists to be clicked.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_time_group_picture_content, parent, false);
        return new PictureRecyclerHolder(view);
    }

    public void setOnItemClickListener(PictureItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * This does not notify the adapter. The caller must call notifyDataSetChanged() itself, as the
     * group adapter does.
     */
    public void setItems(List<PhotoItem> items) {
        this.items = items;
    }

    public interface PictureItemClickListener {
        void onItemClick(View v, File file);
    }
}
