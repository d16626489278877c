/*
 * Scans the local network for Ali IoT devices and lists them, one row per device name. A scan
 * starts on every onStart and on the scan button; it clears the shared list and disables the
 * button until the discovery listener reports. Each reported batch is merged into the list by
 * device name, and the RecyclerView is then refreshed. The adapter holds the same list instance as
 * the activity, so changes show up only after notifyDataSetChanged. Discovery is stopped in
 * onDestroy.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.view.AliScanItemView;
import com.zennetra.picamera.discovery.AssetDeviceConfig;
import com.zennetra.picamera.discovery.DiscoveryTypes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AliScanTestActivity extends BaseActivity {
    private static final String TAG = AliScanTestActivity.class.getSimpleName();

    private Button scanButton = null;
    private RecyclerView deviceListView = null;
    /**
     * Shared by reference with MyAdapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<AssetDeviceConfig> devices = new ArrayList<AssetDeviceConfig>();

    @Override
    protected void initViews2() {
        scanButton = (Button) findViewById(R.id.view_scan_device);
        deviceListView = (RecyclerView) findViewById(R.id.view_device_list);
        deviceListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MyAdapter myAdapter = new MyAdapter(devices);
        deviceListView.setAdapter(myAdapter);
    }

    /**
     * Needs initViews2 to have attached the adapter, because getAdapter() is dereferenced here.
     * Clearing first means devices found in an earlier scan disappear until they are reported
     * again.
     */
    public void scanDevices() {
        scanButton.setEnabled(false);
        devices.clear();
        deviceListView.getAdapter().notifyDataSetChanged();
        EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultDiscoveryTypes();
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType deviceDiscoveryType, List<DeviceInfo> deviceInfoList) {
                AppLog.debug(TAG, "--find devcie--" + JSON.toJSONString(deviceInfoList));

                // An empty batch leaves the list untouched but still re-enables the button below.
                if (deviceInfoList.size() > 0) {
                    for (DeviceInfo deviceInfo : deviceInfoList) {
                        AssetDeviceConfig deviceConfig = new AssetDeviceConfig();
                        deviceConfig.setDeviceName(deviceInfo.deviceName);
                        deviceConfig.setAlias(deviceInfo.token);
                        deviceConfig.setProductKey(deviceInfo.productKey);
                        // Checks the device name against the whole list, including entries added
                        // earlier in the same batch. A batch with A(token t1) then A(token t2)
                        // leaves one row for A whose alias is t2. An existing entry keeps its
                        // product key; only its alias is refreshed.
                        boolean deviceAlreadyScanned = false;
                        for (AssetDeviceConfig device: devices) {
                            deviceAlreadyScanned = TextUtils.equals(device.getDeviceName(), deviceInfo.deviceName);
                            if (deviceAlreadyScanned) {
                                device.setAlias(deviceInfo.token);
                                break;
                            }
                        }

                        if (deviceAlreadyScanned == false) {
                            devices.add(deviceConfig);
                        }
                    }

                    deviceListView.getAdapter().notifyDataSetChanged();
                }

                // Runs on every callback, so the button is usable again as soon as any discovery
                // type reports.
                scanButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_scan_test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanDevices();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, so discovery started in scanDevices is ended when the
        // screen is torn down.
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onDestroy();
    }

    public void scanDeviceOnClick(View view) {
        scanDevices();
    }

    private static class MyAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        private List<AssetDeviceConfig> devices = null;

        public MyAdapter(List<AssetDeviceConfig> devices) {
            this.devices = devices;
        }

        @Override
        public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
            AliScanItemView deviceView = (AliScanItemView) holder.itemView;
            deviceView.setData(devices.get(position));
        }

        @NonNull
        @Override
        public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated. Width matches the parent and height
            // comes from a dimension resource, which replaces the 0x0 values given to the
            // constructor.
            AliScanItemView deviceView = new AliScanItemView(parent.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = parent.getResources().getDimensionPixelOffset(R.dimen.lazydimen_120);
            deviceView.setLayoutParams(layoutParams);
            return new LocalViewHolder(deviceView);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * Plain holder; onBindViewHolder reads the row back from itemView.
     */
    private static class LocalViewHolder extends RecyclerView.ViewHolder {
        public LocalViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
