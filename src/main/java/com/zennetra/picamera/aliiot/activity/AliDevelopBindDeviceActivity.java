/*
 * Runs a developer screen that finds devices on the local network and binds a selected one to the
 * signed-in account. The scan button starts discovery. Each batch the listener receives is merged
 * into deviceList by product key and device name: a repeat sighting only refreshes the stored
 * token, and a new device is appended. The adapter holds that same list object, so
 * notifyDataSetChanged is enough to show the changes. Tapping a row sends a bind request carrying
 * the device's token, and both bind helpers turn the JSON reply into a toast posted to the main
 * looper. Discovery is stopped by the stop button and in onDestroy.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DiscoveryTypes;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliDevelopBindDeviceActivity extends BaseActivity {
    private static final String TAG = AliDevelopBindDeviceActivity.class.getSimpleName();
    private ListView deviceListView = null;
    /**
     * A copy-on-write list lets the discovery callback add entries or change tokens while other
     * code iterates it, without a ConcurrentModificationException.
     */
    private List<DeviceInfo> deviceList = new CopyOnWriteArrayList<>();
    /**
     * The adapter keeps this exact list reference, so deviceList must be mutated in place;
     * assigning a new list to the field would leave the ListView showing the old one.
     */
    private BindDeviceAdapter adapter = new BindDeviceAdapter(deviceList);
    private Handler mainHandler = null;

    /**
     * getCount and getItem treat a null list as empty, but getView reads the list without a check.
     * The item id is simply the row position.
     */
    private static class BindDeviceAdapter extends BaseAdapter {
        private List<DeviceInfo> devices = null;

        public BindDeviceAdapter(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return (devices != null ? devices.size() : 0);
        }

        @Override
        public Object getItem(int i) {
            return (devices != null ? devices.get(i) : null);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is; a new row is inflated only when none is offered,
            // and with attach set to false because the ListView adds it itself.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ali_develop_bind_device_view, viewGroup, false);
            }

            TextView productKeyView = view.findViewById(R.id.view_product_key);
            TextView deviceNameView = view.findViewById(R.id.view_device_name);

            DeviceInfo deviceInfo = devices.get(i);
            productKeyView.setText(deviceInfo.productKey);
            deviceNameView.setText(deviceInfo.deviceName);

            return view;
        }
    }

    /**
     * The token sent here is the latest one seen for this device, because onDeviceFound overwrites
     * the stored token whenever the same device shows up again.
     */
    private void bindDevice(DeviceInfo deviceInfo) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", deviceInfo.productKey);
        params.put("deviceName", deviceInfo.deviceName);
        params.put("token", deviceInfo.token);
        IoTRequest req = new IoTRequestBuilder()
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setParams(params).build();
        // Each callback hops to mainHandler before showing a toast. mainHandler is created in
        // onCreate, so this method must not run before that.
        new IoTAPIClientFactory().getClient().send(req, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                AppLog.debug(TAG, "onFailure e: " + e.getMessage());
                String toastMsg = e.getMessage();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(toastMsg);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                AppLog.debug(TAG, "code: " + ioTResponse.getCode() + ", data: " + DebugUtils.objectToString(ioTResponse.getData()));
                // The raw bytes are decoded with the platform default charset, and the envelope
                // code is read from the JSON body itself. For example, {"code":200} gives
                // "success", {"code":460,"localizedMsg":"x"} gives "failed. code: 460, x", and a
                // body without code gives "failed. code: -1".
                String jsonStr = new String(ioTResponse.getRawData());
                JsonParser parser = new JsonParser();
                JsonObject rootObject = parser.parse(jsonStr).getAsJsonObject();
                JsonElement codeElement = rootObject.get("code");
                int code = (codeElement != null) ? codeElement.getAsInt() : -1;
                String toastMsg = code == 200 ? "success" : rootObject.has("localizedMsg") ? "failed. code: " + code + ", " + rootObject.get("localizedMsg").getAsString() : "failed. code: " + code;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(toastMsg);
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as bindDevice, but sends no token and uses a different path and API
     * version. The reply is turned into a toast the same way.
     */
    private void bindTimeWindow(DeviceInfo deviceInfo) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", deviceInfo.productKey);
        params.put("deviceName", deviceInfo.deviceName);
        IoTRequest req = new IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .setParams(params).build();
        new IoTAPIClientFactory().getClient().send(req, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                AppLog.debug(TAG, "onFailure e: " + e.getMessage());
                String toastMsg = e.getMessage();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(toastMsg);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                AppLog.debug(TAG, "code: " + ioTResponse.getCode() + ", data: " + DebugUtils.objectToString(ioTResponse.getData()));
                String jsonStr = new String(ioTResponse.getRawData());
                JsonParser parser = new JsonParser();
                JsonObject rootObject = parser.parse(jsonStr).getAsJsonObject();
                JsonElement codeElement = rootObject.get("code");
                int code = (codeElement != null) ? codeElement.getAsInt() : -1;
                String toastMsg = code == 200 ? "success" : rootObject.has("localizedMsg") ? "failed. code: " + code + ", " + rootObject.get("localizedMsg").getAsString() : "failed. code: " + code;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(toastMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void initViews2() {
        deviceListView = findViewById(R.id.view_device_list);
        deviceListView.setAdapter(adapter);
        // The position indexes deviceList directly, which matches the rows because the adapter
        // shows that same list.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bindDevice(deviceList.get(i));
            }
        });
    }

    public void cleanOnClick(View view) {
        AppLog.debug(TAG, "cleanOnClick");
        // Only the shown list is emptied; if discovery is still running, later batches fill it
        // again.
        this.deviceList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_develop_bind_device);

        // The main looper's handler is used by every bind callback to show toasts.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        // Discovery is stopped here so its listener, which holds this activity's list and adapter,
        // stops being called after teardown.
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onDestroy();
    }

    public void startScanOnClick(View view) {
        AppLog.debug(TAG, "startScanOnClick");
        EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultDiscoveryTypes(); // 控制发现的类型
        LocalDeviceMgr.getInstance().startDiscovery(AliDevelopBindDeviceActivity.this, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> deviceInfos) {
                AppLog.debug(TAG, "main thread: " + Thread.currentThread().getName());
                AppLog.debug(TAG, "--find device--" + JSON.toJSONString(deviceInfos));
                // A null batch adds nothing and, by the check further down, triggers no refresh.
                boolean findDeviceList = (deviceInfos != null);

                if (findDeviceList) {
                    // Each found device is matched by a linear scan on productKey and deviceName,
                    // using TextUtils.equals, which treats two nulls as equal. For example, with
                    // (P1,D1,t1) already listed and a batch of (P1,D1,t2) and (P1,D2,t3), the
                    // first entry's token becomes t2 and (P1,D2,t3) is appended, leaving two rows.
                    for (DeviceInfo deviceInfo : deviceInfos) {
                        boolean find = false;
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (TextUtils.equals(deviceInfo.productKey, deviceList.get(i).productKey)
                                    && TextUtils.equals(deviceInfo.deviceName, deviceList.get(i).deviceName)) {
                                deviceList.get(i).token = deviceInfo.token;
                                find = true;
                                break;
                            }
                        }

                        AppLog.debug(TAG, "productKey: " + deviceInfo.productKey + ", deviceName: " + deviceInfo.deviceName + ", find: " + find);
                        if (!find) {
                            deviceList.add(deviceInfo);
                        }
                    }
                }


                // The view is refreshed only for a non-empty batch; an empty batch changes nothing
                // in the list.
                if (deviceInfos != null && deviceInfos.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void stopScanOnClick(View view) {
        AppLog.debug(TAG, "stopScanOnClick");
        // Stopping discovery keeps the devices already found in the list.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }
}
