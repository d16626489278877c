/*
 * Debug screen that drives one device through two channels: the Ali IoT PanelDevice bound to the
 * device's iotId, and a CommonDevice built by DeviceFactory from a CameraInfo wrapper. start()
 * parks the DeviceEntity in TimedObjectCache and passes only the token, which onPrepare turns back
 * into the entity before either channel is built. onStart then initialises the panel device each
 * time the screen becomes visible. Click handlers query a detection config and log the typed
 * reply, open a settings screen for the camera looked up by iotId, or swap which debug layout is
 * showing. The back key goes from a debug layout to the quick-entry layout and only then closes
 * the screen.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.jco_dev.AliPanelDevice4JCP_JCO_T31_Activity;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.device.capacity.CapacityTask;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;
import com.zennetra.picamera.utils.TimedObjectCache;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 阿里物联网测试场景之一，套用阿里物联网标准的Panel接口连接T31设备，方便发送指令，进行功能测试与
 * 验证。
 */
public class AliPanelDevice_JCO_T31_Activity extends BaseActivity {
    private static final String TAG = "AliPanelDevice_JCO_T31_Activity";
    /**
     * Intent extra key under which start() stores the cache token, not the DeviceEntity itself.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private View quickEntryLayout = null;
    private View debugAliIotLayout = null;
    private View debugJcpLayout = null;
    private View debugSettingsLayout = null;
    /**
     * Holds the three debug layouts registered in initViews2. showPanel and onKeyDown iterate this
     * list, so a new debug layout must be added here to be hidden when another one is shown.
     */
    private List<View> debugLayouts = new ArrayList<View>();

    private DeviceEntity deviceInfo = null;
    /**
     * Created in onPrepare from the device's iotId and null before that; every raw panel call goes
     * through it.
     */
    private PanelDevice panelDevice = null;
    private CameraInfo device = null;
    /**
     * Typed command channel for the same device, obtained from DeviceFactory and cast to
     * CommonDevice; the cast throws if the factory returns another type for this CameraInfo.
     */
    private CommonDevice deviceService = null;
    private Handler handler = null;
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new JsonOrmExclusionStrategy())
            .create();

    private void initPanelDevice() {
        // The initialisation result arrives in onComplete and is only logged, so later panel calls
        // are issued whether or not it succeeded.
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                AppLog.debug(TAG, "initPanelDeviceOnClick, b: " + b + ", o --> " + o);
            }
        });
    }

    /**
     * Makes targetView the only visible layout: the quick-entry layout and every other debug
     * layout become INVISIBLE, which keeps their space in the layout rather than collapsing it as
     * GONE would.
     */
    private void showPanel(final View targetView) {
        quickEntryLayout.setVisibility(View.INVISIBLE);
        for (int i = 0, size = debugLayouts.size(); i < size; ++i) {
            View childView = debugLayouts.get(i);
            if (childView == targetView) continue;
            childView.setVisibility(View.INVISIBLE);
        }
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for other screens. The entity goes into TimedObjectCache and only the returned
     * token travels in the Intent, so onPrepare must be able to resolve that token or the screen
     * finishes at once.
     */
    public static void start(Context context, DeviceEntity deviceInfo) {
        String token = TimedObjectCache.getInstance().put(deviceInfo);
        Intent intent = new Intent(context, AliPanelDevice_JCO_T31_Activity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, token);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        String deviceToken = intent.getStringExtra(EXTRA_DEVICE_INFO);
        // Everything below dereferences deviceInfo, so the screen closes when the token from
        // start() no longer resolves here.
        deviceInfo = (DeviceEntity) TimedObjectCache.getInstance().pop(deviceToken);
        if (deviceInfo == null) {
            finish();
            return;
        }
        // CameraInfo is built from the entity first because DeviceFactory creates the service from
        // it. The PanelDevice is keyed by the same iotId, so both channels address one device.
        device = new CameraInfo(deviceInfo);
        deviceService = (CommonDevice) DeviceFactory.createDevice(device);
        panelDevice = new PanelDevice(deviceInfo.getIotIdValue());
    }

    @Override
    protected void initViews2() {
        quickEntryLayout = findViewById(R.id.layout_quick_entry);
        debugAliIotLayout = findViewById(R.id.layout_debug_ali_iot);
        debugJcpLayout = findViewById(R.id.layout_debug_jcp);
        debugSettingsLayout = findViewById(R.id.layout_debug_settings);

        debugLayouts.add(debugAliIotLayout);
        debugLayouts.add(debugJcpLayout);
        debugLayouts.add(debugSettingsLayout);
    }

    public void alarmAreaDetectOnClick(View view) {
        // Reads the rectangle-region config. runOnUiThread answers false here, as in the other
        // config queries below, so these callbacks only log and never touch views.
        deviceService.getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {
            @Override
            public Class<?> getType() {
                return MotionConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<MotionConfig> response) {
                AppLog.debug(TAG, "alarmAreaDetectOnClick response: " + response);
            }
        });
    }

    public void alarmHumanDetectOnClick(View view) {

        deviceService.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
            @Override
            public Class<?> getType() {
                return DetectConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<DetectConfig> response) {

            }
        });
    }

    public void alarmLineDetectOnClick(View view) {
        // The line-crossing query is typed as MotionAreaConfig, while the rectangle query above
        // uses MotionConfig. getType must name the same class as the generic parameter, or the
        // parsed reply will not be the class onResult expects.
        deviceService.getVgLineCfg(new ObjectPanelCallback<MotionAreaConfig>() {
            @Override
            public Class<?> getType() {
                return MotionAreaConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<MotionAreaConfig> response) {
                AppLog.debug(TAG, "alarmLineDetectOnClick response: " + response);
            }
        });
    }

    public void alarmMotionListOnClick(final View view) {
        // Motion-detect config query, parsed as BasicDetectConfig and only logged.
        deviceService.getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
            @Override
            public Class<?> getType() {
                return BasicDetectConfig.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<BasicDetectConfig> response) {
                AppLog.debug(TAG, "alarmMotionListOnClick reponse: " + response);
            }
        });
    }

    public void capacityTaskOnClick(View view) {
        // Uses the CameraInfo held in the app state for this iotId rather than the local device
        // field. CapacityTask runs on its own thread named "capacity", so its work stays off the
        // main thread.
        CameraInfo camInfo = App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue());
        Thread capbilityTask = new Thread(new CapacityTask(camInfo));
        capbilityTask.setName("capacity");
        capbilityTask.start();
    }

    public void debugAliIotOnClick(View view) {
        showPanel(debugAliIotLayout);
    }

    public void debugHumanDetectOnClick(View view) {
        showPanel(debugJcpLayout);
    }

    public void debugSettingAlarmTimeOnClick(View view) {
        // Each settings screen below looks the camera up again in the app state by iotId and
        // receives that instance; this one also passes 2 as its third argument.
        JSettingAlarmTimeActivity.start(this, App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue()), 2);
    }

    public void debugSettingAlarmVGLineOnClick(View view) {
        JVGLineVideoActivity.start(this, App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue()));
    }

    public void debugSettingAlarmVGRectOnClick(View view) {
        JVGRectVideoActivity.start(this, App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue()));
    }

    public void debugSettingHumanDetectOnClick(View view) {
        JHumanVideoActivity.start(this, App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue()));
    }

    public void debugSettingMotionDetectOnClick(View view) {
        JMotionVideoActivity.start(this, App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue()));
    }

    public void debugSettingOnClick(View view) {
        showPanel(debugSettingsLayout);
    }

    public void getJcpDevappoptOnClick(View view) {
        // Reads the device capability reply typed as a plain String and logs it.
        deviceService.getSkyCap(new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getType() {
                return String.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<String> response) {
                AppLog.debug(TAG, "getJcpDevappoptOnClick response: " + response);
            }
        });
    }

    public void getPropertiesOnClick(View view) {
        // Raw panel calls: the success flag and payload come back untyped in onComplete and are
        // only logged.
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                AppLog.debug(TAG, "getPropertiesOnClick(), b: " + b + ", o --> " + o);
            }
        });
    }

    public void getThingStatusOnClick(View view) {
        panelDevice.getStatus(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                AppLog.debug(TAG, "getTingStatusOnClick(), b: " + b + ", o --> " + o);
            }
        });
    }

    public void initPanelDeviceOnClick(View view) {
        initPanelDevice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_panel_device_jco_t31);
        handler = new Handler(Looper.getMainLooper());
        // Resolves the cache token and builds both device channels here, so they exist by the time
        // onStart calls initPanelDevice.
        onPrepare();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for both its down and up events, but only ACTION_DOWN acts. From the
        // quick-entry layout it closes the screen; otherwise it hides all debug layouts and
        // restores quick entry.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (quickEntryLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    for (int i = 0, size = debugLayouts.size(); i < size; ++i) {
                        View childView = debugLayouts.get(i);
                        childView.setVisibility(View.INVISIBLE);
                    }
                    quickEntryLayout.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from one of the settings screens, so
        // PanelDevice.init may be called several times on the same instance.
        initPanelDevice();
    }

    public void openJCPActivityOnClick(View view) {
        // Hands the same DeviceEntity to the JCP screen directly, not through a new cache token.
        AliPanelDevice4JCP_JCO_T31_Activity.launch(this, deviceInfo);
    }

    public void setAlarmDetectSensitiveLevelOnClick(View view) {
    }
}
