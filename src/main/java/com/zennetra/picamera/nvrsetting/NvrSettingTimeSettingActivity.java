/*
 * Shows an NVR device's current time and time zone and offers three actions: open the date/time
 * picker, open the zone list, or push the phone's time and nearest zone to the device. The zone
 * table is loaded from a bundled JSON asset in onPrepare and shared by the sync and refresh paths,
 * which match device zone ids against it. Each onResume re-reads the device's time configuration,
 * so the values shown update after returning from either picker screen. A successful sync
 * refreshes them too.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.settings.device.TimeConfig;
import com.zennetra.picamera.settings.device.TimeZoneInfo;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class NvrSettingTimeSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NvrSettingTimeSettingActivity";

    private CommonSettingItemView2 deviceTimeItem;
    private CommonSettingItemView2 timeZoneItem;
    private TextView syncPhoneView;

    /**
     * Its time zone is replaced on each refresh with the device's zone, so the text shows the
     * device's wall-clock time rather than the phone's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private CameraInfo device;

    private List<TimeZoneInfo> timeZones;
    /**
     * Id of the device's current zone. It is set only after a refresh finds a matching entry,
     * stays 0 until then, and is passed to the zone picker.
     */
    private int timeZoneId = 0;

    @Override
    protected void onPrepare() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(iotId);

        timeZones = loadTimeZones();
    }

    @Override
    protected void initViews2() {
        bindViews();
        setupListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_time_setting);
        // Runs after the layout is set. onResume, which needs timeZones, comes later in the
        // activity lifecycle.
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceTime();
    }

    private void setupListeners() {
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingTimeSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private void syncPhoneTime() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        int rawOffset = timeZone.getRawOffset();
        // Offset in minutes with the sign flipped, the form compared against getOffset below; e.g.
        // UTC+8 gives 28,800,000 ms, which becomes -480. getRawOffset leaves out daylight saving.
        int offset = -rawOffset / 1000 / 60;
        int zoneId = -1;

        // pick the zone whose offset is closest to the phone's
        int minValue = Integer.MAX_VALUE;
        for (TimeZoneInfo zoneInfo : timeZones) {
            int zoneOffset = zoneInfo.getOffset();
            int diff = Math.abs(zoneOffset - offset);
            // The strict comparison keeps the first of several equally close zones. With an empty
            // list, zoneId stays -1 and is still sent.
            if (minValue > diff) {
                minValue = diff;
                zoneId = zoneInfo.getId();
            }
        }

        // Whole seconds of the same instant the offset was read from.
        long nowTimeSecs = calendar.getTimeInMillis() / 1000;

        NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);

        if (nvrDevice == null){
            return;
        }

        nvrDevice.setTimeZoneAndEpoch(zoneId, nowTimeSecs, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (response.isSuccess()){
                    ToastHelper2.showToast(getString(R.string.sync_success));


                    // Re-reads the device so the displayed time and zone reflect what it accepted.
                    refreshDeviceTime();
                }else {

                    ToastHelper2.showToast(getString(R.string.sync_failed));
                }
            }
        });
    }

    private void bindViews() {
        deviceTimeItem = findViewById(R.id.view_device_time);
        deviceTimeItem.setOnClickListener(this);

        timeZoneItem = findViewById(R.id.view_time_zone);
        timeZoneItem.setOnClickListener(this);

        syncPhoneView = findViewById(R.id.view_sync_phone);
        syncPhoneView.setOnClickListener(this);
    }

    /**
     * When the response parses, the zone id it reports is looked up in timeZones. An unknown id
     * leaves all views and timeZoneId unchanged.
     */
    public void refreshDeviceTime() {

        NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);

        if (nvrDevice == null){
            return;
        }

        nvrDevice.getTimeConfig(new ObjectPanelCallback<TimeConfig>() {
            @Override
            public Class<?> getType() {
                return TimeConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<TimeConfig> response) {
                if (response.isParseSuccess()) {
                    TimeConfig timeConfig = response.getData();
                    int timeZoneId = timeConfig.getTimeZone();
                    TimeZoneInfo currentTimeZone = null;
                    for (TimeZoneInfo timeZone : timeZones) {
                        if (timeZone.getId() == timeZoneId) {
                            currentTimeZone = timeZone;
                            break;
                        }
                    }

                    if (currentTimeZone == null) {
                        return;
                    }

                    NvrSettingTimeSettingActivity.this.timeZoneId = currentTimeZone.getId();

                    timeZoneItem.setOptionText(currentTimeZone.getName());

                    // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
                    TimeZone curTimeZone = TimeZone.getTimeZone(currentTimeZone.getZoneId());
                    dateFormat.setTimeZone(curTimeZone);
                    // epochSecs is widened to milliseconds before formatting; e.g. 0 in zone UTC
                    // formats as 1970-01-01 00:00:00.
                    String timeStr = dateFormat.format(timeConfig.getEpochSecs() * 1000L);

                    deviceTimeItem.setOptionText(timeStr);

                } else {
                    // A parse failure only logs, and the views keep their previous text.
                    AppLog.debug("ERROR", "onResponse: " + response.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.view_device_time:
                NvrSettingTimeActivity.start(this, this.device);
                break;
            case R.id.view_time_zone:
                // Passes the id from the last successful refresh, or 0 if none has succeeded.
                NvrSettingTimeZoneActivity.start(this, device, timeZoneId);
                break;
            case R.id.view_sync_phone:
                syncPhoneTime();
                break;
        }
    }

    /**
     * Any read error or JSON syntax error yields an empty list, so later loops simply find no
     * zone. The reader is closed in finally whether or not parsing succeeded.
     */
    public List<TimeZoneInfo> loadTimeZones() {

        Reader reader = null;
        try {
            reader = new InputStreamReader(getAssets().open("timezone/JGTimeZone.json"));

            Gson gson = new Gson();
            return gson.fromJson(reader, new TypeToken<List<TimeZoneInfo>>() {
            }.getType());

        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();

            return Collections.emptyList();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
