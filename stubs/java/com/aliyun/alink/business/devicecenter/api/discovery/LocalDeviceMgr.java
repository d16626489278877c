// Stand-in for the IoT platform SDK's local device discovery. It reports, on the main thread, the
// devices the platform stand-in (standin.iot.IotCloud) knows that are powered on and have joined
// the network (online: standin.iot.AddPaths.powerOn) and that no account has bound yet, each with a
// bind token; nothing else answers discovery on this machine.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import standin.iot.IotCloud;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, final EnumSet<DiscoveryType> types, Map<String, Object> params,
                               final IDeviceDiscoveryListener listener) {
        this.listener = listener;
        IotCloud.get().post(() -> {
            final List<DeviceInfo> found = new java.util.ArrayList<>();
            for (IotCloud.Device d : IotCloud.get().unboundDevices()) {
                if (d.status != 1) {
                    continue;
                }
                DeviceInfo info = new DeviceInfo();
                info.productKey = d.productKey;
                info.deviceName = d.deviceName;
                info.token = d.iotId.substring(0, 16);
                found.add(info);
            }
            if (found.isEmpty() || types == null || types.isEmpty()) {
                return;
            }
            final DiscoveryType type = types.iterator().next();
            main.post(() -> {
                if (LocalDeviceMgr.this.listener == listener) {
                    listener.onDeviceFound(type, found);
                }
            });
        });
    }

    public void stopDiscovery() {
        listener = null;
    }
}
