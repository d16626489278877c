/*
 * Lists the time zones from the bundled JSON asset and applies the tapped one to an NVR device.
 * The caller's zone id arrives as an extra and is used as the list position to scroll to and to
 * mark with a selected icon in the adapter. Tapping a row shows a loading view and sends that
 * row's zone id. A successful response closes the screen, while a failure hides the loading view
 * and shows a toast.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.settings.device.TimeZoneInfo;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class NvrSettingTimeZoneActivity extends BaseActivity {
    private CameraInfo device;

    private ListView listView;

    private List<TimeZoneInfo> timeZones;
    private TimeZoneAdapter adapter;
    private LoadingView loadingView;

    /**
     * Holds the incoming zone id, default 0, which is treated as a list index below.
     */
    private int selectedId = 0;

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        selectedId = intent.getIntExtra("extra_timezone_id", 0);
        device = App.getInstance().getAppState().getCameraById(iotId);

        timeZones = loadTimeZones();
        adapter = new TimeZoneAdapter(timeZones);
        // listView must already be bound by bindViews at this point; otherwise this dereference
        // fails.
        listView.setAdapter(adapter);

        // The zone id is used directly as the row index, so the row scrolled to and marked is the
        // one at that position in the asset list.
        listView.setSelection(selectedId);
        adapter.setSelectedPosition(selectedId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveTimeZone(position);
            }
        });
    }

    @Override
    protected void initViews2() {
        bindViews();
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_time_zone);
        onPrepare();
    }

    private void setupListeners() {
    }

    private void saveTimeZone(int position) {
        // position comes from the list click, so it is within the adapter's range.
        TimeZoneInfo item = adapter.getItem(position);

        NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);

        if (nvrDevice == null){
            return;
        }

        Log.d("TimeZoneLog", "saveTimeZone: " + item.getId());
        loadingView.setVisibility(View.VISIBLE);
        nvrDevice.setTimeZone(item.getId(), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                // The reply can arrive after the screen is gone. Returning early avoids touching
                // its views.
                if (isDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);

                // Only the response's own flag is checked here; the JcpResult body is not
                // inspected.
                if (response.isSuccess()){
                    finish();
                }else {

                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    public static void start(Context context, CameraInfo cameraInfo, int timeZoneId) {
        Intent intent = new Intent(context, NvrSettingTimeZoneActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_timezone_id", timeZoneId);
        context.startActivity(intent);
    }

    private void bindViews() {
        listView = findViewById(R.id.view_list);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * The reader is closed by try-with-resources. Only IOException yields an empty list; a JSON
     * syntax error is not caught here and reaches onPrepare.
     */
    public List<TimeZoneInfo> loadTimeZones() {

        try (Reader reader = new InputStreamReader(getAssets().open("timezone/JGTimeZone.json"))) {

            Gson gson = new Gson();
            return gson.fromJson(reader, new TypeToken<List<TimeZoneInfo>>() {
            }.getType());

        } catch (IOException e) {
            e.printStackTrace();

            return Collections.emptyList();
        }
    }

    /**
     * Adapter over the zone list that marks one row, by position, with a selected right-hand icon.
     */
    private static class TimeZoneAdapter extends BaseAdapter {

        private List<TimeZoneInfo> items;
        private int selectedPosition = 0;

        public TimeZoneAdapter(List<TimeZoneInfo> items) {
            this.items = items;
        }

        @Override
        public TimeZoneInfo getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        /**
         * Redraws the list so the icon moves to the new row.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, matching the position-based selection.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and a new row is inflated only when none is offered.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_timezone_select, parent, false);
            }

            TextView nameView = convertView.findViewById(R.id.view_timezone);
            ImageView rightIconView = convertView.findViewById(R.id.view_right_icon);

            TimeZoneInfo item = items.get(position);

            nameView.setText(item.getName());
            // Both branches are needed because a recycled row may still carry the selected state
            // from another position.
            if (selectedPosition == position) {
                rightIconView.setSelected(true);
            } else {
                rightIconView.setSelected(false);
            }
            return convertView;
        }
    }
}
