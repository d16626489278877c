/*
 * Edits a camera's time zone using a region list bundled as a JSON asset. onCreate installs the
 * layout and calls onPrepare, which finds the camera by the "extra_iot_id" extra, parses the asset
 * list and then requests the device properties. On success the row shows the name of the list
 * entry at the position given by the device's region id. Tapping the row opens the region picker
 * with the list and current index, and its result updates the row text and the index.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneActivityOld extends BaseActivity{

    /**
     * The tag is taken from SettingTimeZoneActivity, so this screen's log lines carry that class's
     * name.
     */
    private static final String logTag = SettingTimeZoneActivity.class.getSimpleName();

    private CameraInfo device = null;

    /**
     * A list position here doubles as a region id: showDeviceProperties indexes it with the id the
     * device reports.
     */
    private ArrayList<RegionItem> timeZones = null;
    private int selectedIndex = 0;

    private CommonSettingItemView2 timeZoneView;

    private LoadingView loadingView;

    private void loadDeviceProperties(){

        // Both callbacks below hide this indicator again; it uses loadingView, so initViews2 must
        // have run before onPrepare.
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(logTag,"initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                showDeviceProperties();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void launch(Context context,CameraInfo device){
        Intent intent = new Intent(context,SettingTimeZoneActivityOld.class);
        intent.putExtra("extra_iot_id",device.getAliDeviceId());
        context.startActivity(intent);
    }

    private void showDeviceProperties(){
        DeviceProperties propertyValue = (DeviceProperties)(device.getDeviceStatus());
        if (propertyValue != null){
            if (propertyValue.getNewTimeZone()!= null){
                RegionItem regionItem = propertyValue.getNewTimeZone().getValue();
                if (regionItem != null){
                    // The device's region id is used directly as a list index. For example, id 5
                    // shows the name of the sixth asset entry, and an id outside the list throws
                    // IndexOutOfBoundsException.
                    String tzName = timeZones.get(regionItem.getId()).getName();
                    timeZoneView.setOptionText(tzName);
                    selectedIndex = regionItem.getId();
                }
            }
        }else{
            AppLog.warn(logTag,"propertyValue is null");
        }

    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null){
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }

        // Parsed synchronously before the properties are requested, so the list is ready when
        // showDeviceProperties indexes it.
        timeZones = loadTimeZonesFromAssets();

        loadDeviceProperties();
    }

    @Override
    protected void initViews2() {

        loadingView = (LoadingView) findViewById(R.id.view_loading);

        timeZoneView = (CommonSettingItemView2) findViewById(R.id.view_time_zone);

        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingTimeZoneSelectActivityOld.start(SettingTimeZoneActivityOld.this, device, timeZones, selectedIndex);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone_old);
        onPrepare();
    }

    /**
     * Gson parses the asset as a JSON array of RegionItem, using a TypeToken to keep the generic
     * list type. try-with-resources closes the reader and the stream. On IOException the trace is
     * printed and the empty list created above is returned instead.
     */
    public ArrayList<RegionItem> loadTimeZonesFromAssets(){

        ArrayList<RegionItem> timeZones = new ArrayList<>();
        try (InputStream inputStream = this.getAssets().open("timezone/timezone.json");
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)){
            Gson gson = new Gson();
            Type listType = new TypeToken<List<RegionItem>>(){}.getType();
            timeZones = gson.fromJson(reader, listType);
        }catch (IOException e){
            e.printStackTrace();
        }
        return timeZones;
    }

    @Override
    public void onActivityResult2(BaseActivity callBackActivity, int requestCode, int resultCode, Intent data) {

        //没选择就返回不处理,选择之后处理逻辑;
        if (resultCode == RESULT_OK && data != null){

            String timeZone = data.getStringExtra("extra_timezone_name");
            // The picker's index is used when present; otherwise the current selectedIndex is
            // kept.
            selectedIndex = data.getIntExtra("extra_timezone_id",selectedIndex);
            timeZoneView.setOptionText(timeZone);

        }
    }
}
