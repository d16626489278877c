/*
 * Sends fixed text commands to one device through a PanelDevice created for that device's IoT id,
 * and logs each callback result. launch puts the DeviceEntity in TimedObjectCache and passes only
 * the cache id in the Intent. onCreate restores the entity from saved JSON when the screen is
 * recreated, then calls onPrepare, which pops the cache entry and creates the PanelDevice. onStart
 * initialises the panel device each time the screen becomes visible. Each button handler wraps its
 * command string in an RpcRequest for the "DataServicesByJCP" service. Results only reach the log;
 * nothing on screen changes.
 */
package com.zennetra.picamera.aliiot.jco_dev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;
import com.zennetra.picamera.utils.TimedObjectCache;

import java.lang.reflect.Modifier;

/**
 * 通过 PanelDevice 向设备发送 JCP 命令的测试页面
 */
public class AliPanelDevice4JCP_JCO_T31_Activity extends BaseActivity {

    private static final String TAG = "AliPanelDevice4JCP_JCO_T31_Activity";
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";
    private static final String STATE_DEVICE_INFO = "stateDeviceInfo";

    private DeviceEntity deviceInfo = null;
    private PanelDevice panelDevice = null;
    private Handler mainHandler = null;
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new JsonOrmExclusionStrategy())
            .create();

    /**
     * The Intent carries only the String id returned by the cache, not the entity itself;
     * onPrepare closes the screen if that id no longer resolves.
     */
    public static void launch(Context context, DeviceEntity deviceInfo) {
        String id = TimedObjectCache.getInstance().put(deviceInfo);
        Intent starter = new Intent(context, AliPanelDevice4JCP_JCO_T31_Activity.class);
        starter.putExtra(EXTRA_DEVICE_INFO, id);
        context.startActivity(starter);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        String id = getIntent().getStringExtra(EXTRA_DEVICE_INFO);
        // Expects the entry stored by launch under this id, unless a recreated screen already has
        // the device from its saved state. The cast and getIotIdValue below rely on it being a
        // DeviceEntity; the screen closes when the id no longer resolves.
        if (deviceInfo == null) {
            deviceInfo = (DeviceEntity) TimedObjectCache.getInstance().pop(id);
        }
        if (deviceInfo == null) {
            finish();
            return;
        }
        // panelDevice is only assigned on this path. The init call and every command handler
        // dereference it, so they depend on onPrepare having reached this line.
        panelDevice = new PanelDevice(deviceInfo.getIotIdValue());
    }

    @Override
    protected void initViews2() {

    }

    /**
     * onStart also calls this, passing the init button's view; the view argument is not read. Only
     * the success flag and payload are logged.
     */
    public void initPanelDeviceOnClick(View view) {
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                AppLog.debug(TAG, "initPanelDeviceOnClick(), b: " + b + ", o --> " + o);
            }
        });
    }

    /**
     * Each command handler sends one fixed command string through sendJCPCommand; for example,
     * this one sends "devappopt -act list".
     */
    public void getCapacityOnClick(View view) {
        sendJCPCommand("devappopt -act list");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is restored before onPrepare runs, so onPrepare skips the cache pop; the
        // cache entry was already popped when the screen was first created.
        if (savedInstanceState != null) {
            deviceInfo = new Gson().fromJson(savedInstanceState.getString(STATE_DEVICE_INFO), DeviceEntity.class);
        }
        setContentView(R.layout.activity_ali_panel_device4jcp_jco_t31);
        mainHandler = new Handler(Looper.getMainLooper());
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A plain Gson instance writes deviceInfo here, and onCreate reads it back with another
        // plain Gson of the same settings.
        outState.putString(STATE_DEVICE_INFO, new Gson().toJson(deviceInfo));
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, including a return from the background, so the panel device is
        // initialised again each time.
        initPanelDeviceOnClick(findViewById(R.id.view_init_panel));
    }

    public void searchWifiSsidOnClick(View view) {
        sendJCPCommand("wifilist -act list");
    }

    public void showHumanDetectOnClick(View view) {
        sendJCPCommand("humandetectcfg -act list");
    }

    public void showInfraredTypeOnClick(View view) {
        sendJCPCommand("lightcfg -act list");
    }

    public void showSdcardInfoOnClick(View view) {
        sendJCPCommand("devrecordcfg -act list");
    }

    public void skcapOnClick(View view) {
        sendJCPCommand("skycap -act list");
    }

    public void skycapHelperOnClick(View view) {

    }

    /**
     * The request holds the device's IoT id, the service identifier and the command under
     * "jcpParams", and its JSON form goes to invokeService. For example, searchWifiSsidOnClick
     * sends jcpParams = "wifilist -act list". The outcome is only logged.
     */
    private void sendJCPCommand(String jcpParams) {
        RpcRequest request = new RpcRequest();
        request.setIotId(deviceInfo.getIotIdValue());
        request.setIdentifier("DataServicesByJCP");
        request.putString("jcpParams", jcpParams);
        panelDevice.invokeService(request.toJsonString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                AppLog.debug(TAG, "sendJCPCommand(), b: " + b + ", o --> " + o);
            }
        });
    }
}
