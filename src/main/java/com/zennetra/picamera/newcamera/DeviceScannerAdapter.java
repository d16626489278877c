/*
 * Shows discovered devices in a RecyclerView. The list is owned here but filled by the activity
 * through getDevices, and the activity then sends its own insert notifications. Each holder
 * receives its item, the shared click listener and the activity's disposables when it is bound.
 */
package com.zennetra.picamera.newcamera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class DeviceScannerAdapter extends RecyclerView.Adapter<DeviceScannerHolder> {
    private static final String TAG = "DiscoveryDeviceAdapter";

    /**
     * Returned by reference; whoever changes it must notify the adapter afterwards.
     */
    private List<DiscoveredDevice> devices;
    private OnItemClickListener listener;
    private CompositeDisposable disposable;

    public DeviceScannerAdapter() {
        devices = new ArrayList<>();
    }

    public List<DiscoveredDevice> getDevices() {
        return devices;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceScannerHolder holder, int position) {
        holder.bind(position, devices.get(position));
        // The listener and disposables are set on every bind, so recycled holders pick up the
        // current ones.
        holder.setListener(listener);
        holder.setDisposables(disposable);
    }

    @NonNull
    @Override
    public DeviceScannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_device_item, parent, false);
        return new DeviceScannerHolder(view);
    }

    public void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position, DiscoveredDevice item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = devices.size();
        // Logs the count on every layout query.
        AppLog.debug(TAG, "getItemCount: " + count);
        return count;
    }
}
