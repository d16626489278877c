/*
 * Lists the disks of a DiskManager in a RecyclerView, with one DiskCapacityItemView built in code
 * for each row. Rows map to disks by order: position p asks getIndexByOrder(p + 1) for the disk's
 * index, fetches that index's DiskInfo, and binds it to the row view. The click listener is
 * attached when a row view is created.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.settings.device.DiskInfo;
import com.zennetra.picamera.settings.device.DiskManager;

public class DiskInfoListAdapter extends RecyclerView.Adapter<DiskInfoListAdapter.DiskInfoHolder> {
    private static final String TAG = "NvrSettingStorageActivity";

    private DiskManager dataSource;
    private View.OnClickListener itemClickListener;

    DiskInfoListAdapter(DiskManager dataSource) {
        this.dataSource = dataSource;
    }

    static class DiskInfoHolder extends RecyclerView.ViewHolder {
        DiskInfoHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows are full width and wrap their height, with the storage item color as background.
     */
    private DiskCapacityItemView createItemView(Context context) {
        DiskCapacityItemView itemView = new DiskCapacityItemView(context);
        itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT));
        itemView.setBackgroundColor(context.getResources().getColor(R.color.nvrStorageItemColor));
        return itemView;
    }

    @Override
    public void onBindViewHolder(@NonNull DiskInfoHolder holder, int position) {
        // Order is 1-based, so position 0 looks up order 1 and position 2 looks up order 3.
        String index = dataSource.getIndexByOrder(position + 1);
        AppLog.debug(TAG, "onBindViewHolder: " + index);
        DiskInfo diskInfo = dataSource.getDiskInfo(index);
        ((DiskCapacityItemView) holder.itemView).bindDiskInfo(diskInfo);
    }

    @NonNull
    @Override
    public DiskInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DiskCapacityItemView itemView = createItemView(parent.getContext());
        // The listener is captured at creation. setItemClickListener must be called before rows
        // are created, because rows that already exist keep the old listener.
        itemView.setOnClickListener(itemClickListener);
        return new DiskInfoHolder(itemView);
    }

    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // A null data source gives zero rows, so onBindViewHolder never reaches dataSource.
        return null != dataSource ? dataSource.getCount() : 0;
    }
}
