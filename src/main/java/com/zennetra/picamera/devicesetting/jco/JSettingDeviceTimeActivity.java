/*
 * Shows a camera's current time and time zone, opens a picker for either one, or pushes the
 * phone's time to the camera. On every resume it looks up the camera by the id passed in the
 * intent, builds a device handle and requests the device capacity in the background. Only after a
 * successful reply is the inner presenter created; it wires the three rows and fetches the
 * camera's time configuration. A bundled JSON zone list is used both to name the camera's zone and
 * to find the entry nearest the phone's offset when syncing. A successful sync runs the whole
 * preparation again, so the screen shows the camera's new values.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.encoder.TimeConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.settings.device.TimeZoneInfo;
import com.zennetra.picamera.net.device.CommonDevice;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The PlayerActions hooks showError, hideError and refreshUi are empty here, so visible state
 * comes only from the loading view, toasts and the presenter's replies.
 */
public class JSettingDeviceTimeActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = JSettingDeviceTimeActivity.class.getSimpleName();

    /**
     * Created in onPrepare from the looked-up camera and replaced each time onPrepare runs; every
     * time read and write goes through it.
     */
    private CommonDevice deviceApi;
    private DeviceTimePresenter deviceTimePresenter = null;

    private CommonSettingItemView2 timeView;
    private CommonSettingItemView2 timezoneView;
    private TextView synchronizeView;
    private LoadingView loadingView;

    /**
     * Zone id last reported by the camera, -1 until getTimeCfg answers; handed to the zone
     * selection screen when that row is tapped.
     */
    private int timezoneId = -1;

    private CameraInfo cameraInfo;

    private DeviceTimePresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new DeviceTimePresenter(deviceInfo);
    }

    /**
     * Only the camera's device id travels in the intent, under the key onPrepare reads back; the
     * CameraInfo is then looked up again from the app state.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingDeviceTimeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private void initPresenter(CommonDeviceCapacity deviceInfo) {
        deviceTimePresenter = createPresenter(deviceInfo);
        // Click listeners are attached before the time config request starts, so taps reach the
        // presenter while that reply is still pending.
        deviceTimePresenter.onFinish2();
        deviceTimePresenter.onStart4();
        loadingView.setVisibility(View.INVISIBLE);
    }
    @Override
    public void initViews() {
        // Uses loadingView, so updateControls must already have bound the views; the spinner stays
        // up until the capacity reply arrives.
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the screen is no longer started, the reply is dropped and the spinner
                        // is left showing; the next onResume runs onPrepare and asks again.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // The capacity request fills the camera's cloud state, which is read
                            // back here as the capacity object the presenter keeps.
                            initPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void onPrepare()
    {
        super.onPrepare();
        if (getIntent() != null) {
            String cameraId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(cameraId);      // 根据摄像头的IOTID 获取摄像头的信息：设备模式信息
            deviceApi = (CommonDevice) DeviceFactory.createDevice(cameraInfo);//根据设备类型去创建一个操作设备的对象
            showError();
            refreshUi();
            initViews();
        }
    }
    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_device_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preparation runs on every resume, so coming back from the time or zone picker queries
        // the camera again and refreshes both rows.
        onPrepare();
    }

    @Override
    public void updateControls() {
        timeView = findViewById(R.id.view_setting_device_time);
        timezoneView = findViewById(R.id.view_setting_select_timezone);
        synchronizeView = findViewById(R.id.view_setting_synchronize);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Exists only after a successful capacity reply; it reads and writes the device time through
     * the outer activity's deviceApi and views.
     */
    private class DeviceTimePresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity deviceInfo;
        public DeviceTimePresenter(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        private void applyNearestTimezone(List<TimeZoneInfo> list) {
            if (list == null || list.isEmpty()) {
                AppLog.warn(TAG, "requestSyncPhone: timezone list is empty");
                return;
            }

            // 获取当前手机系统时区
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = cal.getTimeZone();
            // getRawOffset is in milliseconds and leaves out daylight saving, so UTC+8 gives
            // 28800000 / 1000 / 60 = 480 minutes.
            int mins = timeZone.getRawOffset() / 1000 / 60;
            int minOffset = Integer.MAX_VALUE;
            int localZoneId = -1;
            for (TimeZoneInfo info : list) {
                // Entries are compared with the negated phone offset, so for UTC+8 an entry with
                // offset -480 scores 0; the strict greater-than keeps the first entry among equal
                // scores.
                int offset =  Math.abs(info.getOffset() - (-mins));
                if(minOffset > offset) {
                    minOffset = offset;
                    localZoneId = info.getId();
                }
            }

            // Epoch seconds do not depend on the zone, so the UTC time is sent together with the
            // chosen zone id.
            long epochSecond = cal.getTimeInMillis() / 1000;
            //大致匹配了当前手机时区，且读取了UTC时间
            deviceApi.setTimeZoneAndValue(localZoneId, epochSecond, new ResultBeanBase() {

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    if (response.isParseSuccess() && response.getData() != null) {
                        ToastHelper2.showToast(getString(R.string.sync_success));
                        // On success the whole screen is prepared again, which reads the camera's
                        // new time and zone back for display.
                        onPrepare();
                        return;
                    }

                    ToastHelper2.showToast(getString(R.string.sync_failed));
                }
            });
        }

        /**
         * Syncing starts by loading the zone list; the write to the camera happens in
         * applyNearestTimezone once the list arrives.
         */
        private void syncPhoneTime() {
            loadTimezoneList();
        }

        /**
         * The callback asks not to be run on the UI thread, so the zone name lookup, which reads
         * the asset file, happens first; only the two view updates are posted to the UI thread.
         */
        @Override
        public void onStart4() {
            // 获取当前camera的系统时区和时间详情
            deviceApi.getTimeCfg(new ObjectPanelCallback<TimeConfig>() {
                @Override
                public Class<TimeConfig> getType() {
                    return TimeConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<TimeConfig> response) {
                    if (response.isParseSuccess() && response.getData() != null) {
                        // Stored before the name lookup, so a tap on the zone row after this reply
                        // passes the camera's zone.
                        timezoneId = response.getData().getTimeZone();
                        String timezonName = getTimezoneName(response.getData().getTimeZone());
                        JSettingDeviceTimeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeView.setOptionText(response.getData().getTimeStr());
                                timezoneView.setOptionText(timezonName);
                            }
                        });

                    } else {
                        AppLog.warn(TAG, "getDeviceTimeInfo onResponse: " + response);
                    }
                }
            });
        }


        @Override
        public void onFinish2() {
            timeView.setOnClickListener(this);
            timezoneView.setOnClickListener(this);
            synchronizeView.setOnClickListener(this);
        }

        public void loadTimezoneList() {
            // Parses the bundled zone list on an io thread and delivers it on the main thread; a
            // read failure yields an empty list rather than an error, while an exception from
            // parsing reaches onError instead.
            Single.create(new SingleOnSubscribe<List<TimeZoneInfo>>() {
                @Override
                public void subscribe(SingleEmitter<List<TimeZoneInfo>> emitter) throws Exception {
                    try (InputStream is = getAssets().open("timezone/JGTimeZone.json");
                         Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                        Gson gson = new Gson();
                        List<TimeZoneInfo> mList = gson.fromJson(reader, new TypeToken<List<TimeZoneInfo>>(){}.getType());
                        emitter.onSuccess(mList);
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onSuccess(Collections.emptyList());
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<TimeZoneInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(List<TimeZoneInfo> list) {
                            // The file read can finish after the activity is gone; without this
                            // check the sync would still send a write to the camera.
                            if (isDestroyed()) {
                                return;
                            }
                            if (list.isEmpty()) {
                                AppLog.warn(TAG, "getTimezoneList: is empty");
                                return;
                            }

                            applyNearestTimezone(list);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * Reads and parses the whole asset again on each call and returns the first matching name;
         * it returns null when no entry has this id or the file cannot be read or parsed.
         */
        public String getTimezoneName(int timezoneId) {
            String name = null;
            Reader reader = null;
            try {
                InputStream is = getAssets().open("timezone/JGTimeZone.json");
                reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                Gson gson = new Gson();
                List<TimeZoneInfo> mList = gson.fromJson(reader, new TypeToken<List<TimeZoneInfo>>(){}.getType());
                for (TimeZoneInfo timezone: mList) {
                    if(timezoneId == timezone.getId())
                    {
                        // Returning from inside try still runs the finally block, so the reader is
                        // closed on this path too.
                        return timezone.getName();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return name;
        }

        @Override
        public void onClick(View view) {
            int clickId = view.getId();
            switch (clickId) {
                case R.id.view_setting_device_time:
                    JDeviceTimePickerActivity.start(JSettingDeviceTimeActivity.this, cameraInfo);
                    break;

                case R.id.view_setting_select_timezone:
                    // Passes the last zone id from getTimeCfg, or -1 if the camera has not
                    // answered yet.
                    JSettingTimeZoneSelectActivity.start(JSettingDeviceTimeActivity.this, cameraInfo, timezoneId);
                    break;

                case R.id.view_setting_synchronize:
                    syncPhoneTime();
                    break;
            }
        }
    }
}
