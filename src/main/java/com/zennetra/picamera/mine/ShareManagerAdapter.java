/*
 * Binds each camera in the given list to one row showing its display name, and reports a tap on a
 * row to an OnItemClickListener set by the hosting screen. The list is stored as passed in, not
 * copied, so rows reflect whatever that list holds when they are bound.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;

import java.util.List;

public class ShareManagerAdapter extends RecyclerView.Adapter<ShareManagerAdapter.ViewHolder> {
    private List<CameraInfo> items;
    private OnItemClickListener itemClickListener;

    public ShareManagerAdapter(List<CameraInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        final CameraInfo item = items.get(position);
        viewHolder.shareDeviceItem.setMainTitle(item.getDisplayName());
        // A new listener is set on every bind and captures this row's item, so a recycled view
        // always reports the camera it currently shows.
        viewHolder.shareDeviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be registered after the adapter is
                // attached; with none registered, taps are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_share_manager, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, CameraInfo camera);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CommonSettingItemView2 shareDeviceItem;
        private TextView rightTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding does no findViewById calls.
            shareDeviceItem = itemView.findViewById(R.id.view_share_device);
            rightTitle = itemView.findViewById(R.id.view_right_title);
        }
    }
}
