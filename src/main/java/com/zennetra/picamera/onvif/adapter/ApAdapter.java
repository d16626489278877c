/*
 * Shows Wi-Fi scan results as a RecyclerView list with one row per ScanResult, displaying its
 * SSID. Each row's connect button forwards the row view and its ScanResult to an
 * OnDeviceClickListener that the owner registers with setOnDeviceClickListener, either before or
 * after the rows are bound.
 */
package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;

import java.util.List;

public class ApAdapter extends RecyclerView.Adapter<ApAdapter.DeviceHolder> {

    private Context context;
    /**
     * Held by reference, so the caller's list is what gets shown; a null list yields zero rows
     * through getItemCount.
     */
    private List<ScanResult> scanResults;

    private OnDeviceClickListener listener;

    public ApAdapter(Context context, List<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        final ScanResult deviceInfo = scanResults.get(position);
        holder.ssid.setText(deviceInfo.SSID);

        // A new click listener is set on every bind because holders are recycled. The closure
        // captures this position's ScanResult. The listener field is read at click time, so one
        // registered after binding still receives clicks, and a null listener makes the tap do
        // nothing.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDeviceClick(holder.itemView, deviceInfo);
                }
            }
        });
    }

    @Override
    public @NonNull DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_ap_device, parent, false);
        return new DeviceHolder(view);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return (scanResults == null) ? 0 : scanResults.size();
    }

    class DeviceHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView deviceName;
        private TextView ssid;
        private TextView connectButton;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.view_icon);
            this.deviceName = itemView.findViewById(R.id.view_device_name);
            this.ssid = itemView.findViewById(R.id.view_wifi_ssid);
            this.connectButton = itemView.findViewById(R.id.view_connect);
        }


    }

    public interface OnDeviceClickListener {
        void onDeviceClick(View view, ScanResult data);
    }


}
