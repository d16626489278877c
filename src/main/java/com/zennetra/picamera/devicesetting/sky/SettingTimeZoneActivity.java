/*
 * Shows and edits a camera's time zone, date format and hour format. onCreate installs the layout
 * and calls onPrepare, which finds the camera by the "extra_iot_id" extra, builds its settings
 * client and starts a chained load. The server's time-zone list is fetched first, then the device
 * properties are requested, and then the three rows are filled; the loading view stays up until
 * that chain ends or fails. Each row opens a picker, and onActivityResult2 routes the results by
 * request code. The timeZones list and selectedTimeZoneIndex are shared by the loader, the row
 * display and the time-zone picker launch.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CountryInfo;
import com.zennetra.picamera.bean.ScheduleTime;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.login.model.LocalTimeZone;
import com.zennetra.picamera.login.model.TimeZoneListResponse;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SettingTimeZoneActivity extends BaseActivity{

    /**
     * These two codes identify the date and hour picker results in onActivityResult2; a result
     * with any other request code is handled as a time-zone pick.
     */
    private static final int REQUEST_DATE_FORMAT = 0x110;
    private static final int REQUEST_TIME_FORMAT = 0x111;
    private static final String logTag = SettingTimeZoneActivity.class.getSimpleName();

    private CameraInfo device = null;

    /**
     * Replaced in full on each successful list load; it starts empty, so the picker gets an empty
     * list if it is opened before loading finishes.
     */
    private ArrayList<LocalTimeZone> timeZones = new ArrayList<LocalTimeZone>();
    /**
     * An index into timeZones, passed to the picker as the entry to highlight; it stays 0 until a
     * name match is found.
     */
    private int selectedTimeZoneIndex = 0;

    private CommonSettingItemView2 timeZoneView;
    private CommonSettingItemView2 dateFormatView;
    private CommonSettingItemView2 timeFormatView;

    private LoadingView loadingView;

    /**
     * The cast throws ClassCastException if DeviceFactory returns a different client type for this
     * camera.
     */
    private CameraSettingsClient settingsApi;

    /**
     * Second stage of the load, started only after the time-zone list arrives, so that
     * showDeviceProperties can match the device's zone against the list. Both outcomes hide the
     * loading view that loadTimeZones made visible.
     */
    private void loadDeviceProperties(){

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(logTag,"initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                // The rows are filled from device.getDeviceStatus(), not from the propertyValue
                // argument.
                showDeviceProperties();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The id goes under "extra_iot_id", the key onPrepare reads back.
     */
    public static void launch(Context context, CameraInfo device){
        Intent intent = new Intent(context,SettingTimeZoneActivity.class);
        intent.putExtra("extra_iot_id",device.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Converts the cached device properties into row text; each section is skipped when its
     * property or value is absent, and the rows then keep their layout defaults.
     */
    private void showDeviceProperties(){
        DeviceProperties propertyValue = (DeviceProperties)(device.getDeviceStatus());
        if (propertyValue != null){
            if (propertyValue.getDaylightTime()!= null){
                CountryInfo countryInfo = propertyValue.getDaylightTime().getValue();
                if (countryInfo != null){
                    timeZoneView.setOptionText(countryInfo.getNameEng());

                    // There is no break, so if several entries share the name (ignoring case) the
                    // last one wins; for example, names UTC, Tokyo, utc with device zone UTC give
                    // index 2. With no match, the index keeps its previous value.
                    for (int i = 0; i < timeZones.size(); i++){
                        if (countryInfo.getNameEng().equalsIgnoreCase(timeZones.get(i).getNameEng())){
                            selectedTimeZoneIndex = i;
                        }
                    }

                }
            }

            if (propertyValue.getDateTimeCfg() != null){
                ScheduleTime scheduleTime = propertyValue.getDateTimeCfg().getValue();

                if (scheduleTime != null){
                    // Device date codes 0, 1, 2 map to these three patterns, and any other code
                    // falls back to the first. The strings must stay identical to the picker list
                    // and to the switches in onActivityResult2, because the results are mapped
                    // back by string.
                    switch (scheduleTime.getDate()){
                        case 0:{
                            dateFormatView.setOptionText("YYYY/MM/DD");
                            break;
                        }
                        case 1:{
                            dateFormatView.setOptionText("DD/MM/YYYY");
                            break;
                        }
                        case 2:{
                            dateFormatView.setOptionText("MM/DD/YYYY");
                            break;
                        }
                        default:{
                            dateFormatView.setOptionText("YYYY/MM/DD");
                            break;
                        }
                    }
                    // Device code 1 means 24-hour and 0 means 12-hour; any other code is shown as
                    // 12.
                    switch (scheduleTime.getHour24()){
                        case 0:{
                            timeFormatView.setOptionText("12");
                            break;
                        }
                        case 1:{
                            timeFormatView.setOptionText("24");
                            break;
                        }
                        default:{
                            timeFormatView.setOptionText("12");
                            break;
                        }
                    }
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
            // The camera is looked up in the shared app state by the id from the intent, not taken
            // from the intent itself.
            device = App.getInstance().getAppState().getCameraById(deviceId);
            settingsApi = (CameraSettingsClient) DeviceFactory.createDevice(device);
        }

        // Runs even without an intent; loadTimeZones uses loadingView, so initViews2 must already
        // have assigned it.
        loadTimeZones();
    }

    @Override
    protected void initViews2() {

        loadingView = (LoadingView) findViewById(R.id.view_loading);

        timeZoneView = (CommonSettingItemView2) findViewById(R.id.view_time_zone);
        dateFormatView = (CommonSettingItemView2) findViewById(R.id.view_date_type);
        timeFormatView = (CommonSettingItemView2) findViewById(R.id.view_time_type);

        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the current list and index; the pick comes back through
                // onActivityResult2, where it falls into the final else branch.
                SettingTimeZoneSelectActivity.launch(SettingTimeZoneActivity.this, device, timeZones, selectedTimeZoneIndex);
            }
        });

        dateFormatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order here is only for display, because the result is mapped back to a code
                // by its string, not by its position.
                ArrayList<String> formats = new ArrayList<>();
                formats.add("YYYY/MM/DD");
                formats.add("DD/MM/YYYY");
                formats.add("MM/DD/YYYY");
                // The chosen string returns under "extra_result" with REQUEST_DATE_FORMAT; the
                // row's current text is passed so the picker can mark it.
                CommonListActivity.startFromActivity(SettingTimeZoneActivity.this,dateFormatView.getMainTitle(),dateFormatView.getOptionText(),formats,REQUEST_DATE_FORMAT);
            }
        });


        timeFormatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with dates, "12" and "24" must match the strings that onActivityResult2
                // switches on.
                ArrayList<String> formats = new ArrayList<>();
                formats.add("12");
                formats.add("24");
                CommonListActivity.startFromActivity(SettingTimeZoneActivity.this,timeFormatView.getMainTitle(),timeFormatView.getOptionText(),formats,REQUEST_TIME_FORMAT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone);
        // onPrepare is called after setContentView, so views exist when the load begins.
        onPrepare();
    }

    /**
     * Fetches on the io scheduler and delivers on the Android main thread, so the callbacks can
     * touch views directly. The subscription is added to the inherited disposables collection.
     */
    public void loadTimeZones(){
        loadingView.setVisibility(View.VISIBLE);
        RetrofitClients.getDnsApi().getTimeZoneList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TimeZoneListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TimeZoneListResponse value) {
                        // Only code 200 counts as success. On any other code the list keeps its
                        // previous contents, device properties are not requested and no toast is
                        // shown.
                        if(200 == value.getCode()){

                            timeZones.clear();
                            timeZones.addAll(value.getData());

                            loadDeviceProperties();

                        }else{
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure ends the chain here: the device properties are never
                        // requested and the rows keep their defaults.
                        AppLog.info(logTag, "onError :" + e.getMessage());
                        e.printStackTrace();
                        String errorMsg = getString(R.string.network_error);
                        ToastHelper2.showToast(errorMsg);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult2(BaseActivity callBackActivity, int requestCode, int resultCode, Intent data) {
        //没选择就返回不处理,选择之后处理逻辑;
        if (resultCode == RESULT_OK && data != null) {
            // A new date format is sent together with the current hour format, because setDateTime
            // takes both. For example, picking "DD/MM/YYYY" while the hour row shows "24" sends
            // setDateTime(1, 1).
            if(requestCode == REQUEST_DATE_FORMAT){
                String option = data.getStringExtra("extra_result");
                int type = 0;
                dateFormatView.setOptionText(option);
                // Switching on a null String throws NullPointerException, so the picker must
                // return a non-null "extra_result". An unlisted string leaves the type at 0.
                switch (option){
                    case "YYYY/MM/DD" :{
                        type = 0;
                        break;
                    }
                    case "DD/MM/YYYY" :{
                        type = 1;
                        break;
                    }
                    case "MM/DD/YYYY" :{
                        type = 2;
                        break;
                    }
                }
                // If the hour row holds neither "12" nor "24", for example an unset row, the code
                // defaults to 1 (24-hour).
                int hours = 1;
                String hoursOption = timeFormatView.getOptionText();
                switch (hoursOption){
                    case "12" :{
                        hours = 0;
                        break;
                    }
                    case "24" :{
                        hours = 1;
                        break;
                    }
                }
                // The row already shows the new choice before the request is sent, and the empty
                // dispatchResponse means the device's reply does not change it.
                settingsApi.setDateTime(type, hours, new JsonPanelCallback(){
                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                    }
                });
            }else if(requestCode == REQUEST_TIME_FORMAT){
                // Mirrors the date branch with the roles swapped. For example, picking "12" while
                // the date row shows "MM/DD/YYYY" sends setDateTime(2, 0), and an unlisted date
                // text falls back to type 0.
                String option = data.getStringExtra("extra_result");
                int hours = 1;
                timeFormatView.setOptionText(option);
                switch (option){
                    case "12" :{
                        hours = 0;
                        break;
                    }
                    case "24" :{
                        hours = 1;
                        break;
                    }
                }
                int type = 0;
                String dateOption = dateFormatView.getOptionText();
                switch (dateOption){
                    case "YYYY/MM/DD" :{
                        type = 0;
                        break;
                    }
                    case "DD/MM/YYYY" :{
                        type = 1;
                        break;
                    }
                    case "MM/DD/YYYY" :{
                        type = 2;
                        break;
                    }
                }
                settingsApi.setDateTime(type, hours, new JsonPanelCallback(){
                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse response) {
                    }
                });


            }else{
                // The picker has already sent the zone to the device before it returns RESULT_OK,
                // so this branch only syncs the index, with the same last-match rule, and the row
                // text.
                String timeZoneName = data.getStringExtra("extra_timezone_name");
                for (int i = 0; i < timeZones.size(); i++){
                    if (timeZoneName.equalsIgnoreCase(timeZones.get(i).getNameEng())){
                        selectedTimeZoneIndex = i;
                    }
                }
                timeZoneView.setOptionText(timeZoneName);
            }
        }
    }
}
