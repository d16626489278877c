/*
 * Lists devices read from a bundled JSON asset and sends a bind request for whichever one is
 * tapped. onCreate sets the layout and then calls onPrepare, which flattens the asset's groups
 * into one TimeWindowBindRequest per device name and refreshes the inner adapter. The adapter
 * reads the activity's devices list directly, so the list and the ListView stay in step only
 * through notifyDataSetChanged. A tap hands the request at that position to RequestSender. Its
 * callback, run on the UI thread, reports the outcome as a toast.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bind.TimeWindowBindRequest;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.IOUtils;

public class AliTimeWindowBindTestActivity extends BaseActivity {
    private static final String TAG = "AliTimeWindowBindTestActivity";

    private TextView infoView = null;
    private ListView deviceListView = null;
    private List<TimeWindowBindRequest> devices = new ArrayList<TimeWindowBindRequest>();
    /**
     * DeviceAdapter2 is a non-static inner class so it can read devices directly; this instance is
     * created at field initialisation, before the views exist.
     */
    private DeviceAdapter2 adapter = new DeviceAdapter2();

    private class DeviceAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click listener uses position instead, so code should not
            // rely on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given and inflates the row layout only for a new
            // view. The two text fields are looked up again on every call.
            View deviceView = convertView;
            if (deviceView == null) {
                deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ali_time_window_device_test_view, parent, false);
            }
            TextView deviceNameView = (TextView) deviceView.findViewById(R.id.view_device_name);
            TextView productKeyView = (TextView) deviceView.findViewById(R.id.view_product_key);
            TimeWindowBindRequest device = devices.get(position);
            deviceNameView.setText(device.getDeviceName());
            productKeyView.setText(device.getProductKey());
            return deviceView;
        }
    }

    /**
     * The request object from the list is passed as the request info unchanged, so its product key
     * and device name identify the device being bound.
     */
    private void bindDevice(TimeWindowBindRequest device) {
        RequestSender<TimeWindowBindRequest, Object> sender = new RequestSender<TimeWindowBindRequest, Object>();
        sender.setRequestInfo(device);
        sender.send(new RequestCallback<TimeWindowBindRequest, Object>() {
                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<TimeWindowBindRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<TimeWindowBindRequest> request, Exception e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(AliTimeWindowBindTestActivity.this.getString(R.string.bind_failure) + ":" + e.getMessage());
                    }

                    @Override
                    public boolean runOnUiThread() {
                        // Asks for the callbacks to run on the UI thread; both onFailure and
                        // onResponse show toasts.
                        return true;
                    }

                    @Override
                    public void onResponse(ApiRequest<TimeWindowBindRequest> request, IoTResult<Object> response) {
                        String bindTip = AliTimeWindowBindTestActivity.this.getString(R.string.bind_success);
                        // A response counts as success only when its code is exactly 200. Any
                        // other code, for example 401, shows the failure text joined with the
                        // server message.
                        if (200 != response.getCode()) {
                            bindTip = AliTimeWindowBindTestActivity.this.getString(R.string.bind_failure) + ":" +response.getMessage();
                        }
                        ToastHelper2.showToast(bindTip);
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Declared outside the try so the finally block can close it. closeQuietly also accepts
        // null, which covers the case where open() itself failed.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("ali_iot/time_window_device_list.json");
            BufferedSource bufferedSource = Okio.buffer(Okio.source(inputStream));
            String jsonString = bufferedSource.readUtf8();
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(jsonString);
            // A root that is not an array is ignored: no devices are added and the info text is
            // not updated. The expected shape, for example
            // [{"productKey":"pk","deviceNameList":["a","b"]}], yields two requests that both
            // carry product key pk.
            if (jsonElement != null && jsonElement.isJsonArray()) {
                JsonArray deviceListArray = jsonElement.getAsJsonArray();
                int size = deviceListArray.size();

                for (int i = 0; i < size; ++i) {
                    JsonObject deviceGroup = deviceListArray.get(i).getAsJsonObject();
                    // If productKey or deviceNameList is missing, get() returns null and the
                    // chained call throws. Only IOException is caught below, so such an entry
                    // aborts onPrepare and the devices added before it are kept.
                    String productKey = deviceGroup.get("productKey").getAsString();
                    JsonArray deviceNameList = deviceGroup.get("deviceNameList").getAsJsonArray();
                    int deviceCount = deviceNameList.size();

                    for (int j = 0; j < deviceCount; ++j) {
                        TimeWindowBindRequest device = new TimeWindowBindRequest();
                        device.setProductKey(productKey);
                        device.setDeviceName(deviceNameList.get(j).getAsString());
                        devices.add(device);
                    }
                }

                adapter.notifyDataSetChanged();
                // infoView must already have been set by initViews2 when this line runs.
                infoView.setText("device size: " + devices.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    protected void initViews2() {
        infoView = (TextView) findViewById(R.id.view_information);
        deviceListView = (ListView) findViewById(R.id.view_device_list);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeWindowBindRequest device = devices.get(position);
                bindDevice(device);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_time_window_bind_test);

        onPrepare();
    }
}
