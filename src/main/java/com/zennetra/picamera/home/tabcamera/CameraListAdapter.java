package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Camera list with an optional header at adapter position 0. When the header is set, every data
 * item sits one position later.
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListViewHolder> {
    private static final String TAG = "CameraListAdapter";
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * View type for shared devices, which are shown as TvVideoCallItemView.
     */
    private static final int TYPE_TVCALL = 11;

    /**
     * These are Bundle payload keys. Each is a boolean flag that selects which part of an item to
     * refresh during a partial bind.
     */
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_IPC_STATUS = "ipcStatus";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_PROPERTY = "property";

    /**
     * New CameraInfo objects built from the previous update. They are used as the old side of the
     * next diff.
     */
    private List<CameraInfo> displayList;

    /**
     * Data item list
     */
    private List<CameraInfo> deviceList;

    /**
     * Header view
     */
    private View headerView;

    private CameraItemView.OnItemActionListener unreadListener;

    public CameraListAdapter(CameraItemView.OnItemActionListener unreadListener) {
        displayList = new ArrayList<>();
        deviceList = new ArrayList<>();
        this.unreadListener = unreadListener;
    }

    /**
     * A null input returns null. Each entry becomes a new CameraInfo around a new DeviceEntity,
     * and then copies its fields from the source.
     */
    private List<CameraInfo> copyDevices(List<CameraInfo> devices) {
        if (devices == null) {
            return null;
        }

        List<CameraInfo> displays = new ArrayList<>(devices.size());
        Iterator<CameraInfo> iterator = devices.iterator();
        while (iterator.hasNext()) {
            CameraInfo next = iterator.next();
            DeviceEntity cloned = new DeviceEntity(next.getAliDevice());
            CameraInfo info = new CameraInfo(cloned);
            info.copyFrom(next);
            displays.add(info);
        }
        return displays;
    }

    private void refreshDeviceProperty(CameraInfo cameraInfo) {
        // NVR, gateway and sub-devices are not fetched.
        if (cameraInfo.isNvrOrGateway() || cameraInfo.isSubDevice()) { // NVR或者子设备的rdt的设备不需要拉取
            AppLog.error(TAG, "NVR or sub device don't need refresh property");
            return;
        }
        // The results are only logged. The dispatcher call is what starts the property fetch.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.DeviceListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: ");
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue property) {
                AppLog.debug(TAG, "onSuccess: ");
            }
        });
    }


    public List<CameraInfo> getDeviceList() {
        return deviceList;
    }

    public View getHeaderView() {
        return headerView;
    }


    /**
     * Uses the layout position. For example, with a header, layout position 3 maps to data index
     * 2.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        // The header is never bound with data.
        if (getItemViewType(position) == TYPE_HEADER) {
            AppLog.error(TAG, "position:" + position + " is header view, ignore onBindViewHolder");
            return;
        }
        AppLog.error(TAG, "onBindViewHolder position:" + position);
        int dataPosition = headerView != null ? position - 1 : position;
        holder.bindData(deviceList.get(dataPosition));
    }


    @Override
    public int getItemCount() {
        int itemCount = deviceList != null ? deviceList.size() : 0;
        return headerView != null ? itemCount + 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is returned only for position 0, and only when a header is set.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // An out-of-range index or similar failure falls back to TYPE_ITEM.
        try {
            CameraInfo device = deviceList.get(headerView != null ? position - 1 : position);
            if (device.hasLocationInfo()) {
                return TYPE_TVCALL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (getItemViewType(position) == TYPE_HEADER) {
            AppLog.error(TAG, "position:" + position + " is header view, ignore onBindViewHolder1");
            return;
        }
        if (getItemViewType(position) == TYPE_TVCALL) {
            AppLog.error(TAG, "itemType is TVCALL_TYPE, refresh item");
            onBindViewHolder(holder, position);
            return;
        }
        String tag = TAG;
        AppLog.error(tag, "onBindViewHolder:" + position);
        if (payloads.isEmpty()) {
            AppLog.error(tag, "onBindViewHolder payloads is empty:" + position);
            onBindViewHolder(holder, position);
            return;
        }
        AppLog.error(tag, "payloads:" + payloads.size());
        Object obj = payloads.get(0);
        if (!(obj instanceof Bundle)) {
            AppLog.error(tag, "obj:" + obj + ", type:" + obj.getClass());
            onBindViewHolder(holder, position);
            return;
        }
        Bundle bundle = (Bundle) obj;
        if (bundle.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        AppLog.error(tag, "bundle size:" + bundle.size() + "," + bundle);

        if (holder.itemView instanceof CameraItemView) {
            if (bundle.getBoolean(KEY_NICK_NAME, false)) {
                ((CameraItemView) holder.itemView).refreshNickname();
            }
            // Both the online flag and the IPC-status flag trigger the same refresh. If both are
            // set, it runs twice.
            if (bundle.getBoolean(KEY_ONLINE, false)) {
                ((CameraItemView) holder.itemView).refreshViewStatus();
            }
            if (bundle.getBoolean(KEY_IPC_STATUS, false)) {
                ((CameraItemView) holder.itemView).refreshViewStatus();
            }
            if (bundle.getBoolean(KEY_IMAGE, false)) {
                ((CameraItemView) holder.itemView).updatePoster();
            }
            if (bundle.getBoolean(KEY_MESSAGE, false)) {
                ((CameraItemView) holder.itemView).refreshMessageUnread();
            }
            if (bundle.getBoolean(KEY_SETTING, false)) {
                ((CameraItemView) holder.itemView).refreshSettingUnread();
            }
        }
        // Reaching this line means the view type is TYPE_ITEM. The fetch is skipped for NVR,
        // gateway and sub-devices.
        if (bundle.getBoolean(KEY_PROPERTY, false)) {
            int dataPosition = headerView != null ? position - 1 : position;
            refreshDeviceProperty(deviceList.get(dataPosition));
        }
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        AppLog.error(TAG, "onCreateViewHolder:" + headerView + ", viewType:" + viewType);
        // The header view type is honoured only while a header is set.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new CameraListViewHolder(headerView);
        }
        if (viewType == TYPE_TVCALL) {
            TvVideoCallItemView view = new TvVideoCallItemView(viewGroup.getContext(), null);
            return new CameraListViewHolder(view);
        }
        CameraItemView view = new CameraItemView(viewGroup.getContext(), null);
        view.setOnUnreadButtonListener(unreadListener);
        return new CameraListViewHolder(view);
    }

    /**
     * The header takes adapter position 0, and the items after it shift down by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * The snapshot must be taken before deviceList is swapped. A null input becomes an empty list
     * on both sides.
     */
    public void updateList(List<CameraInfo> devices) {
        AppLog.error(TAG, "updateList");
        List<CameraInfo> displays = copyDevices(devices);
        List<CameraInfo> oldDeviceList = displayList;
        this.displayList = displays != null ? displays : new ArrayList<>();
        deviceList = devices != null ? devices : new ArrayList<>();
        // The old side is the separate objects built in the previous call, and the new side is the
        // caller's live list. detectMoves is true, so reorders are reported as moves.
        CameraItemDiffCallback diffCallback = new CameraItemDiffCallback(oldDeviceList, deviceList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);
        // Diff positions are data indexes. The callback shifts them past the header.
        diffResult.dispatchUpdatesTo(new CameraListUpdateCallback(this));
    }

    private class CameraListUpdateCallback implements ListUpdateCallback {
        @NonNull
        private CameraListAdapter adapter;

        public CameraListUpdateCallback(@NonNull CameraListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * With a header, data index 0 becomes adapter position 1.
         */
        public int toAdapterPosition(int dataPosition) {
            return adapter.getHeaderView() != null ? dataPosition + 1 : dataPosition;
        }

        @Override
        public void onInserted(int position, int count) {
            adapter.notifyItemRangeInserted(toAdapterPosition(position), count);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(toAdapterPosition(position), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition));
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            // The payload, a Bundle of KEY_ flags, reaches the partial onBindViewHolder.
            adapter.notifyItemRangeChanged(toAdapterPosition(position), count, payload);
        }
    }
}
