/*
 * Lists Wi-Fi scan results in a RecyclerView, one row per ScanResult showing its SSID, and passes
 * a tap on a row's connect button to a ScanResultClickListener along with the row view and that
 * result.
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

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.DeviceHolder> {
    private Context context;
    /**
     * The list is kept by reference, so the caller's later changes show only after the caller
     * posts adapter notifications.
     */
    private List<ScanResult> scanResults;
    private ScanResultClickListener listener;

    public WifiAdapter(Context context, List<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView deviceName;
        private TextView ssid;
        private TextView connectButton;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.view_icon);
            deviceName = itemView.findViewById(R.id.view_device_name);
            ssid = itemView.findViewById(R.id.view_wifi_ssid);
            connectButton = itemView.findViewById(R.id.view_connect);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceHolder holder, int position) {
        // Each bind replaces the connect button's listener, so a recycled row always reports the
        // result it currently shows.
        final ScanResult result = scanResults.get(position);
        holder.ssid.setText(result.SSID);

        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (listener != null) {
                    listener.onItemClick(holder.itemView, result);
                }
            }
        });
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_ap_device, parent, false);
        return new DeviceHolder(view);
    }

    public void setListener(ScanResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return scanResults == null ? 0 : scanResults.size();
    }

    public interface ScanResultClickListener {
        void onItemClick(View view, ScanResult result);
    }
}
