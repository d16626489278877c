/*
 * Lists the time zones handed over by the caller, with a check icon on the current one, and
 * applies a tapped zone to the camera. onPrepare reads the list, the index and the camera id from
 * the intent, builds the settings client and attaches the adapter; it uses listView, so initViews2
 * must have assigned it first. A tap sends the zone to the device. Only response code 200 records
 * the choice, returns RESULT_OK with the zone's English name and closes the screen; any other code
 * leaves the list open and shows a toast.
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
import com.zennetra.picamera.login.model.LocalTimeZone;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneSelectActivity extends BaseActivity {

    private static final String logTag = SettingTimeZoneSelectActivity.class.getSimpleName();

    private CameraInfo device = null;

    private ArrayList<LocalTimeZone> timeZones = null;
    private int selectedIndex = 0;

    private TimeZoneAdapter adapter;
    private ListView listView;

    private LoadingView loadingView;

    private CameraSettingsClient settingsApi;

    /**
     * position indexes the same timeZones list the adapter shows, so the zone sent is the one the
     * user tapped.
     */
    private void selectTimeZone(final int position){
        loadingView.setVisibility(View.VISIBLE);
        settingsApi.setDaylightTime(timeZones.get(position), new JsonPanelCallback(){
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(logTag,"setTimeZone, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                // If the screen is no longer started, the response is dropped: no result is set,
                // and the loading view is not hidden.
                if(!isStarted()){
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if(response.getCode() == 200){
                    // The index and the check icon are updated only after the device accepts the
                    // zone, never optimistically.
                    selectedIndex = position;
                    adapter.setSelectedPosition(selectedIndex);
                    Intent intent = new Intent();
                    // The caller matches this English name under "extra_timezone_name".
                    intent.putExtra("extra_timezone_name",timeZones.get(position).getNameEng());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    // On failure, a cancelled result is set so that closing the screen tells the
                    // caller nothing changed, and the user can tap another zone.
                    setResult(RESULT_CANCELED);
                    ToastHelper2.showToast(getString(R.string.setting_timezone_failed));
                }
            }
        },true);
    }

    /**
     * The list travels as a parcelable list extra, so LocalTimeZone must be Parcelable. The
     * request code comes from nextRequestCode(), which is why the caller treats any code other
     * than its two format codes as this result.
     */
    public static void launch(BaseActivity activity, CameraInfo device, ArrayList<LocalTimeZone> timeZones, int selectedIndex){
        Intent intent = new Intent(activity,SettingTimeZoneSelectActivity.class);
        intent.putExtra("extra_iot_id",device.getAliDeviceId());
        intent.putParcelableArrayListExtra("extra_timezone_list",timeZones);
        intent.putExtra("extra_timezone_id", selectedIndex);
        activity.startActivityForResult(intent, activity.nextRequestCode());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null){
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            timeZones = intent.getParcelableArrayListExtra("extra_timezone_list");
            // A missing index defaults to 0, the first zone.
            selectedIndex = intent.getIntExtra("extra_timezone_id", 0);

            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
        // The cast throws ClassCastException if the factory returns a different client type for
        // this camera.
        settingsApi = (CameraSettingsClient) DeviceFactory.createDevice(device);
        adapter = new TimeZoneAdapter(timeZones);
        listView.setAdapter(adapter);
        // setSelection scrolls the list to the current entry, and setSelectedPosition gives that
        // row the check icon.
        listView.setSelection(selectedIndex);
        adapter.setSelectedPosition(selectedIndex);
    }

    @Override
    protected void initViews2() {
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        listView = (ListView) findViewById(R.id.view_timezone_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTimeZone(position);
                UmengEventReporter.reportIpcSettingTimezoneClick(SettingTimeZoneSelectActivity.this);
            }
        });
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
        // Clears any subscriptions held in the inherited disposables collection when the screen
        // stops.
        disposables.clear();
    }

    /**
     * Shows the caller's list as it is; a null list yields zero rows, and selectedPosition marks
     * the single checked row.
     */
    private static class TimeZoneAdapter extends BaseAdapter{

        private List<LocalTimeZone> items;

        public TimeZoneAdapter(List<LocalTimeZone> items) {
            this.items = items;
        }

        private int selectedPosition = 0;
        public void setSelectedPosition(int position){
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, which is why the icon's selected state is set in both branches;
            // otherwise a reused row could keep a stale check.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone_select,parent,false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.view_timezone);
            ImageView rightIcon = (ImageView) convertView.findViewById(R.id.view_right_icon);
            // Rows show the localized name, while the result sent back to the caller carries
            // getNameEng, the name the caller matches on.
            nameView.setText(items.get(position).getLocalizedName());
            if (selectedPosition == position){
                rightIcon.setSelected(true);
            }else {
                rightIcon.setSelected(false);
            }
            return convertView;
        }
    }
}
