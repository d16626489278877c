/*
 * Groups video thumbnails under titles: each outer row shows a title above a nested three-column
 * grid run by a VideoRecycleAdapter. The titles array sets row order and count, and each row's
 * videos are the map entry under its title, so setGroups should replace both together. Every
 * nested adapter gets the same PlaybackControl, so selection mode is one state for all groups,
 * entered by a long press on any video and left by a title tap.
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

public class VideoTimeGroupRecyclerAdapter extends
        RecyclerView.Adapter<VideoTimeGroupRecyclerAdapter.TimeGroupRecyclerViewHolder> {
    private static final String TAG = "PictureTimeGroupRecyclerAdapter";

    private Context context;
    /**
     * Final and passed unchanged to every nested adapter this class creates.
     */
    private final PlaybackControl selection;
    private String[] groupTitles;
    private Map<String, List<PhotoItem>> groupItems;
    /**
     * Pushed to each nested adapter when its row binds, so a change reaches only rows bound
     * afterwards.
     */
    private VideoRecycleAdapter.VideoItemClickListener itemClickListener;

    public VideoTimeGroupRecyclerAdapter(Context context,
            String[] titles,
            Map<String, List<PhotoItem>> items,
            PlaybackControl selection) {
        this.context = context;
        this.groupTitles = titles;
        this.groupItems = items;
        this.selection = selection;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeGroupRecyclerViewHolder holder, int position) {
        String currentTitle = groupTitles[position];
        holder.titleView.setText(currentTitle);
        // The holder installs an empty nested adapter when it is built, so this normally reuses
        // that one.
        VideoRecycleAdapter adapter = (VideoRecycleAdapter) holder.contentView.getAdapter();
        if (adapter == null) {
            adapter = new VideoRecycleAdapter(groupItems.get(currentTitle), selection);
            holder.contentView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(itemClickListener);
        // VideoRecycleAdapter.setItems redraws the grid itself, and a title without a map entry
        // yields an empty grid.
        adapter.setItems(groupItems.get(currentTitle));
    }

    @NonNull
    @Override
    public TimeGroupRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_time_group, parent, false);
        return new TimeGroupRecyclerViewHolder(view);
    }

    public void setOnItemClickListener(VideoRecycleAdapter.VideoItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replacing the titles and the map rebinds every row, and each row swaps in its nested list.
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
            // Three columns per group, with items filling rows left to right.
            contentView.setLayoutManager(new GridLayoutManager(context, 3));
            contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                        @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // The same offset on all four sides means neighbouring cells sit twice that
                    // apart and the outer cells once from the edge; it is recomputed on each call.
                    int space = ViewUtils.dp2px(context, 25.0F);
                    outRect.set(space, space, space, space);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts while selection.isSelecting() is true.
                    if (null != selection && selection.isSelecting()) {
                        selection.exitSelection();
                    }
                }
            });
            if (contentView.getAdapter() == null) {
                contentView.setAdapter(new VideoRecycleAdapter(null, selection));
            }
        }
    }
}
