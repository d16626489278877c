/*
 * Lists a device's sub-devices, with a name and an upgrade-status widget on each row. Each bind
 * registers the adapter as the listener of that camera's UpgradeManager, so every UpgradeListener
 * callback refreshes the whole list and is then passed on to the listener given to setListener.
 * Tapping a row's status widget starts that camera's upgrade, and cancelUpgrades starts the
 * upgrade on every camera that has a new version.
 */
package com.zennetra.picamera.nvrsetting;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.upgrade.UpgradeManager;
import com.zennetra.picamera.view.SubDeviceUpgradeLayout;

public class ItemDeviceAdapter extends RecyclerView.Adapter<ItemDeviceAdapter.LocalViewHolder>
        implements UpgradeManager.UpgradeListener {

    /**
     * Caches the three child views of a row so that binding does not have to look them up again.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceNameView;
        private ImageView redDotView;
        private SubDeviceUpgradeLayout statusLayout;

        public LocalViewHolder(View itemView) {
            super(itemView);
            deviceNameView = itemView.findViewById(R.id.view_device_name);
            redDotView = itemView.findViewById(R.id.view_red_dot);
            statusLayout = itemView.findViewById(R.id.layout_status);
        }
    }

    private SparseArray<CameraInfo> devices;
    private UpgradeManager.UpgradeListener listener;

    public ItemDeviceAdapter(SparseArray<CameraInfo> devices) {
        this.devices = devices;
    }

    /**
     * For example, index 3 with stream name "Front" gives the channel string followed by
     * "3：Front", joined with a full-width colon. A null camera gives an empty string.
     */
    private String buildDescription(CameraInfo camera) {
        StringBuilder builder = new StringBuilder();

        // An index of 0 or below adds no channel part, leaving only the stream name if there is
        // one.
        if (null != camera && camera.getCameraIndex() > 0) {
            builder.append(App.getInstance().getString(R.string.channel)
                    + camera.getCameraIndex());
        }

        if (null != camera && !TextUtils.isEmpty(camera.getStreamName())) {
            builder.append("：" + camera.getStreamName());
        }
        return builder.toString();
    }

    @Override
    public void onNewVersionChecked(boolean isExist, UpgradeManager manager) {
        notifyDataSetChanged();

        if (null != listener) {
            listener.onNewVersionChecked(isExist, manager);
        }
    }

    public SparseArray<CameraInfo> getDevices() {
        return devices;
    }

    @Override
    public void onDeviceChanged(CameraInfo info) {
        notifyDataSetChanged();

        if (null != listener) {
            // A device change is relayed to the outer listener as onDeviceChanged.
            listener.onDeviceChanged(info);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        // Row positions map to SparseArray keys shifted by one, so position 0 reads key 1. This
        // needs keys 1..size with no gaps; a missing key yields a null camera here.
        CameraInfo camera = devices.get(position + 1);
        holder.deviceNameView.setText(buildDescription(camera));

        UpgradeManager upgradeManager = UpgradeManager.getInstance(camera);
        // Re-registers this adapter on every bind, so the manager's callbacks come back to the
        // adapter and from there to the outer listener.
        upgradeManager.setListener(this);

        // statuses 0 and 1 show the version text, the others show the upgrade state
        if (upgradeManager.getStatus() == 0
                || upgradeManager.getStatus() == 1) {
            holder.statusLayout.setVersion(upgradeManager.getNewVersionText());
            holder.redDotView.setVisibility(View.GONE);
        } else if (upgradeManager.getStatus() == 2) {
            holder.statusLayout.showStartUpgrade();
            holder.redDotView.setVisibility(View.VISIBLE);
        } else if (upgradeManager.getStatus() == 4) {
            holder.statusLayout.showUpgrading();
            holder.redDotView.setVisibility(View.GONE);
        } else if (upgradeManager.getStatus() == 6) {
            holder.statusLayout.showSuccess();
            holder.redDotView.setVisibility(View.GONE);
        } else if (upgradeManager.getStatus() == 5) {
            holder.statusLayout.showUpgradeFailed();
            holder.redDotView.setVisibility(View.VISIBLE);
        }

        // A new click listener is set on every bind so that it captures the manager of the camera
        // now in this row.
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeManager.startUpgrade();
            }
        });
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View subDeviceItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nvr_sub_device, parent, false);
        return new LocalViewHolder(subDeviceItem);
    }

    public void setListener(UpgradeManager.UpgradeListener listener) {
        this.listener = listener;
    }

    public void stopAll() {
        // Walks the real keys with keyAt instead of assuming keys 1..n, and calls checkNewVersion
        // on the manager of each camera.
        for (int i = 0; i < devices.size(); ++i) {
            int key = devices.keyAt(i);
            UpgradeManager.getInstance(devices.get(key)).checkNewVersion();
        }
    }

    @Override
    public int getItemCount() {
        return null != devices ? devices.size() : 0;
    }

    /**
     * Starts the upgrade on every device reporting a new version (the "upgrade all" button).
     * Returns true if at least one was started.
     */
    public boolean cancelUpgrades() {
        boolean result = false;
        // Same key walk as stopAll. result becomes true as soon as any single manager reports a
        // new version.
        for (int i = 0; i < devices.size(); ++i) {
            int key = devices.keyAt(i);
            UpgradeManager upgradeManager = UpgradeManager.getInstance(devices.get(key));
            if (upgradeManager.hasNewVersion()) {
                upgradeManager.startUpgrade();
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onReset() {
        // Reset, like the other callbacks, rebinds every row before it is passed on.
        notifyDataSetChanged();
        if (null != listener) {
            listener.onReset();
        }
    }

    @Override
    public void onUpgradeFinished() {
        notifyDataSetChanged();
        if (null != listener) {
            listener.onUpgradeFinished();
        }
    }
}
