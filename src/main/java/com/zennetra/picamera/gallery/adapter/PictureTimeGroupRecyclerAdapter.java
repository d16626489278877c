/*
 * Shows pictures grouped under titles: each outer row holds a title and a nested three-column grid
 * backed by a PictureRecycleAdapter. Row order comes from the titles array and each row's pictures
 * from the map entry under that title, so the two passed to the constructor or setGroups must
 * agree. One PlaybackControl is handed to every nested adapter, so all groups read the same
 * selection mode, and a title tap leaves it.
 */
package com.zennetra.picamera.gallery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.PlaybackControl;
import com.zennetra.picamera.gallery.PhotoItem;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class PictureTimeGroupRecyclerAdapter extends
        RecyclerView.Adapter<PictureTimeGroupRecyclerAdapter.TimeGroupRecyclerViewHolder> {
    private static final String TAG = "PictureTimeGroupRecyclerAdapter";

    private Context context;
    /**
     * Sets row order and count; null gives an empty list.
     */
    private String[] groupTitles;
    private Map<String, List<PhotoItem>> groupItems;
    /**
     * Copied onto each nested adapter when its row binds, so rows bound earlier keep the listener
     * they had.
     */
    private PictureRecycleAdapter.PictureItemClickListener itemClickListener;

    private PlaybackControl selection;

    public PictureTimeGroupRecyclerAdapter(Context context,
            String[] titles,
            Map<String, List<PhotoItem>> items,
            @NonNull PlaybackControl selection) {
        this.context = context;
        this.groupTitles = titles;
        this.groupItems = items;
        this.selection = selection;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeGroupRecyclerViewHolder holder, int position) {
        String currentTitle = groupTitles[position];
        holder.titleView.setText(currentTitle);
        // The holder's constructor already installs an empty nested adapter, so binding normally
        // reuses it and only swaps its list.
        PictureRecycleAdapter adapter = (PictureRecycleAdapter) holder.contentView.getAdapter();
        if (adapter == null) {
            adapter = new PictureRecycleAdapter(groupItems.get(currentTitle), selection);
            holder.contentView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(itemClickListener);
        // A title missing from the map gives a null list, which the nested adapter counts as zero
        // items.
        adapter.setItems(groupItems.get(currentTitle));
        // PictureRecycleAdapter.setItems does not notify on its own, so the nested grid is redrawn
        // here.
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeGroupRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_time_group, parent, false);
        return new TimeGroupRecyclerViewHolder(view);
    }

    public void setOnItemClickListener(PictureRecycleAdapter.PictureItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces both at once and redraws every row.
     */
    public void setGroups(String[] titles, Map<String, List<PhotoItem>> items) {
        this.groupTitles = titles;
        this.groupItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groupTitles == null ? 0 : groupTitles.length;
    }

    class TimeGroupRecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView contentView;

        TimeGroupRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_time_group_item_title);
            contentView = itemView.findViewById(R.id.view_group_content);
            contentView.setLayoutManager(new GridLayoutManager(context, 3));
            contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                        @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each cell gets the same offset on all four sides, so neighbouring cells end
                    // up twice that distance apart while the grid edges get it once; the value is
                    // recomputed on every call.
                    int space = ViewUtils.dp2px(context, 25.0F);
                    outRect.set(space, space, space, space);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a title calls exitSelection() only while selection.isSelecting() is
                    // true.
                    // Otherwise the tap does nothing.
                    if (null != selection && selection.isSelecting()) {
                        selection.exitSelection();
                    }
                }
            });
            if (contentView.getAdapter() == null) {
                contentView.setAdapter(new PictureRecycleAdapter(null, selection));
            }
        }
    }
}
