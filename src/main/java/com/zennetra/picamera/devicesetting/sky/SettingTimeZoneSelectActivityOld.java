/*
 * Shows a list of time zones passed in by the caller, marks the current one, and on a tap sends
 * the chosen zone to the camera through a settings client. start() packs the camera id, the zone
 * list and the current position into the intent. onPrepare() reads them back, builds the client
 * and binds the adapter; it uses timeZoneList, so initViews2() must have run first. A device reply
 * with code 200 returns the zone's name and position to the caller and closes the screen; any
 * other code cancels and shows a toast.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneSelectActivityOld extends BaseActivity {
    private static final String TAG = SettingTimeZoneSelectActivity.class.getSimpleName();
    private CameraSettingsClient settingsClient;
    private ListView timeZoneList;
    private TimeZoneAdapter adapter;
    private CameraInfo deviceInfo = null;
    private ArrayList<RegionItem> timeZones = null;
    private LoadingView loadingView;
    /**
     * Index into timeZones of the zone marked as current; it starts from the intent and changes
     * only after the device answers with code 200.
     */
    private int selectedPosition = 0;

    /**
     * The list mark does not move on the tap itself, only when the device confirms, so a failed
     * request leaves the old zone marked.
     */
    private void selectTimeZone(final int poistion) {
        loadingView.setVisibility(View.VISIBLE);
        settingsClient.setTimeZone(timeZones.get(poistion), new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.info(TAG, "setTimeZone, isSuccess:" + response.isSuccess()
                        + ",code:" + response.getCode());
                // If the screen is no longer started when the reply arrives, nothing is touched:
                // the loading view stays and no result is set.
                if (!isStarted()) return;
                loadingView.setVisibility(View.INVISIBLE);
                // Only the code decides success; isSuccess() is just logged. For example, code 500
                // sets RESULT_CANCELED and shows a toast, and the screen stays open for another
                // pick.
                if (response.getCode() == 200) {
                    selectedPosition = poistion;
                    adapter.setSelectedPosition(selectedPosition);

                    Intent data = new Intent();
                    // The caller gets the zone's name and its list position, as the same
                    // "extra_timezone_id" key carries a list position on the way in.
                    data.putExtra("extra_timezone_name", timeZones.get(poistion).getName());
                    data.putExtra("extra_timezone_id", poistion);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    ToastHelper2.showToast(getString(R.string.setting_timezone_failed));
                }
            }
        });
    }

    public static void start(BaseActivity activity, CameraInfo deviceInfo, ArrayList<RegionItem> timeZones, int position) {
        Intent i = new Intent(activity, SettingTimeZoneSelectActivityOld.class);
        // Only the camera id travels in the intent; onPrepare() looks the camera up again in the
        // app state by this id.
        i.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        i.putParcelableArrayListExtra("extra_timezone_list", timeZones);
        // This position becomes selectedPosition and is both scrolled to and marked.
        i.putExtra("extra_timezone_id", position);
        activity.startActivityForResult(i, activity.nextRequestCode());
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            Intent i = getIntent();
            String iot = i.getStringExtra("extra_iot_id");
            timeZones = i.getParcelableArrayListExtra("extra_timezone_list");
            // A missing extra falls back to 0, so the first row is marked.
            selectedPosition = i.getIntExtra("extra_timezone_id", 0);
            deviceInfo = App.getInstance().getAppState().getCameraById(iot);
        }
        // The cast needs the factory to return a CameraSettingsClient for this camera, otherwise a
        // ClassCastException is thrown here.
        settingsClient = (CameraSettingsClient) DeviceFactory.createDevice(deviceInfo);
        adapter = new TimeZoneAdapter(timeZones);
        timeZoneList.setAdapter(adapter);
        // setSelection scrolls the list so the current row is visible, while setSelectedPosition
        // makes the adapter draw its icon as selected.
        timeZoneList.setSelection(selectedPosition);
        adapter.setSelectedPosition(selectedPosition);
    }

    @Override
    protected void initViews2() {
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        timeZoneList = (ListView) findViewById(R.id.view_timezone_list);
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTimeZone(position);
                UmengEventReporter.reportIpcSettingTimezoneClick(SettingTimeZoneSelectActivityOld.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone_select);
        onPrepare();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    /**
     * Draws each zone as a row with its name and an icon whose selected state marks the single row
     * at selectedIndex.
     */
    private static class TimeZoneAdapter extends BaseAdapter {
        private List<RegionItem> timeZones;
        private int selectedIndex = 0;

        public TimeZoneAdapter(List<RegionItem> timeZones) {
            this.timeZones = timeZones;
        }

        public void setSelectedPosition(int position) {
            this.selectedIndex = position;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list instead of failing.
            return timeZones != null ? timeZones.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return timeZones != null ? timeZones.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the ListView has no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone_select, parent, false);
            }

            TextView txvName = convertView.findViewById(R.id.view_timezone);
            ImageView imgStatus = convertView.findViewById(R.id.view_right_icon);

            txvName.setText(timeZones.get(position).getName());
            // Both branches set the state because a recycled row may still carry the selected
            // state from a different position.
            if (this.selectedIndex == position) {
                imgStatus.setSelected(true);
            } else {
                imgStatus.setSelected(false);
            }
            return convertView;
        }
    }

}
