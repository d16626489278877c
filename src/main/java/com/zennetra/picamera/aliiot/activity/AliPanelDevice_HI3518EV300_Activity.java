/*
 * Hosts a screen of test buttons for one camera device: most public ...OnClick methods fire a
 * single cloud, panel or device-client request and log or toast the result. The device arrives
 * through TimedObjectCache: start caches the DeviceEntity and passes only its id in the intent,
 * onCreate calls onPrepare to pop it back, and onSaveInstanceState caches it again for a recreated
 * activity. Requests go out mainly through RequestSender with a typed RequestCallback, the IoT API
 * client with raw paths, a PanelDevice that is initialised before invokeService or getProperties,
 * and a CameraSettingsClient taken from DeviceFactory by product key. Blocking calls run on new
 * threads, and callbacks that touch the UI either ask for the main thread through runOnUiThread or
 * post to mainHandler.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.download.DownloadCallback;
import com.sky.clientcommon.download.DownloadTask;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.bean.alarm.RecordListPage;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.plan.ServicePlan;
import com.zennetra.picamera.cloudvideo.CloudRecordDownload;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.device.capacity.CapacityTask;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.DoubleProperty;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.apirequest.GetByAccountAndDevRequest;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.api.storage.CloudFileGetRequest;
import com.zennetra.picamera.api.storage.PresentedConsumeRequest;
import com.zennetra.picamera.api.storage.PresentedGetRequest;
import com.zennetra.picamera.api.storage.RecordQueryRequest;
import com.zennetra.picamera.property.DeleteExtendedPropertyRequest;
import com.zennetra.picamera.property.GetExtendedPropertyRequest;
import com.zennetra.picamera.property.SetExtendedPropertyRequest;
import com.zennetra.picamera.api.plan.RecordPlanByIotIdRequest;
import com.zennetra.picamera.api.plan.RecordPlanQueryRequest;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * description：HI3518 EV300 摄像头示例。
 */
public class AliPanelDevice_HI3518EV300_Activity extends BaseActivity {

    private static final String logTag = "AliPanelDevice_HI3518EV300_Activity";

    /**
     * Names the intent extra that holds the TimedObjectCache id for the device, not the
     * DeviceEntity itself; start writes it, onPrepare reads it and onSaveInstanceState rewrites
     * it.
     */
    private static final String extraDeviceInfoKey = "extra_device_info";

    /**
     * Device under test, restored in onPrepare; most click handlers read its iotId or product key,
     * so it has to be set before the layout's buttons are used.
     */
    private DeviceEntity deviceInfo = null;

    /**
     * Shared panel handle created in onPrepare but not initialised there; queryMonthRecordOnClick
     * initialises it before its call, and invokeNotDefineServiceOnClick replaces it with a
     * separately initialised instance before invokeNotDefineService reads it.
     */
    private PanelDevice panelDevice = null;

    /**
     * Main-looper handler created in onCreate; the unbind callbacks post through it to show toasts
     * and finish the activity from whatever thread the IoT client calls back on.
     */
    private Handler mainHandler = null;

    /**
     * Gson for the debug dumps: static and final fields are left out of the output, along with
     * anything the JsonOrmExclusionStrategy rejects. queryRecordTask builds its own Gson instead,
     * so its record lines include nulls.
     */
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

    /**
     * Parses the device ability property, a JSON object in text form, and logs its version and
     * model strings followed by every other key whose value reads as an integer. A number is taken
     * with getAsInt and a string only if, after trimming, it is all digits; so {"zoom":3,"ir":" 2
     * ","neg":"-1","on":true} yields zoom=3 and ir=2, while neg fails the digit pattern and on is
     * neither number nor string. A missing property, empty text or non-object root returns early.
     */
    private void debugDeviceAbility(DeviceProperties deviceProperties) {
        AppLog.debug(logTag, "=================begin of debugDeviceAbility====================");
        try {
            GenericProperty<String> deviceAbilityItem = deviceProperties.getDeviceAbility();
            if (deviceAbilityItem == null) {
                AppLog.debug(logTag, "deviceAbilityItem: null");
                return;
            }
            String abilityText = deviceAbilityItem.getValue();
            if (TextUtils.isEmpty(abilityText)) {
                AppLog.debug(logTag, "abilityText is empty");
                return;
            }
            JsonParser jsonParser = new JsonParser();
            // Text that is not valid JSON makes Gson throw JsonSyntaxException, which the catch
            // below turns into a stack trace; the finally still prints the end marker, just as it
            // does after each early return.
            JsonElement rootElement = jsonParser.parse(abilityText);
            if (!rootElement.isJsonObject()) {
                AppLog.debug(logTag, "rootElement is not a json object");
                return;
            }
            final JsonObject rootObject = rootElement.getAsJsonObject();
            // version
            JsonElement versionElement = rootObject.get("version");
            // A missing or non-string version is only logged and the method goes on; the same
            // holds for model below.
            if (versionElement == null) {
                AppLog.debug(logTag, "version element is null");
            } else {
                if (!versionElement.isJsonPrimitive() || !versionElement.getAsJsonPrimitive().isString()) {
                    AppLog.debug(logTag, "version invalid json type. element --> " + versionElement.toString());
                } else {
                    AppLog.debug(logTag, "version: " + versionElement.getAsString());
                }
            }
            // model
            JsonElement modelElement = rootObject.get("model");
            if (modelElement == null) {
                AppLog.debug(logTag, "model element is null");
            } else {
                if (!modelElement.isJsonPrimitive() || !modelElement.getAsJsonPrimitive().isString()) {
                    AppLog.debug(logTag, "model invalid json type. element --> " + modelElement.toString());
                } else {
                    AppLog.debug(logTag, "model: " + modelElement.getAsString());
                }
            }
            // 遍历所有元素
            Map<String, Integer> abilityMap = new ArrayMap<>();
            Set<Map.Entry<String, JsonElement>> entrySet = rootObject.entrySet();
            for (Map.Entry<String, JsonElement> item : entrySet) {
                // version and model were already logged above, so they are kept out of the integer
                // map.
                if (TextUtils.equals("version", item.getKey())) {
                    continue;
                }
                if (TextUtils.equals("model", item.getKey())) {
                    continue;
                }
                JsonElement element = item.getValue();
                // Objects, arrays and JSON null values are not primitives, so they are skipped
                // with a log line.
                if (!element.isJsonPrimitive()) {
                    AppLog.debug(logTag, "foreach failed. element is not json primitive. key: " + item.getKey()
                            + ", element --> " + element.toString());
                    continue;
                }
                if (element.getAsJsonPrimitive().isNumber()) {
                    // A fractional number is truncated by getAsInt, so 2.9 is stored as 2.
                    int value = element.getAsInt();
                    abilityMap.put(item.getKey(), value);
                    continue;
                }
                if (!element.getAsJsonPrimitive().isString()) {
                    AppLog.debug(logTag, "foreach failed. element is not number or string. key: " + item.getKey()
                            + ", element --> " + element.toString());
                    continue;
                }
                String elementValue = element.getAsString();
                // The pattern admits only unsigned digits, so "-5", "1.0" and "" are skipped,
                // while trim lets " 7 " through and it is stored as 7.
                if (elementValue == null || !elementValue.trim().matches("\\d+")) {
                    AppLog.debug(logTag, "foreach failed. element is not an integer. key: " + item.getKey()
                            + ", element --> " + element.toString());
                    continue;
                }
                abilityMap.put(item.getKey(), Integer.parseInt(elementValue.trim()));
            }
            // If nothing survived the filtering, the dump ends with just the empty-map line.
            if (abilityMap.size() <= 0) {
                AppLog.debug(logTag, "abilityMap is empty");
                return;
            }
            AppLog.debug(logTag, "abilityMap size: " + abilityMap.size());
            Set<Map.Entry<String, Integer>> ablilityEntrySet = abilityMap.entrySet();
            for (Map.Entry<String, Integer> item : ablilityEntrySet) {
                AppLog.debug(logTag, "key: " + item.getKey() + ", value: " + item.getValue());
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } finally {
            AppLog.debug(logTag, "=================end of debugDeviceAbility====================");
        }
    }

    /**
     * Serialises the storage property as a whole but the time zone only through getValue, so the
     * time-zone line shows just the RegionItem and not the property's timestamp.
     * getPropertiesOnClick runs this on the fetched properties and again, through
     * debugPropertyValueCopy, on a copy.
     */
    private void debugPropertyValue(DeviceProperties deviceProperties) {
        AppLog.debug(logTag, "==============begin of debugPropertyValue=============");
        // 判断哪些属性是有值的，哪些属性是没有值的
        debugAlarmNotifyPlan(deviceProperties);
        AppLog.debug(logTag, "StorageRemainCapacity --> "
                + gson.toJson(deviceProperties.getStorageRemainCapacity(), DoubleProperty.class));
        AppLog.debug(logTag, "TimeZone --> " + gson.toJson(deviceProperties.getNewTimeZone().getValue(), RegionItem.class));
        AppLog.debug(logTag, "==============end of debugPropertyValue=============");
    }

    private void debugPropertyValueCopy(DeviceProperties deviceProperties) {
        AppLog.debug(logTag, "==============begin of debugPropertyValueCopy=============");
        // Runs the same dump against a fresh DeviceProperties filled by copyFrom, so comparing
        // this block with the one before shows which values copyFrom carries over; the markers
        // here wrap the nested begin and end lines of debugPropertyValue.
        DeviceProperties copy = new DeviceProperties();
        copy.copyFrom(deviceProperties);
        debugPropertyValue(copy);
        AppLog.debug(logTag, "==============end of debugPropertyValueCopy=============");
    }

    /**
     * Builds one log entry for the alarm notify plan: the property's timestamp, then the array
     * length and one gson line per TimePeriod. With two periods the text reads "AlarmNotifyPlan
     * time: T. value: length: 2", a newline, "[0] --> {...}", a newline, "[1] --> {...}" and a
     * trailing newline; a null property or null array ends the text early instead.
     */
    private void debugAlarmNotifyPlan(DeviceProperties properties) {
        AppLog.debug(logTag, "debugPropertyValueOfAlarmNotifyPlan");
        StringBuilder logBuilder = new StringBuilder();
        if (properties.getAlarmNotifyPlan() == null) {
            logBuilder.append("AlarmNotifyPlan: null");
        } else {
            GenericProperty<TimePeriod[]> alarmNotifyPlanItem = properties.getAlarmNotifyPlan();
            logBuilder.append("AlarmNotifyPlan time: ");
            logBuilder.append(alarmNotifyPlanItem.getTimestamp());
            if (alarmNotifyPlanItem.getValue() == null) {
                logBuilder.append(", value: null");
            } else {
                logBuilder.append(". value: length: ");
                logBuilder.append(alarmNotifyPlanItem.getValue().length);
                logBuilder.append("\n");
                for (int i = 0; i < alarmNotifyPlanItem.getValue().length; i++) {
                    TimePeriod item = alarmNotifyPlanItem.getValue()[i];
                    // The length line already ends in a newline, so the separator is added only
                    // before entries after the first, which keeps blank lines out of the list.
                    if (i > 0) {
                        logBuilder.append("\n");
                    }
                    logBuilder.append("[");
                    logBuilder.append(i);
                    logBuilder.append("] --> ");
                    logBuilder.append(gson.toJson(item, TimePeriod.class));
                }
                logBuilder.append("\n");
            }
        }
        AppLog.debug(logTag, logBuilder.toString());
    }

    /**
     * Sends a service call built by hand as JSON: an identifier string, this device's iotId and an
     * args object with one name field. It uses the panelDevice field without initialising it, so
     * it relies on invokeNotDefineServiceOnClick having just stored an initialised device there;
     * the outcome is only logged.
     */
    private void invokeNotDefineService() {
        JsonObject rootObject = new JsonObject();
        rootObject.addProperty("identifier", "hello world");
        rootObject.addProperty("iotId", deviceInfo.getIotIdValue());
        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("name", "123");
        rootObject.add("args", argsObject);
        String param = rootObject.toString();
        panelDevice.invokeService(param, new IPanelCallback() {
            @Override
            public void onComplete(boolean bSuc, Object o) {
                AppLog.debug(logTag, "invokeNotDefineService(), request complete," + bSuc + ", o --> " + o);
            }
        });
    }

    /**
     * Starts one named thread that creates its own PanelDevice, initialises it and then reads all
     * properties. The log prints both the requesting thread's name and the thread the properties
     * callback runs on, so parallel runs started by multiThreadGetPropertiesOnClick can be told
     * apart and their callback threads compared.
     */
    private void multiThreadGetProperties(final String threadName) {
        AppLog.debug(logTag, "multiThreadGetProperties threadName: " + threadName);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each thread makes its own PanelDevice for the same iotId instead of using the
                // shared field, so the ten threads never touch one common handle.
                final PanelDevice device = new PanelDevice(deviceInfo.getIotIdValue());
                device.init(AliPanelDevice_HI3518EV300_Activity.this, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean bSuc, Object o) {
                        device.getProperties(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean isSuccess, Object props) {
                                AppLog.debug(logTag, "getPanelGetPropertiesOnClick getProps(), threadName: "
                                        + threadName + " current threadName: " + Thread.currentThread().getName()
                                        + " request complete," + isSuccess + ", o --> "
                                        + DebugUtils.objectToString(props));
                            }
                        });
                    }
                });
            }
        };
        thread.setName(threadName);
        thread.start();
    }

    /**
     * Opens this screen for a device: the DeviceEntity is stored in TimedObjectCache and only the
     * returned id travels in the intent, so the entity itself is not put into the extras.
     * onPrepare reads that id back to recover it.
     */
    public static void start(Context context, DeviceEntity deviceInfo) {
        String cacheId = TimedObjectCache.getInstance().put(deviceInfo);
        Intent intent = new Intent(context, AliPanelDevice_HI3518EV300_Activity.class);
        intent.putExtra(extraDeviceInfoKey, cacheId);
        context.startActivity(intent);
    }

    /**
     * Asks the cloud to unbind this device, identified by product key and device name rather than
     * iotId, through the IoT API client with iotAuth. Both callbacks hop to mainHandler before
     * touching the UI; a failure toasts its message, while reaching onResponse toasts success and
     * closes the screen, the response code being only logged.
     */
    private void unbindDevice(DeviceEntity deviceEntity) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", deviceEntity.getProductKeyValue());
        params.put("deviceName", deviceEntity.getDeviceName());
        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/subdevice/unbind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                AppLog.debug(logTag, "onFailure e: " + e.getMessage());
                // The message is copied into a final local so the posted Runnable can read it
                // after this callback returns.
                final String errMessage = e.getMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(AliPanelDevice_HI3518EV300_Activity.this.getString(R.string.unbind_failure)
                                + ":" + errMessage);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                AppLog.debug(logTag, "code: " + ioTResponse.getCode() + ", data: "
                        + DebugUtils.objectToString(ioTResponse.getData()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(AliPanelDevice_HI3518EV300_Activity.this.getString(R.string.unbind_success));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Restores the device from the cache id in the intent and creates the shared PanelDevice for
     * its iotId; the handle is not initialised here, so code that uses panelDevice initialises it
     * or swaps in an initialised one first.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        String cacheId = getIntent().getStringExtra(extraDeviceInfoKey);
        // The cast expects the entry under this id to be the DeviceEntity cached by start or by
        // onSaveInstanceState.
        deviceInfo = (DeviceEntity) TimedObjectCache.getInstance().pop(cacheId);
        panelDevice = new PanelDevice(deviceInfo.getIotIdValue());
    }

    /**
     * Caches deviceInfo again and stores the new id on the intent, so onPrepare in a recreated
     * activity gets an id for the current device rather than the one it read at startup.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getIntent().putExtra(extraDeviceInfoKey, TimedObjectCache.getInstance().put(deviceInfo));
    }

    /**
     * Nothing is set up here; the screen's views come entirely from the layout inflated in
     * onCreate.
     */
    @Override
    protected void initViews2() {

    }

    /**
     * Looks up the CameraInfo held in app state for this iotId and runs a CapacityTask for it on a
     * thread named "capacity", keeping that work off the main thread.
     */
    public void capacityTaskOnClick(View view) {
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceInfo.getIotIdValue());
        CapacityTask capacityTask = new CapacityTask(cameraInfo);
        Thread thread = new Thread(capacityTask);
        thread.setName("capacity");
        thread.start();
    }

    /**
     * Asks the cloud to consume the presented cloud-storage package for this device with the
     * default plan enabled. Every callback is empty; runOnUiThread returns false, so nothing is
     * sent to the main thread, and getDataType names ServicePlan as the type for the response
     * data.
     */
    public void consumeCloudStoragePackagePresentedOnClick (View view) {
        PresentedConsumeRequest requestInfo = new PresentedConsumeRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        // 设置默认的套餐
        requestInfo.setEnableDefaultPlan(true);
        new RequestSender<PresentedConsumeRequest, ServicePlan>().setRequestInfo(requestInfo).send(
                new RequestCallback<PresentedConsumeRequest, ServicePlan>() {
                    @Override
                    public void onTimeout(ApiRequest<PresentedConsumeRequest> apiRequest) {

                    }

                    @Override
                    public void onFailure(ApiRequest<PresentedConsumeRequest> apiRequest, Exception exception) {

                    }

                    @Override
                    public void onResponse(ApiRequest<PresentedConsumeRequest> apiRequest,
                                           IoTResult<ServicePlan> response) {

                    }

                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public Class<ServicePlan> getDataType() {
                        return ServicePlan.class;
                    }
                }
        );
    }

    /**
     * Deletes every row of the device-capacity table through the DAO, for all devices and not only
     * the one shown on this screen.
     */
    public void deleteCapacityOnClick(View view) {
        App.getInstance().getDaoSession().getTbDeviceCapacityInfoDao().deleteAll();
    }

    /**
     * Deletes the extended property under the same data key that setExtendedPropertyOnClick writes
     * and getExtendedPropertyOnClick reads, so the three buttons act on one entry; success and
     * failure are only logged and a timeout is ignored.
     */
    public void deleteExtendedPropertyOnClick(View view) {
        RequestSender<DeleteExtendedPropertyRequest, Object> rs = new RequestSender<DeleteExtendedPropertyRequest,
                Object>();
        DeleteExtendedPropertyRequest deleteExtendedPropertyRequest = new DeleteExtendedPropertyRequest();
        deleteExtendedPropertyRequest.setIotId(deviceInfo.getIotIdValue());
        deleteExtendedPropertyRequest.setDataKey("keyHello");
        rs.setRequestInfo(deleteExtendedPropertyRequest).send(new RequestCallback<DeleteExtendedPropertyRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<DeleteExtendedPropertyRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<DeleteExtendedPropertyRequest> apiRequest, Exception exception) {
                AppLog.debug(logTag, "error mesage: " + exception.getMessage());
            }

            @Override
            public void onResponse(ApiRequest<DeleteExtendedPropertyRequest> apiRequest, IoTResult<Object> response) {
                AppLog.debug(logTag, "response --> " + response);
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    /**
     * Requests the account-and-device record for this iotId, typed as DeviceEntity; every callback
     * is empty, so the reply is not used here.
     */
    public void getByAccountAndDeviceOnClick(View view) {
        RequestSender<GetByAccountAndDevRequest, DeviceEntity> rs = new RequestSender<GetByAccountAndDevRequest,
                DeviceEntity>();
        GetByAccountAndDevRequest requestInfo = new GetByAccountAndDevRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        rs.setRequestInfo(requestInfo).send(new RequestCallback<GetByAccountAndDevRequest, DeviceEntity>() {
            @Override
            public void onTimeout(ApiRequest<GetByAccountAndDevRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<GetByAccountAndDevRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<GetByAccountAndDevRequest> apiRequest, IoTResult<DeviceEntity> response) {

            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<DeviceEntity> getDataType() {
                return DeviceEntity.class;
            }
        });
    }

    /**
     * Reads the extended property under the shared test key and logs the IoTResult together with
     * its data; runOnUiThread returns false, so the logging is not dispatched to the main thread.
     */
    public void getExtendedPropertyOnClick(View view) {
        RequestSender<GetExtendedPropertyRequest, String> rs = new RequestSender<GetExtendedPropertyRequest, String>();
        GetExtendedPropertyRequest getExtendedPropertyRequest = new GetExtendedPropertyRequest();
        getExtendedPropertyRequest.setIotId(deviceInfo.getIotIdValue());
        getExtendedPropertyRequest.setDataKey("keyHello");
        rs.setRequestInfo(getExtendedPropertyRequest).send(new RequestCallback<GetExtendedPropertyRequest, String>() {
            @Override
            public void onTimeout(ApiRequest<GetExtendedPropertyRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<GetExtendedPropertyRequest> apiRequest, Exception exception) {
                AppLog.debug(logTag, "error message: " + exception.getMessage());
            }

            @Override
            public void onResponse(ApiRequest<GetExtendedPropertyRequest> apiRequest, IoTResult<String> response) {
                AppLog.debug(logTag, "response --> " + response + ", data: " + response.getData());
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }
        });
    }

    /**
     * Queries the pan-tilt position through the device client for this product key; the cast
     * expects DeviceFactory to hand back a CameraSettingsClient, and the PtzLocation result is
     * discarded.
     */
    public void getPTZLocationOnClick(View view) {
        CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                deviceInfo.getIotIdValue());
        client.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {
            @Override
            public Class<?> getType() {
                return PtzLocation.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<PtzLocation> response) {

            }
        });
    }

    /**
     * getPropertiesSync blocks until the device answers, so it runs on a new thread; a null result
     * counts as failure, otherwise the three debug dumps run on that same thread in order.
     */
    public void getPropertiesOnClick(View view) {
        AppLog.debug(logTag, "getPropertiesOnClick");
        Thread thread = new Thread() {
            @Override
            public void run() {
                AppLog.debug(logTag, "getPropertiesOnClick request begin");
                CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                        deviceInfo.getIotIdValue());
                DeviceProperties deviceProperties = (DeviceProperties) client.getPropertiesSync();
                if (deviceProperties != null) {
                    AppLog.debug(logTag, "getPropertiesOnClick request success");
                    debugPropertyValue(deviceProperties);
                    debugPropertyValueCopy(deviceProperties);
                    debugDeviceAbility(deviceProperties);
                } else {
                    AppLog.debug(logTag, "getPropertiesOnClick request failed");
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches the thing info for this iotId, typed as DeviceInfo2; every callback is empty.
     */
    public void getThingInfoOnClick(View view) {
        RequestSender<ThingInfoGetRequest, DeviceInfo2> rs = new RequestSender<ThingInfoGetRequest, DeviceInfo2>();
        ThingInfoGetRequest thingInfoGetRequest = new ThingInfoGetRequest();
        thingInfoGetRequest.setIotId(deviceInfo.getIotIdValue());
        rs.setRequestInfo(thingInfoGetRequest).send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
            @Override
            public void onTimeout(ApiRequest<ThingInfoGetRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<ThingInfoGetRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<ThingInfoGetRequest> apiRequest, IoTResult<DeviceInfo2> response) {

            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<DeviceInfo2> getDataType() {
                return DeviceInfo2.class;
            }
        });
    }

    /**
     * Creates and initialises a separate PanelDevice; only on success does it replace the shared
     * panelDevice field and call invokeNotDefineService, which reads that field. On failure the
     * field keeps its previous instance and nothing is sent.
     */
    public void invokeNotDefineServiceOnClick(View view) {
        PanelDevice device = new PanelDevice(deviceInfo.getIotIdValue());
        device.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean bSuc, Object o) {
                AppLog.debug(logTag, "invokeNotDefineServiceOnClick init device. bSuc: " + bSuc + ", o --> " + o);
                if (bSuc) {
                    panelDevice = device;
                    invokeNotDefineService();
                }
            }
        });
    }

    /**
     * Asks the device, through the CameraSettingsClient for its product key, to reset its binding
     * relationship, and reports the outcome as a toast.
     */
    public void invokeServiceResetBindingRelationshipOnClick(View view) {
        CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                deviceInfo.getIotIdValue());
        // runOnUiThread returns true so the toast in dispatchResponse runs on the main thread.
        // Only code 200 shows the success message.
        client.resetBindingRelationship(new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                int messageId = R.string.reset_binding_relation_ship_failed;
                if (response.getCode() == 200) {
                    messageId = R.string.reset_binding_relation_ship_success;
                }
                ToastHelper2.showToast(getString(messageId));
            }
        });
    }

    /**
     * Starts ten threads named getPropertiesThread_0 to getPropertiesThread_9, each with its own
     * PanelDevice, to exercise property reads running at the same time.
     */
    public void multiThreadGetPropertiesOnClick(View view) {
        for (int i = 0; i < 10; i++) {
            multiThreadGetProperties("getPropertiesThread_" + i);
        }
    }

    /**
     * Sets the layout, creates mainHandler and then calls onPrepare, so deviceInfo, panelDevice
     * and the handler all exist before any button can be pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_panel_device_a1zgzcfquml);
        mainHandler = new Handler(Looper.getMainLooper());
        onPrepare();
    }

    /**
     * Opens the channel test screen for the same device.
     */
    public void openAliMobileChannelTestActivityOnClick(View view) {
        AliChannelTestActivity.start(this, deviceInfo);
    }

    /**
     * Asks the device client for the cloud month record of a fixed month string, typed as
     * MonthRecord; the result is discarded.
     */
    public void queryCloudMonthRecordOnClick(View view) {
        CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                deviceInfo.getIotIdValue());
        client.queryCloudMonthRecord("201912", new ObjectPanelCallback<MonthRecord>() {
            @Override
            public Class<?> getType() {
                return MonthRecord.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<MonthRecord> response) {

            }
        });
    }

    /**
     * Queries cloud recordings over three whole UTC days ending with today. now is rounded down to
     * a multiple of 86,400,000 ms, which is UTC midnight; begin then steps back two days and
     * becomes seconds, and end adds three days of seconds. For now = 1,000,000,000,000 ms:
     * midnight 999,993,600,000, begin 999,820,800 s, end 1,000,080,000 s, the next UTC midnight.
     */
    public void queryCloudRecordListOnClick(View view) {
        // The raw offset is only logged; the window below is computed in UTC and does not use it.
        AppLog.debug(logTag, "offset: " + TimeZone.getDefault().getRawOffset());
        long nowMilliseconds = System.currentTimeMillis();
        // API 的开始和结束时间使用秒级时间戳，不带毫秒数
        nowMilliseconds = nowMilliseconds / (3600 * 24 * 1000) * (3600 * 24 * 1000);
        long beginTime = (nowMilliseconds - 2 * 24 * 3600 * 1000) / 1000;
        long endTime = (3 * 24 * 3600) + beginTime;
        RecordQueryRequest requestInfo = new RecordQueryRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        // Both bounds are narrowed to int seconds because the request setters take int.
        requestInfo.setBeginTime((int) beginTime);
        requestInfo.setEndTime((int) endTime);
        // Asks for at most 100 records in a single page.
        requestInfo.setPageSize(100);
        new RequestSender<RecordQueryRequest, RecordListPage>().setRequestInfo(requestInfo).send(
                new RequestCallback<RecordQueryRequest, RecordListPage>() {
                    @Override
                    public void onTimeout(ApiRequest<RecordQueryRequest> apiRequest) {

                    }

                    @Override
                    public void onFailure(ApiRequest<RecordQueryRequest> apiRequest, Exception exception) {

                    }

                    @Override
                    public void onResponse(ApiRequest<RecordQueryRequest> apiRequest,
                                           IoTResult<RecordListPage> response) {
                        // Runs on the main thread since runOnUiThread returns true, and logs the
                        // number of record files or which level of the response was null.
                        String info = "";
                        if (response.getData() != null) {
                            if (response.getData().getRecordFiles() != null) {
                                info = "list size: " + response.getData().getRecordFiles().size();
                            } else {
                                info = "list size: 0. response.getData().getRecordFiles(): null";
                            }
                        } else {
                            info = "list size: 0. response.getData: null";
                        }
                        AppLog.debug(logTag, info);
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public Class<RecordListPage> getDataType() {
                        return RecordListPage.class;
                    }
                });
    }

    /**
     * Queries record plans from page start 0 with up to 100 per page and time zone value 8;
     * getDataType returns null here and every callback is empty.
     */
    public void queryCloudRecordPlanOnClick(View view) {
        RequestSender<RecordPlanQueryRequest, Object> rs = new RequestSender<RecordPlanQueryRequest, Object>();
        RecordPlanQueryRequest requestInfo = new RecordPlanQueryRequest();
        requestInfo.setPageStart(0);
        requestInfo.setPageSize(100);
        requestInfo.setTimeZone(8);
        rs.setRequestInfo(requestInfo).send(new RequestCallback<RecordPlanQueryRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<RecordPlanQueryRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<RecordPlanQueryRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<RecordPlanQueryRequest> apiRequest, IoTResult<Object> response) {

            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<Object> getDataType() {
                return null;
            }
        });
    }

    /**
     * Fetches the presented cloud-storage package for this device as a ServicePlan; the callbacks
     * are empty even though runOnUiThread asks for the main thread.
     */
    public void queryCloudStoragePresentedOnClick(View view) {
        PresentedGetRequest requestInfo = new PresentedGetRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        RequestSender<PresentedGetRequest, ServicePlan> rs = new RequestSender<PresentedGetRequest, ServicePlan>();
        rs.setRequestInfo(requestInfo).send(new RequestCallback<PresentedGetRequest, ServicePlan>() {
            @Override
            public void onTimeout(ApiRequest<PresentedGetRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<PresentedGetRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<PresentedGetRequest> apiRequest, IoTResult<ServicePlan> response) {

            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<ServicePlan> getDataType() {
                return ServicePlan.class;
            }
        });
    }

    /**
     * Initialises the shared panelDevice and, only if init succeeds, invokes the QueryMonthRecord
     * service with a fixed Month argument. Init runs on every click, so each service call follows
     * a fresh init; the result is only logged.
     */
    public void queryMonthRecordOnClick(View view) {
        AppLog.debug(logTag, "queryMonthRecordOnClick");
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {

                AppLog.debug(logTag, "b: " + b + ", o --> " + o);
                if (!b) {
                    return;
                }
                RpcRequest rpcRequest = new RpcRequest();
                rpcRequest.setIotId(deviceInfo.getIotIdValue());
                rpcRequest.setIdentifier("QueryMonthRecord");
                rpcRequest.putString("Month", "201911");
                String param = rpcRequest.toJsonString();
                panelDevice.invokeService(param, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean bSuc, Object o) {
                        AppLog.debug(logTag, "callService(), request complete," + bSuc + ", o --> "
                                + DebugUtils.objectToString(o));
                    }
                });
            }
        });
    }

    /**
     * queryRecordTask makes a blocking request, so each click gives it a new thread.
     */
    public void queryRecordListOnClick(View view) {
        new Thread(queryRecordTask).start();
    }

    /**
     * Fetches the record plan bound to this iotId with stream type 0 and time zone value 8;
     * getDataType returns null and every callback is empty.
     */
    public void queryRecordPlanGetByIotIdOnClick(View view) {
        RequestSender<RecordPlanByIotIdRequest, Object> rs = new RequestSender<RecordPlanByIotIdRequest, Object>();
        RecordPlanByIotIdRequest requestInfo = new RecordPlanByIotIdRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        requestInfo.setStreamType(0);
        requestInfo.setTimeZone(8);
        rs.setRequestInfo(requestInfo).send(new RequestCallback<RecordPlanByIotIdRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<RecordPlanByIotIdRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<RecordPlanByIotIdRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<RecordPlanByIotIdRequest> apiRequest, IoTResult<Object> response) {

            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<Object> getDataType() {
                return null;
            }
        });
    }

    /**
     * Requests a download URL for one fixed cloud file name of this device and, on code 200,
     * downloads the file into the external cache directory.
     */
    public void requestCloudFileUrlOnClick(View view) {
        RequestSender<CloudFileGetRequest, CloudRecordDownload> rs = new RequestSender<CloudFileGetRequest,
                CloudRecordDownload>();
        CloudFileGetRequest requestInfo = new CloudFileGetRequest();
        requestInfo.setIotId(deviceInfo.getIotIdValue());
        requestInfo.setFileName("1585544921_Z0yCI6Da0f3VB4HiYaMyJipDnEhnIrc1UqdW8oEUNQs_0/20355858-d8b7-4ec6-a38d-227c71dfde59");
        rs.setRequestInfo(requestInfo).send(new RequestCallback<CloudFileGetRequest, CloudRecordDownload>() {
            @Override
            public void onTimeout(ApiRequest<CloudFileGetRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<CloudFileGetRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<CloudFileGetRequest> apiRequest, IoTResult<CloudRecordDownload> response) {
                // Only code 200 starts a download. This callback runs on the main thread because
                // runOnUiThread returns true.
                if (200 == response.getCode()) {
                    // Any earlier 123.mp4 in the external cache is removed first, so the download
                    // writes a new file instead of meeting the old one.
                    File file = new File(getExternalCacheDir(), "123.mp4");
                    if (file.exists()) {
                        file.delete();
                    }
                    // The download is handed to its own new thread so it does not block this
                    // callback; its DownloadCallback asks for no main thread and only logs
                    // completion or failure.
                    DownloadTask downloadTask = new DownloadTask("", response.getData().getUrl(), file.getAbsolutePath(),
                            "", true, -1, new DownloadCallback() {
                        @Override
                        public boolean requiresMainThread() {
                            return false;
                        }

                        @Override
                        public void onStart(String url) {

                        }

                        @Override
                        public void onComplete(String url, String filePath) {
                            AppLog.debug(logTag, "url: " + url + ", file path: " + filePath);
                        }

                        @Override
                        public void onCancel(String url) {

                        }

                        @Override
                        public void onProgress(String url, long downloadedSize, long totalSize) {

                        }

                        @Override
                        public void onFailed(String url, String errorMsg) {
                            AppLog.debug(logTag, "url: " + url + ", error: " + errorMsg);
                        }
                    });
                    new Thread(downloadTask).start();
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<CloudRecordDownload> getDataType() {
                return CloudRecordDownload.class;
            }
        });
    }

    /**
     * Sends a two-period alarm notify plan through the device client and logs the raw reply text;
     * a later getPropertiesOnClick prints the stored plan through debugAlarmNotifyPlan, which
     * shows whether the device kept it.
     */
    public void setAlarmPlanOnClick(View view) {
        AppLog.debug(logTag, "setAlarmPlanOnClick");
        List<TimePeriod> planList = new ArrayList<>();
        TimePeriod timePeriod1 = new TimePeriod();
        timePeriod1.setBeginTime(20);
        timePeriod1.setEndTime(3600);
        timePeriod1.setDayOfWeek(5);
        planList.add(timePeriod1);
        TimePeriod timePeriod2 = new TimePeriod();
        timePeriod2.setBeginTime(7200);
        timePeriod2.setEndTime(14400);
        timePeriod2.setDayOfWeek(6);
        planList.add(timePeriod2);
        CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                deviceInfo.getIotIdValue());
        client.setAlarmNotifyPlan(planList, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(logTag, "response --> " + response.getRawContent());
            }
        });
    }

    /**
     * Writes a fixed text under the shared test key, the same key read by
     * getExtendedPropertyOnClick and removed by deleteExtendedPropertyOnClick; the reply or error
     * is only logged.
     */
    public void setExtendedPropertyOnClick(View view) {
        RequestSender<SetExtendedPropertyRequest, Object> rs = new RequestSender<SetExtendedPropertyRequest, Object>();
        SetExtendedPropertyRequest setExtendedPropertyRequest = new SetExtendedPropertyRequest();
        setExtendedPropertyRequest.setIotId(deviceInfo.getIotIdValue());
        setExtendedPropertyRequest.setDataKey("keyHello");
        setExtendedPropertyRequest.setDataValue("123456 2020-4-14 15:18:46");
        rs.setRequestInfo(setExtendedPropertyRequest).send(new RequestCallback<SetExtendedPropertyRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<SetExtendedPropertyRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<SetExtendedPropertyRequest> apiRequest, Exception exception) {
                AppLog.debug(logTag, "error mesage: " + exception.getMessage());
            }

            @Override
            public void onResponse(ApiRequest<SetExtendedPropertyRequest> apiRequest, IoTResult<Object> response) {
                AppLog.debug(logTag, "response --> " + response);
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    /**
     * Opens the account device test screen for the same device.
     */
    public void startAliOAccountDeviceTestOnClick(View view) {
        AliOAccountDeviceTestActivity.launch(this, deviceInfo);
    }

    /**
     * Opens the PVR stress test screen for the same device.
     */
    public void startPVRStressTestActivity(View view) {
        PVRStressTestActivity.launch(this, deviceInfo);
    }

    /**
     * Calls the picture-trigger API for this iotId and logs the request id, the callback thread
     * and whether it is the main looper, then the code, data and raw body. The raw bytes are
     * turned into text with the platform's default charset.
     */
    public void triggerPictureOnClick(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", deviceInfo.getIotIdValue());
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/vision/customer/picture/trigger")
                .setApiVersion("2.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        AppLog.debug(logTag, "id: " + ioTRequest.getId());
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                AppLog.debug(logTag, "onFailure e: " + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Comparing Looper.getMainLooper with Looper.myLooper shows whether the IoT client
                // delivers onResponse on the main thread, a point unbindDevice does not rely on
                // because it posts to mainHandler.
                AppLog.debug(logTag, "thread: "+Thread.currentThread().getName()+", isMain: "
                        +(Looper.getMainLooper() == Looper.myLooper()));
                AppLog.debug(logTag, "code: " + ioTResponse.getCode() + ", data: "
                        + DebugUtils.objectToString(ioTResponse.getData()));
                AppLog.debug(logTag, "raw data: " + new String(ioTResponse.getRawData()));
            }
        });
    }

    /**
     * Shows a confirmation dialog; only the positive button calls unbindDevice, and the negative
     * button just lets the dialog close.
     */
    public void unbindDeviceOnClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("i am a normal Dialog");
        builder.setMessage("do you love system dialog?");
        builder.setPositiveButton("sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindDevice(deviceInfo);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();// 调用show函数直接显示
    }

    /**
     * Queries one day of device recordings for a fixed date, passing 2 and 30 as they stand, and
     * logs each record. SimpleDateFormat parses in the default time zone, giving local midnight,
     * and adding the raw offset moves that to UTC midnight of the same date. In UTC+8 local
     * midnight is UTC midnight minus 28,800,000 ms, so adding the 28,800,000 ms offset restores
     * UTC midnight; end is begin plus 86,400,000 ms.
     */
    private Runnable queryRecordTask = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            long timeMilliseconds = 0;
            try {
                // If parsing fails the stack trace is printed and timeMilliseconds stays 0, so the
                // window then starts at the raw offset itself.
                timeMilliseconds = dateFormat.parse("20191121").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppLog.debug(logTag, "rawOffset: " + TimeZone.getDefault().getRawOffset());
            timeMilliseconds += TimeZone.getDefault().getRawOffset(); // 针对时区进行补偿
            long beginTimeMilliseconds = timeMilliseconds;
            long endTimeMilliseconds = (beginTimeMilliseconds + (3600 * 24 * 1000)); // 往后推一天
            CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(),
                    deviceInfo.getIotIdValue());
            // Both bounds go in as epoch milliseconds, unlike queryCloudRecordListOnClick, which
            // sends seconds.
            BaseResponse<RecordListResponse> respData = client.queryRecordListPageSync(beginTimeMilliseconds,
                    endTimeMilliseconds, 2, 30);
            AppLog.debug(logTag, "respData --> " + respData.toString());
            // Records are listed only for code 200; any other code leaves just the respData line
            // above.
            if (respData.getCode() == 200) {
                String errMsg = null;
                if (respData.getData() == null) {
                    errMsg = "respData.getData(): is null.";
                } else if (respData.getData().getRecords() == null) {
                    errMsg = "respData.getData().getRecordVideoList(): null";
                } else {
                    // A local Gson with serializeNulls, unlike the field, so record fields that
                    // are null still appear in each line.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    List<RecordListResponse.Record> recordList = respData.getData().getRecords();
                    AppLog.debug(logTag, "record list size: " + recordList.size());
                    // print all record list item
                    for (int i = 0; i < recordList.size(); i++) {
                        AppLog.debug(logTag, "[" + i + "]: " + gson.toJson(recordList.get(i),
                                RecordListResponse.Record.class));
                    }
                }
                if (errMsg != null) {
                    AppLog.debug(logTag, errMsg);
                }
            }
        }
    };

}
