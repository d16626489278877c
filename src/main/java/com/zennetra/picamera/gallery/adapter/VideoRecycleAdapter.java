/*
 * Fills one time group's grid with video thumbnails and handles taps on them. Each bind wires a
 * click that opens the video through the listener or toggles its selected flag, and a long press
 * that switches the shared PlaybackControl into selection mode. The selected flag lives on the
 * PhotoItem, so it survives rebinding and list swaps that reuse the same items.
 */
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

public class VideoRecycleAdapter extends RecyclerView.Adapter<VideoRecyclerHolder> {
    private List<PhotoItem> items;
    private VideoItemClickListener itemClickListener;
    /**
     * Taken from the parent in onCreateViewHolder and used for the long-press report, so it is
     * null before the first holder is created.
     */
    private Context context;

    /**
     * Read on every bind and tap, so a mode change is seen by the next event without a new
     * adapter.
     */
    private final PlaybackControl selection;

    public VideoRecycleAdapter(List<PhotoItem> files, final PlaybackControl selection) {
        this.items = files;
        this.selection = selection;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoRecyclerHolder holder, int position) {
        PhotoItem item = items.get(position);
        holder.bindContent(items.get(position).getFile());
        holder.setSelectIconVisible(selection.isSelecting());
        holder.setSelectIconShown(item.isSelected());
        // The listeners are set again on each bind, so they act on the item from the holder's
        // latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap either goes to the listener or, while selection.isSelecting() is true,
                // toggles selection and updates the icon in place.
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
                // When selection.isSelecting() is already true, the long press is left unconsumed
                // and enterSelection() is not called again.
                if (selection.isSelecting()) {
                    return false;
                }
                UmengEventReporter.onHomeSettingGalleryVideoItemLongClick(context);
                selection.enterSelection();
                // Consuming the press keeps Android from also delivering a click for it.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public VideoRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_time_group_video_content, parent, false);
        return new VideoRecyclerHolder(view);
    }

    public void setOnItemClickListener(VideoItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Notifies by itself, unlike PictureRecycleAdapter.setItems; a null list shows no cells.
     */
    public void setItems(List<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface VideoItemClickListener {
        void onItemClick(View v, File file);
    }
}
