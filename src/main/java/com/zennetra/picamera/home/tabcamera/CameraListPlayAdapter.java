/*
 * Feeds a RecyclerView with camera entries and keeps it in step with new lists. updateList stores
 * the new list and diffs it with DiffUtil against a copied snapshot of the previous list. It then
 * forwards the resulting insert, remove, move and change events as adapter notifications through
 * CameraListUpdateCallback. Views are built per view type (NVR or gateway versus camera), and
 * binding hands the CameraInfo to the view through CameraListViewHolder, which forwards its
 * CameraItemView3 calls to its item view. A change carrying a Bundle payload takes a partial path
 * that refreshes only the flagged parts, and recycled holders are told to hide.
 */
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
import java.util.List;

public class CameraListPlayAdapter extends RecyclerView.Adapter<CameraListPlayAdapter.CameraListViewHolder> {

    private static final String logTag = CameraListPlayAdapter.class.getSimpleName();



    /**
     * Snapshot of the last list given to updateList, built from copies, so it is separate from the
     * live objects in cameras; it serves as the old side of the next diff.
     */
    private List<CameraInfo> cachedCameras = new ArrayList<>();
    /**
     * Live list that every position lookup reads (bind, view type, count); updateList stores the
     * caller's own list object here, not a copy.
     */
    private List<CameraInfo> cameras = new ArrayList<>();

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_CAMERA = 1;
    public static final int VIEW_TYPE_NVR = 2;

    /**
     * Keys read from a Bundle payload in the partial bind; a key set to true runs its matching
     * refresh, and a missing key counts as false.
     */
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_IPC_STATUS = "ipcStatus";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_PROPERTY = "property";

    /**
     * Builds a new list in which each entry is a fresh CameraInfo around a new DeviceEntity made
     * from the source's device, then filled by copyFrom; a null source gives null, which
     * updateList turns into an empty snapshot.
     */
    private List<CameraInfo> copyList(List<CameraInfo> source) {
        if (source == null) {
            return null;
        }

        List<CameraInfo> copy = new ArrayList<>(source.size());
        for (CameraInfo ci : source) {
            DeviceEntity de = new DeviceEntity(ci.getAliDevice());
            CameraInfo cic = new CameraInfo(de);
            cic.copyFrom(ci);
            copy.add(cic);
        }

        return copy;
    }

    /**
     * Returns the live list, not the copied snapshot.
     */
    public List<CameraInfo> getCameras() {
        return cameras;
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        AppLog.error(logTag, "onCreateViewHolder:, viewType:" + viewType);
        CameraListViewHolder ret = null;
        // Any view type other than the two constants falls back to the camera item view.
        if(viewType == VIEW_TYPE_CAMERA ) {
            CameraItemView2 itemView = new CameraItemView2(parent.getContext(), null);
            ret = new CameraListViewHolder(itemView);
        } else if(viewType == VIEW_TYPE_NVR ) {
            NVRItemView itemView = new NVRItemView(parent.getContext(), null);
            ret = new CameraListViewHolder(itemView);
        } else {
            CameraItemView2 itemView = new CameraItemView2(parent.getContext(), null);
            ret = new CameraListViewHolder(itemView);
        }
        AppLog.error(logTag, "onCreateViewHolder:" + ret);
        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        AppLog.error(logTag, "onBindViewHolder position:" + position);
        // Full bind: the entry at this position goes to the holder, which forwards it to its item
        // view.
        CameraInfo  camera = cameras.get(position);
        holder.setCameraInfo(camera);
    }

    /**
     * Skipped when the camera is an NVR or gateway, or when isSubDevice returns true.
     */
    private void refreshProperty(CameraInfo camera) {
        if (camera.isNvrOrGateway() || camera.isSubDevice()) {
            AppLog.error(logTag, "NVR or sub device don't need refresh property");
            return;
        }
        // Both callbacks only log, so the result of this request does not change the bound view
        // here.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera,
            new DevicePropertyRequestDispatcher.DeviceListener() {
                @Override
                public void onFailed() {
                    Log.d(logTag, "onFailed: ");
                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                    AppLog.debug(logTag, "onSuccess: ");

                }
            });
    }

    /**
     * Partial bind. If the first payload is a Bundle, each true flag runs its own refresh and the
     * method returns without a full bind. An empty payload list, or a first payload of another
     * type, ends in the two-argument full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {

        AppLog.error(logTag, "onBindViewHolder:" + position);
        String logInfo = "";
        if (payloads.isEmpty()) {
            logInfo = "onBindViewHolder payloads is empty:" + position;
        } else {
            AppLog.error(logTag, "payloads:" + payloads.size());
            // Only the first payload is examined; any further payloads in the list are not read.
            Object data = payloads.get(0);
            if (data instanceof Bundle) {
                Bundle bundle = (Bundle) data;
                AppLog.error(logTag, "bundle size:" + bundle.size() + "," + bundle);
                boolean nickName = bundle.getBoolean(KEY_NICK_NAME, false);
                if (nickName) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.refreshNickname();
                }

                // Online and IPC status flags both call refreshViewStatus, so when both are true
                // the status is refreshed twice.
                boolean onlineStatus = bundle.getBoolean(KEY_ONLINE, false);
                if (onlineStatus) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.refreshViewStatus();
                }

                boolean ipcStatus = bundle.getBoolean(KEY_IPC_STATUS, false);
                if (ipcStatus) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.refreshViewStatus();
                }

                boolean image = bundle.getBoolean(KEY_IMAGE, false);
                if (image) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.updatePoster();
                }

                boolean message = bundle.getBoolean(KEY_MESSAGE, false);
                if (message) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.refreshMessageUnread();
                }

                boolean setting = bundle.getBoolean(KEY_SETTING, false);
                if (setting) {
                    CameraItemView view = (CameraItemView) holder.itemView;
                    view.refreshSettingUnread();
                }

                // The property flag starts a device property request for the entry at this
                // position instead of refreshing the view.
                boolean property = bundle.getBoolean(KEY_PROPERTY, false);
                if (property) {
                    refreshProperty(cameras.get(position));
                }
                // Returns even when no key in the Bundle was true, so a Bundle payload never leads
                // to a full rebind.
                return;
            } else {
                logInfo = "obj:" + data + ", type:" + data.getClass();

            }
        }

        AppLog.error(logTag, logInfo);
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {

        CameraInfo  camera = cameras.get(position);
        // NVRs and gateways get the NVR view type; every other entry is a camera.
        return camera.isNvrOrGateway() ? VIEW_TYPE_NVR/*NVR*/ : VIEW_TYPE_CAMERA/*CAMERA*/;
    }

    @Override
    public int getItemCount() {
        return  cameras != null ? cameras.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CameraListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        AppLog.debug(logTag, "onViewAttachedToWindow:" + holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CameraListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        AppLog.debug(logTag, "onViewDetachedFromWindow:" + holder);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        AppLog.debug(logTag, "onViewDetachedFromWindow:" + recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull CameraListViewHolder holder) {
        super.onViewRecycled(holder);
        AppLog.debug(logTag, "onViewRecycled:" + holder);
        // Forwards onHide to the item view each time a holder goes back to the pool.
        holder.onHide();
    }

    /**
     * The first call diffs against the empty initial snapshot, since cachedCameras starts as an
     * empty list.
     */
    public void updateList(List<CameraInfo> cameraList) {
        AppLog.error(logTag, "updateList");
        // The old side of the diff is the snapshot copied at the previous call, not the previous
        // live list.
        List<CameraInfo> formalCameras = this.cachedCameras;
        List<CameraInfo> backup = copyList(cameraList);
        // A null input becomes an empty list for both the snapshot and the live list.
        this.cachedCameras = backup != null ? backup : new ArrayList<>();
        cameraList = cameraList != null ? cameraList : new ArrayList<>();
        // cameras must hold the new list before dispatch, because the notifications below can
        // trigger binds and counts that read it.
        this.cameras = cameraList;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CameraItemDiffCallback(formalCameras, cameraList));
        // calculateDiff runs on the calling thread; dispatching turns the result into adapter
        // notify calls through the callback.
        diffResult.dispatchUpdatesTo(new CameraListUpdateCallback(this));
    }

    /**
     * Maps each DiffUtil event to the matching adapter notify call; onChanged passes the payload
     * through, and that payload is what reaches the partial bind.
     */
    private class CameraListUpdateCallback implements ListUpdateCallback {

        @NonNull
        private CameraListPlayAdapter adapter;

        public CameraListUpdateCallback(@NonNull CameraListPlayAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onInserted(int position, int count) {
            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            adapter.notifyItemRangeChanged(position, count, payload);
        }
    }

    /**
     * Implements CameraItemView3 by casting its item view and forwarding each call, so an item
     * view that does not implement CameraItemView3 fails these calls with ClassCastException.
     */
    public class CameraListViewHolder extends RecyclerView.ViewHolder implements CameraItemView3 {

        public CameraListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onShow() {
            ((CameraItemView3) itemView).onShow();
        }

        @Override
        public void onHide() {
            ((CameraItemView3) itemView).onHide();
        }

        @Override
        public void onRefresh() {
            ((CameraItemView3) itemView).onRefresh();
        }

        @Override
        public void setCameraInfo(CameraInfo cameraItem) {
            ((CameraItemView3) itemView).setCameraInfo(cameraItem);
        }
    }
}
