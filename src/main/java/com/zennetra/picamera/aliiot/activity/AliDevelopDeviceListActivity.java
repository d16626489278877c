/*
 * Runs a developer screen that lists the devices bound to the signed-in account and opens a panel
 * screen for the one tapped. The refresh button requests the first page of bindings. On a 200
 * reply, it parses the nested data.data array into DeviceEntity objects with Gson and pushes a
 * matching CameraInfo list into the app-wide state. It then replaces the shared list on the main
 * looper and notifies the adapter. Each way the reply can fail to match the expected shape gives
 * its own toast, and a request failure is only logged.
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

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliDevelopDeviceListActivity extends BaseActivity {
    private static final String TAG = AliDevelopDeviceListActivity.class.getSimpleName();
    private ListView deviceListView = null;
    /**
     * The adapter holds this same list, which is only replaced in place, through clear and addAll
     * on mainHandler.
     */
    private List<DeviceEntity> deviceList = new CopyOnWriteArrayList<>();
    private DeviceListAdapter adapter = new DeviceListAdapter(deviceList);
    private Handler mainHandler = null;

    public AliDevelopDeviceListActivity() {
    }

    /**
     * Each row shows the product key, device name and nickname of its entry; like the bind
     * screen's adapter, it guards against null only in getCount and getItem.
     */
    private static class DeviceListAdapter extends BaseAdapter {
        private List<DeviceEntity> devices = null;

        public DeviceListAdapter(List<DeviceEntity> devices) {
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
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ali_develop_device_list_view, viewGroup, false);
            }

            TextView productKeyView = view.findViewById(R.id.view_product_key);
            TextView deviceNameView = view.findViewById(R.id.view_device_name);
            TextView nickNameView = view.findViewById(R.id.view_nick_name);

            DeviceEntity deviceInfo = devices.get(i);
            productKeyView.setText(deviceInfo.getProductKeyValue());
            deviceNameView.setText(deviceInfo.getDeviceName());
            nickNameView.setText(deviceInfo.getNickName());

            return view;
        }
    }

    private void openDevicePage(DeviceEntity deviceInfo) {
        // One hard-coded product key goes to the T31 panel, and every other key goes to the other
        // panel. TextUtils.equals is null-safe, so a null product key also takes the else branch.
        if (TextUtils.equals("a1rUks7obOM", deviceInfo.getProductKeyValue())) {
            // JCO T31相关产品
            AliPanelDevice_JCO_T31_Activity.start(AliDevelopDeviceListActivity.this, deviceInfo);
        } else {
            // hi3518ev300相关产品
            AliPanelDevice_HI3518EV300_Activity.start(AliDevelopDeviceListActivity.this, deviceInfo);
        }
    }

    @Override
    protected void initViews2() {
        deviceListView = findViewById(R.id.view_device_list);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes deviceList directly, which matches because the adapter
                // shares that list.
                openDevicePage(deviceList.get(i));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_develop_device_list);

        // onCreate runs on the main thread, so myLooper here is the main looper, and posted
        // runnables can touch views.
        mainHandler = new Handler(Looper.myLooper());
    }

    public void refreshDeviceListOnClick(View view) {
        Map<String, Object> params = new HashMap<>();
        // Only page 1, with at most 100 bindings, is requested; any bindings past that are never
        // listed.
        params.put("pageNo", "1");
        params.put("pageSize", "100");
        IoTRequest req = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params).build();
        AppLog.debug(TAG, "id: " + req.getId());
        new IoTAPIClientFactory().getClient().send(req, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failed request only logs, leaving the current list unchanged and showing no
                // toast.
                AppLog.debug(TAG, "onFailure e: " + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                AppLog.debug(TAG, "code: " + ioTResponse.getCode() + ", data: " + DebugUtils.objectToString(ioTResponse.getData()));
                AppLog.debug(TAG, "raw data: " + new String(ioTResponse.getRawData()));

                // Unlike the bind screen, success is decided by the response object's own code
                // rather than by the code field in the raw JSON.
                if (200 == ioTResponse.getCode()) {
                    // 返回成功
                    String jsonStr = new String(ioTResponse.getRawData());
                    JsonParser parser = new JsonParser();
                    JsonObject rootObject = parser.parse(jsonStr).getAsJsonObject();
                    // The expected body is {"data":{"data":[...]}}; a missing or non-object outer
                    // data and a missing or non-array inner data each lead to a different toast.
                    JsonElement dataElement = rootObject.get("data");

                    if (dataElement != null && dataElement.isJsonObject()) {
                        JsonElement data2Element = dataElement.getAsJsonObject().get("data");
                        if (data2Element != null && data2Element.isJsonArray()) {
                            List<DeviceEntity> newDevices = new ArrayList<>();
                            Gson gson = new Gson();
                            // An empty JSON array yields an empty array, which leads to an empty
                            // camera list being stored and the shown list being cleared, with
                            // "success" still shown.
                            DeviceEntity[] deviceArray = gson.fromJson(data2Element, DeviceEntity[].class);

                            if (deviceArray != null) {
                                List<CameraInfo> cameraList = new ArrayList<>();

                                for (DeviceEntity deviceItem : deviceArray) {
                                    newDevices.add(deviceItem);
                                    cameraList.add(new CameraInfo(deviceItem));
                                }

                                // The app-wide camera list is updated here, before the screen
                                // list, and only when the array parsed to a non-null result.
                                App.getInstance().getAppState().updateCameraList(cameraList);
                            }

                            // newDevices is fully built before this post, so the runnable swaps in
                            // a complete list in one step on the main looper.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deviceList.clear();
                                    deviceList.addAll(newDevices);
                                    adapter.notifyDataSetChanged();
                                    ToastHelper2.showToast("success");
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper2.showToast("get rootObject data2Element failed.");
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper2.showToast("get rootObject dataElement failed.");
                            }
                        });
                    }
                } else {
                    // 返回失败
                    String toastMsg = "failed. code: " + ioTResponse.getCode() + ", " + ioTResponse.getLocalizedMsg();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper2.showToast(toastMsg);
                        }
                    });
                }
            }
        });
    }
}
